/* Stand-in for the maker's shared device and alert model library (com.obmenix.varlib): a clip of an alert. */
package com.obmenix.varlib.model.alert;

/** Names the appliance and camera that recorded pictures for an alert. */
public class AlertClip {
	private final String deviceId;
	private final String cameraVarId;

	public AlertClip(String deviceId, String cameraVarId) {
		this.deviceId = deviceId;
		this.cameraVarId = cameraVarId;
	}

	/** The appliance (bot) id. */
	public String getDeviceId() { return deviceId; }
	/** The camera id. */
	public String getCameraVarId() { return cameraVarId; }
}
