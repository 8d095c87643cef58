/*
 * Streams audio to a surveillance device's speakers and, while the action is checked, locks the
 * camera for this user through the surveillance service. The speakers and session id are filled in
 * only when the base class reports a device audio helper, which also sets whether the action is
 * enabled. The isRunning flag guards start and stop so that repeated calls do not touch the
 * streamer twice. Checking and unchecking the action triggers lock and unlock.
 */
package com.obmenix.isxc.surveillance.ui.commands;

import com.obmenix.isxc.surveillance.model.ISurveillanceService;
import com.obmenix.isxc.surveillance.model.streaming.AudioOutStreamer;
import com.obmenix.isxc.surveillance.model.streaming.IDeviceAudioHelper;
import com.obmenix.isxc.util.Host;
import com.netbotz.parser.variable.NbAudioOut;
import com.netbotz.surveillance.model.SurveillanceDevice;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class StreamAudioOutAction extends AbstractStreamAudioAction {

	private NbAudioOut speakers;
	private AudioOutStreamer streamer;

	private final SurveillanceDevice surveillanceDevice;
	private final int viewPartId;

	private String sessionId;
	private boolean isRunning= false;

	public StreamAudioOutAction(SurveillanceDevice surveillanceDevice, int viewPartId)
	{
		setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.surveillance.ui", "/resources/images/talk.png")); //$NON-NLS-1$ //$NON-NLS-2$

		// initializeRecorder uses only its parameter, so it can run before the final fields are
		// assigned.
		initializeRecorder(surveillanceDevice);

		this.surveillanceDevice = surveillanceDevice;
		this.viewPartId = viewPartId;

		addPropertyChangeListener(new IPropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				if ("checked".equals(event.getProperty())) { //$NON-NLS-1$
					if (StreamAudioOutAction.this.isChecked()) {
						StreamAudioOutAction.this.lock();
					} else {
						StreamAudioOutAction.this.unlock();
					}
				}
			}
		});
	}

	private void initializeRecorder(SurveillanceDevice surveillanceDevice) {

		Host host = getHost(surveillanceDevice);
		streamer = new AudioOutStreamer(host);
	}

	@Override
	public void start() {

		if(!isRunning) {
			streamer.start(speakers);
			// The flag is set only after streamer.start returns, so if start throws, the action
			// stays not running and a later start tries again.
			isRunning = true;
		}
	}
	@Override
	public void stop() {

		if(isRunning) {
			streamer.stop();
			isRunning = false;
		}
	}

	/**
	 * Passing false always disables the action. Passing true enables it only when speakers were
	 * found, so availability alone never enables an action without speakers.
	 */
	public void setAvailablity(boolean availability) {

		// Enable the action only if it is not "explicitly" unavailable
		if(!availability) {
			setEnabled(false);
		}
		// Otherwise  check the availability of device parts
		else {
			setEnabled(speakers != null);
		}
	}

	@Override
	protected void onDeviceAudioHelperAvailable(IDeviceAudioHelper helper) {

		if(helper == null) {
			setEnabled(false);
		} else {
			speakers = getDeviceSpeakers();
			// This session id is the value that lock and unlock later send to the service.
			sessionId = helper.getSessionId();
			setEnabled(speakers != null);
		}
	}

	private void lock() {
		ISurveillanceService surveillanceService =  PlatformUI.getWorkbench().getService(ISurveillanceService.class); 
		surveillanceService.lockCameraUser(viewPartId, sessionId, surveillanceDevice);
	}

	private void unlock() {
		ISurveillanceService surveillanceService =  PlatformUI.getWorkbench().getService(ISurveillanceService.class); 
		surveillanceService.unlockCameraUser(viewPartId, sessionId, surveillanceDevice);
	}
}
