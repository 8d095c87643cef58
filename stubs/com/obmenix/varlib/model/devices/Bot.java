/* Stand-in for the maker's shared device and alert model library (com.obmenix.varlib): an appliance. */
package com.obmenix.varlib.model.devices;

import java.util.ArrayList;
import java.util.List;

import com.obmenix.isxc.util.Host;

/** An appliance: host address, model, location, online flag and its pods. */
public class Bot extends Device {
	private final Host host;
	private final String model;
	private final String location;
	private final boolean online;
	private final List<Pod> pods = new ArrayList<Pod>();

	public Bot(String id, String label, Host host, String model, String location, boolean online) {
		super(id, label, id, null);
		this.host = host;
		this.model = model;
		this.location = location;
		this.online = online;
	}

	public Host getHost() { return host; }
	public String getModel() { return model; }
	public String getLocation() { return location; }
	public boolean isOnline() { return online; }
	/** The appliance's pods (filled by the server as it loads the site). */
	public List<Pod> getPods() { return pods; }
}
