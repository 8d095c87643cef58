package com.obmenix.isxc.surveillance.model;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

import com.netbotz.camera.SurveillanceCameraSettings;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;

/**
 * One camera as the thumbnail view shows it: the last picture polled from the camera, the texts
 * describing the camera and its appliance, and the motion activity state.
 */
public class Thumbnail {

	/**
	 * The texts of a thumbnail; the declaration order is the display order.
	 */
	public enum Texts {
		PodLabel("Label", true),
		CameraLabel("Camera", true),
		Address("Address", true),
		Model("Model", true),
		Location("Location", true),
		Device_Group("Device Group", true),
		Status("Status", true),
		Licensed("Licensed", true),
		/** A sort key only: motion shows through the motion ordering, not as a label. */
		Motion("Motion", false);

		private final String displayLabel;
		private final boolean showable;

		Texts(String displayLabel, boolean showable) {
			this.displayLabel = displayLabel;
			this.showable = showable;
		}

		public String getDisplayLabel() {
			return displayLabel;
		}

		/** @return whether the text may be shown on a thumbnail (and chosen in the column chooser) */
		public boolean isShowable() {
			return showable;
		}
	}

	/** Default time a thumbnail stays active after the last motion seen. */
	public static final long DEFAULT_IDLE_TIMEOUT = 5000;

	private static final int BLANK_WIDTH = 320;
	private static final int BLANK_HEIGHT = 240;

	private final SurveillanceCamera camera;
	private final Map<Texts, String> texts = new EnumMap<Texts, String>(Texts.class);
	private volatile ImageData picture;
	private volatile boolean active;
	private volatile long lastActivityTimeStamp;
	private volatile long idleTimeout = DEFAULT_IDLE_TIMEOUT;
	private volatile int position;

	public Thumbnail(SurveillanceCamera camera) {
		this.camera = camera;
		for (Texts t : Texts.values()) {
			texts.put(t, "");
		}
	}

	public SurveillanceCamera getSurveillanceCamera() {
		return camera;
	}

	public String getCameraId() {
		return camera.getCameraId();
	}

	/** @return the pod carrying the camera */
	public Pod getPod() {
		return camera.getSurveillanceDevice().getPod();
	}

	/** @return the device the thumbnail stands for: its camera pod */
	public Device getDevice() {
		return getPod();
	}

	/** @return the texts, one entry for every {@link Texts} value */
	public Map<Texts, String> getTexts() {
		return texts;
	}

	public boolean isLicensed() {
		SurveillanceCameraSettings settings = camera.getSurveillanceCameraSettings();
		return settings != null && settings.isLicensed();
	}

	/** Stores the last picture polled from the camera. */
	public void setImageData(ImageData picture) {
		this.picture = picture;
	}

	/**
	 * @return the last picture scaled to width x height, or a blank picture of that size when none
	 *         was polled yet
	 */
	public ImageData getImageData(int width, int height) {
		ImageData last = picture;
		if (last == null) {
			return blank(width, height);
		}
		return last.scaledTo(width, height);
	}

	/** @return the last picture at its own size, or a blank picture when none was polled yet */
	public ImageData getUnscaled() {
		ImageData last = picture;
		return last != null ? last : blank(BLANK_WIDTH, BLANK_HEIGHT);
	}

	private static ImageData blank(int width, int height) {
		return new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public long getlastActivityTimeStamp() {
		return lastActivityTimeStamp;
	}

	public void setLastActivityTimeStamp(long lastActivityTimeStamp) {
		this.lastActivityTimeStamp = lastActivityTimeStamp;
	}

	public long getIdleTimeout() {
		return idleTimeout;
	}

	public void setIdleTimeout(long idleTimeout) {
		this.idleTimeout = idleTimeout;
	}

	/** @return the sequence number of the thumbnail's latest change to active (motion order) */
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public String toString() {
		return texts.get(Texts.PodLabel);
	}
}
