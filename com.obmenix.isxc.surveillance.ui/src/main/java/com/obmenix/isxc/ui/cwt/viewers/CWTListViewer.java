/*
 * Keeps a CWTList in step with a JFace StructuredViewer: a full refresh takes the root's filtered,
 * sorted children and writes them onto the list's items by position, each item's data holding its
 * element. Finding an element's item scans all items with the viewer's equality, so it takes
 * linear time. Selection maps both ways through that item data: selected items become elements,
 * and elements become items before the list selects them.
 */
package com.obmenix.isxc.ui.cwt.viewers;

import com.obmenix.isxc.ui.cwt.widgets.CWTList;
import com.obmenix.isxc.ui.cwt.widgets.CWTListItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

/**
 * A structured viewer over a {@link CWTList}: one item per element of the content provider that
 * passes the viewer's filters, in the order of its comparator. Each item shows the label provider's
 * image and text; with a {@link MultipleLabelProvider} its tooltip shows the first provider's text.
 */
public class CWTListViewer extends StructuredViewer {
	private final CWTList list;

	public CWTListViewer(Composite parent, int style) {
		list = new CWTList(parent, style);
		hookControl(list);
	}

	public CWTList getList() {
		return list;
	}

	@Override
	public Control getControl() {
		return list;
	}

	@Override
	protected void inputChanged(Object input, Object oldInput) {
		refresh();
	}

	@Override
	protected Widget doFindInputItem(Object element) {
		// The list itself stands for the input; any other element has no input widget here.
		return equals(element, getRoot()) ? list : null;
	}

	@Override
	protected Widget doFindItem(Object element) {
		for (CWTListItem item : list.getItems()) {
			if (equals(item.getData(), element)) {
				return item;
			}
		}
		return null;
	}

	@Override
	protected void doUpdateItem(Widget widget, Object element, boolean fullMap) {
		if (!(widget instanceof CWTListItem) || widget.isDisposed()) {
			return;
		}
		CWTListItem item = (CWTListItem) widget;
		IBaseLabelProvider provider = getLabelProvider();
		// Without an ILabelProvider the text is the element's string form ("null" for null) and
		// the item's image is left as it was.
		String text = String.valueOf(element);
		if (provider instanceof ILabelProvider) {
			text = ((ILabelProvider) provider).getText(element);
			item.setImage(((ILabelProvider) provider).getImage(element));
		}
		item.setText(text);
		// The tooltip is the first provider's text for a MultipleLabelProvider, else the item
		// text, with trailing whitespace removed; for example, "Rack 3\n" becomes "Rack 3".
		String tip = provider instanceof MultipleLabelProvider ? ((MultipleLabelProvider) provider).getToolTipText(element) : text;
		item.setToolTipText(tip == null ? null : tip.stripTrailing());
	}

	@Override
	protected List getSelectionFromWidget() {
		List<Object> elements = new ArrayList<Object>();
		for (CWTListItem item : list.getSelectedItems()) {
			elements.add(item.getData());
		}
		return elements;
	}

	@Override
	protected void setSelectionToWidget(List elements, boolean reveal) {
		// Elements without an item are skipped, so a null list or one with only unknown elements
		// clears the selection; only the first found item is scrolled into view.
		List<CWTListItem> items = new ArrayList<CWTListItem>();
		if (elements != null) {
			for (Object element : elements) {
				Widget item = doFindItem(element);
				if (item != null) {
					items.add((CWTListItem) item);
				}
			}
		}
		list.setSelection(items.toArray(new CWTListItem[0]));
		if (reveal && !items.isEmpty()) {
			list.showItem(items.get(0));
		}
	}

	@Override
	protected void internalRefresh(Object element) {
		if (list.isDisposed()) {
			return;
		}
		// A non-root element only relabels its own item, if it has one; the item count and order
		// stay.
		if (element != null && !equals(element, getRoot())) {
			Widget item = doFindItem(element);
			if (item != null) {
				doUpdateItem(item, element, true);
			}
			return;
		}
		// Items are reused in order, so a new order or filter only relabels them.
		Object[] elements = getSortedChildren(getRoot());
		CWTListItem[] items = list.getItems();
		// Example: with 5 items and 3 elements, items 3 and 4 are disposed and items 0 to 2 take
		// the new data; with 7 elements, two new items are appended.
		for (int i = elements.length; i < items.length; i++) {
			items[i].dispose();
		}
		for (int i = 0; i < elements.length; i++) {
			CWTListItem item = i < items.length ? items[i] : new CWTListItem(list, SWT.NONE);
			item.setData(elements[i]);
			doUpdateItem(item, elements[i], true);
		}
		list.refresh();
	}

	@Override
	public void reveal(Object element) {
		Widget item = doFindItem(element);
		if (item != null) {
			list.showItem((CWTListItem) item);
		}
	}
}
