package com.obmenix.isxc.surveillance.ui.tests;

import static com.obmenix.isxc.surveillance.ui.tests.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.netbotz.camera.SurveillanceCameraSettings;
import com.netbotz.surveillance.model.*;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.permissions.model.IPermissionsService;
import com.obmenix.isxc.surveillance.model.*;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.security.Permission;

/**
 * The rules of the workbench services as the program creates them: a group's thumbnails,
 * permissions of an administrator and of another user, clip queries and changes with their
 * listener calls, and the refused licence. Each test reloads the site as admin afterwards.
 */
public class ServiceRulesTest {
	private static final String VERIFIER = "com.obmenix.isxc.device.model.deviceGroupPermissionsVerifier";
	private static final long HOUR = 3600_000L;

	private final ISurveillanceService surveillance = service(ISurveillanceService.class);
	private final IDeviceService devices = service(IDeviceService.class);
	private final IDeviceGroupService groups = service(IDeviceGroupService.class);

	@AfterEach
	void reloadSiteAsAdmin() throws Exception {
		login("admin");
	}

	@Test
	void thumbnailsOfAGroupOrApplianceAreThoseOfItsCameras() {
		assertEquals(Set.of("cam1", "cam2", "cam3"), groupThumbnails("room"));
		assertEquals(Set.of("cam3", "cam4", "cam5"), groupThumbnails("lobby"));
		assertEquals(Set.of(), groupThumbnails("empty"));
		// an appliance stands for all its cameras
		assertEquals(Set.of("cam1", "cam2", "cam3"), surveillance.getThumbnails(List.of(devices.getDevice("bot1"))).keySet());
	}

	@Test
	void permissionsComeFromTheGroupsForAUserAndAreAllForAnAdmin() throws Exception {
		CameraPermissionHelper helper = new CameraPermissionHelper(devices, groups);
		assertTrue(may(VERIFIER, "PERM_BOT_CONFIG", "bot2"));
		assertEquals(EnumSet.allOf(Permission.class), helper.getPermissionsForCamera(camera("cam4")));

		login("operator");
		assertTrue(may(VERIFIER, "PERM_BOT_OUTPUT_CONTROL", "bot1"));
		assertFalse(may(VERIFIER, "PERM_BOT_OUTPUT_CONTROL", "bot2"));
		assertTrue(may(VERIFIER, "PERM_SURV_VIEW", "bot2"));
		assertFalse(may("another.verifier", "PERM_SURV_VIEW", "bot1"));
		assertEquals(EnumSet.of(Permission.PERM_SURV_VIEW), helper.getPermissionsForCamera(camera("cam4")));
		// cam3 is in both groups: the union
		assertEquals(EnumSet.of(Permission.PERM_SURV_VIEW, Permission.PERM_SURV_TAG, Permission.PERM_BOT_OUTPUT_CONTROL),
				helper.getPermissionsForCamera(camera("cam3")));
		assertEquals(List.of(camera("cam1")), new ArrayList<>(helper.filterCamerasOnPermissions(
				List.of(camera("cam1"), camera("cam4"), camera("cam5")), new Permission[] { Permission.PERM_SURV_TAG })));
	}

	@Test
	void clipsAreFoundByDateAndByTagAndReportedToTheListener() {
		Recorder byDate = query(null, 6, "cam1", "cam2");
		assertEquals(Map.of("cam1", List.of("clip02", "clip01"), "cam2", List.of("clip05")), byDate.clips());
		assertEquals(List.of("added", "added", "update"), byDate.calls);

		Recorder byTag = query("DOOR", 200, "cam1", "cam2", "cam3");
		assertEquals(Map.of("cam1", List.of("clip01"), "cam2", List.of("clip05"), "cam3", List.of()), byTag.clips());
		assertEquals("update", byTag.calls.get(byTag.calls.size() - 1));
	}

	@Test
	void tagChangesAndDeletesReachTheListeners() {
		Recorder listener = new Recorder();
		surveillance.addSurveillanceClipListener(listener);
		try {
			Clip clip02 = query(null, 6, "cam1").lists.get(0).getClips().get(0);
			ClipTag tag = new ClipTag();
			tag.setKeywords(new String[] { "night shift" });
			tag.setDescription("Checked");
			surveillance.updateTag(Map.of(new CameraClip(camera("cam1"), clip02), tag));
			assertEquals(List.of("updated"), listener.calls);
			assertEquals(Map.of("cam1", List.of("clip02")), query("NIGHT", 200, "cam1").clips());
			assertTrue(surveillance.getAllTags().contains("night shift"));

			surveillance.deleteClips(List.of(clip02));
			assertEquals(List.of("updated", "removed"), listener.calls);
			assertEquals(Map.of("cam1", List.of()), listener.clips());
			assertEquals(Map.of("cam1", List.of("clip01")), query(null, 6, "cam1").clips());
		} finally {
			surveillance.removeSurveillanceClipListener(listener);
		}
	}

	@Test
	void theLicenceIsRefusedAndNoSettingPassesIt() {
		assertEquals(4, surveillance.getLicenseState() & 4);
		assertFalse(surveillance.hasUsableSurveillanceLicense());
		SurveillanceCamera camera = camera("cam1");
		SurveillanceCameraSettings settings = camera.getSurveillanceCameraSettings();
		settings.setLicensed(true);
		surveillance.setCameraSettings(camera.getSurveillanceDevice(), settings);
		assertFalse(camera.getSurveillanceCameraSettings().isLicensed());
		assertFalse(surveillance.getThumbnails().get("cam1").isLicensed());
	}

	// ---- helpers

	private static <T> T service(Class<T> type) {
		return PlatformUI.getWorkbench().getService(type);
	}

	private boolean may(String verifier, String permission, String deviceId) {
		return service(IPermissionsService.class).hasPermission(verifier, Map.of("permParam", permission, "selectedObject", devices.getDevice(deviceId)));
	}

	private SurveillanceCamera camera(String cameraId) {
		return surveillance.getSurveillanceCamera(cameraId);
	}

	private Set<String> groupThumbnails(String groupId) {
		DeviceGroup group = groups.getDeviceGroups().stream().filter(g -> g.getId().equals(groupId)).findFirst().get();
		return surveillance.getThumbnails(devices.getDeviceListFromGroup(List.of(group))).keySet();
	}

	/** Runs a clip query as the clips dialog builds it and waits for its end. */
	private Recorder query(String tagText, int hoursBack, String... cameraIds) {
		Query query = new Query();
		QueryDate date = new QueryDate();
		date.setType(1);
		long now = System.currentTimeMillis();
		date.setStartTime(now - hoursBack * HOUR);
		date.setStopTime(now);
		query.setDate(date);
		QueryClipSplit split = new QueryClipSplit();
		if (tagText != null) {
			query.setExpression(QueryExpression.createSearchExpression(tagText, -1));
			split.setType(3);
		} else {
			split.setValue(10000);
		}
		query.setClipSplit(split);
		List<SurveillanceDevice> cameras = new ArrayList<>();
		for (String id : cameraIds) {
			cameras.add(camera(id).getSurveillanceDevice());
		}
		Recorder recorder = new Recorder();
		surveillance.populateClips(recorder, cameras, query);
		assertTrue(waitUntil(() -> recorder.calls.contains("update"), 5000));
		return recorder;
	}

	/** Records the clip listener calls (they come from the population thread). */
	static class Recorder implements ISurveillanceClipListener, ISurveillanceListener {
		final List<String> calls = new CopyOnWriteArrayList<>();
		volatile List<SurveillanceClipList> lists;

		private void call(String name, List<SurveillanceClipList> clips) {
			lists = clips;
			calls.add(name);
		}

		@Override
		public void surveillanceClipsAdded(List<SurveillanceClipList> found) {
			call("added", found);
		}

		@Override
		public void surveillanceClipsRemoved(List<SurveillanceClipList> remaining) {
			call("removed", remaining);
		}

		@Override
		public void surveillanceClipsUpdated(List<SurveillanceClipList> current) {
			call("updated", current);
		}

		@Override
		public void surveillanceUpdate() {
			calls.add("update");
		}

		/** Camera id to clip ids, oldest first as the lists hold them. */
		Map<String, List<String>> clips() {
			Map<String, List<String>> ids = new TreeMap<>();
			lists.forEach(list -> ids.put(list.getCameraId(), list.getClips().stream().map(Clip::getId).toList()));
			return ids;
		}
	}
}
