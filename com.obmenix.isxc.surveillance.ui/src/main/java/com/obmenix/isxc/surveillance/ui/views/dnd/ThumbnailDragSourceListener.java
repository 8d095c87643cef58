/*
 * Controls dragging thumbnails out of a viewer as device transfer data. dragStart decides whether
 * a drag may begin from the current selection. Administrators may drag any non-empty selection;
 * other users may drag only if every selected element is a Thumbnail whose camera grants config
 * permission. dragSetData then turns the selection into DeviceTransferInfoObject entries built
 * from each thumbnail's device. dragFinished refreshes every thumbnail known to the surveillance
 * service once a drag completes. The permission lookup goes through a CameraPermissionHelper built
 * from the device and group services.
 */
package com.obmenix.isxc.surveillance.ui.views.dnd;

import com.obmenix.isxc.device.model.device.DeviceTransferData;
import com.obmenix.isxc.device.model.device.DeviceTransferInfoObject;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.surveillance.model.CameraPermissionHelper;
import com.obmenix.isxc.surveillance.model.ISurveillanceService;
import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.obmenix.isxc.ui.cwt.viewers.CWTListViewer;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.security.Permission;
import com.netbotz.surveillance.model.SurveillanceCamera;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DragSourceEffect;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * Drag listener impl for ThumbnailPage views.<br>
 * Will allow drag/drop for admins, or for users with config permission on every selected camera.
 * 
 * 
 */
public class ThumbnailDragSourceListener extends DragSourceEffect {
	private final StructuredViewer viewer;
	/**
	 * The array last handed to the drop side; it is replaced on every dragSetData call for a
	 * supported type.
	 */
	private DeviceTransferInfoObject[] devices;
	private final ISurveillanceService surveillanceService;
	private final CameraPermissionHelper helper;

	/**
	 * Constructor.
	 * 
	 * @param viewer
	 *            StructuredViewer extended
	 * @param surveillanceService
	 *            iSurveillanceService
	 * @param deviceService
	 *            IDeviceService
	 * @param groupModel
	 *            IDeviceGroupService
	 */
	public ThumbnailDragSourceListener(StructuredViewer viewer, ISurveillanceService surveillanceService,
			IDeviceService deviceService, IDeviceGroupService groupModel) {
		// The viewer is dereferenced here, before any assert, so a null viewer fails with
		// NullPointerException rather than with an assertion.
		super(viewer.getControl());
		Assert.isNotNull(surveillanceService);
		Assert.isNotNull(deviceService);
		Assert.isNotNull(groupModel);
		this.viewer = viewer;
		this.surveillanceService = surveillanceService;
		helper = new CameraPermissionHelper(deviceService, groupModel);
	}

	/*
	 * @see
	 * org.eclipse.swt.dnd.DragSourceListener#dragFinished(org.eclipse.swt.dnd.DragSourceEvent)
	 */
	@Override
	public void dragFinished(DragSourceEvent event) {
		// A cancelled or refused drag leaves the thumbnails untouched.
		if (!event.doit) {
			return;
		}

		// refresh all thumbnails after a completed drag
		if (viewer instanceof CWTListViewer && (viewer.getControl() != null && !viewer.getControl().isDisposed())) {
			CWTListViewer thumbviewer = (CWTListViewer) viewer;
			if (surveillanceService != null) {
				for (Thumbnail thumbnail : surveillanceService.getThumbnails().values()) {
					thumbviewer.refresh(thumbnail);
				}
			}
		}
	}

	/*
	 * @see org.eclipse.swt.dnd.DragSourceListener#dragSetData(org.eclipse.swt.dnd.DragSourceEvent)
	 */
	@Override
	public void dragSetData(DragSourceEvent event) {
		// Other transfer types leave event.data unset, so only DeviceTransferData carries
		// thumbnails.
		if (DeviceTransferData.getInstance().isSupportedType(event.dataType)) {

			IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
			// The selection is taken to hold only Thumbnail elements, which dragStart checks
			// element by element for non-admin users.
			List<Thumbnail> thumbnailList = selection.toList();
			List<DeviceTransferInfoObject> transInfos = new ArrayList<DeviceTransferInfoObject>();

			for (Thumbnail thumb : thumbnailList) {
				Device device = thumb.getDevice();
				transInfos.add(new DeviceTransferInfoObject(device.getId(), device.getBotId(), device.getParentId(),
						true, false));
			}
			this.devices = transInfos.toArray(new DeviceTransferInfoObject[0]);
			event.data = this.devices;
		}
	}

	/*
	 * @see org.eclipse.swt.dnd.DragSourceListener#dragStart(org.eclipse.swt.dnd.DragSourceEvent)
	 */
	@Override
	public void dragStart(DragSourceEvent event) {
		// Setting doit to false cancels the drag before dragSetData is reached.
		event.doit = mayInitiateDrag(viewer.getSelection());
	}

	/**
	 * Internal check if can drag anything.
	 * 
	 * @param incoming
	 *            ISelection
	 * @return boolean
	 */
	private boolean mayInitiateDrag(ISelection incoming) {
		// This is checked before the admin test, so even an administrator cannot drag an empty
		// selection.
		if (incoming.isEmpty()) {
			return false;
		} else if (ServerConnectionData.getInstance().getUser().isAdmin()) {
			return true;
		}

		IStructuredSelection selection = (IStructuredSelection) incoming;
		boolean mayDrag = true;
		// The loop stops at the first element that fails, so one camera without config permission
		// blocks the whole drag.
		for (Iterator<?> it = selection.iterator(); it.hasNext() && mayDrag;) {
			Object object = it.next();
			if (object instanceof Thumbnail) {
				SurveillanceCamera camera = ((Thumbnail) object).getSurveillanceCamera();
				mayDrag = helper.getPermissionsForCamera(camera).contains(Permission.PERM_BOT_CONFIG);
			} else {
				mayDrag = false;
			}
		}
		return mayDrag;
	}
}
