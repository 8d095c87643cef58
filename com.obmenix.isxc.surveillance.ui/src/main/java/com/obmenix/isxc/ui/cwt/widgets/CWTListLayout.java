package com.obmenix.isxc.ui.cwt.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Places the {@link CWTListItem}s of a list in a grid of equally sized cells, row by row, as many
 * columns as fit the width (at least the minimum given), and drives the list's vertical scroll bar.
 * A cell holds the item image size plus the item's text; the compact layout uses smaller margins,
 * spacing and text.
 */
public class CWTListLayout extends Layout {
	private final int minColumns;
	private Point itemImageSize = new Point(160, 120);
	private boolean compact;
	private int columns = 1;

	/**
	 * @param minColumns the least number of columns
	 */
	public CWTListLayout(int minColumns) {
		this.minColumns = Math.max(1, minColumns);
	}

	public void setItemImageSize(Point size) {
		itemImageSize = new Point(size.x, size.y);
	}

	public Point getItemImageSize() {
		return itemImageSize;
	}

	public void setCompactLayout(boolean compact) {
		this.compact = compact;
	}

	public boolean isCompactLayout() {
		return compact;
	}

	/** @return the number of columns of the last layout */
	public int getColumns() {
		return columns;
	}

	int getMargin() {
		return compact ? 2 : 6;
	}

	private int getSpacing() {
		return compact ? 2 : 10;
	}

	/** @return the size the item needs: the image size and its text, with margins */
	protected Point computeItemSize(CWTListItem item) {
		int margin = getMargin();
		int text = item.getTextHeight();
		return new Point(itemImageSize.x + 2 * margin, itemImageSize.y + 2 * margin + (text > 0 ? text + margin : 0));
	}

	private Point cellSize(List<CWTListItem> items) {
		Point cell = new Point(itemImageSize.x + 2 * getMargin(), itemImageSize.y + 2 * getMargin());
		for (CWTListItem item : items) {
			Point size = computeItemSize(item);
			cell.x = Math.max(cell.x, size.x);
			cell.y = Math.max(cell.y, size.y);
		}
		return cell;
	}

	private static List<CWTListItem> items(Composite composite) {
		List<CWTListItem> items = new ArrayList<CWTListItem>();
		for (Control child : composite.getChildren()) {
			if (child instanceof CWTListItem) {
				items.add((CWTListItem) child);
			}
		}
		return items;
	}

	private int columnsFor(int width, Point cell) {
		return Math.max(minColumns, (width - getSpacing()) / (cell.x + getSpacing()));
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		List<CWTListItem> items = items(composite);
		Point cell = cellSize(items);
		int spacing = getSpacing();
		int cols = wHint == SWT.DEFAULT ? minColumns : columnsFor(wHint, cell);
		int rows = (items.size() + cols - 1) / cols;
		return new Point(spacing + cols * (cell.x + spacing), spacing + rows * (cell.y + spacing));
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
		List<CWTListItem> items = items(composite);
		Rectangle area = composite.getClientArea();
		Point cell = cellSize(items);
		int spacing = getSpacing();
		columns = columnsFor(area.width, cell);
		int rows = (items.size() + columns - 1) / columns;
		int total = spacing + rows * (cell.y + spacing);
		int top = 0;
		ScrollBar bar = composite.getVerticalBar();
		if (bar != null) {
			bar.setMaximum(Math.max(1, total));
			bar.setThumb(Math.max(1, Math.min(total, area.height)));
			bar.setPageIncrement(Math.max(1, area.height));
			top = bar.getSelection();
		}
		for (int i = 0; i < items.size(); i++) {
			items.get(i).setBounds(area.x + spacing + (i % columns) * (cell.x + spacing),
					area.y + spacing + (i / columns) * (cell.y + spacing) - top, cell.x, cell.y);
		}
	}
}
