package com.obmenix.isxc.surveillance.model.streaming;

import com.obmenix.isxc.server.ManagementServer;
import com.obmenix.isxc.util.Host;
import com.netbotz.parser.variable.NbAudioIn;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays the microphone audio of the appliance at a host ("listen"): a thread reads the appliance's
 * microphone and writes it to a playback line. Whether a line could be opened is reported to the
 * listener; without one nothing plays.
 */
public class AudioInStreamer {

	private final Host host;
	private final AudioAvailabilityListener listener;
	// The running playback thread; null when stopped.
	private volatile Thread thread;

	public AudioInStreamer(Host host, AudioAvailabilityListener listener) {
		this.host = host;
		this.listener = listener;
	}

	/** Opens a playback line and starts playing the microphone; reports availability to the listener. */
	public synchronized void start(NbAudioIn microphone) {
		String botId = BotAudio.findBotId(host);
		if (botId == null || microphone == null) {
			listener.audioAvailabilityChanged(false);
			return;
		}
		AudioFormat format = BotAudio.format(microphone.getSampleRate());
		SourceDataLine line;
		try {
			line = AudioSystem.getSourceDataLine(format);
			line.open(format);
		} catch (LineUnavailableException | IllegalArgumentException e) {
			listener.audioAvailabilityChanged(false);
			return;
		}
		listener.audioAvailabilityChanged(true);
		line.start();
		Thread t = new Thread(() -> play(botId, line, format), "Audio in"); //$NON-NLS-1$
		t.setDaemon(true);
		thread = t;
		t.start();
	}

	public synchronized void stop() {
		thread = null;
	}

	private void play(String botId, SourceDataLine line, AudioFormat format) {
		ManagementServer server = ManagementServer.getInstance();
		// 100 ms of audio per read.
		byte[] buffer = new byte[(int) (format.getFrameRate() * format.getFrameSize() / 10)];
		try {
			while (thread == Thread.currentThread()) {
				int count = server.readMicrophone(botId, buffer);
				if (count > 0) {
					line.write(buffer, 0, count);
				}
			}
		} finally {
			line.stop();
			line.close();
		}
	}
}
