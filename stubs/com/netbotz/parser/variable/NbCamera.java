/* Stand-in for the appliance vendor's library (com.netbotz): an appliance camera variable. */
package com.netbotz.parser.variable;

/** A camera of an appliance: motion capabilities and its associated sensors. */
public class NbCamera extends Variable {
	private final MotionCapabilities motion;
	private final CameraAssocSensors assocSensors;

	public NbCamera(String id, boolean motionSupported, CameraAssocSensors assocSensors) {
		super(id);
		this.motion = new MotionCapabilities(motionSupported);
		this.assocSensors = assocSensors;
	}

	public MotionCapabilities getMotionCapabilities() { return motion; }
	public CameraAssocSensors getAssocSensors() { return assocSensors; }

	/** Whether the camera can detect motion. */
	public static class MotionCapabilities {
		private final boolean supported;

		public MotionCapabilities(boolean supported) { this.supported = supported; }
		public boolean isSupported() { return supported; }
	}
}
