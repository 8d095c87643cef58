/* Stand-in for the appliance vendor's library (com.netbotz): the device of a REST (network) camera. */
package com.netbotz.surveillance.model;

import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Pod;

/** The device of a camera reached over REST. */
public class SurveillanceRestDevice extends SurveillanceDevice {
	public SurveillanceRestDevice(String cameraId, Bot bot, Pod pod) {
		super(cameraId, bot, pod);
	}
}
