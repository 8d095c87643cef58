/* Stand-in for the appliance vendor's library (com.netbotz): a surveillance camera. */
package com.netbotz.surveillance.model;

import com.netbotz.camera.CameraMode;
import com.netbotz.camera.SurveillanceCameraSettings;
import com.obmenix.isxc.server.ManagementServer;

/** A camera: id, label, device, modes (capabilities), default mode and motion support. */
public class SurveillanceCamera {
	private final String cameraId;
	private final String label;
	private final SurveillanceDevice device;
	private final CameraMode[] modes;
	private final CameraMode defaultMode;
	private final boolean motionSupported;

	public SurveillanceCamera(String cameraId, String label, SurveillanceDevice device, CameraMode[] modes, CameraMode defaultMode, boolean motionSupported) {
		this.cameraId = cameraId;
		this.label = label;
		this.device = device;
		this.modes = modes.clone();
		this.defaultMode = defaultMode;
		this.motionSupported = motionSupported;
	}

	public String getCameraId() { return cameraId; }
	public String getLabel() { return label; }
	public SurveillanceDevice getSurveillanceDevice() { return device; }
	/** The camera's current settings, read from the server. */
	public SurveillanceCameraSettings getSurveillanceCameraSettings() {
		return ManagementServer.getInstance().getCameraSettings(cameraId);
	}
	public Capabilities getCapabilities() { return new Capabilities(modes.clone()); }
	public CameraMode getDefaultMode() { return defaultMode; }
	public boolean isMotionSupported() { return motionSupported; }

	@Override
	public String toString() { return label; }

	/** What the camera can do: its picture modes. */
	public static class Capabilities {
		private final CameraMode[] modes;

		public Capabilities(CameraMode[] modes) { this.modes = modes; }
		public CameraMode[] getModes() { return modes; }
	}
}
