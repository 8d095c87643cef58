package com.obmenix.isxc.device.model.device;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;

import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.Pod;

/**
 * Workbench service for the devices (appliances and their pods) of the management server.
 */
public interface IDeviceService {

	Device getDevice(String id);

	/** @return the appliance a device belongs to, or null for an appliance */
	Bot getParentBot(Device device);

	/** @return true when the pod carries a REST camera */
	boolean isRestCameraPod(Pod pod);

	/**
	 * Adapts the selected elements (devices, device groups, thumbnails) to devices.
	 *
	 * @param appliancesOnly
	 *            true: every device is replaced by its appliance; false: a selected appliance
	 *            also brings its pods
	 */
	List<Device> getDeviceListFromCurrentSelection(ISelection selection, boolean appliancesOnly);

	/** @return the devices of the groups, each once */
	Collection<Device> getDeviceListFromGroup(Collection<DeviceGroup> groups);

	/** @return the camera pod of the appliance deviceId carrying camera cameraVarId, or null */
	Device findCameraFromAlertClip(String deviceId, String cameraVarId);
}
