package com.obmenix.isxc.device.settings.camera.propertypages;

import com.obmenix.varlib.model.devices.Pod;
import com.netbotz.surveillance.model.SurveillanceRestCamera;

/**
 * Motion settings of a REST camera (on the given pod).
 */
public class RestCameraMaskingPropertyPage extends CameraMaskingPropertyPage {

	public RestCameraMaskingPropertyPage(Pod pod, SurveillanceRestCamera camera) {
		super(camera);
	}
}
