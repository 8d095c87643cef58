package com.obmenix.isxc.surveillance.ui.commands;

import com.obmenix.isxc.surveillance.ui.views.CameraView;
import com.netbotz.camera.CameraMode;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Camera view tool bar drop-down listing the camera modes by label, the current one checked;
 * choosing one sets it on the active camera view.
 */
public class DropDownResolutionAction extends DropDownChoiceAction<CameraMode> {

	public DropDownResolutionAction(CameraMode[] modes) {
		super(modes);
	}

	@Override
	protected String getLabel(CameraMode mode) {
		return mode.getLabel();
	}

	@Override
	protected CameraMode getCurrent() {
		CameraView view = getActiveCameraView();
		return view == null ? null : view.getCameraMode();
	}

	@Override
	protected void choose(CameraMode mode) {
		CameraView view = getActiveCameraView();
		if (view != null) {
			view.setCameraMode(mode);
		}
	}

	private static CameraView getActiveCameraView() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null || window.getActivePage() == null) {
			return null;
		}
		IWorkbenchPart part = window.getActivePage().getActivePart();
		return part instanceof CameraView ? (CameraView) part : null;
	}
}
