package com.obmenix.isxc.surveillance.model;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.ImageData;

import com.netbotz.camera.CameraMode;
import com.netbotz.camera.SurveillanceCameraSettings;
import com.netbotz.parser.VariableSet;
import com.netbotz.surveillance.model.Clip;
import com.netbotz.surveillance.model.ClipTag;
import com.netbotz.surveillance.model.Query;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.obmenix.isxc.surveillance.model.streaming.IDeviceAudioHelper;
import com.obmenix.varlib.model.devices.Device;

/**
 * Workbench service for the surveillance model: camera thumbnails and their polling, camera
 * modes and settings, audio, the licence state and recorded clips.
 */
public interface ISurveillanceService {

	/** @return the thumbnails of all cameras, keyed by camera id */
	Map<String, Thumbnail> getThumbnails();

	/** @return the thumbnails of the cameras whose pod or appliance is among the devices, keyed by camera id */
	Map<String, Thumbnail> getThumbnails(Collection<Device> devices);

	/** Starts polling the thumbnail pictures. */
	void startThumbnails();

	/** Stops polling the thumbnail pictures. */
	void stopThumbnails();

	SurveillanceCamera getSurveillanceCamera(String cameraId);

	/** @return the licence state bits (1: full licence, 2: no licences, 4: expired key) */
	int getLicenseState();

	boolean hasUsableSurveillanceLicense();

	void addThumbnailUpdateListener(IThumbnailUpdateListener listener);

	void removeThumbnailUpdateListener(IThumbnailUpdateListener listener);

	void addSurveillanceListener(ISurveillanceListener listener);

	void removeSurveillanceListener(ISurveillanceListener listener);

	void addSurveillanceLicenseListener(ISurveillanceLicenseListener listener);

	void removeSurveillanceLicenseListener(ISurveillanceLicenseListener listener);

	void addSurveillanceClipListener(ISurveillanceClipListener listener);

	void removeSurveillanceClipListener(ISurveillanceClipListener listener);

	/** @return the next larger mode of the mode's camera, or the mode itself when it is the largest */
	CameraMode getNext(CameraMode mode);

	/** @return the next smaller mode of the mode's camera, or the mode itself when it is the smallest */
	CameraMode getPrevious(CameraMode mode);

	/** @return the variables of the device's appliance */
	VariableSet getDeviceVars(SurveillanceDevice device);

	IDeviceAudioHelper getAudioHelper(int viewPartId, SurveillanceDevice device);

	void lockCameraUser(int viewPartId, String sessionId, SurveillanceDevice device);

	void unlockCameraUser(int viewPartId, String sessionId, SurveillanceDevice device);

	void setCameraSettings(SurveillanceDevice device, SurveillanceCameraSettings settings);

	ISurveillanceCacheLoader getSurveillanceCacheLoader(SurveillanceDevice device, boolean cacheFrames, boolean decodeFrames);

	/**
	 * Queries the clips of the devices' cameras on a background thread. The listener gets
	 * surveillanceClipsAdded with all lists found so far after each camera, and, when it is an
	 * {@link ISurveillanceListener}, surveillanceUpdate at the end.
	 */
	void populateClips(ISurveillanceClipListener listener, List<SurveillanceDevice> devices, Query query);

	void cancelClipsPopulation();

	void deleteClips(List<Clip> clips);

	/** @return the first frame of the clip */
	ImageData getClipPreviewImage(Clip clip, SurveillanceCamera camera);

	/** @return the first frame of the clip, scaled to the preview size when scaled is true */
	ImageData getClipPreviewImage(Clip clip, SurveillanceCamera camera, boolean scaled);

	Collection<String> getAllTags();

	void updateTag(Map<CameraClip, ClipTag> tags);
}
