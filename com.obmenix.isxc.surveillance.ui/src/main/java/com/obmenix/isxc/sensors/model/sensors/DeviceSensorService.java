/*
 * Toggles an appliance's relay output through the management server, reading the sensor's current
 * value as an unsigned 32-bit number.
 */
package com.obmenix.isxc.sensors.model.sensors;

import com.netbotz.parser.datatype.UInt32Type;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.obmenix.isxc.server.ManagementServer;
import com.obmenix.varlib.model.devices.Bot;

/**
 * The sensor service, answered by the management server.
 */
public class DeviceSensorService implements IDeviceSensorService {

	private static DeviceSensorService instance;

	public static synchronized DeviceSensorService getInstance() {
		if (instance == null) {
			instance = new DeviceSensorService();
		}
		return instance;
	}

	@Override
	public void setSwitchState(NbSensor sensor, Bot bot) {
		// A sensor whose value is not a UInt32Type makes this cast throw ClassCastException.
		int state = ((UInt32Type) sensor.getValue()).intValue();
		// Any nonzero state, such as 1 or 5, is written as 0; only 0 becomes 1.
		ManagementServer.getInstance().setSensorValue(bot.getId(), sensor.getId(), state == 0 ? 1 : 0);
	}
}
