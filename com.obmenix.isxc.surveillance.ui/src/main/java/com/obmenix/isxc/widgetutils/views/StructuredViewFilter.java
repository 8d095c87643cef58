package com.obmenix.isxc.widgetutils.views;

import com.obmenix.isxc.ui.cwt.viewers.MultipleLabelProvider;

import java.util.Locale;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Keeps the elements whose label text contains the filter text, ignoring case. The text is the
 * viewer's label provider's; for a {@link MultipleLabelProvider} the texts of all its providers.
 * An empty text keeps every element.
 */
public class StructuredViewFilter extends ViewerFilter implements IFilter {
	private final StructuredViewer viewer;
	private String text = "";

	public StructuredViewFilter(StructuredViewer viewer) {
		this.viewer = viewer;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
	}

	@Override
	public boolean select(Object element) {
		if (text.isEmpty()) {
			return true;
		}
		IBaseLabelProvider provider = viewer.getLabelProvider();
		if (provider instanceof MultipleLabelProvider) {
			for (ILabelProvider each : ((MultipleLabelProvider) provider).getLabelProviders()) {
				if (matches(each.getText(element))) {
					return true;
				}
			}
			return false;
		}
		return matches(provider instanceof ILabelProvider ? ((ILabelProvider) provider).getText(element) : String.valueOf(element));
	}

	@Override
	public boolean select(Viewer v, Object parentElement, Object element) {
		return select(element);
	}

	private boolean matches(String label) {
		return label != null && label.toLowerCase(Locale.ROOT).contains(text);
	}
}
