package com.obmenix.isxc.settings;

import com.obmenix.isxc.server.LicenseServer;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Server settings page for entering a licence key; the key is handed to the licence server, and
 * its refusal is shown as the page's error.
 */
public class LicenseKeyPage extends PreferencePage {

	public static final String ID = "com.obmenix.isxc.settings.licensekeypage"; //$NON-NLS-1$

	private Text keyText;

	public LicenseKeyPage() {
		setTitle("License Key"); //$NON-NLS-1$
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		new Label(composite, SWT.NONE).setText("License key:"); //$NON-NLS-1$
		keyText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		keyText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return composite;
	}

	@Override
	public boolean performOk() {
		if (!LicenseServer.validateKey(keyText.getText().trim())) {
			setErrorMessage(LicenseServer.getRefusalMessage());
			return false;
		}
		setErrorMessage(null);
		return true;
	}
}
