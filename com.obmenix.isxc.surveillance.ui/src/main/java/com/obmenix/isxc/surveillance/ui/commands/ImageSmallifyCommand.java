/*
 * Steps the active camera view back to the mode that the surveillance service names as previous to
 * its current mode, and leaves other active parts untouched.
 */
package com.obmenix.isxc.surveillance.ui.commands;

import com.obmenix.isxc.surveillance.model.ISurveillanceService;
import com.obmenix.isxc.surveillance.ui.views.CameraView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Command handler that switches the active camera view to the previous camera mode
 * 
 *
 */
public class ImageSmallifyCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart p = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
		ISurveillanceService surveillanceService =  PlatformUI.getWorkbench().getService(ISurveillanceService.class); 
		
		if (p instanceof CameraView) {
			CameraView cameraview = (CameraView)p;
		
		
				// The service alone decides the order of modes; this handler only passes in the
				// current mode and applies whatever mode comes back.
				cameraview.setCameraMode(surveillanceService.getPrevious(cameraview.getCameraMode()));
			
		}
		
		
		return null;
	}
	
	@Override
	public boolean isEnabled() {

		// The command is always enabled, so it is never greyed out, even when no camera view is
		// active.
		return true;
	}
}
