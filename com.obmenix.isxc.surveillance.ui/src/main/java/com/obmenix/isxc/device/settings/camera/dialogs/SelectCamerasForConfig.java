/*
 * Builds a dialog that edits camera mode and audio for many cameras at once. The constructor
 * resolves each device to its camera through AbstractCameraPropertyPage.findCamera and collects
 * the union of their modes. createDialogArea lists the cameras, all checked, and preselects values
 * from the first camera. okPressed then writes the chosen values into each checked camera's
 * current settings and saves them one camera at a time through
 * AbstractCameraPropertyPage.saveSettings.
 */
package com.obmenix.isxc.device.settings.camera.dialogs;

import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.camera.propertypages.AbstractCameraPropertyPage;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;
import com.netbotz.camera.CameraMode;
import com.netbotz.camera.SurveillanceCameraSettings;
import com.netbotz.surveillance.model.SurveillanceCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Configures the capture settings (camera mode and audio) of several cameras at once: the user
 * checks the cameras and sets the values once; OK saves them for every checked camera. A mode is
 * applied only to cameras that support it.
 */
public class SelectCamerasForConfig extends Dialog {

	/**
	 * Cameras in device order; the table rows are created in the same order.
	 */
	private final List<SurveillanceCamera> cameras = new ArrayList<>();
	/**
	 * Union of every camera's modes without duplicates (by equals), in first-seen order; a combo
	 * index is an index into this list, which okPressed relies on.
	 */
	private final List<CameraMode> modes = new ArrayList<>();
	private Table cameraTable;
	private Combo modeCombo;
	private Button audioButton;

	/** @param devices camera pods; devices without a camera are left out */
	public SelectCamerasForConfig(Shell parentShell, List<Device> devices) {
		super(parentShell);
		for (Device device : devices) {
			// A device that is not a Pod, or a pod with no camera, gives null and is skipped.
			SurveillanceCamera camera = device instanceof Pod ? AbstractCameraPropertyPage.findCamera((Pod) device) : null;
			if (camera != null) {
				cameras.add(camera);
				for (CameraMode mode : camera.getCapabilities().getModes()) {
					// For example, cameras with modes [A, B] and [B, C] give [A, B, C].
					if (!modes.contains(mode)) {
						modes.add(mode);
					}
				}
			}
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.cameraSettingsText);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));

		Label camerasLabel = new Label(area, SWT.NONE);
		camerasLabel.setText(Messages.selectCamerasLabel);
		camerasLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		cameraTable = new Table(area, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		tableData.heightHint = 150;
		cameraTable.setLayoutData(tableData);
		for (SurveillanceCamera camera : cameras) {
			TableItem item = new TableItem(cameraTable, SWT.NONE);
			item.setText(camera.getLabel());
			// The row keeps its camera so okPressed can read it back from the item.
			item.setData(camera);
			item.setChecked(true);
		}

		// The capture values start from the first camera's settings.
		SurveillanceCameraSettings first = cameras.isEmpty() ? null : cameras.get(0).getSurveillanceCameraSettings();
		new Label(area, SWT.NONE).setText(Messages.cameraModeLabel);
		modeCombo = new Combo(area, SWT.READ_ONLY);
		modeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		for (int i = 0; i < modes.size(); i++) {
			modeCombo.add(modes.get(i).getLabel());
			// A mode is preselected only when the first camera's mode id matches; otherwise, or
			// with no cameras, the combo stays unselected and okPressed changes no mode.
			if (first != null && modes.get(i).getId().equals(first.getModeId())) {
				modeCombo.select(i);
			}
		}
		audioButton = new Button(area, SWT.CHECK);
		audioButton.setText(Messages.audioLabel);
		// With no cameras the audio box starts unchecked.
		audioButton.setSelection(first != null && first.isAudio());
		audioButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		return area;
	}

	@Override
	protected void okPressed() {
		// Index -1 means nothing is selected, and the null mode then skips the mode step for every
		// camera.
		CameraMode mode = modeCombo.getSelectionIndex() >= 0 ? modes.get(modeCombo.getSelectionIndex()) : null;
		for (TableItem item : cameraTable.getItems()) {
			if (item.getChecked()) {
				SurveillanceCamera camera = (SurveillanceCamera) item.getData();
				SurveillanceCameraSettings settings = camera.getSurveillanceCameraSettings();
				// Membership is tested with equals, the same test used to build the union, so a
				// union mode this camera lacks leaves its current mode id untouched.
				if (mode != null && Arrays.asList(camera.getCapabilities().getModes()).contains(mode)) {
					settings.setModeId(mode.getId());
				}
				// Audio is written to every checked camera, even where it is unchanged.
				settings.setAudio(audioButton.getSelection());
				// Each camera is saved by its own call; an exception here stops the loop, so later
				// cameras are not saved and the dialog stays open.
				AbstractCameraPropertyPage.saveSettings(camera, settings);
			}
		}
		// The dialog closes with OK only after every checked camera has been handled.
		super.okPressed();
	}
}
