package com.obmenix.isxc.device.model.device.camera;

import java.util.Collection;
import java.util.Map;

import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.obmenix.varlib.model.devices.Bot;

/**
 * Workbench service for the cameras of the management server.
 */
public interface ICameraService {

	/**
	 * @param enclosureId
	 *            the camera pod's id without the appliance id prefix
	 * @return the camera's settings keyed by class; NbCamera.class gives the camera variable
	 */
	@SuppressWarnings("rawtypes")
	Map<Class, Object> getCameraMotionSettings(Bot bot, String enclosureId);

	/** @return the cameras of the devices, each once */
	Collection<SurveillanceCamera> getCameras(Collection<SurveillanceDevice> devices);

	/** Deletes a REST camera from the server. */
	void deleteRestCamera(String cameraId);
}
