/*
 * Shows one camera's brightness and contrast as 0..100 scales and writes the scale positions back
 * into the settings when the base page saves them.
 */
package com.obmenix.isxc.device.settings.camera.propertypages;

import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.varlib.model.devices.Pod;
import com.netbotz.camera.SurveillanceCameraSettings;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Scale;

/**
 * Image settings of a camera: brightness and contrast.
 */
public class CameraImageSettingsPropertyPage extends AbstractCameraPropertyPage {

	private Scale brightnessScale;
	private Scale contrastScale;

	public CameraImageSettingsPropertyPage(Pod pod) {
		super(findCamera(pod), Messages.cameraImageSettingsGroup);
	}

	@Override
	protected void createFields(Composite composite, SurveillanceCameraSettings settings) {
		// The scales are kept in fields because storeFields reads them, and storeFields only runs
		// after createFields has built them.
		brightnessScale = createScale(composite, Messages.brightnessLabel, settings.getBrightness());
		contrastScale = createScale(composite, Messages.contrastLabel, settings.getContrast());
	}

	@Override
	protected void storeFields(SurveillanceCameraSettings settings) {
		settings.setBrightness(brightnessScale.getSelection());
		settings.setContrast(contrastScale.getSelection());
	}
}
