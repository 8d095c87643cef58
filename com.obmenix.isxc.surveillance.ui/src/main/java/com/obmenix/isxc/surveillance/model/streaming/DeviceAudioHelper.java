/*
 * Answers each audio question about one appliance for one camera view session by asking the
 * management server with the appliance id, so nothing is cached between calls. Accessibility needs
 * the appliance online and the server's camera user lock either unheld (null) or held by this same
 * session id.
 */
package com.obmenix.isxc.surveillance.model.streaming;

import com.netbotz.parser.variable.NbAudioIn;
import com.netbotz.parser.variable.NbAudioOut;
import com.obmenix.isxc.server.ManagementServer;
import com.obmenix.varlib.model.devices.Bot;

/**
 * Audio access to one appliance for one camera view session, answered by the management server.
 */
public class DeviceAudioHelper implements IDeviceAudioHelper {

	private final Bot bot;
	private final String sessionId;

	public DeviceAudioHelper(Bot bot, String sessionId) {
		this.bot = bot;
		this.sessionId = sessionId;
	}

	@Override
	public NbAudioIn getDeviceMicrophoneSettings() {
		return ManagementServer.getInstance().getMicrophone(bot.getId());
	}

	@Override
	public NbAudioOut getDeviceSpeakerSettings() {
		return ManagementServer.getInstance().getSpeaker(bot.getId());
	}

	@Override
	public String getSessionId() {
		return sessionId;
	}

	@Override
	public boolean isDeviceAccessible() {
		if (!bot.isOnline()) {
			return false;
		}
		String lock = ManagementServer.getInstance().getCameraUserLock(bot.getId());
		return lock == null || lock.equals(sessionId);
	}
}
