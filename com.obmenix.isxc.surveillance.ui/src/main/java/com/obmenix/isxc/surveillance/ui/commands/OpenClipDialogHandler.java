/*
 * Opens the clips dialog for the active view's selection, but only when the license check passes;
 * otherwise it shows an information message. The first selected element picks the path: a
 * DeviceGroup opens the dialog for that group, and a Thumbnail opens it for the whole selection.
 * The start offset from the command parameters is held in a field so that both helper methods can
 * copy it into the dialog.
 */
package com.obmenix.isxc.surveillance.ui.commands;

import com.obmenix.isxc.settings.model.license.IsLicenseValidPropertyTester;
import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.obmenix.isxc.surveillance.ui.Messages;
import com.obmenix.isxc.surveillance.ui.views.dialogs.ClipsDialog;
import com.obmenix.varlib.model.devices.DeviceGroup;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Command handler for definition OpenClipDialog
 * 
 *
 */
public class OpenClipDialogHandler extends AbstractHandler {

	/**
	 * This is set at the start of each licensed execute and read by both helpers. It is null when
	 * the event carries no START_OFFSET parameter.
	 */
	private Long startOffset;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// Check license validity
		IsLicenseValidPropertyTester validator = new IsLicenseValidPropertyTester();
		boolean isLicenseValid = validator.test(null, null, null, null);


		if(isLicenseValid){
			startOffset = (Long) event.getParameters().get(ClipsDialog.START_OFFSET);
			IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);

			try {
				// The active part is cast to IViewPart. Any exception here or below, including a
				// failed cast, is shown and logged through the status manager instead of
				// propagating.
				IViewPart view = (IViewPart) HandlerUtil.getActivePart(event);

				IStructuredSelection selection = (IStructuredSelection) view.getSite().getSelectionProvider().getSelection();
				Object [] selectionArray = selection.toArray();
				List<Object> l = Arrays.asList(selectionArray);

				if(l.isEmpty())
				{
					// An empty selection goes to useThumbnails, which opens no dialog for an empty
					// list.
					useThumbnails(window, l);
				}
				else {
					// Only the first element decides the branch. A first element of any other type
					// opens nothing.
					Object o = l.iterator().next();

					if(o instanceof DeviceGroup) {
						DeviceGroup dg = (DeviceGroup)o;
						useDeviceGroups(dg, window);
					}
					else if(o instanceof Thumbnail)
					{
						useThumbnails(window, l);
					}
				}
			}
			catch(Exception e) {
				StatusManager.getManager().handle(new Status(IStatus.ERROR, "com.obmenix.isxc.surveillance.ui", e.getMessage(), e), StatusManager.SHOW | StatusManager.LOG); //$NON-NLS-1$
			}
		} 
		else {
			// Show error when license is invalid
			MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.licenseInvalidTitle, Messages.licenseInvalidMessage);
		}

		return null;
	}

	private void useDeviceGroups(DeviceGroup dg, IWorkbenchWindow window) {
		ClipsDialog d = new ClipsDialog(window, dg);
		d.setStartOffset(startOffset);
		d.open();
	}

	private void useThumbnails(IWorkbenchWindow window, List<Object> list) {
		if(!list.isEmpty()) {

			// Copying into a Thumbnail array requires every element of the list to be a Thumbnail.
			ClipsDialog d = new ClipsDialog(window, list.toArray(new Thumbnail[list.size()]));
			d.setStartOffset(startOffset);
			d.open();

		}
	}

}
