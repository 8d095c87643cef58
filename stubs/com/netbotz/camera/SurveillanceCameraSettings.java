/* Stand-in for the appliance vendor's library (com.netbotz): camera settings. */
package com.netbotz.camera;

/** The settings of one camera: licence flag, audio, mode, image and motion settings. */
public class SurveillanceCameraSettings {
	private boolean licensed;
	private boolean audio;
	private String modeId;
	private int brightness;
	private int contrast;
	private boolean motionDetection;
	private int sensitivity;

	public SurveillanceCameraSettings() {
	}

	public SurveillanceCameraSettings(SurveillanceCameraSettings s) {
		licensed = s.licensed;
		audio = s.audio;
		modeId = s.modeId;
		brightness = s.brightness;
		contrast = s.contrast;
		motionDetection = s.motionDetection;
		sensitivity = s.sensitivity;
	}

	public boolean isLicensed() { return licensed; }
	public void setLicensed(boolean licensed) { this.licensed = licensed; }
	public boolean isAudio() { return audio; }
	public void setAudio(boolean audio) { this.audio = audio; }
	public String getModeId() { return modeId; }
	public void setModeId(String modeId) { this.modeId = modeId; }
	public int getBrightness() { return brightness; }
	public void setBrightness(int brightness) { this.brightness = brightness; }
	public int getContrast() { return contrast; }
	public void setContrast(int contrast) { this.contrast = contrast; }
	public boolean isMotionDetection() { return motionDetection; }
	public void setMotionDetection(boolean motionDetection) { this.motionDetection = motionDetection; }
	public int getSensitivity() { return sensitivity; }
	public void setSensitivity(int sensitivity) { this.sensitivity = sensitivity; }
}
