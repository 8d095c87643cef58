package com.obmenix.isxc.device.settings.camera.propertypages;

import com.obmenix.isxc.server.ManagementServer;
import com.obmenix.isxc.surveillance.model.ISurveillanceService;
import com.obmenix.varlib.model.devices.Pod;
import com.netbotz.camera.SurveillanceCameraSettings;
import com.netbotz.surveillance.model.SurveillanceCamera;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.ui.PlatformUI;

/**
 * A camera settings page: shows some of one camera's current settings and, on OK or Apply, saves
 * them into the camera's current settings on the server.
 */
public abstract class AbstractCameraPropertyPage extends PreferencePage {

	protected final SurveillanceCamera camera;

	protected AbstractCameraPropertyPage(SurveillanceCamera camera, String title) {
		this.camera = camera;
		setTitle(title);
		noDefaultButton();
	}

	/** The camera whose device is on the given pod, or null. */
	public static SurveillanceCamera findCamera(Pod pod) {
		for (SurveillanceCamera candidate : ManagementServer.getInstance().getCameras()) {
			Pod cameraPod = candidate.getSurveillanceDevice().getPod();
			if (cameraPod != null && cameraPod.getId().equals(pod.getId())) {
				return candidate;
			}
		}
		return null;
	}

	/** Saves settings of the camera through the surveillance service. */
	public static void saveSettings(SurveillanceCamera camera, SurveillanceCameraSettings settings) {
		ISurveillanceService service = PlatformUI.getWorkbench().getService(ISurveillanceService.class);
		service.setCameraSettings(camera.getSurveillanceDevice(), settings);
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		createFields(composite, camera.getSurveillanceCameraSettings());
		return composite;
	}

	/** Creates this page's fields in a two-column composite, showing the given settings. */
	protected abstract void createFields(Composite composite, SurveillanceCameraSettings settings);

	/** Copies this page's fields into the given settings. */
	protected abstract void storeFields(SurveillanceCameraSettings settings);

	@Override
	public boolean performOk() {
		// A page never shown has nothing to save. Each page saves only its own fields into the
		// current settings, so the dialog's pages do not overwrite each other.
		if (getControl() != null) {
			SurveillanceCameraSettings settings = camera.getSurveillanceCameraSettings();
			storeFields(settings);
			saveSettings(camera, settings);
		}
		return true;
	}

	/** Adds a label and a 0..100 scale showing the value. */
	protected static Scale createScale(Composite composite, String label, int value) {
		new Label(composite, SWT.NONE).setText(label);
		Scale scale = new Scale(composite, SWT.HORIZONTAL);
		scale.setMinimum(0);
		scale.setMaximum(100);
		scale.setSelection(value);
		scale.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return scale;
	}
}
