/*
 * Builds a two-column grid: the icon sits in the first column and spans both rows, so the message
 * and sub-message stack in the second. Each setter maps null to an empty string and lays the
 * composite out again, since new wrapped text can change a label's height.
 */
package com.obmenix.isxc.widgetutils;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * An information icon with a bold message and a sub-message below it, e.g. in place of an empty
 * list. Its children take the composite's background.
 */
public class InformationAreaComposite extends Composite {
	private final Label message;
	private final Label subMessage;

	public InformationAreaComposite(Composite parent, int style) {
		super(parent, style);
		setBackgroundMode(SWT.INHERIT_FORCE);
		setLayout(new GridLayout(2, false));
		Label icon = new Label(this, SWT.NONE);
		icon.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_INFO_TSK));
		// Spanning two rows keeps both labels in the second column; with a span of one, the
		// sub-message would wrap under the icon.
		icon.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 2));
		message = new Label(this, SWT.WRAP);
		message.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		message.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		subMessage = new Label(this, SWT.WRAP);
		subMessage.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
	}

	public void setMessage(String text) {
		message.setText(text == null ? "" : text);
		layout();
	}

	public void setSubMessage(String text) {
		subMessage.setText(text == null ? "" : text);
		layout();
	}
}
