package com.obmenix.isxc.surveillance.ui.commands;

import com.obmenix.isxc.surveillance.ui.Messages;
import com.obmenix.isxc.surveillance.ui.views.CameraView;
import com.netbotz.camera.CameraMode;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Camera view tool bar drop-down listing the camera modes by label, the current one checked;
 * choosing one sets it on the active camera view.
 */
public class DropDownResolutionAction extends Action implements IMenuCreator {

	private final CameraMode[] modes;
	private Menu menu;

	public DropDownResolutionAction(CameraMode[] modes) {
		super(Messages.resolutionSizeTooltip, AS_DROP_DOWN_MENU);
		this.modes = modes;
		setToolTipText(Messages.resolutionSizeTooltip);
		setMenuCreator(this);
	}

	@Override
	public Menu getMenu(Control parent) {
		dispose();
		menu = new Menu(parent);
		final CameraView view = getActiveCameraView();
		CameraMode current = view == null ? null : view.getCameraMode();
		for (final CameraMode mode : modes) {
			MenuItem item = new MenuItem(menu, SWT.RADIO);
			item.setText(mode.getLabel());
			item.setSelection(mode.equals(current));
			item.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Radio items also report the item losing its selection.
					if (view != null && ((MenuItem) e.widget).getSelection()) {
						view.setCameraMode(mode);
					}
				}
			});
		}
		return menu;
	}

	@Override
	public Menu getMenu(Menu parent) {
		return null;
	}

	@Override
	public void dispose() {
		if (menu != null) {
			menu.dispose();
			menu = null;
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
