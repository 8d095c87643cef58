package com.obmenix.isxc.sensors.model.sensors;

import com.netbotz.parser.variable.sensor.NbSensor;
import com.obmenix.varlib.model.devices.Bot;

/**
 * Workbench service for the sensors of the appliances.
 */
public interface IDeviceSensorService {

	/** Switches the (relay output) sensor of the appliance to the other state: 0 to 1, else to 0. */
	void setSwitchState(NbSensor sensor, Bot bot);
}
