/* Stand-in for the appliance vendor's library (com.netbotz): the date part of a clip query. */
package com.netbotz.surveillance.model;

/** The date range of a clip query (0 = unset bound). */
public class QueryDate {
	private int type;
	private long startTime;
	private long stopTime;

	public void setType(int type) { this.type = type; }
	public long getStartTime() { return startTime; }
	public void setStartTime(long startTime) { this.startTime = startTime; }
	public long getStopTime() { return stopTime; }
	public void setStopTime(long stopTime) { this.stopTime = stopTime; }
}
