package com.obmenix.isxc.permissions.model;

import java.util.Map;

/**
 * Workbench service answering permission checks of the current user.
 */
public interface IPermissionsService {

	/**
	 * @param verifierId
	 *            the check to run; "com.obmenix.isxc.device.model.deviceGroupPermissionsVerifier"
	 *            takes "permParam" (a Permission name) and "selectedObject" (a Device)
	 */
	boolean hasPermission(String verifierId, Map<String, Object> parameters);
}
