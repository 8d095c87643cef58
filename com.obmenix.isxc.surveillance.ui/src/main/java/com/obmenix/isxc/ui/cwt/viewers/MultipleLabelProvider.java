package com.obmenix.isxc.ui.cwt.viewers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Combines several label providers, in the order added: the item text and image come from the last
 * one, the tooltip from the first one (in the thumbnail view: the shown texts and picture, and every
 * text as tooltip). Filters match against the texts of all of them.
 */
public class MultipleLabelProvider extends LabelProvider {
	private final List<ILabelProvider> providers = new ArrayList<ILabelProvider>();

	public void addLabelProvider(ILabelProvider provider) {
		providers.add(provider);
	}

	public List<ILabelProvider> getLabelProviders() {
		return Collections.unmodifiableList(providers);
	}

	@Override
	public String getText(Object element) {
		return providers.isEmpty() ? super.getText(element) : last().getText(element);
	}

	@Override
	public Image getImage(Object element) {
		return providers.isEmpty() ? null : last().getImage(element);
	}

	/** @return the first provider's text */
	public String getToolTipText(Object element) {
		return providers.isEmpty() ? getText(element) : providers.get(0).getText(element);
	}

	@Override
	public void dispose() {
		for (ILabelProvider provider : providers) {
			provider.dispose();
		}
		super.dispose();
	}

	private ILabelProvider last() {
		return providers.get(providers.size() - 1);
	}
}
