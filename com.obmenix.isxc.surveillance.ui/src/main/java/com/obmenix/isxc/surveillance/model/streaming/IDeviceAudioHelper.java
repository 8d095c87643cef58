package com.obmenix.isxc.surveillance.model.streaming;

import com.netbotz.parser.variable.NbAudioIn;
import com.netbotz.parser.variable.NbAudioOut;

/**
 * Audio access to the appliance of a camera for one camera view.
 */
public interface IDeviceAudioHelper {

	/** @return the appliance's microphone, or null when it has none */
	NbAudioIn getDeviceMicrophoneSettings();

	/** @return the appliance's speaker, or null when it has none */
	NbAudioOut getDeviceSpeakerSettings();

	/** @return the session id with which the view locks the camera user */
	String getSessionId();

	/** @return true when the appliance is online and not locked by another session */
	boolean isDeviceAccessible();
}
