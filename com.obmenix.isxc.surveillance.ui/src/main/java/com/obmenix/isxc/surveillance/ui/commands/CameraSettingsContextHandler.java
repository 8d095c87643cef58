/*
 * Opens camera configuration UI for the current selection. execute dispatches on the size of the
 * selection and the type of its first element. Device groups, bots and multi-element selections
 * get a camera picker dialog listing camera pods. A single REST camera thumbnail or a single pod
 * with a camera gets a settings PreferenceDialog. getCameras filters the selected devices down to
 * pods with cameras. configCamera builds the pages: REST pods get capture and masking pages, and
 * other pods get capture and image pages, plus masking when the camera reports motion support.
 */
package com.obmenix.isxc.surveillance.ui.commands;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.camera.ICameraService;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.camera.dialogs.SelectCamerasForConfig;
import com.obmenix.isxc.device.settings.camera.propertypages.CameraCaptureDataPropertyPage;
import com.obmenix.isxc.device.settings.camera.propertypages.CameraImageSettingsPropertyPage;
import com.obmenix.isxc.device.settings.camera.propertypages.CameraMaskingPropertyPage;
import com.obmenix.isxc.device.settings.camera.propertypages.RestCameraCaptureDataPropertyPage;
import com.obmenix.isxc.device.settings.camera.propertypages.RestCameraMaskingPropertyPage;
import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.Pod;
import com.netbotz.parser.variable.NbCamera;
import com.netbotz.surveillance.model.SurveillanceRestCamera;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Calls the Camera and Motion Settings Dialogs depending on whether the bot/camera is streaming or not.
 * 
 * 
 */
public class CameraSettingsContextHandler extends AbstractHandler
{
	/**
	 * Set at the start of each execute and read by it; no other method uses it.
	 */
	ExecutionEvent event;

	@Override
	public Object execute(ExecutionEvent executionEvent) throws ExecutionException
	{
		this.event = executionEvent;
		
		// Without an active workbench page nothing is opened and null is returned.
		if (isPageAvailable())    
        {
			IViewPart view = (IViewPart) HandlerUtil.getActivePart(event);
            // The selection comes from the active view's selection provider, while getCameras
            // reads HandlerUtil's current selection for the same event.
            IStructuredSelection selection = (IStructuredSelection) view.getSite().getSelectionProvider().getSelection();
            
        	if (selection instanceof StructuredSelection && selection.size() == 1)
        	{
        		// For a group, the picker lists every camera pod that the device service derives
        		// from the current selection.
        		if (selection.getFirstElement() instanceof DeviceGroup) {
        			SelectCamerasForConfig configDialog = new SelectCamerasForConfig(Display.getDefault()
        					.getActiveShell(), getCameras(executionEvent));

        			configDialog.open();
        		} else if (selection.getFirstElement() instanceof Thumbnail
        				&& ((Thumbnail) selection.getFirstElement())
        				.getSurveillanceCamera() instanceof SurveillanceRestCamera)
        		{

        			
        			// The REST camera object is passed on, because configCamera needs it to build
        			// the REST pages.
        			Thumbnail thumbnail = (Thumbnail) selection.getFirstElement();
        			SurveillanceRestCamera survCamera = (SurveillanceRestCamera) thumbnail.getSurveillanceCamera();

        			Pod cameraPod = survCamera.getSurveillanceDevice().getPod();

        			configCamera(cameraPod, survCamera);
        		}
        		else
        		{
        			// Any other single element is adapted to Device; if no adapter applies, device
        			// is null, neither branch below matches, and nothing opens.
        			Device device = Platform.getAdapterManager().getAdapter(
        					selection.getFirstElement(), Device.class);
        			
        			Pod pod = null;
        			
        			if (device instanceof Pod)
        			{
        				pod = (Pod) device;
        				
        				//Only a pod with a camera can be configured
        				Pod cameraPod = null;
        				
        				// Only a pod with a camera can be configured; otherwise an error box is
        				// shown and no dialog opens.
        				if (pod.hasCamera()) {
        					cameraPod = pod;
        				} else {
							MessageBox messageBox = new MessageBox(HandlerUtil.getActiveShell(executionEvent),
									SWT.ICON_ERROR | SWT.OK);

							messageBox.setText(Messages.infrastruxureCentral);
				            messageBox.setMessage(Messages.noCameraSelected);
				            messageBox.open();
        				}

        				if (cameraPod != null) {
        		        	configCamera(cameraPod, null);
        				}
        			}
        			else if (device instanceof Bot)
        			{
        				// For a bot, the picker lists the camera pods derived from the selection.
        				SelectCamerasForConfig configDialog = new SelectCamerasForConfig(HandlerUtil
        						.getActiveShell(executionEvent), getCameras(executionEvent));

        				configDialog.open();
        			}
        		}
        	}
        	else if (selection instanceof StructuredSelection && selection.size() > 0)
        	{
        		if (selection.getFirstElement() instanceof Thumbnail)
        		{
        			// With several thumbnails selected, the picker gets each thumbnail's device
        			// rather than the devices derived from the selection.
        			List<Device> cameras = new ArrayList<Device>();

        			for (Object thumbnailObj : selection.toArray())
        			{
        				if (thumbnailObj instanceof Thumbnail)
        				{
        					Device thumbDevice = ((Thumbnail) thumbnailObj).getDevice();

        					cameras.add(thumbDevice);
        				}
        			}

        			// Deduplicates devices, so two thumbnails of the same pod give one picker
        			// entry; HashSet does not keep the selection order.
        			Set<Device> cameraSet = new HashSet<Device>(cameras);
        			cameras = new ArrayList<Device>(cameraSet);

        			SelectCamerasForConfig configDialog = new SelectCamerasForConfig(HandlerUtil
        					.getActiveShell(executionEvent), cameras);

        			configDialog.open();
        		}
        		else
        		{
        			// Any other multi-element selection falls back to the camera pods derived from
        			// the selection.
        			SelectCamerasForConfig configDialog = new SelectCamerasForConfig(HandlerUtil
        					.getActiveShell(executionEvent), getCameras(executionEvent));

        			configDialog.open();
        		}
        	}
        }		

		return null;
	}
	
	private boolean isPageAvailable()
	{
		boolean result = false;

		if (PlatformUI.getWorkbench() != null && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null
				&& PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() != null)

		{
			result = true;
		}

		return result;
	}

	/**
	 * Asks the device service for the devices behind the current selection and keeps only pods
	 * that have a camera; the result is empty when none qualify.
	 */
	private List<Device> getCameras(ExecutionEvent executionEvent)
	{
		ISelection selectedDevices = HandlerUtil.getCurrentSelection(executionEvent);

		IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);

		List<Device> devices = deviceService.getDeviceListFromCurrentSelection(selectedDevices, false);

		List<Device> cameraDevices = new ArrayList<Device>();

		  for (Device device : devices) {
              if (device instanceof Pod && ((Pod) device).hasCamera()){
                 cameraDevices.add(device);
              }
		  }      
		return cameraDevices;
	}
	
	private void configCamera(Pod cameraPod, SurveillanceRestCamera survCamera) {	        
        IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);

		PreferenceManager pm = new PreferenceManager();
		
		// The device service decides whether the pod uses the REST page set or the classic one.
		if (deviceService.isRestCameraPod(cameraPod)) {
			
			// REST pages need the camera and its settings. A REST pod reached through the Pod
			// branch of execute is passed with a null camera, so it always ends here with the
			// error dialog.
			if (survCamera == null || survCamera.getSurveillanceCameraSettings() == null) {
				MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getShell(), Messages.cameraErrorTitle, Messages.cameraErrorMessage);
				return;
			}
			
			RestCameraCaptureDataPropertyPage rccdpp = new RestCameraCaptureDataPropertyPage(survCamera);
			RestCameraMaskingPropertyPage rcmpp = new RestCameraMaskingPropertyPage(cameraPod, survCamera);
			
            PreferenceNode restCaptureSettings =
                new PreferenceNode(Messages.cameraCaptureDataGroup, rccdpp);
            
            PreferenceNode restMaskingSettings =
                new PreferenceNode(Messages.motionSettingsLabel, rcmpp);
            
            // Pages appear in the dialog in the order they are added to the root.
            pm.addToRoot(restCaptureSettings);
            pm.addToRoot(restMaskingSettings);
        } else {
            
			CameraImageSettingsPropertyPage cispp = new CameraImageSettingsPropertyPage(cameraPod);
	        CameraCaptureDataPropertyPage ccdp = new CameraCaptureDataPropertyPage(cameraPod);
	        
	        PreferenceNode captureDataSettings =
	            new PreferenceNode(Messages.cameraCaptureDataGroup, ccdp);
	        
	        PreferenceNode imageSettings =
	            new PreferenceNode(Messages.cameraImageSettingsGroup, cispp);
	        
	        pm.addToRoot(captureDataSettings);
	        pm.addToRoot(imageSettings);
	        
	        ICameraService cameraService =
	            PlatformUI.getWorkbench().getService(ICameraService.class);
	        
	        Map<Class, Object> cameraSettingsMap;

			// Motion settings are fetched by the pod's parent bot and its enclosure id; the
			// returned map is keyed by settings class.
			cameraSettingsMap = cameraService.getCameraMotionSettings(deviceService.getParentBot(cameraPod), getEnclosureId(cameraPod));
	        
	        NbCamera camera = (NbCamera) cameraSettingsMap.get(NbCamera.class);
	        
	        // The masking page is added only when the camera reports motion capabilities as
	        // supported.
	        if (camera.getMotionCapabilities().isSupported())
	        {
	            CameraMaskingPropertyPage cmpp = new CameraMaskingPropertyPage(cameraPod);
	            
	            PreferenceNode maskSettings =
	                new PreferenceNode(Messages.motionSettingsLabel, cmpp);
	            
	            pm.addToRoot(maskSettings);            
	        }
        }
        
        // The anonymous subclass only replaces the shell title with the camera settings text.
        PreferenceDialog pd = new PreferenceDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), pm) {
            @Override
            protected void configureShell(Shell newShell) {
                super.configureShell(newShell);
                newShell.setText(Messages.cameraSettingsText);
            }
        };
        
        pd.open();
	}

	/**
	 * Strips the bot id prefix plus the one separator character after it from the pod id. For
	 * example, pod id "B1:3" with bot id "B1" gives "3". An id that does not start with the bot id
	 * is returned unchanged. When the id does start with the bot id, it must be longer than the
	 * bot id for substring to succeed.
	 */
	private String getEnclosureId(Pod cameraPod)
	{
		String encId = cameraPod.getId();
		if (encId.startsWith(cameraPod.getBotId()))
		{
			encId = encId.substring(cameraPod.getBotId().length() + 1);
		}
		
		return encId;
	}

}
