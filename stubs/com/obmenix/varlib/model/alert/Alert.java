/* Stand-in for the maker's shared device and alert model library (com.obmenix.varlib): an alert. */
package com.obmenix.varlib.model.alert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** An alert raised by an appliance, with the camera clips recorded for it. */
public class Alert {
	private final String id;
	private final String label;
	private final long time;
	private final List<AlertClip> clips;

	public Alert(String id, String label, long time, List<AlertClip> clips) {
		this.id = id;
		this.label = label;
		this.time = time;
		this.clips = new ArrayList<AlertClip>(clips);
	}

	public String getId() { return id; }
	public String getLabel() { return label; }
	public long getTime() { return time; }
	public boolean hasPictures() { return !clips.isEmpty(); }
	public Collection<AlertClip> getClips() { return clips; }

	@Override
	public String toString() { return label; }
}
