/*
 * Supplies a viewer with the thumbnails of its input after filtering and optional sorting, and
 * reports in a label how many are shown. getElements copies the Thumbnail elements of a collection
 * input and reapplies the filter and comparator into filteredInput. It then records the input size
 * and updates the label. Changing the filter or comparator redoes filtering and sorting at once,
 * but only after an input exists. The two counts read by updateLabel are guarded by the
 * countingItems lock.
 */
package com.obmenix.isxc.surveillance.ui.views.providers;

import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.obmenix.isxc.surveillance.ui.Messages;
import com.obmenix.isxc.widgetutils.views.IChangeListener;
import com.obmenix.isxc.widgetutils.views.ICountableContentProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Label;

/**
 * Default structured content provider for thumbnail lists.
 * 
 * 
 */
public class ThumbnailContentProvider implements IStructuredContentProvider, ICountableContentProvider {
	private IFilter filter;
	private final Label label;
	/**
	 * A reused list that is cleared and refilled on every refilter, so its contents hold only
	 * until the next change.
	 */
	private final List<Thumbnail> filteredInput;

	private Comparator<Thumbnail> comparator;
	private final Object countingItems = new Object();
	private List<Thumbnail> input;
	private int itemCount;
	/**
	 * Size of the whole input collection, non-Thumbnail elements included.
	 */
	private int topLevelItemCount;

	/**
	 * Constructor.
	 * 
	 * @param showItemsLabel
	 *            Label showing the fraction of shown thumbnails
	 */
	public ThumbnailContentProvider(Label showItemsLabel) {
		this.label = showItemsLabel;
		this.filteredInput = new ArrayList<Thumbnail>();
	}

	public void setComparator(Comparator<?> comparator) {
		// Unchecked cast: a comparator of another element type fails only when the sort calls it.
		this.comparator = (Comparator<Thumbnail>) comparator;
		dataChanged();
	}

	/**
	 * Sets the text filter.
	 * 
	 * @param filter
	 *            Text.
	 */
	public void setTextFilter(IFilter filter) {
		this.filter = filter;
		dataChanged();
	}

	/**
	 * Asks for re-filtering and optional re-sorting.
	 */
	private void dataChanged() {
		// Before any input arrives, setting a filter or comparator only stores it.
		if (input != null) {
			refilter();

			if (comparator != null) {
				// Sorting runs after filtering, so only the visible thumbnails are ordered.
				Collections.sort(filteredInput, comparator);
			}
		}
	}

	/**
	 * Re-filter current input.
	 */
	private void refilter() {
		filteredInput.clear();
		synchronized (countingItems) {
			itemCount = 0;
			if (input != null) {
				for (Thumbnail thumb : input) {
					// A null filter lets every thumbnail through.
					if (filter == null || filter.select(thumb)) {
						filteredInput.add(thumb);
						itemCount++;
					}
				}
			}
		}
	}

	/**
	 * Sets the fraction of shown thumbnails.
	 */
	public void updateLabel() {
		if (!label.isDisposed()) {
			synchronized (countingItems) {
				int denominator = topLevelItemCount;
				// The denominator is the larger of the two counts. For example, 4 shown of 10
				// inputs binds 4 and 10, so the shown count never exceeds the total.
				if (itemCount > topLevelItemCount) {
					denominator = itemCount;
				}
				label.setText(NLS.bind(Messages.allThumbnailsShown,
						new Object[] { Integer.valueOf(itemCount), Integer.valueOf(denominator) }));
			}
			// The parent is laid out again so it can resize for the new text.
			label.getParent().layout();
		}
	}

	/*
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Collection) {
			// Rebuilds input from scratch, replacing whatever inputChanged stored.
			input = new ArrayList<Thumbnail>();
			List<Object> elements = new ArrayList<Object>();
			for (Object object : (Collection<?>) inputElement) {
				if (object instanceof Thumbnail) {
					input.add((Thumbnail) object);
				}
			}
			dataChanged();

			for (Thumbnail thumb : filteredInput) {
				elements.add(thumb);
			}

			synchronized (countingItems) {
				topLevelItemCount = ((Collection) inputElement).size();
			}
			updateLabel();
			return elements.toArray(new Object[] {});
		}
		// A non-collection input returns null rather than an empty array.
		return null;
	}

	/*
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
	 * java.lang.Object, java.lang.Object)
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Reads the viewer's current input rather than newInput; the cast expects a Collection of
		// thumbnails, and null leaves input empty.
		Collection<Thumbnail> thumbs = (Collection<Thumbnail>) viewer.getInput();
		input = new ArrayList<Thumbnail>();
		if (thumbs != null) {
			for (Thumbnail thumb : thumbs) {
				input.add(thumb);
			}
		}
		// The refresh calls getElements, which rebuilds the filtered list and updates the label.
		viewer.refresh();
	}

	/*
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	@Override
	public void dispose() {
	}

	/*
	 * @see com.obmenix.isxc.widgetutils.views.ICountableContentProvider#addChangeListener(com.obmenix.isxc.widgetutils.views.IChangeListener)
	 */
	@Override
	public void addChangeListener(IChangeListener listener) {
	}
}
