/*
 * Checks the surveillance and permission services taken from the workbench: which thumbnails a
 * group or an appliance yields, and which permissions a user holds. The service fields are read
 * when each test instance is created. A test may switch users with login partway through, and
 * reloadSiteAsAdmin logs in as admin after each test. CameraPermissionHelper is built from the
 * device and group services and answers per camera, from the groups for an ordinary user and with
 * every permission for an admin.
 */
package com.obmenix.isxc.surveillance.ui.tests;

import static com.obmenix.isxc.surveillance.ui.tests.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.netbotz.surveillance.model.*;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.permissions.model.IPermissionsService;
import com.obmenix.isxc.surveillance.model.*;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.security.Permission;

/**
 * The rules of the workbench services as the program creates them: a group's thumbnails and the
 * permissions of an administrator and of another user. Each test reloads the site as admin afterwards.
 */
public class ServiceRulesTest {
	/**
	 * Verifier id passed to the permission service; a different id is expected to refuse.
	 */
	private static final String VERIFIER = "com.obmenix.isxc.device.model.deviceGroupPermissionsVerifier";

	private final ISurveillanceService surveillance = service(ISurveillanceService.class);
	private final IDeviceService devices = service(IDeviceService.class);
	private final IDeviceGroupService groups = service(IDeviceGroupService.class);

	@AfterEach
	void reloadSiteAsAdmin() throws Exception {
		login("admin");
	}

	@Test
	void thumbnailsOfAGroupOrApplianceAreThoseOfItsCameras() {
		// The thumbnail map is keyed by camera id, so its key set is compared with camera ids.
		assertEquals(Set.of("cam1", "cam2", "cam3"), groupThumbnails("room"));
		assertEquals(Set.of("cam3", "cam4", "cam5"), groupThumbnails("lobby"));
		assertEquals(Set.of(), groupThumbnails("empty"));
		// an appliance stands for all its cameras
		assertEquals(Set.of("cam1", "cam2", "cam3"), surveillance.getThumbnails(List.of(devices.getDevice("bot1"))).keySet());
	}

	@Test
	void permissionsComeFromTheGroupsForAUserAndAreAllForAnAdmin() throws Exception {
		CameraPermissionHelper helper = new CameraPermissionHelper(devices, groups);
		// As admin the verifier allows even configuration on bot2.
		assertTrue(may(VERIFIER, "PERM_BOT_CONFIG", "bot2"));
		// An admin gets every value of Permission for any camera, here cam4.
		assertEquals(EnumSet.allOf(Permission.class), helper.getPermissionsForCamera(camera("cam4")));

		login("operator");
		// As operator, output control is granted on bot1 but not on bot2, while viewing is granted
		// on bot2.
		assertTrue(may(VERIFIER, "PERM_BOT_OUTPUT_CONTROL", "bot1"));
		assertFalse(may(VERIFIER, "PERM_BOT_OUTPUT_CONTROL", "bot2"));
		assertTrue(may(VERIFIER, "PERM_SURV_VIEW", "bot2"));
		assertFalse(may("another.verifier", "PERM_SURV_VIEW", "bot1"));
		assertEquals(EnumSet.of(Permission.PERM_SURV_VIEW), helper.getPermissionsForCamera(camera("cam4")));
		// cam3 is in both groups: the union
		assertEquals(EnumSet.of(Permission.PERM_SURV_VIEW, Permission.PERM_SURV_TAG, Permission.PERM_BOT_OUTPUT_CONTROL),
				helper.getPermissionsForCamera(camera("cam3")));
		// Keeps only the cameras that hold PERM_SURV_TAG; of cam1, cam4 and cam5 that is cam1
		// alone.
		assertEquals(List.of(camera("cam1")), new ArrayList<>(helper.filterCamerasOnPermissions(
				List.of(camera("cam1"), camera("cam4"), camera("cam5")), new Permission[] { Permission.PERM_SURV_TAG })));
	}

	// ---- helpers

	private static <T> T service(Class<T> type) {
		return PlatformUI.getWorkbench().getService(type);
	}

	private boolean may(String verifier, String permission, String deviceId) {
		// The permission service takes the permission name under permParam and the device under
		// selectedObject.
		return service(IPermissionsService.class).hasPermission(verifier, Map.of("permParam", permission, "selectedObject", devices.getDevice(deviceId)));
	}

	private SurveillanceCamera camera(String cameraId) {
		return surveillance.getSurveillanceCamera(cameraId);
	}

	private Set<String> groupThumbnails(String groupId) {
		// get() throws NoSuchElementException if no group has this id.
		DeviceGroup group = groups.getDeviceGroups().stream().filter(g -> g.getId().equals(groupId)).findFirst().get();
		return surveillance.getThumbnails(devices.getDeviceListFromGroup(List.of(group))).keySet();
	}
}
