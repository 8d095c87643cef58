/* Stand-in for the appliance vendor's library (com.netbotz): a recorded clip. */
package com.netbotz.surveillance.model;

/** A clip a camera recorded: times, frame count, audio/signed flags and an optional tag. */
public class Clip {
	private final String id;
	private final String cameraId;
	private final long startTime;
	private final long stopTime;
	private final int frameCount;
	private final boolean audio;
	private final boolean signed;
	private ClipTag tag;

	public Clip(String id, String cameraId, long startTime, long stopTime, int frameCount, boolean audio, boolean signed, ClipTag tag) {
		this.id = id;
		this.cameraId = cameraId;
		this.startTime = startTime;
		this.stopTime = stopTime;
		this.frameCount = frameCount;
		this.audio = audio;
		this.signed = signed;
		this.tag = tag;
	}

	public String getId() { return id; }
	public String getCameraId() { return cameraId; }
	public long getStartTime() { return startTime; }
	public long getStopTime() { return stopTime; }
	public int getFrameCount() { return frameCount; }
	public boolean hasAudio() { return audio; }
	public boolean isSigned() { return signed; }
	/** The tag, or null when untagged. */
	public ClipTag getTag() { return tag; }
	public void setTag(ClipTag tag) { this.tag = tag; }
}
