/*
 * Keeps a camera-id-to-thumbnail map in step with the management server's camera list and, on one
 * daemon thread, polls once a second for motion and texts, plus each online camera's picture while
 * pictures are wanted. syncThumbnails is the shared path: the getThumbnails calls, every polling
 * round and fireSurveillanceUpdate go through it. Text changes reach listeners on the UI thread
 * through fireTextUpdate. Clip queries run on a ClipPopulation thread whose latest lists become
 * currentClips, which deleteClips and updateTag reuse when notifying clip listeners. The instance
 * monitor guards the map, session ids, polling state, the running population and currentClips,
 * while the copy-on-write listener lists are iterated without it.
 */
package com.obmenix.isxc.surveillance.model;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

import com.netbotz.camera.CameraMode;
import com.netbotz.camera.SurveillanceCameraSettings;
import com.netbotz.parser.VariableSet;
import com.netbotz.surveillance.model.Clip;
import com.netbotz.surveillance.model.ClipTag;
import com.netbotz.surveillance.model.Query;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceClipList;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.obmenix.isxc.device.model.group.DeviceGroupService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.isxc.server.LicenseServer;
import com.obmenix.isxc.server.ManagementServer;
import com.obmenix.isxc.surveillance.model.streaming.DeviceAudioHelper;
import com.obmenix.isxc.surveillance.model.streaming.IDeviceAudioHelper;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;

/**
 * The surveillance service: keeps one {@link Thumbnail} per camera of the management server,
 * polls their pictures, texts and motion while asked to, and answers camera, audio, licence and
 * clip requests from the server.
 */
public class SurveillanceService implements ISurveillanceService {

	/**
	 * Pause after each polling round, in milliseconds; the round's own duration adds to it, so
	 * rounds start at least a second apart.
	 */
	private static final long POLL_INTERVAL = 1000;
	/**
	 * Size asked of the server for each polled thumbnail picture.
	 */
	private static final int PICTURE_WIDTH = 320;
	private static final int PICTURE_HEIGHT = 240;
	/**
	 * Size clip previews are scaled to when a scaled preview is requested.
	 */
	private static final int PREVIEW_WIDTH = 160;
	private static final int PREVIEW_HEIGHT = 120;

	/**
	 * Created on first use by getInstance.
	 */
	private static SurveillanceService instance;

	/** Camera id to thumbnail, in the server's camera order; guarded by this. */
	private final Map<String, Thumbnail> thumbnails = new LinkedHashMap<String, Thumbnail>();
	/**
	 * Copy-on-write, so the polling, population and UI threads iterate these lists without the
	 * monitor while others add or remove listeners.
	 */
	private final List<IThumbnailUpdateListener> thumbnailListeners = new CopyOnWriteArrayList<IThumbnailUpdateListener>();
	private final List<ISurveillanceListener> surveillanceListeners = new CopyOnWriteArrayList<ISurveillanceListener>();
	private final List<ISurveillanceLicenseListener> licenseListeners = new CopyOnWriteArrayList<ISurveillanceLicenseListener>();
	private final List<ISurveillanceClipListener> clipListeners = new CopyOnWriteArrayList<ISurveillanceClipListener>();
	/** Audio session id of each camera view part; guarded by this. */
	private final Map<Integer, String> sessionIds = new HashMap<Integer, String>();

	/**
	 * Set by startThumbnails and cleared by stopThumbnails; the polling thread reads it at the
	 * start of each round, so stopping takes effect from the next round.
	 */
	private boolean picturesRunning;
	/**
	 * Non-null exactly while a polling thread runs; that thread clears it itself, under the
	 * monitor, when it stops.
	 */
	private Thread pollThread;
	/**
	 * Handed out, incremented, as a thumbnail's position each time it turns active, so a higher
	 * position means a later start of motion.
	 */
	private int motionSequence;
	/**
	 * The clip population last started and not yet finished or cancelled; guarded by this.
	 */
	private ClipPopulation population;
	/** The clip lists of the last population, less deleted clips; guarded by this. */
	private List<SurveillanceClipList> currentClips = new ArrayList<SurveillanceClipList>();

	/**
	 * Synchronized so concurrent first calls create a single instance.
	 */
	public static synchronized SurveillanceService getInstance() {
		if (instance == null) {
			instance = new SurveillanceService();
		}
		return instance;
	}

	private static ManagementServer server() {
		return ManagementServer.getInstance();
	}

	// ---- thumbnails

	@Override
	public Map<String, Thumbnail> getThumbnails() {
		// Each call resyncs with the server, so the result follows the current camera list and
		// fires text updates for known thumbnails whose texts changed.
		return syncThumbnails();
	}

	@Override
	public Map<String, Thumbnail> getThumbnails(Collection<Device> devices) {
		// A thumbnail matches when its pod id or its pod's appliance id is among these ids;
		// passing only an appliance thus selects every camera pod on it.
		Set<String> ids = new HashSet<String>();
		for (Device device : devices) {
			ids.add(device.getId());
		}
		Map<String, Thumbnail> result = new LinkedHashMap<String, Thumbnail>();
		for (Map.Entry<String, Thumbnail> entry : syncThumbnails().entrySet()) {
			Pod pod = entry.getValue().getPod();
			if (ids.contains(pod.getId()) || ids.contains(pod.getBotId())) {
				result.put(entry.getKey(), entry.getValue());
			}
		}
		return result;
	}

	/**
	 * Brings the thumbnails in line with the server's cameras (keeping existing thumbnails) and
	 * refreshes their texts.
	 *
	 * @return a copy of the thumbnail map
	 */
	private Map<String, Thumbnail> syncThumbnails() {
		List<Thumbnail> changed = new ArrayList<Thumbnail>();
		Map<String, Thumbnail> copy;
		// The new map is built in server order under the lock; cameras the server dropped vanish,
		// while known ones keep their thumbnail object with its picture, motion state and
		// position.
		synchronized (this) {
			Map<String, Thumbnail> updated = new LinkedHashMap<String, Thumbnail>();
			for (SurveillanceCamera camera : server().getCameras()) {
				Thumbnail thumbnail = thumbnails.get(camera.getCameraId());
				if (thumbnail == null) {
					// A new thumbnail gets its texts set, but only already known thumbnails count
					// as changed.
					thumbnail = new Thumbnail(camera);
					updateTexts(thumbnail);
				} else if (updateTexts(thumbnail)) {
					changed.add(thumbnail);
				}
				updated.put(camera.getCameraId(), thumbnail);
			}
			thumbnails.clear();
			thumbnails.putAll(updated);
			copy = new LinkedHashMap<String, Thumbnail>(updated);
		}
		// Notification happens after the lock is released, since fireTextUpdate runs listeners
		// directly when no workbench is running.
		for (Thumbnail thumbnail : changed) {
			fireTextUpdate(thumbnail);
		}
		return copy;
	}

	/**
	 * Sets the thumbnail's texts from the server data.
	 *
	 * @return true when a text changed
	 */
	private boolean updateTexts(Thumbnail thumbnail) {
		Pod pod = thumbnail.getPod();
		Bot bot = pod.getBot();
		Map<Thumbnail.Texts, String> texts = new EnumMap<Thumbnail.Texts, String>(Thumbnail.Texts.class);
		texts.put(Thumbnail.Texts.PodLabel, pod.getLabel());
		texts.put(Thumbnail.Texts.CameraLabel, thumbnail.getSurveillanceCamera().getLabel());
		// A missing appliance or host gives empty text; null values are turned into empty strings
		// below, so every Texts key keeps a non-null value.
		texts.put(Thumbnail.Texts.Address, bot != null && bot.getHost() != null ? bot.getHost().getAddress() : "");
		texts.put(Thumbnail.Texts.Model, bot != null ? bot.getModel() : "");
		texts.put(Thumbnail.Texts.Location, bot != null ? bot.getLocation() : "");
		texts.put(Thumbnail.Texts.Device_Group, DeviceHelper.getFormattedDeviceGroupList(
				DeviceGroupService.getInstance().getAllUniqueGroupsContainingDevice(pod, bot)));
		texts.put(Thumbnail.Texts.Status, pod.getStatus().isOnline() ? "Online" : "Offline");
		texts.put(Thumbnail.Texts.Licensed, thumbnail.isLicensed() ? "Yes" : "No");
		texts.put(Thumbnail.Texts.Motion, thumbnail.isActive() ? "Active" : "Idle");
		// Each new value is compared with the stored one and written only when it differs.
		// Example: a pod going offline turns Status from "Online" to "Offline", changed becomes
		// true and one text update fires.
		boolean changed = false;
		Map<Thumbnail.Texts, String> current = thumbnail.getTexts();
		for (Map.Entry<Thumbnail.Texts, String> entry : texts.entrySet()) {
			String value = entry.getValue() != null ? entry.getValue() : "";
			if (!value.equals(current.get(entry.getKey()))) {
				current.put(entry.getKey(), value);
				changed = true;
			}
		}
		return changed;
	}

	@Override
	public synchronized void startThumbnails() {
		picturesRunning = true;
		ensurePolling();
	}

	@Override
	public synchronized void stopThumbnails() {
		picturesRunning = false;
	}

	/**
	 * Starts the polling thread when pictures are wanted or thumbnail listeners wait for text
	 * updates. The thread ends by itself when neither holds.
	 */
	private synchronized void ensurePolling() {
		// The null check and poll clearing pollThread share this monitor, so at most one polling
		// thread runs.
		if ((picturesRunning || !thumbnailListeners.isEmpty()) && pollThread == null) {
			pollThread = new Thread(this::poll, "Surveillance thumbnail polling");
			pollThread.setDaemon(true);
			pollThread.start();
		}
	}

	private void poll() {
		while (true) {
			boolean pictures;
			synchronized (this) {
				// Checked and cleared in one synchronized block: an ensurePolling that runs before
				// it makes the condition false and the loop continues, one that runs after it sees
				// null and starts a new thread.
				if (!picturesRunning && thumbnailListeners.isEmpty()) {
					pollThread = null;
					return;
				}
				// Snapshot for this round; a stop during the round takes effect next time.
				pictures = picturesRunning;
			}
			try {
				pollOnce(pictures);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(POLL_INTERVAL);
			} catch (InterruptedException e) {
				// polled again at once
			}
		}
	}

	/**
	 * One polling round: the picture of every online camera (when pictures are wanted), motion
	 * activity and texts.
	 */
	private void pollOnce(boolean pictures) {
		ManagementServer server = server();
		// Resyncing every round makes cameras added on the server appear within a round.
		Collection<Thumbnail> all = syncThumbnails().values();
		for (Thumbnail thumbnail : all) {
			boolean online = thumbnail.getPod().getStatus().isOnline();
			// Pictures are fetched only for online cameras; a failed fetch or decode keeps the
			// previous picture and skips update for that thumbnail.
			if (pictures && online) {
				try {
					thumbnail.setImageData(decode(server.getPicture(thumbnail.getCameraId(), PICTURE_WIDTH, PICTURE_HEIGHT)));
					for (IThumbnailUpdateListener listener : thumbnailListeners) {
						listener.update(thumbnail);
					}
				} catch (IOException | SWTException e) {
					// the last picture stays
				}
			}
			long now = System.currentTimeMillis();
			// The position is assigned only on the change from idle to active, so continuing
			// motion keeps a camera's place. Example: motionSequence 4 and camera A starts moving
			// gives A position 5; motion next round leaves it at 5.
			if (online && server.isMotion(thumbnail.getCameraId())) {
				synchronized (this) {
					if (!thumbnail.isActive()) {
						thumbnail.setPosition(++motionSequence);
					}
					thumbnail.setActive(true);
				}
				// Refreshed in every round in which motion is seen.
				thumbnail.setLastActivityTimeStamp(now);
			}
			// Run after the motion step so the Motion text already reads "Active" in this round.
			if (updateTexts(thumbnail)) {
				fireTextUpdate(thumbnail);
			}
		}
		// Only picture rounds end with timedUpdate; text-only rounds report through textUpdate
		// alone.
		if (pictures) {
			for (IThumbnailUpdateListener listener : thumbnailListeners) {
				listener.timedUpdate(all);
			}
		}
	}

	/** Hands a text change to the listeners on the UI thread. */
	private void fireTextUpdate(final Thumbnail thumbnail) {
		if (thumbnailListeners.isEmpty()) {
			return;
		}
		Runnable notify = () -> {
			for (IThumbnailUpdateListener listener : thumbnailListeners) {
				listener.textUpdate(thumbnail);
			}
		};
		// With a workbench display the listeners run later on the UI thread; without a workbench
		// they run at once on the calling thread; a disposed display drops the notification.
		Display display = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : null;
		if (display == null) {
			notify.run();
		} else if (!display.isDisposed()) {
			display.asyncExec(notify);
		}
	}

	private static ImageData decode(byte[] jpeg) {
		// Takes the first image of the loaded data; undecodable bytes make ImageLoader throw
		// SWTException, which the callers catch.
		return new ImageLoader().load(new ByteArrayInputStream(jpeg))[0];
	}

	/**
	 * Drops the thumbnails of cameras the server no longer has and tells the surveillance
	 * listeners.
	 */
	public void fireSurveillanceUpdate() {
		syncThumbnails();
		for (ISurveillanceListener listener : surveillanceListeners) {
			listener.surveillanceUpdate();
		}
	}

	// ---- cameras

	@Override
	public SurveillanceCamera getSurveillanceCamera(String cameraId) {
		return server().getCamera(cameraId);
	}

	@Override
	public CameraMode getNext(CameraMode mode) {
		// Example: sorted modes [a, b, c] give c for b and c for c, the largest being returned
		// unchanged.
		CameraMode[] modes = getSortedModes(mode);
		if (modes == null) {
			return mode;
		}
		int index = Arrays.asList(modes).indexOf(mode);
		return index < modes.length - 1 ? modes[index + 1] : mode;
	}

	@Override
	public CameraMode getPrevious(CameraMode mode) {
		CameraMode[] modes = getSortedModes(mode);
		if (modes == null) {
			return mode;
		}
		int index = Arrays.asList(modes).indexOf(mode);
		// Example: sorted modes [a, b, c] give a for b and a for a.
		return index > 0 ? modes[index - 1] : mode;
	}

	/**
	 * @return the modes, smallest first, of the thumbnail's camera offering that very mode object,
	 *         or null
	 */
	private synchronized CameraMode[] getSortedModes(CameraMode mode) {
		// Searched by identity over every thumbnail's camera; the first camera offering that very
		// object supplies the modes.
		if (mode == null) {
			return null;
		}
		for (Thumbnail thumbnail : thumbnails.values()) {
			CameraMode[] modes = thumbnail.getSurveillanceCamera().getCapabilities().getModes();
			for (CameraMode candidate : modes) {
				if (candidate == mode) {
					return sorted(modes);
				}
			}
		}
		return null;
	}

	private static CameraMode[] sorted(CameraMode[] modes) {
		// Sorts a clone so the camera's own array keeps its order; sorting relies on CameraMode
		// being comparable.
		CameraMode[] sorted = modes.clone();
		Arrays.sort(sorted);
		return sorted;
	}

	@Override
	public VariableSet getDeviceVars(SurveillanceDevice device) {
		// The variables are fetched by the pod's appliance id.
		return server().getDeviceVars(device.getPod().getBotId());
	}

	@Override
	public void setCameraSettings(SurveillanceDevice device, SurveillanceCameraSettings settings) {
		// The thumbnail's texts are refreshed afterwards, since Licensed is read from the camera
		// settings.
		server().setCameraSettings(device.getCameraId(), settings);
		Thumbnail thumbnail;
		synchronized (this) {
			thumbnail = thumbnails.get(device.getCameraId());
		}
		if (thumbnail != null && updateTexts(thumbnail)) {
			fireTextUpdate(thumbnail);
		}
	}

	// ---- audio

	@Override
	public IDeviceAudioHelper getAudioHelper(int viewPartId, SurveillanceDevice device) {
		// The device's own appliance wins; otherwise the appliance of its pod is used.
		Bot bot = device.getBot() != null ? device.getBot() : device.getPod().getBot();
		return new DeviceAudioHelper(bot, getSessionId(viewPartId));
	}

	private synchronized String getSessionId(int viewPartId) {
		// One id per view part, made on first use and kept for the service's life, so the audio
		// helper and locks of a view part share it.
		return sessionIds.computeIfAbsent(viewPartId, id -> UUID.randomUUID().toString());
	}

	@Override
	public void lockCameraUser(int viewPartId, String sessionId, SurveillanceDevice device) {
		// An explicit session id wins over the view part's own id.
		server().lockCameraUser(device.getPod().getBotId(), sessionId != null ? sessionId : getSessionId(viewPartId));
	}

	@Override
	public void unlockCameraUser(int viewPartId, String sessionId, SurveillanceDevice device) {
		server().unlockCameraUser(device.getPod().getBotId(), sessionId != null ? sessionId : getSessionId(viewPartId));
	}

	// ---- licence

	@Override
	public int getLicenseState() {
		return LicenseServer.getLicenseState();
	}

	@Override
	public boolean hasUsableSurveillanceLicense() {
		return LicenseServer.isLicenseUsable();
	}

	// ---- listeners

	@Override
	public void addThumbnailUpdateListener(IThumbnailUpdateListener listener) {
		// Adding a listener starts polling even with pictures stopped, since listeners wait for
		// text updates; removing one does not stop it directly, the thread ends at its next check.
		thumbnailListeners.add(listener);
		ensurePolling();
	}

	@Override
	public void removeThumbnailUpdateListener(IThumbnailUpdateListener listener) {
		thumbnailListeners.remove(listener);
	}

	@Override
	public void addSurveillanceListener(ISurveillanceListener listener) {
		surveillanceListeners.add(listener);
	}

	@Override
	public void removeSurveillanceListener(ISurveillanceListener listener) {
		surveillanceListeners.remove(listener);
	}

	@Override
	public void addSurveillanceLicenseListener(ISurveillanceLicenseListener listener) {
		licenseListeners.add(listener);
	}

	@Override
	public void removeSurveillanceLicenseListener(ISurveillanceLicenseListener listener) {
		licenseListeners.remove(listener);
	}

	@Override
	public void addSurveillanceClipListener(ISurveillanceClipListener listener) {
		clipListeners.add(listener);
	}

	@Override
	public void removeSurveillanceClipListener(ISurveillanceClipListener listener) {
		clipListeners.remove(listener);
	}

	// ---- clips

	@Override
	public ISurveillanceCacheLoader getSurveillanceCacheLoader(SurveillanceDevice device, boolean cacheFrames,
			boolean prefetch) {
		return new ClipCacheLoader(cacheFrames, prefetch);
	}

	@Override
	public void populateClips(ISurveillanceClipListener listener, List<SurveillanceDevice> devices, Query query) {
		// The device list is copied so later caller changes do not reach the thread; a previous
		// population is only flagged, so it ends after its current query.
		ClipPopulation job = new ClipPopulation(listener, new ArrayList<SurveillanceDevice>(devices), query);
		synchronized (this) {
			if (population != null) {
				population.cancelled = true;
			}
			population = job;
		}
		job.start();
	}

	@Override
	public synchronized void cancelClipsPopulation() {
		if (population != null) {
			population.cancelled = true;
			// The interrupt wakes the thread; the flag stops further lists and the finally block's
			// call unless the listener is still registered.
			population.interrupt();
			population = null;
		}
	}

	@Override
	public void deleteClips(List<Clip> clips) {
		Set<String> deleted = new HashSet<String>();
		for (Clip clip : clips) {
			server().deleteClip(clip);
			// The key joins camera id and clip id, so equal clip ids on different cameras stay
			// apart.
			deleted.add(clip.getCameraId() + '\n' + clip.getId());
		}
		List<SurveillanceClipList> remaining = new ArrayList<SurveillanceClipList>();
		// Each list is rebuilt under its camera id without the deleted clips; lists that end up
		// empty are kept.
		synchronized (this) {
			for (SurveillanceClipList list : currentClips) {
				List<Clip> kept = new ArrayList<Clip>();
				for (Clip clip : list) {
					if (!deleted.contains(clip.getCameraId() + '\n' + clip.getId())) {
						kept.add(clip);
					}
				}
				remaining.add(new SurveillanceClipList(list.getCameraId(), kept));
			}
			currentClips = remaining;
		}
		for (ISurveillanceClipListener listener : clipListeners) {
			listener.surveillanceClipsRemoved(new ArrayList<SurveillanceClipList>(remaining));
		}
	}

	@Override
	public ImageData getClipPreviewImage(Clip clip, SurveillanceCamera camera) {
		return getClipPreviewImage(clip, camera, false);
	}

	@Override
	public ImageData getClipPreviewImage(Clip clip, SurveillanceCamera camera, boolean scaled) {
		try {
			// Frame 0 is the preview; any fetch or decode failure gives null.
			ImageData frame = decode(server().getClipFrame(clip, 0));
			return scaled ? frame.scaledTo(PREVIEW_WIDTH, PREVIEW_HEIGHT) : frame;
		} catch (IOException | SWTException e) {
			return null;
		}
	}

	@Override
	public Collection<String> getAllTags() {
		return server().getAllTags();
	}

	@Override
	public void updateTag(Map<CameraClip, ClipTag> tags) {
		for (Map.Entry<CameraClip, ClipTag> entry : tags.entrySet()) {
			// the server also sets the tag on the clip
			server().setClipTag(entry.getKey().getClip(), entry.getValue());
		}
		List<SurveillanceClipList> lists;
		synchronized (this) {
			// Clip listeners get the current lists, copied under the lock.
			lists = new ArrayList<SurveillanceClipList>(currentClips);
		}
		for (ISurveillanceClipListener listener : clipListeners) {
			listener.surveillanceClipsUpdated(lists);
		}
	}

	/**
	 * Queries the clips of each camera in turn and reports the lists found so far.
	 */
	private class ClipPopulation extends Thread {
		private final ISurveillanceClipListener listener;
		private final List<SurveillanceDevice> devices;
		private final Query query;
		volatile boolean cancelled;

		ClipPopulation(ISurveillanceClipListener listener, List<SurveillanceDevice> devices, Query query) {
			super("Surveillance clip population");
			setDaemon(true);
			this.listener = listener;
			this.devices = devices;
			this.query = query;
		}

		@Override
		public void run() {
			// Each camera is queried once even when several devices share it.
			List<SurveillanceClipList> found = new ArrayList<SurveillanceClipList>();
			Set<String> cameraIds = new HashSet<String>();
			try {
				for (SurveillanceDevice device : devices) {
					if (cancelled) {
						break;
					}
					if (!cameraIds.add(device.getCameraId())) {
						continue;
					}
					List<Clip> clips = server().queryClips(device.getCameraId(), query);
					// Checked again after the query, which may be slow, so a cancelled population
					// neither replaces currentClips nor reports.
					if (cancelled) {
						break;
					}
					found.add(new SurveillanceClipList(device.getCameraId(), clips));
					// A fresh copy per camera, so lists handed to earlier calls are not changed by
					// later additions.
					List<SurveillanceClipList> lists = new ArrayList<SurveillanceClipList>(found);
					synchronized (SurveillanceService.this) {
						currentClips = lists;
					}
					listener.surveillanceClipsAdded(lists);
				}
			} finally {
				// Cleared only while still the current population, so a newer one started
				// meanwhile is kept.
				synchronized (SurveillanceService.this) {
					if (population == this) {
						population = null;
					}
				}
				// A listener that went away (dialog closed) is not called again.
				if (listener instanceof ISurveillanceListener && (!cancelled || clipListeners.contains(listener))) {
					((ISurveillanceListener) listener).surveillanceUpdate();
				}
			}
		}
	}

	/**
	 * Loads clip frames from the server, keeping them when asked to and, with prefetch, loading
	 * them all on a background thread as soon as the clip is chosen.
	 */
	private static class ClipCacheLoader implements ISurveillanceCacheLoader {
		private final boolean cacheFrames;
		private final boolean prefetch;
		private final Map<Integer, ImageData> frames = new HashMap<Integer, ImageData>();
		private volatile Clip clip;

		ClipCacheLoader(boolean cacheFrames, boolean prefetch) {
			this.cacheFrames = cacheFrames;
			this.prefetch = prefetch;
		}

		@Override
		public void setClip(final Clip clip) {
			// Clip and cache change together under the lock that guards the put in getFrame, so an
			// old clip's frame is never stored for the new clip.
			synchronized (frames) {
				this.clip = clip;
				frames.clear();
			}
			if (prefetch && cacheFrames && clip != null) {
				Thread loader = new Thread(() -> {
					// Stops as soon as another clip is set, compared by identity.
					for (int i = 0; i < clip.getFrameCount() && this.clip == clip; i++) {
						getFrame(i);
					}
				}, "Clip frame prefetch");
				loader.setDaemon(true);
				loader.start();
			}
		}

		@Override
		public int getFrameCount() {
			Clip current = clip;
			return current != null ? current.getFrameCount() : 0;
		}

		@Override
		public ImageData getFrame(int index) {
			Clip current = clip;
			// No clip or an index outside 0 to frameCount - 1 gives null.
			if (current == null || index < 0 || index >= current.getFrameCount()) {
				return null;
			}
			// Only the lookup holds the lock; the server fetch runs outside it, so two callers may
			// fetch the same frame.
			synchronized (frames) {
				ImageData cached = frames.get(index);
				if (cached != null) {
					return cached;
				}
			}
			try {
				ImageData frame = decode(server().getClipFrame(current, index));
				if (cacheFrames) {
					synchronized (frames) {
						// The frame is stored only if the clip did not change during the fetch.
						if (clip == current) {
							frames.put(index, frame);
						}
					}
				}
				return frame;
			} catch (IOException | SWTException e) {
				return null;
			}
		}
	}
}
