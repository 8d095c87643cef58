/* Stand-in for the appliance vendor's library (com.netbotz): the clips of one camera. */
package com.netbotz.surveillance.model;

import java.util.Iterator;
import java.util.List;

/** The clips a query found for one camera. */
public class SurveillanceClipList implements Iterable<Clip> {
	private final String cameraId;
	private final List<Clip> clips;

	public SurveillanceClipList(String cameraId, List<Clip> clips) {
		this.cameraId = cameraId;
		this.clips = clips;
	}

	public String getCameraId() { return cameraId; }
	public List<Clip> getClips() { return clips; }
	public Iterator<Clip> iterator() { return clips.iterator(); }
}
