/*
 * Shows and stores one camera's mode and audio flag as a page of the camera settings dialog.
 * createFields fills a read-only combo from the camera's capability modes and a check box.
 * storeFields later maps the combo index back into the same mode array and writes both values,
 * which the base page then saves.
 */
package com.obmenix.isxc.device.settings.camera.propertypages;

import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.varlib.model.devices.Pod;
import com.netbotz.camera.CameraMode;
import com.netbotz.camera.SurveillanceCameraSettings;
import com.netbotz.surveillance.model.SurveillanceCamera;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Capture settings of a camera: its camera mode and whether audio is recorded.
 */
public class CameraCaptureDataPropertyPage extends AbstractCameraPropertyPage {

	/**
	 * Combo indexes match positions in the camera's getModes() array.
	 */
	private Combo modeCombo;
	private Button audioButton;

	public CameraCaptureDataPropertyPage(Pod pod) {
		// A pod with no camera passes null on to the base page.
		this(findCamera(pod));
	}

	protected CameraCaptureDataPropertyPage(SurveillanceCamera camera) {
		super(camera, Messages.cameraCaptureDataGroup);
	}

	@Override
	protected void createFields(Composite composite, SurveillanceCameraSettings settings) {
		new Label(composite, SWT.NONE).setText(Messages.cameraModeLabel);
		modeCombo = new Combo(composite, SWT.READ_ONLY);
		modeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		CameraMode[] modes = camera.getCapabilities().getModes();
		// When the settings carry no mode id, the camera's default mode is preselected instead.
		String currentId = settings.getModeId() != null ? settings.getModeId() : camera.getDefaultMode().getId();
		for (int i = 0; i < modes.length; i++) {
			modeCombo.add(modes[i].getLabel());
			if (modes[i].getId().equals(currentId)) {
				modeCombo.select(i);
			}
		}

		audioButton = new Button(composite, SWT.CHECK);
		audioButton.setText(Messages.audioLabel);
		audioButton.setSelection(settings.isAudio());
		audioButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
	}

	@Override
	protected void storeFields(SurveillanceCameraSettings settings) {
		// With nothing selected the stored mode id is left as it was.
		if (modeCombo.getSelectionIndex() >= 0) {
			// Relies on getModes() giving the same order as when the combo was filled.
			settings.setModeId(camera.getCapabilities().getModes()[modeCombo.getSelectionIndex()].getId());
		}
		settings.setAudio(audioButton.getSelection());
	}
}
