/*
 * Answers device questions by looking up devices and cameras held by the management server
 * singleton; it keeps no state beyond its single instance. A selection is flattened to devices in
 * selection order, with duplicates dropped by a LinkedHashSet. Groups expand to their member
 * devices by id, thumbnails give their device, and other elements are taken as devices or adapted
 * to one. addDevice then either replaces each device with its appliance or adds an appliance
 * together with its pods.
 */
package com.obmenix.isxc.device.model.device;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceRestCamera;
import com.obmenix.isxc.server.ManagementServer;
import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.Pod;

/**
 * The device service, answered from the management server.
 */
public class DeviceService implements IDeviceService {

	private static DeviceService instance;

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized DeviceService getInstance() {
		if (instance == null) {
			instance = new DeviceService();
		}
		return instance;
	}

	@Override
	public Device getDevice(String id) {
		return ManagementServer.getInstance().getDevice(id);
	}

	@Override
	public Bot getParentBot(Device device) {
		// A pod knows its appliance directly. Other devices are resolved through their parent id,
		// and the parent counts only if it is an appliance.
		if (device instanceof Pod) {
			return ((Pod) device).getBot();
		}
		if (device == null || device.getParentId() == null) {
			return null;
		}
		Device parent = getDevice(device.getParentId());
		return parent instanceof Bot ? (Bot) parent : null;
	}

	@Override
	public boolean isRestCameraPod(Pod pod) {
		for (SurveillanceCamera camera : ManagementServer.getInstance().getCameras()) {
			// A pod counts as a REST camera pod when any REST camera's surveillance device sits on
			// it; every camera is scanned.
			if (camera instanceof SurveillanceRestCamera && pod.equals(camera.getSurveillanceDevice().getPod())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public List<Device> getDeviceListFromCurrentSelection(ISelection selection, boolean appliancesOnly) {
		Set<Device> devices = new LinkedHashSet<Device>();
		if (selection instanceof IStructuredSelection) {
			for (Object element : ((IStructuredSelection) selection).toList()) {
				if (element instanceof DeviceGroup) {
					List<DeviceGroup> groups = new ArrayList<DeviceGroup>();
					groups.add((DeviceGroup) element);
					for (Device device : getDeviceListFromGroup(groups)) {
						addDevice(devices, device, appliancesOnly);
					}
				} else if (element instanceof Thumbnail) {
					addDevice(devices, ((Thumbnail) element).getDevice(), appliancesOnly);
				} else {
					// Elements that are not groups, thumbnails or devices go through the platform
					// adapter manager; elements with no Device adapter are skipped.
					Device device = element instanceof Device ? (Device) element
							: Platform.getAdapterManager().getAdapter(element, Device.class);
					if (device != null) {
						addDevice(devices, device, appliancesOnly);
					}
				}
			}
		}
		return new ArrayList<Device>(devices);
	}

	private void addDevice(Set<Device> devices, Device device, boolean appliancesOnly) {
		if (appliancesOnly) {
			// For example, with appliancesOnly set, a selected pod gives its appliance, and
			// selecting an appliance plus two of its pods still yields that appliance once.
			Bot bot = device instanceof Bot ? (Bot) device : getParentBot(device);
			if (bot != null) {
				devices.add(bot);
			}
		} else {
			devices.add(device);
			if (device instanceof Bot) {
				// For example, an appliance with pods A and B gives the appliance, then A and B;
				// the set keeps A once even if A was also selected.
				devices.addAll(((Bot) device).getPods());
			}
		}
	}

	@Override
	public Collection<Device> getDeviceListFromGroup(Collection<DeviceGroup> groups) {
		Set<Device> devices = new LinkedHashSet<Device>();
		for (DeviceGroup group : groups) {
			for (String id : group.getDeviceIds()) {
				// Ids the server does not return a device for are skipped.
				Device device = getDevice(id);
				if (device != null) {
					devices.add(device);
				}
			}
		}
		return new ArrayList<Device>(devices);
	}

	@Override
	public Device findCameraFromAlertClip(String deviceId, String cameraVarId) {
		SurveillanceCamera camera = ManagementServer.getInstance().getCamera(cameraVarId);
		if (camera == null) {
			return null;
		}
		Pod pod = camera.getSurveillanceDevice().getPod();
		// With a null deviceId, any appliance matches; otherwise the camera's pod is returned only
		// if its appliance id equals deviceId.
		return deviceId == null || deviceId.equals(pod.getBotId()) ? pod : null;
	}
}
