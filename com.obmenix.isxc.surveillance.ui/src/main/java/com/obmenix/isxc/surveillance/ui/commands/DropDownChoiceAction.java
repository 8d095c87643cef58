package com.obmenix.isxc.surveillance.ui.commands;

import com.obmenix.isxc.surveillance.ui.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Tool bar drop-down whose menu lists a fixed set of sizes as radio items, the current one checked;
 * choosing one applies it.
 */
abstract class DropDownChoiceAction<T> extends Action implements IMenuCreator {

	private final T[] choices;
	private Menu menu;

	DropDownChoiceAction(T[] choices) {
		super(Messages.resolutionSizeTooltip, AS_DROP_DOWN_MENU);
		this.choices = choices;
		setToolTipText(Messages.resolutionSizeTooltip);
		setMenuCreator(this);
	}

	protected abstract String getLabel(T choice);

	/** @return the current choice, or null when there is nothing to apply it to */
	protected abstract T getCurrent();

	protected abstract void choose(T choice);

	@Override
	public Menu getMenu(Control parent) {
		dispose();
		menu = new Menu(parent);
		T current = getCurrent();
		for (final T choice : choices) {
			MenuItem item = new MenuItem(menu, SWT.RADIO);
			item.setText(getLabel(choice));
			item.setSelection(choice.equals(current));
			item.addListener(SWT.Selection, e -> {
				// Radio items also report the item losing its selection.
				if (((MenuItem) e.widget).getSelection()) {
					choose(choice);
				}
			});
		}
		return menu;
	}

	@Override
	public Menu getMenu(Menu parent) {
		return null;
	}

	@Override
	public void dispose() {
		if (menu != null && !menu.isDisposed()) {
			menu.dispose();
		}
		menu = null;
	}
}
