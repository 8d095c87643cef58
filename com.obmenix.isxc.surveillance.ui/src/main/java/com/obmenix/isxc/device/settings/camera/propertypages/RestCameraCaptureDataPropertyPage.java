/*
 * A capture page built directly from a given REST camera instead of looking one up by pod.
 */
package com.obmenix.isxc.device.settings.camera.propertypages;

import com.netbotz.surveillance.model.SurveillanceRestCamera;

/**
 * Capture settings of a REST camera.
 */
public class RestCameraCaptureDataPropertyPage extends CameraCaptureDataPropertyPage {

	public RestCameraCaptureDataPropertyPage(SurveillanceRestCamera camera) {
		super(camera);
	}
}
