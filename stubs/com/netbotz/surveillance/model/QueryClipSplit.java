/* Stand-in for the appliance vendor's library (com.netbotz): how a clip query splits clips. */
package com.netbotz.surveillance.model;

/** How a clip query splits recordings into clips: a type and a value (e.g. a gap in ms). */
public class QueryClipSplit {
	private int type;
	private int value;

	public void setType(int type) { this.type = type; }
	public void setValue(int value) { this.value = value; }
}
