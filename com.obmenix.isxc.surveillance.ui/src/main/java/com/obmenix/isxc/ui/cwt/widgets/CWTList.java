package com.obmenix.isxc.ui.cwt.widgets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * A vertically scrolling list of {@link CWTListItem}s placed by its {@link CWTListLayout}.
 * Items are selected with the mouse (Ctrl toggles, Shift extends; single selection with
 * {@link SWT#SINGLE}) and the arrow keys. Mouse and drag-detect events on items are passed on to the
 * list's own listeners (in list coordinates) and the list's menu shows over items, so listeners,
 * menus and drag sources set on the list work over the whole area. Selection changes send
 * {@link SWT#Selection}, a double-click on an item {@link SWT#DefaultSelection}.
 */
public class CWTList extends Composite {
	private static final int[] FORWARDED = { SWT.MouseDown, SWT.MouseUp, SWT.MouseDoubleClick, SWT.DragDetect };

	private final boolean multi;
	/** Selected items in selection order. */
	private final List<CWTListItem> selection = new ArrayList<CWTListItem>();
	/** The item Shift ranges start from. */
	private CWTListItem anchor;
	/** The item the keyboard moves from. */
	private CWTListItem lead;
	/** A selected item pressed without modifiers: it becomes the only selection on release unless dragged. */
	private CWTListItem pending;
	private Font compactFont;

	public CWTList(Composite parent, int style) {
		super(parent, style | SWT.V_SCROLL);
		multi = (style & SWT.SINGLE) == 0;
		getVerticalBar().addListener(SWT.Selection, e -> layout(true));
		addListener(SWT.MouseDown, e -> forceFocus());
		addListener(SWT.KeyDown, this::keyDown);
		addListener(SWT.Traverse, e -> {
			if (e.detail == SWT.TRAVERSE_ARROW_NEXT || e.detail == SWT.TRAVERSE_ARROW_PREVIOUS) {
				e.doit = false;
			}
		});
		addListener(SWT.Dispose, e -> {
			if (compactFont != null) {
				compactFont.dispose();
			}
		});
	}

	/** @return the items in display order */
	public CWTListItem[] getItems() {
		List<CWTListItem> items = new ArrayList<CWTListItem>();
		for (Control child : getChildren()) {
			if (child instanceof CWTListItem && !child.isDisposed()) {
				items.add((CWTListItem) child);
			}
		}
		return items.toArray(new CWTListItem[0]);
	}

	/** @return the first selected item in display order, or null */
	public CWTListItem getSelection() {
		CWTListItem[] selected = getSelectedItems();
		return selected.length == 0 ? null : selected[0];
	}

	/** @return the selected items in display order */
	public CWTListItem[] getSelectedItems() {
		List<CWTListItem> result = new ArrayList<CWTListItem>();
		for (CWTListItem item : getItems()) {
			if (item.isSelected()) {
				result.add(item);
			}
		}
		return result.toArray(new CWTListItem[0]);
	}

	/** Selects exactly the given items (only the first without multi selection); sends no event. */
	public void setSelection(CWTListItem[] items) {
		List<CWTListItem> wanted = new ArrayList<CWTListItem>(Arrays.asList(items));
		if (!multi && wanted.size() > 1) {
			wanted = wanted.subList(0, 1);
		}
		setSelected(wanted);
		CWTListItem first = wanted.isEmpty() ? null : wanted.get(0);
		anchor = wanted.contains(anchor) ? anchor : first;
		lead = wanted.contains(lead) ? lead : first;
	}

	/** Scrolls so that the item is fully visible (its top when it is taller than the list). */
	public void showItem(CWTListItem item) {
		Rectangle bounds = item.getBounds();
		Rectangle area = getClientArea();
		ScrollBar bar = getVerticalBar();
		int top = bar.getSelection();
		if (bounds.y < area.y) {
			top += bounds.y - area.y;
		} else if (bounds.y + bounds.height > area.y + area.height) {
			top += Math.min(bounds.y - area.y, bounds.y + bounds.height - area.y - area.height);
		}
		if (top != bar.getSelection()) {
			bar.setSelection(top);
			layout(true);
		}
	}

	/** Lays the items out again and repaints them, e.g. after their size or texts changed. */
	public void refresh() {
		layout(true);
		for (CWTListItem item : getItems()) {
			item.redraw();
		}
		redraw();
	}

	/** The menu also shows over every item. */
	@Override
	public void setMenu(Menu menu) {
		super.setMenu(menu);
		for (CWTListItem item : getItems()) {
			item.setMenu(menu);
		}
	}

	/** Called by each new item. */
	void hookItem(final CWTListItem item) {
		item.setMenu(getMenu());
		for (int type : FORWARDED) {
			item.addListener(type, e -> itemEvent(item, e));
		}
		item.addListener(SWT.Dispose, e -> {
			item.setMenu(null); // else disposing the item disposes the list's shared menu
			selection.remove(item);
			if (anchor == item) {
				anchor = null;
			}
			if (lead == item) {
				lead = null;
			}
		});
	}

	CWTListLayout getListLayout() {
		return getLayout() instanceof CWTListLayout ? (CWTListLayout) getLayout() : null;
	}

	/** The text font of the items: one point smaller in a compact layout. */
	Font getItemFont() {
		CWTListLayout layout = getListLayout();
		if (layout == null || !layout.isCompactLayout()) {
			return getFont();
		}
		if (compactFont == null) {
			FontData[] data = getFont().getFontData();
			for (FontData fd : data) {
				fd.setHeight(Math.max(6, fd.getHeight() - 1));
			}
			compactFont = new Font(getDisplay(), data);
		}
		return compactFont;
	}

	private void itemEvent(CWTListItem item, Event e) {
		switch (e.type) {
		case SWT.MouseDown:
			forceFocus();
			boolean modifiers = (e.stateMask & (SWT.MOD1 | SWT.SHIFT)) != 0;
			if (item.isSelected() && (e.button != 1 || (!modifiers && selection.size() > 1))) {
				// keep a multiple selection for a drag or the context menu
				pending = e.button == 1 ? item : null;
			} else {
				select(item, e.stateMask);
			}
			break;
		case SWT.MouseUp:
			if (pending == item) {
				select(item, 0);
			}
			pending = null;
			break;
		case SWT.DragDetect:
			pending = null;
			break;
		default:
			break;
		}
		Point p = getDisplay().map(item, this, e.x, e.y);
		Event forwarded = new Event();
		forwarded.x = p.x;
		forwarded.y = p.y;
		forwarded.button = e.button;
		forwarded.stateMask = e.stateMask;
		forwarded.count = e.count;
		forwarded.time = e.time;
		forwarded.item = item;
		notifyListeners(e.type, forwarded);
		if (e.type == SWT.MouseDoubleClick && e.button == 1) {
			Event open = new Event();
			open.item = item;
			notifyListeners(SWT.DefaultSelection, open);
		}
	}

	private void keyDown(Event e) {
		CWTListItem[] items = getItems();
		if (items.length == 0) {
			return;
		}
		CWTListLayout layout = getListLayout();
		int columns = layout == null ? 1 : layout.getColumns();
		int step;
		switch (e.keyCode) {
		case SWT.ARROW_LEFT:
			step = -1;
			break;
		case SWT.ARROW_RIGHT:
			step = 1;
			break;
		case SWT.ARROW_UP:
			step = -columns;
			break;
		case SWT.ARROW_DOWN:
			step = columns;
			break;
		default:
			return;
		}
		int current = lead == null ? -1 : Arrays.asList(items).indexOf(lead);
		int next = current < 0 ? 0 : Math.max(0, Math.min(items.length - 1, current + step));
		select(items[next], e.stateMask & SWT.SHIFT);
		showItem(items[next]);
	}

	/** Selects as a click with the given modifiers does and sends {@link SWT#Selection}. */
	private void select(CWTListItem item, int stateMask) {
		List<CWTListItem> wanted = new ArrayList<CWTListItem>();
		if (multi && (stateMask & SWT.SHIFT) != 0 && anchor != null) {
			List<CWTListItem> items = Arrays.asList(getItems());
			int from = items.indexOf(anchor);
			int to = items.indexOf(item);
			if ((stateMask & SWT.MOD1) != 0) {
				wanted.addAll(selection);
			}
			for (int i = Math.min(from, to); i <= Math.max(from, to); i++) {
				if (!wanted.contains(items.get(i))) {
					wanted.add(items.get(i));
				}
			}
		} else if (multi && (stateMask & SWT.MOD1) != 0) {
			wanted.addAll(selection);
			if (!wanted.remove(item)) {
				wanted.add(item);
			}
			anchor = item;
		} else {
			wanted.add(item);
			anchor = item;
		}
		lead = item;
		setSelected(wanted);
		Event event = new Event();
		event.item = item;
		notifyListeners(SWT.Selection, event);
	}

	private void setSelected(List<CWTListItem> wanted) {
		selection.clear();
		selection.addAll(wanted);
		for (CWTListItem item : getItems()) {
			item.setSelected(selection.contains(item));
		}
	}
}
