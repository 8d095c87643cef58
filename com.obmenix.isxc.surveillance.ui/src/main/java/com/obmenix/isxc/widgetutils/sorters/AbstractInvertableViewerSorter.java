package com.obmenix.isxc.widgetutils.sorters;

import java.util.Arrays;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * A sorter whose order can be inverted. Subclasses give the ascending order in
 * {@link #compare(Viewer, Object, Object)} (the inherited {@code collator} compares texts);
 * {@link #sort(Viewer, Object[])} applies it ascending or, when inverted, descending.
 */
public abstract class AbstractInvertableViewerSorter extends ViewerSorter {
	private boolean inverted;

	public void setInverted(boolean inverted) {
		this.inverted = inverted;
	}

	@Override
	public void sort(final Viewer viewer, Object[] elements) {
		Arrays.sort(elements, (a, b) -> inverted ? compare(viewer, b, a) : compare(viewer, a, b));
	}
}
