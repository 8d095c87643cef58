/*
 * Turns audio on for every camera on the devices behind the thumbnails selected in the thumbnail
 * view. The selection is read by view id and each thumbnail is mapped to its camera's device. The
 * camera service then returns the cameras for those devices, and each camera's settings are
 * written back with audio enabled.
 */
package com.obmenix.isxc.surveillance.ui.commands;

import com.obmenix.isxc.device.model.device.camera.ICameraService;
import com.obmenix.isxc.surveillance.model.ISurveillanceService;
import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.netbotz.camera.SurveillanceCameraSettings;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;

public class SurveillanceSettingsHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
    	ICameraService cameraService =  PlatformUI.getWorkbench().getService(ICameraService.class); 
    	ISurveillanceService surveillanceService =  PlatformUI.getWorkbench().getService(ISurveillanceService.class); 

        Collection<SurveillanceCamera> cameras = cameraService.getCameras(getSurveillanceDevices());

        // Each camera's settings object is changed and sent with that camera's device. All other
        // settings are sent back exactly as they were read.
        for (SurveillanceCamera sc : cameras) {
        	SurveillanceCameraSettings settings = sc.getSurveillanceCameraSettings();
        	settings.setAudio(true);
			surveillanceService.setCameraSettings(sc.getSurveillanceDevice(), settings);
        }
        
        
        return null;
    }
    


	private Thumbnail[] getThumbnails() {
		
    	// The window is reached through the active part's site. The selection is then requested
    	// for the thumbnail view by id, whichever part is active.
    	IWorkbenchPartSite partsite = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().getActivePart().getSite();
		StructuredSelection selection = (StructuredSelection) partsite.getWorkbenchWindow().getSelectionService().getSelection(
				"com.obmenix.isxc.surveillance.thumbnailview");

		Object [] selectionArray = selection.toArray();
		List<Object> l = Arrays.asList(selectionArray);

		// Copying into Thumbnail[] requires every selected element to be a Thumbnail.
		return l.toArray(new Thumbnail[0]);
	}

	private Collection<SurveillanceDevice> getSurveillanceDevices() {
		Thumbnail[] thumbnails = getThumbnails();
		
		List<SurveillanceDevice> list = new ArrayList<SurveillanceDevice>();
		
		for (Thumbnail thumb : thumbnails) {
			// One entry is added per thumbnail, so two thumbnails of the same device add that
			// device twice.
			list.add(thumb.getSurveillanceCamera().getSurveillanceDevice());
		}
		
		return list;
	}

}
