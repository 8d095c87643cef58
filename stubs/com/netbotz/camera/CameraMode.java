/* Stand-in for the appliance vendor's library (com.netbotz): a camera picture mode. */
package com.netbotz.camera;

import java.awt.Dimension;

/** A picture size a camera offers; ordered by pixel count, equal by id. */
public class CameraMode implements Comparable<CameraMode> {
	private final String id;
	private final String label;
	private final int width;
	private final int height;

	public CameraMode(String id, String label, int w, int h) {
		this.id = id;
		this.label = label;
		this.width = w;
		this.height = h;
	}

	public String getId() { return id; }
	public String getLabel() { return label; }
	public Dimension getSize() { return new Dimension(width, height); }

	public int compareTo(CameraMode o) {
		return Long.compare((long) width * height, (long) o.width * o.height);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CameraMode && id.equals(((CameraMode) o).id);
	}

	@Override
	public int hashCode() { return id.hashCode(); }

	@Override
	public String toString() { return label; }
}
