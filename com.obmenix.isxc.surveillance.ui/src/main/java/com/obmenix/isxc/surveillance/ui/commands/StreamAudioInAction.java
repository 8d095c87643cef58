package com.obmenix.isxc.surveillance.ui.commands;

import com.obmenix.isxc.surveillance.model.streaming.AudioAvailabilityListener;
import com.obmenix.isxc.surveillance.model.streaming.AudioInStreamer;
import com.obmenix.isxc.surveillance.model.streaming.IDeviceAudioHelper;
import com.obmenix.isxc.util.Host;
import com.netbotz.parser.variable.NbAudioIn;
import com.netbotz.surveillance.model.SurveillanceDevice;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Toggle action that streams the device microphone; isRunning turns repeated start or stop calls
 * into no-ops.
 */
public class StreamAudioInAction extends AbstractStreamAudioAction {

	private AudioInStreamer streamer;
	private NbAudioIn microphone;
	private boolean isRunning= false;

	public StreamAudioInAction(SurveillanceDevice surveillanceDevice)
	{
		setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.surveillance.ui", "/resources/images/listen.png")); //$NON-NLS-1$ //$NON-NLS-2$

		initializePlayer(surveillanceDevice);

	}


	private void initializePlayer(SurveillanceDevice surveillanceDevice) {

		Host host = getHost(surveillanceDevice);

		streamer = new AudioInStreamer(host, new AudioAvailabilityListener() {

			@Override
			public void audioAvailabilityChanged(boolean available) {
				// Losing audio unchecks and stops the action before disabling it, so it never stays
				// checked while disabled and the next check starts it again.
				if (! available && StreamAudioInAction.this.isChecked()) {
					StreamAudioInAction.this.setChecked(false);
					stop();
				}
				StreamAudioInAction.this.setEnabled(available);
			}

		});
	}

	@Override
	public void start() {

		if(!isRunning) {
			// Set first: a streamer that reports audio unavailable while starting stops it again.
			isRunning = true;
			// The action is only enabled once a microphone was found, see
			// onDeviceAudioHelperAvailable.
			streamer.start(microphone);
		}
	}
	@Override
	public void stop() {

		if(isRunning) {
			streamer.stop();
			isRunning = false;
		}
	}

	@Override
	protected void onDeviceAudioHelperAvailable(IDeviceAudioHelper helper) {

		// A null helper disables the action; otherwise it is enabled only if the device has a
		// microphone.
		if(helper == null) {
			setEnabled(false);
		} else {
			microphone = getDeviceMicrophone();
			setEnabled(microphone != null);
		}
	}
}
