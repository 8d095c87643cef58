package com.obmenix.isxc.ui.cwt.widgets;

import com.obmenix.isxc.ui.cwt.viewers.CWTListViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * A filter text above a {@link CWTListViewer}, as FilteredTree is for trees: typing sets the
 * pattern of the {@link PatternFilter} (added to the viewer) and refreshes the viewer. The row of
 * the filter text is a two-column GridLayout; subclasses may add a label to it by overriding
 * {@link #createCustomLabel(Composite)}.
 */
public class CWTFilteredViewer extends Composite {
	private Text filterText;
	private CWTListViewer viewer;
	private PatternFilter patternFilter;

	/**
	 * @param parent the parent
	 * @param listStyle the style of the list
	 * @param filter the filter matched against the typed text
	 */
	public CWTFilteredViewer(Composite parent, int listStyle, PatternFilter filter) {
		super(parent, SWT.NONE);
		init(listStyle, filter);
	}

	/** Creates the composite only; the subclass calls {@link #init(int, PatternFilter)}. */
	protected CWTFilteredViewer(Composite parent) {
		super(parent, SWT.NONE);
	}

	/** Creates the filter row and the viewer. */
	protected void init(int listStyle, PatternFilter filter) {
		patternFilter = filter;
		setLayout(new GridLayout());
		Composite filterComposite = new Composite(this, SWT.NONE);
		GridLayout filterLayout = new GridLayout(2, false);
		filterLayout.marginWidth = 0;
		filterLayout.marginHeight = 0;
		filterComposite.setLayout(filterLayout);
		filterComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		filterText = new Text(filterComposite, SWT.SINGLE | SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
		filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		createCustomLabel(filterComposite);

		viewer = new CWTListViewer(this, listStyle);
		viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		if (filter != null) {
			viewer.addFilter(filter);
		}
		filterText.addModifyListener(e -> {
			if (patternFilter != null) {
				patternFilter.setPattern(filterText.getText());
			}
			viewer.refresh();
		});
	}

	/**
	 * Hook: adds a control after the filter text. The parent has a two-column GridLayout. Nothing is
	 * added by default.
	 */
	protected void createCustomLabel(Composite parent) {
		// no label by default
	}

	public CWTListViewer getViewer() {
		return viewer;
	}

	public Text getFilterControl() {
		return filterText;
	}
}
