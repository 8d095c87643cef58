/*
 * Serves device groups from the management server singleton and holds the listeners told about
 * membership changes. Nothing is cached here: each call asks the server again. In this class,
 * addDevicesToGroup and fireDeviceRemoved notify listeners, both through deviceGroupUpdated with
 * lists of added and removed device ids.
 */
package com.obmenix.isxc.device.model.group;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.obmenix.isxc.server.ManagementServer;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;

/**
 * The device group service, answered from the management server.
 */
public class DeviceGroupService implements IDeviceGroupService {

	private static DeviceGroupService instance;

	/**
	 * Copy-on-write so that a listener can add or remove listeners during a notification; each
	 * loop walks a snapshot.
	 */
	private final List<IDeviceGroupModelListener> listeners = new CopyOnWriteArrayList<IDeviceGroupModelListener>();

	public static synchronized DeviceGroupService getInstance() {
		if (instance == null) {
			instance = new DeviceGroupService();
		}
		return instance;
	}

	@Override
	public List<DeviceGroup> buildGroupList(DeviceGroup group) {
		// Null means all groups from the server; otherwise the result is a new one-element list.
		if (group == null) {
			return getDeviceGroups();
		}
		List<DeviceGroup> groups = new ArrayList<DeviceGroup>();
		groups.add(group);
		return groups;
	}

	@Override
	public Collection<DeviceGroup> getAllUniqueGroupsContainingDevice(Device device, Bot parentBot) {
		Set<DeviceGroup> groups = new LinkedHashSet<DeviceGroup>();
		for (DeviceGroup group : getDeviceGroups()) {
			List<String> ids = group.getDeviceIds();
			// A group matches if it lists the device's own id or its appliance's id; either
			// argument may be null to skip that test.
			if ((device != null && ids.contains(device.getId())) || (parentBot != null && ids.contains(parentBot.getId()))) {
				groups.add(group);
			}
		}
		return new ArrayList<DeviceGroup>(groups);
	}

	@Override
	public List<DeviceGroup> getDeviceGroups() {
		return ManagementServer.getInstance().getDeviceGroups();
	}

	@Override
	public void addDevicesToGroup(DeviceGroup group, Collection<String> deviceIds) {
		// The new ids are worked out against the group's old ids before the server call; for
		// example, a group holding [a, b] and a request of [b, c, c] give added [c].
		Set<String> added = new LinkedHashSet<String>(deviceIds);
		added.removeAll(group.getDeviceIds());
		// The server is sent the full requested list, not only the new ids.
		ManagementServer.getInstance().addDevicesToGroup(group.getId(), deviceIds);
		DeviceGroup updated = group;
		// The groups are read again so listeners get the server's current copy; if no group has
		// the same id, the passed group is used.
		for (DeviceGroup candidate : getDeviceGroups()) {
			if (candidate.getId().equals(group.getId())) {
				updated = candidate;
			}
		}
		for (IDeviceGroupModelListener listener : listeners) {
			listener.deviceGroupUpdated(updated, new ArrayList<String>(added), Collections.<String>emptyList());
		}
	}

	/** Tells the listeners that the device has left each of the groups. */
	public void fireDeviceRemoved(Collection<DeviceGroup> groups, String deviceId) {
		// Sends one event per group and listener, each removing just this device id.
		for (DeviceGroup group : groups) {
			for (IDeviceGroupModelListener listener : listeners) {
				listener.deviceGroupUpdated(group, Collections.<String>emptyList(), Collections.singletonList(deviceId));
			}
		}
	}

	@Override
	public void addDeviceGroupModelListener(IDeviceGroupModelListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeDeviceGroupModelListener(IDeviceGroupModelListener listener) {
		listeners.remove(listener);
	}
}
