package com.obmenix.isxc.surveillance.model;

import java.util.Collection;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.varlib.model.security.Permission;

/**
 * Counts how many thumbnails the current user may view.
 */
public class SurveillanceModelPermissionHelper {

	/**
	 * How many of a set of thumbnails remain after filtering on the view permission.
	 */
	public static class ThumbnailsPermissionDescriptor {
		private final int filteredCount;
		private final int totalCount;

		public ThumbnailsPermissionDescriptor(int filteredCount, int totalCount) {
			this.filteredCount = filteredCount;
			this.totalCount = totalCount;
		}

		/** @return the number of thumbnails the user may view */
		public int getFilteredCount() {
			return filteredCount;
		}

		/** @return the number of thumbnails before filtering */
		public int getTotalCount() {
			return totalCount;
		}
	}

	private SurveillanceModelPermissionHelper() {
	}

	/** @return the count of the thumbnails whose camera the user may view (PERM_SURV_VIEW) and the total */
	public static ThumbnailsPermissionDescriptor getThumbnailsPermissionDescriptor(Collection<Thumbnail> thumbnails,
			IDeviceService deviceService, IDeviceGroupService groupService) {
		CameraPermissionHelper helper = new CameraPermissionHelper(deviceService, groupService);
		int filtered = 0;
		for (Thumbnail thumbnail : thumbnails) {
			if (helper.getPermissionsForCamera(thumbnail.getSurveillanceCamera()).contains(Permission.PERM_SURV_VIEW)) {
				filtered++;
			}
		}
		return new ThumbnailsPermissionDescriptor(filtered, thumbnails.size());
	}
}
