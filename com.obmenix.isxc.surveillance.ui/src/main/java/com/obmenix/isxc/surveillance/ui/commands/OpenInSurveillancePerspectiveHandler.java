/*
 * Switches to the surveillance perspective and selects the thumbnails that belong to the device or
 * alert chosen in a context menu. A Device becomes a one-element list. An Alert with pictures is
 * first expanded through the alarm service into its clips, and each clip is resolved to a camera
 * device. Both paths end in handleDevice, which asks the surveillance service for thumbnails and
 * sets them as the thumbnail view's selection.
 */
package com.obmenix.isxc.surveillance.ui.commands;

import com.obmenix.isxc.alarm.model.IAlarmService;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.surveillance.model.ISurveillanceService;
import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.alert.AlertClip;
import com.obmenix.varlib.model.devices.Device;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

public class OpenInSurveillancePerspectiveHandler extends AbstractHandler implements IHandler {


	/**
	 * This field is assigned only when an alert is handled; the device path never reads it.
	 */
	private IDeviceService deviceService;


	/**
	 * The constructor.
	 */
	public OpenInSurveillancePerspectiveHandler() {

	}


	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbench workbench = PlatformUI.getWorkbench();
		try {
			IEvaluationContext ec = (IEvaluationContext)event.getApplicationContext();
			// The menu selection comes from the parent of the application context. It is read
			// before the perspective is switched.
			StructuredSelection activeMenuSelection = (StructuredSelection) ec.getParent().getVariable(ISources.ACTIVE_MENU_SELECTION_NAME);

			// Switch to surveillance perspective
			workbench.showPerspective("com.obmenix.isxc.surveillance.perspective", workbench.getActiveWorkbenchWindow()); //$NON-NLS-1$
			//  Get ThumbnailView
			IViewPart thumbnailView = workbench.getActiveWorkbenchWindow().getActivePage().findView(
					"com.obmenix.isxc.surveillance.thumbnailview"); //$NON-NLS-1$
			
			// Get selection
			if 	(activeMenuSelection.getFirstElement() instanceof Device){
				Device dev = (Device)activeMenuSelection.getFirstElement();
				Collection<Device> col = new ArrayList<Device>();
				col.add(dev);
				handleDevice(thumbnailView, col);
			}

			else if (activeMenuSelection.getFirstElement() instanceof Alert){
				Alert alert = (Alert)activeMenuSelection.getFirstElement();
				handleAlert(thumbnailView, alert);
			}


		} catch (WorkbenchException e) {
		}

		return null;
	}

	private void handleAlert(IViewPart thumbnailView, Alert selectedAlert) {

		Alert alert = selectedAlert;

		// Alerts without pictures stop here, so nothing gets selected after the perspective
		// switch.
		if(alert.hasPictures()) {
			IAlarmService alarmService =  PlatformUI.getWorkbench().getService(IAlarmService.class); 
			Alert alarmWithDetails = alarmService.getAlarmWithDetails(alert);

			// Only continue when the detailed alert with its clips is available
			if(alarmWithDetails != null  && alarmWithDetails.getClips() != null) {
				alert = alarmWithDetails;

				deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
				Collection<AlertClip> clips = alert.getClips();
				Collection<Device> cameras = new ArrayList<Device>();
				
				if (clips != null) {
					for (AlertClip alertClip : clips) {
						// Clips whose device id and camera variable id resolve to no camera are
						// skipped, so the camera list can be shorter than the clip list, or empty.
						Device dev = deviceService.findCameraFromAlertClip(alertClip.getDeviceId(), alertClip.getCameraVarId());
						if (dev != null) {
							cameras.add(dev);
						}
					}

						// This runs even when no camera was found, in which case the thumbnail
						// view gets an empty selection.
						handleDevice(thumbnailView, cameras);
				}
			}
		}


	}

	private void handleDevice(IViewPart thumbnailView, Collection<Device> col) {
		ISurveillanceService surveillanceService =  PlatformUI.getWorkbench().getService(ISurveillanceService.class); 

		// Only the map's values are used; its keys are ignored.
		Map<String, Thumbnail> selectme = surveillanceService.getThumbnails(col);

		StructuredSelection thumbnailSelection = new StructuredSelection(selectme.values().toArray());

		ISelectionProvider selectionProvider = thumbnailView.getViewSite().getSelectionProvider();

		// A StructuredViewer gets reveal set to true, so the selected thumbnails scroll into view.
		// Any other provider receives only the plain selection.
		if(selectionProvider instanceof StructuredViewer) {
			((StructuredViewer)selectionProvider).setSelection(thumbnailSelection, true);
		}
		else {
			selectionProvider.setSelection(thumbnailSelection);
		}
	}
}
