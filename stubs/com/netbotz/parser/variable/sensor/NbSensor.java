/* Stand-in for the appliance vendor's library (com.netbotz): an appliance sensor. */
package com.netbotz.parser.variable.sensor;

import com.netbotz.parser.datatype.UInt32Type;
import com.netbotz.parser.variable.Variable;

/** A sensor of an appliance; a relay-output sensor can be set (value 0/1 names getEnum()[value]). */
public class NbSensor extends Variable {
	private final String portId;
	private final UInt32Type value;
	private final boolean relayOut;
	private final boolean promptOnValSet;
	private final String[] enums;
	private String displayLabel;

	public NbSensor(String id, String portId, String displayLabel, int value, boolean relayOut, boolean promptOnValSet, String[] enums) {
		super(id, displayLabel);
		this.portId = portId;
		this.displayLabel = displayLabel;
		this.value = new UInt32Type(value);
		this.relayOut = relayOut;
		this.promptOnValSet = promptOnValSet;
		this.enums = enums;
	}

	/** The id of the port variable the sensor is wired to, or null. */
	public String getPortId() { return portId; }
	/** The current value, a UInt32Type. */
	public Object getValue() { return value; }
	public boolean isRelayOutSensor() { return relayOut; }
	public boolean isPromptOnValSet() { return promptOnValSet; }
	public String getDisplayLabel() { return displayLabel; }
	public void setDisplayLabel(String displayLabel) { this.displayLabel = displayLabel; }
	/** The names of the values (index = value). */
	public String[] getEnum() { return enums; }
}
