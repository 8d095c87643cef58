package com.obmenix.isxc.surveillance.ui.commands;

import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.obmenix.isxc.surveillance.ui.views.CameraView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Opens (or activates) the camera view of the thumbnail given as the event's trigger; the view's
 * secondary id is the camera id.
 */
public class OpenCameraViewHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (event.getTrigger() instanceof Thumbnail) {
			Thumbnail thumbnail = (Thumbnail) event.getTrigger();
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			try {
				page.showView(CameraView.ID, thumbnail.getCameraId(), IWorkbenchPage.VIEW_ACTIVATE);
			} catch (PartInitException e) {
				throw new ExecutionException(e.getMessage(), e);
			}
		}
		return null;
	}
}
