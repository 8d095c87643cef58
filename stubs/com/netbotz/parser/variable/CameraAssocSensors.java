/* Stand-in for the appliance vendor's library (com.netbotz): sensors associated with a camera. */
package com.netbotz.parser.variable;

import java.util.ArrayList;
import java.util.List;

import com.netbotz.parser.datatype.VaridType;
import com.netbotz.parser.variable.sensor.NbSensor;

/** The sensors associated with a camera, held as sensor ids. */
public class CameraAssocSensors {
	private final SensorList sensors;

	public CameraAssocSensors(List<String> sensorIds) {
		List<VaridType> ids = new ArrayList<VaridType>();
		for (String id : sensorIds) {
			ids.add(new VaridType(id));
		}
		sensors = new SensorList(ids);
	}

	public SensorList getSensors() { return sensors; }

	/** Whether the sensor (by id) is associated with the camera. */
	public boolean contains(NbSensor s) {
		for (Object o : sensors.getList()) {
			if (((VaridType) o).getValue().equals(s.getId())) {
				return true;
			}
		}
		return false;
	}

	/** The list of associated sensor ids (VaridType elements). */
	public static class SensorList {
		private final List<VaridType> list;

		public SensorList(List<VaridType> list) { this.list = list; }
		@SuppressWarnings("rawtypes")
		public List getList() { return list; }
	}
}
