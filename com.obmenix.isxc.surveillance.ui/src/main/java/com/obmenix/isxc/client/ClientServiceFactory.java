/*
 * Maps each workbench service interface the client asks for to the shared instance of its
 * implementation, so every service locator that requests, for example, IDeviceService gets the
 * same DeviceService object. The workbench calls create with the interface class. The method
 * compares it against the seven interfaces it knows and returns that implementation's
 * getInstance() result.
 */
package com.obmenix.isxc.client;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

import com.obmenix.isxc.alarm.model.AlarmService;
import com.obmenix.isxc.alarm.model.IAlarmService;
import com.obmenix.isxc.device.model.device.DeviceService;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.camera.CameraService;
import com.obmenix.isxc.device.model.device.camera.ICameraService;
import com.obmenix.isxc.device.model.group.DeviceGroupService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.permissions.model.IPermissionsService;
import com.obmenix.isxc.permissions.model.PermissionsService;
import com.obmenix.isxc.sensors.model.sensors.DeviceSensorService;
import com.obmenix.isxc.sensors.model.sensors.IDeviceSensorService;
import com.obmenix.isxc.surveillance.model.ISurveillanceService;
import com.obmenix.isxc.surveillance.model.SurveillanceService;

/**
 * Creates the client's workbench services; each is one shared instance.
 */
public class ClientServiceFactory extends AbstractServiceFactory {

	@Override
	public Object create(@SuppressWarnings("rawtypes") Class serviceInterface, IServiceLocator parentLocator,
			IServiceLocator locator) {
		// Matching is by identity, so only the exact interface class matches; a subinterface or an
		// implementation class falls through to null.
		if (serviceInterface == ISurveillanceService.class) {
			return SurveillanceService.getInstance();
		} else if (serviceInterface == IDeviceService.class) {
			return DeviceService.getInstance();
		} else if (serviceInterface == IDeviceGroupService.class) {
			return DeviceGroupService.getInstance();
		} else if (serviceInterface == ICameraService.class) {
			return CameraService.getInstance();
		} else if (serviceInterface == IAlarmService.class) {
			return AlarmService.getInstance();
		} else if (serviceInterface == IPermissionsService.class) {
			return PermissionsService.getInstance();
		} else if (serviceInterface == IDeviceSensorService.class) {
			return DeviceSensorService.getInstance();
		}
		// Any other interface gets null, which tells the workbench that this factory does not
		// supply that service.
		return null;
	}
}
