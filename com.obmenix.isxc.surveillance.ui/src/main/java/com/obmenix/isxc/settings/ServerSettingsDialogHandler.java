/*
 * Opens a preference dialog over the active workbench window, with the licence key page as its
 * only node and a fixed title. dialog.open blocks until the user closes the dialog, so execute
 * returns only afterwards.
 */
package com.obmenix.isxc.settings;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the server settings dialog, on the page named by the "propertyPageId" parameter when given.
 */
public class ServerSettingsDialogHandler extends AbstractHandler {

	/** Parameter naming the page to select. */
	public static final String PROPERTY_PAGE_ID = "propertyPageId"; //$NON-NLS-1$

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		PreferenceManager manager = new PreferenceManager();
		// The node id is the page's ID, which is the value a caller passes as propertyPageId to
		// select this page.
		manager.addToRoot(new PreferenceNode(LicenseKeyPage.ID, new LicenseKeyPage()));

		PreferenceDialog dialog = new PreferenceDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), manager) {
			@Override
			protected void configureShell(Shell newShell) {
				super.configureShell(newShell);
				newShell.setText("Server Settings"); //$NON-NLS-1$
			}
		};
		String pageId = event.getParameter(PROPERTY_PAGE_ID);
		if (pageId != null) {
			// Must be set before open, because the dialog chooses its shown page while opening.
			dialog.setSelectedNode(pageId);
		}
		dialog.open();
		// The command has no result value.
		return null;
	}
}
