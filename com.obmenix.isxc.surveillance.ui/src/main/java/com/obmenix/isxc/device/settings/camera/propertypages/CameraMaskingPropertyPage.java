/*
 * Shows one camera's motion detection flag and sensitivity and writes both back into the settings
 * when the base page saves. Both constructors end in the protected one, so subclasses can pass a
 * camera directly instead of a pod.
 */
package com.obmenix.isxc.device.settings.camera.propertypages;

import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.varlib.model.devices.Pod;
import com.netbotz.camera.SurveillanceCameraSettings;
import com.netbotz.surveillance.model.SurveillanceCamera;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Scale;

/**
 * Motion settings of a camera: motion detection on or off and its sensitivity.
 */
public class CameraMaskingPropertyPage extends AbstractCameraPropertyPage {

	private Button motionButton;
	private Scale sensitivityScale;

	public CameraMaskingPropertyPage(Pod pod) {
		this(findCamera(pod));
	}

	protected CameraMaskingPropertyPage(SurveillanceCamera camera) {
		super(camera, Messages.motionSettingsLabel);
	}

	@Override
	protected void createFields(Composite composite, SurveillanceCameraSettings settings) {
		motionButton = new Button(composite, SWT.CHECK);
		motionButton.setText(Messages.motionDetectionLabel);
		motionButton.setSelection(settings.isMotionDetection());
		// The check box spans both columns of the base page's two-column layout; createScale then
		// fills the next row with its label and scale.
		motionButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		sensitivityScale = createScale(composite, Messages.sensitivityLabel, settings.getSensitivity());
	}

	@Override
	protected void storeFields(SurveillanceCameraSettings settings) {
		settings.setMotionDetection(motionButton.getSelection());
		// Sensitivity is stored even while motion detection is off.
		settings.setSensitivity(sensitivityScale.getSelection());
	}
}
