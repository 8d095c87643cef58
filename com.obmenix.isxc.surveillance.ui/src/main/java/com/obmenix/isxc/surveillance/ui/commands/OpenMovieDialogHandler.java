/*
 * Opens a movie dialog for a CameraClip that arrives as the event trigger. The tag button is shown
 * only when the user holds the surveillance tag permission on that clip's camera or is an admin.
 * Any other trigger opens nothing. Exceptions from the lookup or the dialog are printed, not
 * rethrown.
 */
package com.obmenix.isxc.surveillance.ui.commands;

import com.obmenix.isxc.clipplayer.player.MoviePlayerWidget;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.surveillance.model.CameraClip;
import com.obmenix.isxc.surveillance.model.CameraPermissionHelper;
import com.obmenix.isxc.surveillance.ui.views.dialogs.MovieDialog;
import com.obmenix.varlib.model.security.Permission;

import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class OpenMovieDialogHandler extends AbstractHandler {


	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		try {
			MovieDialog d = null;

			if(event.getTrigger() instanceof CameraClip) {


				// Tag Button is only shown for admin and users with permission
				boolean showTagButton = false;

				IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
				IDeviceGroupService groupService = PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
				CameraPermissionHelper helper = new CameraPermissionHelper(deviceService, groupService);

				CameraClip cc = (CameraClip)event.getTrigger();
				// Permissions are resolved per camera by the helper, which is built from the
				// device service and the device-group service.
				Set<Permission> perms = helper.getPermissionsForCamera(cc.getCamera());

				if(perms.contains(Permission.PERM_SURV_TAG) || ServerConnectionData.getInstance().getUser().isAdmin()
){
					showTagButton = true;
				}		
				
				// 0 is the default player style
				int moviePlayerStyle = (showTagButton) ? MoviePlayerWidget.SHOW_TAG_BUTTON : 0;
				
				d = new MovieDialog(Display.getDefault().getActiveShell(),cc,moviePlayerStyle);
				
			}

			if(d != null) {
				d.create();
				d.open();				
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
