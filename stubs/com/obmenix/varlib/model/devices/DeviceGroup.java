/* Stand-in for the maker's shared device and alert model library (com.obmenix.varlib): a device group. */
package com.obmenix.varlib.model.devices;

import java.util.ArrayList;
import java.util.List;

/** A named group of devices, held as device ids. */
public class DeviceGroup {
	private final String id;
	private final String label;
	private final List<String> deviceIds = new ArrayList<String>();

	public DeviceGroup(String id, String label) {
		this.id = id;
		this.label = label;
	}

	public String getId() { return id; }
	public String getLabel() { return label; }
	public List<String> getDeviceIds() { return deviceIds; }

	@Override
	public String toString() { return label; }
}
