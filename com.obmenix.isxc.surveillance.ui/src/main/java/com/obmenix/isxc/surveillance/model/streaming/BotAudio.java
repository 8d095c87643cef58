package com.obmenix.isxc.surveillance.model.streaming;

import com.obmenix.isxc.server.ManagementServer;
import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;

import javax.sound.sampled.AudioFormat;

/**
 * What the audio streamers share: the appliance behind a host and the PCM format.
 */
final class BotAudio {

	private BotAudio() {
	}

	/** The id of the appliance whose host has the address of the given host, or null. */
	static String findBotId(Host host) {
		if (host == null) {
			return null;
		}
		for (Device device : ManagementServer.getInstance().getDevices()) {
			if (device instanceof Bot && ((Bot) device).getHost() != null
					&& host.getAddress().equals(((Bot) device).getHost().getAddress())) {
				return device.getId();
			}
		}
		return null;
	}

	/** 16-bit mono signed little-endian PCM at the given rate. */
	static AudioFormat format(int sampleRate) {
		return new AudioFormat(sampleRate, 16, 1, true, false);
	}
}
