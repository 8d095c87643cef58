package com.obmenix.isxc.surveillance.ui.commands;

import com.obmenix.isxc.surveillance.ui.Messages;
import com.obmenix.isxc.surveillance.ui.views.ThumbnailView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Tool bar drop-down of the thumbnail sizes: the menu lists each size ("160x120"), the current one
 * checked, and choosing one sets it on the thumbnail view; the button itself steps to the next size.
 */
public class ThumbnailsDropDownResolutionAction extends Action implements IMenuCreator {
	private final Point[] resolutions;
	private Menu menu;

	public ThumbnailsDropDownResolutionAction(Point[] resolutions) {
		super(Messages.resolutionSizeTooltip, IAction.AS_DROP_DOWN_MENU);
		this.resolutions = resolutions;
		setToolTipText(Messages.resolutionSizeTooltip);
		setMenuCreator(this);
	}

	/** Steps to the next size. */
	@Override
	public void run() {
		ThumbnailView view = findView();
		if (view != null && resolutions.length > 0) {
			int next = 0;
			for (int i = 0; i < resolutions.length; i++) {
				if (resolutions[i].equals(view.getThumbnailResolution())) {
					next = (i + 1) % resolutions.length;
				}
			}
			view.setThumbnailResolution(resolutions[next]);
		}
	}

	@Override
	public Menu getMenu(Control parent) {
		dispose();
		menu = new Menu(parent);
		ThumbnailView view = findView();
		Point current = view == null ? null : view.getThumbnailResolution();
		for (final Point resolution : resolutions) {
			MenuItem item = new MenuItem(menu, SWT.RADIO);
			item.setText(resolution.x + Messages.resolutionSeperator + resolution.y);
			item.setSelection(resolution.equals(current));
			item.addListener(SWT.Selection, e -> {
				ThumbnailView target = findView();
				if (target != null && ((MenuItem) e.widget).getSelection()) {
					target.setThumbnailResolution(resolution);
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

	private static ThumbnailView findView() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		return page == null ? null : (ThumbnailView) page.findView(ThumbnailView.ID);
	}
}
