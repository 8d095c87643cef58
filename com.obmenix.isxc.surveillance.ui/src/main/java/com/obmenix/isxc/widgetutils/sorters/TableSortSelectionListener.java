package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Sorts a table viewer by a column when its header is clicked: the column becomes the table's sort
 * column and its sorter the viewer's; clicking it again inverts the direction. {@link SWT#UP} is
 * ascending, {@link SWT#DOWN} descending (the sorter inverted).
 */
public class TableSortSelectionListener implements SelectionListener {
	private final TableViewer viewer;
	private final TableColumn column;
	private final AbstractInvertableViewerSorter sorter;
	private final int defaultDirection;
	private final boolean keepDirection;

	/**
	 * @param viewer the viewer
	 * @param column the column
	 * @param sorter the column's sorter
	 * @param defaultDirection {@link SWT#UP} or {@link SWT#DOWN}: the direction when the column
	 *            becomes the sort column
	 * @param keepDirection true to keep the direction of the previous sort column instead
	 */
	public TableSortSelectionListener(TableViewer viewer, TableColumn column, AbstractInvertableViewerSorter sorter,
			int defaultDirection, boolean keepDirection) {
		this.viewer = viewer;
		this.column = column;
		this.sorter = sorter;
		this.defaultDirection = defaultDirection;
		this.keepDirection = keepDirection;
		column.addSelectionListener(this);
	}

	/** Makes this column the sort column, in its default direction. */
	public void chooseColumnForSorting() {
		sort(defaultDirection);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Table table = column.getParent();
		int current = table.getSortDirection();
		if (table.getSortColumn() == column) {
			sort(current == SWT.UP ? SWT.DOWN : SWT.UP);
		} else {
			sort(keepDirection && current != SWT.NONE ? current : defaultDirection);
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}

	private void sort(int direction) {
		Table table = column.getParent();
		table.setSortColumn(column);
		table.setSortDirection(direction);
		sorter.setInverted(direction == SWT.DOWN);
		if (viewer.getComparator() == sorter) {
			viewer.refresh();
		} else {
			viewer.setComparator(sorter);
		}
	}
}
