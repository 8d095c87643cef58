package com.obmenix.isxc.device.model.group;

import java.util.Collection;

import com.obmenix.varlib.model.devices.DeviceGroup;

/**
 * Told about changes to the device groups.
 */
public interface IDeviceGroupModelListener {

	void deviceGroupAdded(DeviceGroup group);

	void deviceGroupRemoved(DeviceGroup group);

	/** Devices (by id) were added to or removed from the group. */
	void deviceGroupUpdated(DeviceGroup group, Collection<String> devicesAdded, Collection<String> devicesRemoved);
}
