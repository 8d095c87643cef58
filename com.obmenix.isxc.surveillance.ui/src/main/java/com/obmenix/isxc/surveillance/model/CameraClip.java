/*
 * Pairs a clip with its camera and gives the pair value equality, so the same clip found twice
 * compares equal in sets and maps. The camera id comes from the camera when one is given, else
 * from the clip.
 */
package com.obmenix.isxc.surveillance.model;

import java.util.Objects;

import com.netbotz.surveillance.model.Clip;
import com.netbotz.surveillance.model.SurveillanceCamera;

/**
 * A recorded clip together with the camera that recorded it. Equal when camera id and clip id
 * are equal.
 */
public class CameraClip {

	private final SurveillanceCamera camera;
	private final Clip clip;

	public CameraClip(SurveillanceCamera camera, Clip clip) {
		this.camera = camera;
		this.clip = clip;
	}

	public SurveillanceCamera getCamera() {
		return camera;
	}

	public Clip getClip() {
		return clip;
	}

	public long getStartTime() {
		return clip.getStartTime();
	}

	public long getStopTime() {
		return clip.getStopTime();
	}

	private String cameraId() {
		// With a null camera the clip's own camera id is used, so a pair with a camera and a pair
		// without one can still be equal.
		return camera != null ? camera.getCameraId() : clip.getCameraId();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CameraClip)) {
			return false;
		}
		CameraClip other = (CameraClip) obj;
		return Objects.equals(cameraId(), other.cameraId()) && Objects.equals(clip.getId(), other.clip.getId());
	}

	@Override
	public int hashCode() {
		// Built from the same two ids as equals, so equal pairs always get equal hashes.
		return Objects.hash(cameraId(), clip.getId());
	}
}
