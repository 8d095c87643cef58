/*
 * Answers camera questions from the management server singleton through one shared instance.
 * getCameras maps devices to cameras by camera id, keeping first-seen order and one entry per id.
 * deleteRestCamera works in a fixed order: it reads the camera's pod and the groups holding that
 * pod, deletes the camera on the server, and then notifies the group listeners and the
 * surveillance listeners.
 */
package com.obmenix.isxc.device.model.device.camera;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.netbotz.parser.variable.NbCamera;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.obmenix.isxc.device.model.group.DeviceGroupService;
import com.obmenix.isxc.server.ManagementServer;
import com.obmenix.isxc.surveillance.model.SurveillanceService;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.Pod;

/**
 * The camera service, answered from the management server.
 */
public class CameraService implements ICameraService {

	private static CameraService instance;

	public static synchronized CameraService getInstance() {
		if (instance == null) {
			instance = new CameraService();
		}
		return instance;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Map<Class, Object> getCameraMotionSettings(Bot bot, String enclosureId) {
		Map<Class, Object> settings = new HashMap<Class, Object>();
		// The map has a single entry, keyed by NbCamera.class, holding the server's camera
		// variable for this appliance id and enclosure id.
		settings.put(NbCamera.class, ManagementServer.getInstance().getNbCamera(bot.getId(), enclosureId));
		return settings;
	}

	@Override
	public Collection<SurveillanceCamera> getCameras(Collection<SurveillanceDevice> devices) {
		Map<String, SurveillanceCamera> cameras = new LinkedHashMap<String, SurveillanceCamera>();
		for (SurveillanceDevice device : devices) {
			SurveillanceCamera camera = ManagementServer.getInstance().getCamera(device.getCameraId());
			if (camera != null) {
				// Keyed by camera id so that devices sharing a camera yield it once; a later
				// duplicate replaces the value but keeps the first position.
				cameras.put(camera.getCameraId(), camera);
			}
		}
		return new ArrayList<SurveillanceCamera>(cameras.values());
	}

	@Override
	public void deleteRestCamera(String cameraId) {
		Pod pod = ManagementServer.getInstance().getCamera(cameraId).getSurveillanceDevice().getPod();
		// The pod and its groups are read before the server delete so the removal event can name
		// them; with a null parent bot, only groups listing the pod itself match.
		Collection<DeviceGroup> groups = DeviceGroupService.getInstance().getAllUniqueGroupsContainingDevice(pod, null);
		ManagementServer.getInstance().deleteRestCamera(cameraId);
		DeviceGroupService.getInstance().fireDeviceRemoved(groups, pod.getId());
		SurveillanceService.getInstance().fireSurveillanceUpdate();
	}
}
