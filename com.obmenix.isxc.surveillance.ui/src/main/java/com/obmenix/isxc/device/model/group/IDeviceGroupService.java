package com.obmenix.isxc.device.model.group;

import java.util.Collection;
import java.util.List;

import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;

/**
 * Workbench service for the device groups of the management server.
 */
public interface IDeviceGroupService {

	/** @return the group in a list, or all groups for null */
	List<DeviceGroup> buildGroupList(DeviceGroup group);

	/** @return the groups holding the device or its appliance, each once */
	Collection<DeviceGroup> getAllUniqueGroupsContainingDevice(Device device, Bot parentBot);

	List<DeviceGroup> getDeviceGroups();

	/** Adds the devices to the group and tells the listeners which were new to it. */
	void addDevicesToGroup(DeviceGroup group, Collection<String> deviceIds);

	void addDeviceGroupModelListener(IDeviceGroupModelListener listener);

	void removeDeviceGroupModelListener(IDeviceGroupModelListener listener);
}
