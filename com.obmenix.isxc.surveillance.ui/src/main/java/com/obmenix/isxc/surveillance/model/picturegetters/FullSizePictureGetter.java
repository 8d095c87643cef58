package com.obmenix.isxc.surveillance.model.picturegetters;

import com.obmenix.isxc.device.model.device.camera.IProcessCameraImage;
import com.obmenix.isxc.server.ManagementServer;
import com.obmenix.isxc.surveillance.model.IDisplayPictures;
import com.netbotz.camera.CameraMode;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;

/**
 * Fetches full-size JPEG pictures of the added cameras from the management server, about every
 * 200 ms on a daemon thread, in the size of the current camera mode, and hands each one to the
 * registered display on the UI thread.
 */
public class FullSizePictureGetter {

	private static final long INTERVAL_MS = 200;

	private IDisplayPictures display;
	private List<SurveillanceDevice> devices = new ArrayList<>();
	private final List<SurveillanceCamera> cameras = new CopyOnWriteArrayList<>();
	private volatile CameraMode cameraMode;
	// The running fetch thread; null when stopped. A thread runs while it is this one.
	private volatile Thread thread;

	public void registerDisplay(IDisplayPictures display) {
		this.display = display;
	}

	/** Sets the devices whose cameras this getter serves. */
	public void registerDevices(List<SurveillanceDevice> devices) {
		this.devices = new ArrayList<>(devices);
	}

	/**
	 * Adds a camera to fetch; the first camera's default mode becomes the mode unless one is set. A
	 * set mode (such as one restored from a memento) is replaced by the camera's own equal mode.
	 */
	public void addCamera(SurveillanceCamera camera) {
		if (cameraMode == null) {
			cameraMode = camera.getDefaultMode();
		}
		for (CameraMode mode : camera.getCapabilities().getModes()) {
			if (mode.equals(cameraMode)) {
				cameraMode = mode;
			}
		}
		cameras.add(camera);
	}

	public CameraMode getCameraMode() {
		return cameraMode;
	}

	public void setCameraMode(CameraMode mode) {
		this.cameraMode = mode;
	}

	public synchronized void start() {
		if (thread == null) {
			Thread t = new Thread(this::fetchLoop, "Camera pictures"); //$NON-NLS-1$
			t.setDaemon(true);
			thread = t;
			t.start();
		}
	}

	public synchronized void stop() {
		thread = null;
	}

	public boolean isRunning() {
		return thread != null;
	}

	private void fetchLoop() {
		while (thread == Thread.currentThread()) {
			long started = System.currentTimeMillis();
			for (SurveillanceCamera camera : cameras) {
				if (isRegistered(camera) && cameraMode != null) {
					fetch(camera, cameraMode);
				}
			}
			long rest = INTERVAL_MS - (System.currentTimeMillis() - started);
			if (rest > 0) {
				try {
					Thread.sleep(rest);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private boolean isRegistered(SurveillanceCamera camera) {
		for (SurveillanceDevice device : devices) {
			if (device.getCameraId().equals(camera.getCameraId())) {
				return true;
			}
		}
		return false;
	}

	private void fetch(SurveillanceCamera camera, CameraMode mode) {
		final byte[] jpeg;
		try {
			jpeg = ManagementServer.getInstance().getPicture(camera.getCameraId(),
					mode.getSize().width, mode.getSize().height);
		} catch (IOException e) {
			// Offline camera: no picture this round.
			return;
		}
		final long time = System.currentTimeMillis();
		if (display instanceof IProcessCameraImage) {
			final IProcessCameraImage processor = (IProcessCameraImage) display;
			final Thread self = Thread.currentThread();
			Display swtDisplay = Display.getDefault();
			if (swtDisplay.isDisposed()) {
				thread = null;
				return;
			}
			try {
				// The display updates widgets, so it is handed the picture on the UI thread.
				swtDisplay.syncExec(() -> {
					if (thread == self) {
						processor.processCameraImage(time, jpeg);
					}
				});
			} catch (SWTException e) {
				// A picture the display could not take; the next one follows.
			}
		}
	}
}
