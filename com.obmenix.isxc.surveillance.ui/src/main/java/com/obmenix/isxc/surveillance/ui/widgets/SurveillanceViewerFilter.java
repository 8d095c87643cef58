/*
 * A filtered viewer that adds a plain text label beside its filter controls and lets callers
 * update that label's text.
 */
package com.obmenix.isxc.surveillance.ui.widgets;

import com.obmenix.isxc.ui.cwt.widgets.CWTFilteredViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.PatternFilter;

public class SurveillanceViewerFilter extends CWTFilteredViewer {
	Label customLabel;

	public SurveillanceViewerFilter(Composite parent, int treeStyle, PatternFilter filter) {
		super(parent, treeStyle, filter);
	}

	protected SurveillanceViewerFilter(Composite parent) {
		super(parent);
	}

	protected void createCustomLabel(Composite parent){
		// The cast requires the parent's layout to be a GridLayout. Its right margin is set to 5
		// pixels before the label is added.
		final GridLayout gl=(GridLayout)parent.getLayout();
		gl.marginRight=5;
		customLabel=new Label(parent,SWT.NONE);
	}

	public void updateCustomLabelText(final String text){
		// The label must already exist from createCustomLabel. A null text keeps the current text,
		// but the label is still packed and repainted.
		if(!this.customLabel.isDisposed()){
			if(text!=null){
				this.customLabel.setText(text);
			}
			this.customLabel.redraw();
			this.customLabel.pack();
			this.customLabel.update();
		}
	}
}
