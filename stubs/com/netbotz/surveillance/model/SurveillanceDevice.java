/* Stand-in for the appliance vendor's library (com.netbotz): the device a camera sits on. */
package com.netbotz.surveillance.model;

import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Pod;

/** Joins a camera id to its appliance and pod. */
public class SurveillanceDevice {
	private final String cameraId;
	private final Bot bot;
	private final Pod pod;

	public SurveillanceDevice(String cameraId, Bot bot, Pod pod) {
		this.cameraId = cameraId;
		this.bot = bot;
		this.pod = pod;
	}

	public Bot getBot() { return bot; }
	public Pod getPod() { return pod; }
	public String getCameraId() { return cameraId; }
	public boolean isOffline() { return pod.getStatus().isOffline(); }
}
