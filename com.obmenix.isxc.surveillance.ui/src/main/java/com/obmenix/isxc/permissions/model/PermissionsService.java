/*
 * Answers permission checks for the single device-group verifier. hasPermission first rejects
 * other verifier ids, then grants administrators every permission, and otherwise looks through the
 * groups containing the device or its parent bot for one whose server-side permission set includes
 * the requested permission.
 */
package com.obmenix.isxc.permissions.model;

import java.util.Map;

import com.obmenix.isxc.device.model.device.DeviceService;
import com.obmenix.isxc.device.model.group.DeviceGroupService;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.server.ManagementServer;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.security.Permission;

/**
 * The permission service: an administrator holds every permission; other users hold a permission
 * on a device when a device group containing the device (or its appliance) grants it.
 */
public class PermissionsService implements IPermissionsService {

	public static final String DEVICE_GROUP_PERMISSIONS_VERIFIER = "com.obmenix.isxc.device.model.deviceGroupPermissionsVerifier";

	private static PermissionsService instance;

	public static synchronized PermissionsService getInstance() {
		if (instance == null) {
			instance = new PermissionsService();
		}
		return instance;
	}

	@Override
	public boolean hasPermission(String verifierId, Map<String, Object> parameters) {
		// Any other verifier id is denied, even for an administrator, because this check runs
		// before the admin check.
		if (!DEVICE_GROUP_PERMISSIONS_VERIFIER.equals(verifierId)) {
			return false;
		}
		if (ServerConnectionData.getInstance().getUser().isAdmin()) {
			return true;
		}
		Object permParam = parameters.get("permParam");
		Object selected = parameters.get("selectedObject");
		// A missing permParam or a selection that is not a Device is denied.
		if (permParam == null || !(selected instanceof Device)) {
			return false;
		}
		// valueOf needs the exact constant name; an unknown name throws IllegalArgumentException
		// rather than returning false.
		Permission permission = Permission.valueOf(permParam.toString());
		Device device = (Device) selected;
		for (DeviceGroup group : DeviceGroupService.getInstance().getAllUniqueGroupsContainingDevice(device,
				DeviceService.getInstance().getParentBot(device))) {
			// One granting group is enough: with G1 lacking and G2 holding the permission, the
			// loop returns true at G2.
			if (ManagementServer.getInstance().getPermissions(group.getId()).contains(permission)) {
				return true;
			}
		}
		return false;
	}
}
