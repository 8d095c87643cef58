package com.obmenix.isxc.widgetutils.views;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A filter text with a label of how many elements are shown. Typing sets the text of the
 * {@link StructuredViewFilter}, hands it to the {@link ICountableContentProvider} (which filters and
 * updates the label) or, without one, to the viewer's filters, and refreshes the viewer.
 */
public class CustomViewerFilterBar extends Composite {
	private final Text filterText;
	private final Label itemShownLabel;
	private StructuredViewer viewer;
	private StructuredViewFilter filter;
	private ICountableContentProvider contentProvider;

	public CustomViewerFilterBar(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		setLayout(layout);
		filterText = new Text(this, SWT.SINGLE | SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		itemShownLabel = new Label(this, SWT.NONE);
		itemShownLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		filterText.addModifyListener(e -> applyFilter());
	}

	/** @return the label showing how many elements are shown */
	public Label getItemShownLabel() {
		return itemShownLabel;
	}

	public Text getFilterText() {
		return filterText;
	}

	public void setContentProvider(ICountableContentProvider contentProvider) {
		this.contentProvider = contentProvider;
		hookFilter();
	}

	public void setFilter(StructuredViewFilter filter) {
		this.filter = filter;
		hookFilter();
	}

	public void setViewer(StructuredViewer viewer) {
		this.viewer = viewer;
		hookFilter();
	}

	private void hookFilter() {
		if (filter == null) {
			return;
		}
		filter.setText(filterText.getText());
		if (contentProvider != null) {
			contentProvider.setTextFilter(filter);
		} else if (viewer != null && !java.util.Arrays.asList(viewer.getFilters()).contains(filter)) {
			viewer.addFilter(filter);
		}
	}

	private void applyFilter() {
		if (filter == null) {
			return;
		}
		filter.setText(filterText.getText());
		if (contentProvider != null) {
			contentProvider.setTextFilter(filter);
		}
		if (viewer != null && !viewer.getControl().isDisposed()) {
			viewer.refresh();
		}
		if (contentProvider != null) {
			contentProvider.updateLabel();
		}
	}
}
