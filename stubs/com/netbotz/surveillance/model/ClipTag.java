/* Stand-in for the appliance vendor's library (com.netbotz): a clip tag. */
package com.netbotz.surveillance.model;

/** Keywords and a description attached to a clip, with the time span they cover. */
public class ClipTag {
	private String[] keywords = new String[0];
	private String description;
	private long startTime;
	private long stopTime;

	public ClipTag() {
	}

	public String[] getKeywords() { return keywords; }
	public void setKeywords(String[] keywords) { this.keywords = keywords == null ? new String[0] : keywords; }
	/** The keywords joined with ", ". */
	public String getKeywordsAsString() { return String.join(", ", keywords); }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public long getStartTime() { return startTime; }
	public void setStartTime(long startTime) { this.startTime = startTime; }
	public long getStopTime() { return stopTime; }
	public void setStopTime(long stopTime) { this.stopTime = stopTime; }
}
