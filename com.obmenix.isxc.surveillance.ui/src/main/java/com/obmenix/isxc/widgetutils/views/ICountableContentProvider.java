package com.obmenix.isxc.widgetutils.views;

import org.eclipse.jface.viewers.IFilter;

/**
 * A content provider that filters its elements itself and shows how many of them are shown (see
 * {@link CustomViewerFilterBar}).
 */
public interface ICountableContentProvider {

	void addChangeListener(IChangeListener listener);

	/** Filters the elements with the filter from now on (null: none). */
	void setTextFilter(IFilter filter);

	/** Shows the number of shown and of all elements. */
	void updateLabel();
}
