package com.obmenix.isxc.surveillance.model.streaming;

import com.obmenix.isxc.server.ManagementServer;
import com.obmenix.isxc.util.Host;
import com.netbotz.parser.variable.NbAudioOut;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

/**
 * Sends local microphone audio to the speaker of the appliance at a host ("talk"): a thread reads a
 * capture line and writes the bytes to the appliance. Without a capture line it stops quietly.
 */
public class AudioOutStreamer {

	private final Host host;
	// The running capture thread; null when stopped.
	private volatile Thread thread;

	public AudioOutStreamer(Host host) {
		this.host = host;
	}

	public synchronized void start(NbAudioOut speaker) {
		String botId = BotAudio.findBotId(host);
		if (botId == null || speaker == null) {
			return;
		}
		AudioFormat format = BotAudio.format(speaker.getSampleRate());
		TargetDataLine line;
		try {
			line = AudioSystem.getTargetDataLine(format);
			line.open(format);
		} catch (LineUnavailableException | IllegalArgumentException e) {
			return;
		}
		line.start();
		Thread t = new Thread(() -> send(botId, line, format), "Audio out"); //$NON-NLS-1$
		t.setDaemon(true);
		thread = t;
		t.start();
	}

	public synchronized void stop() {
		thread = null;
	}

	private void send(String botId, TargetDataLine line, AudioFormat format) {
		ManagementServer server = ManagementServer.getInstance();
		// 100 ms of audio per read.
		byte[] buffer = new byte[(int) (format.getFrameRate() * format.getFrameSize() / 10)];
		try {
			while (thread == Thread.currentThread()) {
				int count = line.read(buffer, 0, buffer.length);
				if (count > 0) {
					server.writeSpeaker(botId, buffer, count);
				}
			}
		} finally {
			line.stop();
			line.close();
		}
	}
}
