package com.obmenix.isxc.surveillance.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import com.netbotz.surveillance.model.SurveillanceCamera;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.server.ManagementServer;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.Pod;
import com.obmenix.varlib.model.security.Permission;

/**
 * Works out the current user's permissions on cameras: the union of the permissions granted in
 * every device group holding the camera's pod or appliance; an administrator holds all.
 */
public class CameraPermissionHelper {

	private final IDeviceService deviceService;
	private final IDeviceGroupService groupService;

	public CameraPermissionHelper(IDeviceService deviceService, IDeviceGroupService groupService) {
		this.deviceService = deviceService;
		this.groupService = groupService;
	}

	public Set<Permission> getPermissionsForCamera(SurveillanceCamera camera) {
		if (ServerConnectionData.getInstance().getUser().isAdmin()) {
			return EnumSet.allOf(Permission.class);
		}
		Set<Permission> permissions = EnumSet.noneOf(Permission.class);
		Pod pod = camera.getSurveillanceDevice().getPod();
		for (DeviceGroup group : groupService.getAllUniqueGroupsContainingDevice(pod, deviceService.getParentBot(pod))) {
			permissions.addAll(ManagementServer.getInstance().getPermissions(group.getId()));
		}
		return permissions;
	}

	/** @return the cameras on which the user holds every one of the permissions */
	public Collection<SurveillanceCamera> filterCamerasOnPermissions(Collection<SurveillanceCamera> cameras,
			Permission[] permissions) {
		List<SurveillanceCamera> result = new ArrayList<SurveillanceCamera>();
		for (SurveillanceCamera camera : cameras) {
			if (getPermissionsForCamera(camera).containsAll(Arrays.asList(permissions))) {
				result.add(camera);
			}
		}
		return result;
	}
}
