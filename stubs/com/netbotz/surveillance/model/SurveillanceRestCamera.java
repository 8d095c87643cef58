/* Stand-in for the appliance vendor's library (com.netbotz): a REST (network) camera. */
package com.netbotz.surveillance.model;

import com.netbotz.camera.CameraMode;

/** A camera reached over REST. */
public class SurveillanceRestCamera extends SurveillanceCamera {
	public SurveillanceRestCamera(String cameraId, String label, SurveillanceDevice device, CameraMode[] modes, CameraMode defaultMode, boolean motionSupported) {
		super(cameraId, label, device, modes, defaultMode, motionSupported);
	}
}
