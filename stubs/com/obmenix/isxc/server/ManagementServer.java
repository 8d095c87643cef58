/* Stand-in for the management server and its appliances and cameras, run in-process from the site file
   named by the system property isxc.site (default stubs/site.xml) for the user named by isxc.user. */
package com.obmenix.isxc.server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.netbotz.camera.CameraMode;
import com.netbotz.camera.SurveillanceCameraSettings;
import com.netbotz.parser.VariableSet;
import com.netbotz.parser.variable.CameraAssocSensors;
import com.netbotz.parser.variable.NbAudioIn;
import com.netbotz.parser.variable.NbAudioOut;
import com.netbotz.parser.variable.NbCamera;
import com.netbotz.parser.variable.Variable;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.surveillance.model.Clip;
import com.netbotz.surveillance.model.ClipTag;
import com.netbotz.surveillance.model.Query;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.netbotz.surveillance.model.SurveillanceRestCamera;
import com.netbotz.surveillance.model.SurveillanceRestDevice;
import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.alert.AlertClip;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.Pod;
import com.obmenix.varlib.model.security.Permission;

/**
 * The management server of one site: users and permissions, device groups, appliances with their pods,
 * cameras, sensors and audio, alerts and stored clips. Renders camera pictures and clip frames, reports
 * motion, and keeps every change in memory. Thread-safe.
 */
public final class ManagementServer {
	static {
		System.setProperty("java.awt.headless", "true");
	}

	/** Motion: a camera with motion support sees motion MOTION_SECONDS of every MOTION_PERIOD seconds. */
	private static final int MOTION_PERIOD = 30, MOTION_SECONDS = 5;
	private static final int SAMPLE_RATE = 8000, TONE_HZ = 440;

	private static ManagementServer instance;

	private final long loadTime = System.currentTimeMillis();
	private String userName;
	private boolean admin;
	private final Map<String, Set<Permission>> permissions = new HashMap<String, Set<Permission>>();
	private final List<DeviceGroup> groups = new ArrayList<DeviceGroup>();
	private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private final Map<String, Cam> cameras = new LinkedHashMap<String, Cam>();
	private final Map<String, Appliance> appliances = new HashMap<String, Appliance>();
	private final List<Clip> clips = new ArrayList<Clip>();
	private final List<Alert> alerts = new ArrayList<Alert>();

	/** A camera with its site data and current settings. */
	private static final class Cam {
		SurveillanceCamera camera;
		int index;
		List<String> sensorIds;
		SurveillanceCameraSettings settings;
	}

	/** A sensor of an appliance with its current value. */
	private static final class Sensor {
		String id, portId, label;
		boolean relayOut, promptOnSet;
		String[] states;
		int value;
	}

	/** The variables and audio state of an appliance. */
	private static final class Appliance {
		final Map<String, String> ports = new LinkedHashMap<String, String>();
		final List<Sensor> sensors = new ArrayList<Sensor>();
		NbAudioIn microphone;
		NbAudioOut speaker;
		long micSample;
		long speakerBytes;
		String cameraUserLock;
	}

	/** The server of the site named by system property isxc.site, for the user named by isxc.user. */
	public static synchronized ManagementServer getInstance() {
		if (instance == null) {
			instance = new ManagementServer(new File(System.getProperty("isxc.site", "stubs/site.xml")),
					System.getProperty("isxc.user"));
		}
		return instance;
	}

	private ManagementServer(File site, String user) {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(site).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot load site file " + site.getAbsolutePath() + ": " + e, e);
		}
		loadUser(root, user);
		for (Element b : children(root, "appliance")) {
			loadAppliance(b);
		}
		for (Element g : children(root, "group")) {
			DeviceGroup group = new DeviceGroup(g.getAttribute("id"), g.getAttribute("label"));
			group.getDeviceIds().addAll(words(g.getAttribute("devices")));
			groups.add(group);
		}
		for (Element a : children(root, "alert")) {
			List<AlertClip> alertClips = new ArrayList<AlertClip>();
			for (Element c : children(a, "alertClip")) {
				alertClips.add(new AlertClip(c.getAttribute("appliance"), c.getAttribute("camera")));
			}
			long time = loadTime - (long) (Double.parseDouble(a.getAttribute("minutesAgo")) * 60000);
			alerts.add(new Alert(a.getAttribute("id"), a.getAttribute("label"), time, alertClips));
		}
		for (Element c : children(root, "clip")) {
			long start = loadTime - (long) (Double.parseDouble(c.getAttribute("hoursAgo")) * 3600000);
			long stop = start + Long.parseLong(c.getAttribute("seconds")) * 1000;
			ClipTag tag = null;
			if (c.hasAttribute("keywords") || c.hasAttribute("description")) {
				tag = new ClipTag();
				tag.setKeywords(words(c.getAttribute("keywords").replace(',', ' ')).toArray(new String[0]));
				tag.setDescription(c.getAttribute("description")); // "" when absent, as a tag read from a server
				tag.setStartTime(start);
				tag.setStopTime(stop);
			}
			clips.add(new Clip(c.getAttribute("id"), c.getAttribute("camera"), start, stop,
					Integer.parseInt(c.getAttribute("frames")), bool(c, "audio"), bool(c, "signed"), tag));
		}
	}

	private void loadUser(Element root, String user) {
		for (Element u : children(root, "user")) {
			if (user == null || user.equals(u.getAttribute("name"))) {
				userName = u.getAttribute("name");
				admin = bool(u, "admin");
				for (Element p : children(u, "permissions")) {
					Set<Permission> set = EnumSet.noneOf(Permission.class);
					for (String name : words(p.getAttribute("list"))) {
						set.add(Permission.valueOf(name));
					}
					permissions.put(p.getAttribute("group"), set);
				}
				return;
			}
		}
		throw new IllegalStateException("The site file has no user named " + user);
	}

	private void loadAppliance(Element b) {
		Bot bot = new Bot(b.getAttribute("id"), b.getAttribute("label"),
				new Host(b.getAttribute("address"), bool(b, "postOnly")), b.getAttribute("model"),
				b.getAttribute("location"), bool(b, "online"));
		devices.put(bot.getId(), bot);
		Appliance appliance = new Appliance();
		appliances.put(bot.getId(), appliance);
		for (Element m : children(b, "microphone")) {
			appliance.microphone = new NbAudioIn(m.getAttribute("id"));
		}
		for (Element s : children(b, "speaker")) {
			appliance.speaker = new NbAudioOut(s.getAttribute("id"));
		}
		for (Element p : children(b, "port")) {
			appliance.ports.put(p.getAttribute("id"), p.getAttribute("label"));
		}
		for (Element s : children(b, "sensor")) {
			Sensor sensor = new Sensor();
			sensor.id = s.getAttribute("id");
			sensor.portId = s.hasAttribute("port") ? s.getAttribute("port") : null;
			sensor.label = s.getAttribute("label");
			sensor.relayOut = bool(s, "relayOutput");
			sensor.promptOnSet = bool(s, "promptOnSet");
			sensor.states = s.getAttribute("states").split(",");
			sensor.value = Integer.parseInt(s.getAttribute("value"));
			appliance.sensors.add(sensor);
		}
		for (Element p : children(b, "pod")) {
			List<Element> camElements = children(p, "camera");
			Pod pod = new Pod(p.getAttribute("id"), p.getAttribute("label"), bot, !camElements.isEmpty());
			bot.getPods().add(pod);
			devices.put(pod.getId(), pod);
			for (Element c : camElements) {
				loadCamera(c, bot, pod);
			}
		}
	}

	private void loadCamera(Element c, Bot bot, Pod pod) {
		String id = c.getAttribute("id");
		List<CameraMode> modes = new ArrayList<CameraMode>();
		CameraMode defaultMode = null;
		for (String m : words(c.getAttribute("modes"))) {
			String[] wh = m.split("x");
			CameraMode mode = new CameraMode(m, wh[0] + " x " + wh[1], Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
			modes.add(mode);
			if (m.equals(c.getAttribute("defaultMode"))) {
				defaultMode = mode;
			}
		}
		CameraMode[] modeArray = modes.toArray(new CameraMode[0]);
		boolean motion = bool(c, "motion");
		Cam cam = new Cam();
		cam.index = cameras.size();
		cam.sensorIds = words(c.getAttribute("sensors"));
		cam.camera = bool(c, "rest")
				? new SurveillanceRestCamera(id, c.getAttribute("label"), new SurveillanceRestDevice(id, bot, pod), modeArray, defaultMode, motion)
				: new SurveillanceCamera(id, c.getAttribute("label"), new SurveillanceDevice(id, bot, pod), modeArray, defaultMode, motion);
		cam.settings = new SurveillanceCameraSettings();
		cam.settings.setModeId(defaultMode.getId());
		cam.settings.setBrightness(50);
		cam.settings.setContrast(50);
		cam.settings.setSensitivity(50);
		cam.settings.setMotionDetection(motion);
		cameras.put(id, cam);
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> result = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
				result.add((Element) n);
			}
		}
		return result;
	}

	private static List<String> words(String text) {
		List<String> result = new ArrayList<String>();
		for (String w : text.trim().split("\\s+")) {
			if (!w.isEmpty()) {
				result.add(w);
			}
		}
		return result;
	}

	private static boolean bool(Element e, String attribute) {
		return Boolean.parseBoolean(e.getAttribute(attribute));
	}

	private Cam cam(String cameraId) {
		Cam cam = cameras.get(cameraId);
		if (cam == null) {
			throw new IllegalArgumentException("No camera " + cameraId);
		}
		return cam;
	}

	private Appliance appliance(String botId) {
		Appliance appliance = appliances.get(botId);
		if (appliance == null) {
			throw new IllegalArgumentException("No appliance " + botId);
		}
		return appliance;
	}

	// ---- user

	public synchronized String getUserName() {
		return userName;
	}

	public synchronized boolean isAdmin() {
		return admin;
	}

	/** The user's permissions on a device group (all of them for an administrator). */
	public synchronized Set<Permission> getPermissions(String groupId) {
		if (admin) {
			return EnumSet.allOf(Permission.class);
		}
		Set<Permission> set = permissions.get(groupId);
		return set == null ? EnumSet.noneOf(Permission.class) : EnumSet.copyOf(set);
	}

	// ---- groups and devices

	public synchronized List<DeviceGroup> getDeviceGroups() {
		return new ArrayList<DeviceGroup>(groups);
	}

	/** Adds the devices not yet in the group to it. */
	public synchronized void addDevicesToGroup(String groupId, Collection<String> deviceIds) {
		for (DeviceGroup g : groups) {
			if (g.getId().equals(groupId)) {
				for (String id : deviceIds) {
					if (!g.getDeviceIds().contains(id)) {
						g.getDeviceIds().add(id);
					}
				}
				return;
			}
		}
		throw new IllegalArgumentException("No device group " + groupId);
	}

	/** The appliances and pods. */
	public synchronized Collection<Device> getDevices() {
		return new ArrayList<Device>(devices.values());
	}

	public synchronized Device getDevice(String id) {
		return devices.get(id);
	}

	// ---- cameras

	public synchronized List<SurveillanceCamera> getCameras() {
		List<SurveillanceCamera> result = new ArrayList<SurveillanceCamera>();
		for (Cam cam : cameras.values()) {
			result.add(cam.camera);
		}
		return result;
	}

	public synchronized SurveillanceCamera getCamera(String cameraId) {
		Cam cam = cameras.get(cameraId);
		return cam == null ? null : cam.camera;
	}

	/** Removes a REST camera and its pod from the site. */
	public synchronized void deleteRestCamera(String cameraId) {
		SurveillanceCamera camera = cam(cameraId).camera;
		if (!(camera instanceof SurveillanceRestCamera)) {
			throw new IllegalArgumentException("Not a REST camera: " + cameraId);
		}
		cameras.remove(cameraId);
		Pod pod = camera.getSurveillanceDevice().getPod();
		pod.getBot().getPods().remove(pod);
		devices.remove(pod.getId());
		for (DeviceGroup g : groups) {
			g.getDeviceIds().remove(pod.getId());
		}
	}

	/** A copy of the camera's settings (null once the camera is deleted); never licensed, as the licence server refuses. */
	public synchronized SurveillanceCameraSettings getCameraSettings(String cameraId) {
		if (!cameras.containsKey(cameraId)) {
			return null;
		}
		SurveillanceCameraSettings copy = new SurveillanceCameraSettings(cam(cameraId).settings);
		copy.setLicensed(false);
		return copy;
	}

	/** Stores the camera's settings (the licence flag stays false). */
	public synchronized void setCameraSettings(String cameraId, SurveillanceCameraSettings s) {
		SurveillanceCameraSettings copy = new SurveillanceCameraSettings(s);
		copy.setLicensed(false);
		cam(cameraId).settings = copy;
	}

	/** The camera's current picture at that size as JPEG: label, size and the time of day. */
	public byte[] getPicture(String cameraId, int width, int height) throws IOException {
		String label;
		synchronized (this) {
			Cam cam = cameras.get(cameraId);
			if (cam == null) {
				throw new IOException("No camera " + cameraId);
			}
			if (cam.camera.getSurveillanceDevice().isOffline()) {
				throw new IOException("Camera " + cam.camera.getLabel() + " is offline");
			}
			label = cam.camera.getLabel();
		}
		long now = System.currentTimeMillis();
		return render(width, height, label, width + "x" + height, String.format("%tT.%d", now, now % 1000 / 100));
	}

	/** Whether the camera sees motion now (motion supported and detection on, online). */
	public synchronized boolean isMotion(String cameraId) {
		Cam cam = cam(cameraId);
		if (!cam.camera.isMotionSupported() || !cam.settings.isMotionDetection()
				|| cam.camera.getSurveillanceDevice().isOffline()) {
			return false;
		}
		long second = System.currentTimeMillis() / 1000 + cam.index * 7L;
		return second % MOTION_PERIOD < MOTION_SECONDS;
	}

	private static byte[] render(int width, int height, String... lines) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(new Color(28, 32, 40));
		g.fillRect(0, 0, width, height);
		g.setColor(new Color(70, 80, 95));
		g.drawRect(0, 0, width - 1, height - 1);
		int size = Math.max(6, height / (lines.length * 2));
		while (size > 6 && widest(g, size, lines) > width - 8) {
			size--;
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
		g.setColor(new Color(225, 230, 235));
		int y = (height - lines.length * size * 3 / 2) / 2 + size;
		for (String line : lines) {
			g.drawString(line, Math.max(2, (width - g.getFontMetrics().stringWidth(line)) / 2), y);
			y += size * 3 / 2;
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	private static int widest(Graphics2D g, int size, String[] lines) {
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
		int widest = 0;
		for (String line : lines) {
			widest = Math.max(widest, g.getFontMetrics().stringWidth(line));
		}
		return widest;
	}

	// ---- clips

	/** Copies of the camera's stored clips overlapping the query's date range and matching its expression. */
	public synchronized List<Clip> queryClips(String cameraId, Query q) {
		long start = q.getDate() == null ? 0 : q.getDate().getStartTime();
		long stop = q.getDate() == null || q.getDate().getStopTime() <= 0 ? Long.MAX_VALUE : q.getDate().getStopTime();
		List<Clip> result = new ArrayList<Clip>();
		for (Clip c : clips) {
			if (c.getCameraId().equals(cameraId) && c.getStopTime() >= start && c.getStartTime() <= stop
					&& (q.getExpression() == null || q.getExpression().matches(c.getTag()))) {
				result.add(new Clip(c.getId(), c.getCameraId(), c.getStartTime(), c.getStopTime(), c.getFrameCount(),
						c.hasAudio(), c.isSigned(), copy(c.getTag())));
			}
		}
		Collections.sort(result, Comparator.comparingLong(Clip::getStartTime));
		return result;
	}

	private static ClipTag copy(ClipTag t) {
		if (t == null) {
			return null;
		}
		ClipTag c = new ClipTag();
		c.setKeywords(t.getKeywords().clone());
		c.setDescription(t.getDescription());
		c.setStartTime(t.getStartTime());
		c.setStopTime(t.getStopTime());
		return c;
	}

	private Clip stored(Clip c) {
		for (Clip s : clips) {
			if (s.getId().equals(c.getId())) {
				return s;
			}
		}
		return null;
	}

	/** Frame number frame (0-based) of a stored clip as JPEG: camera label, frame time, frame number. */
	public byte[] getClipFrame(Clip c, int frame) throws IOException {
		String label;
		int width = 320, height = 240;
		long time;
		int count;
		synchronized (this) {
			Clip s = stored(c);
			if (s == null) {
				throw new IOException("Clip " + c.getId() + " is deleted");
			}
			count = s.getFrameCount();
			if (frame < 0 || frame >= count) {
				throw new IOException("Clip " + c.getId() + " has no frame " + frame);
			}
			Cam cam = cameras.get(s.getCameraId());
			label = cam == null ? s.getCameraId() : cam.camera.getLabel();
			if (cam != null) {
				width = cam.camera.getDefaultMode().getSize().width;
				height = cam.camera.getDefaultMode().getSize().height;
			}
			time = s.getStartTime() + (s.getStopTime() - s.getStartTime()) * frame / count;
		}
		return render(width, height, label, String.format("%1$tF %1$tT.%2$d", time, time % 1000 / 100),
				"Frame " + (frame + 1) + " / " + count);
	}

	/** Stores a copy of the tag on the stored clip and sets it on c. */
	public synchronized void setClipTag(Clip c, ClipTag t) {
		Clip s = stored(c);
		if (s == null) {
			throw new IllegalArgumentException("Clip " + c.getId() + " is deleted");
		}
		s.setTag(copy(t));
		c.setTag(t);
	}

	public synchronized void deleteClip(Clip c) {
		for (Iterator<Clip> it = clips.iterator(); it.hasNext();) {
			if (it.next().getId().equals(c.getId())) {
				it.remove();
			}
		}
	}

	/** The distinct keywords of all stored clip tags, sorted. */
	public synchronized Collection<String> getAllTags() {
		Set<String> tags = new TreeSet<String>();
		for (Clip c : clips) {
			if (c.getTag() != null) {
				Collections.addAll(tags, c.getTag().getKeywords());
			}
		}
		return new ArrayList<String>(tags);
	}

	// ---- appliance variables, sensors, audio

	/** A fresh snapshot of the appliance's variables: ports, sensors, cameras, microphone and speaker. */
	public synchronized VariableSet getDeviceVars(String botId) {
		Appliance appliance = appliance(botId);
		List<Variable> vars = new ArrayList<Variable>();
		for (Map.Entry<String, String> port : appliance.ports.entrySet()) {
			vars.add(new Variable(port.getKey(), port.getValue()));
		}
		for (Sensor s : appliance.sensors) {
			vars.add(new NbSensor(s.id, s.portId, s.label, s.value, s.relayOut, s.promptOnSet, s.states.clone()));
		}
		for (Cam cam : cameras.values()) {
			if (cam.camera.getSurveillanceDevice().getBot().getId().equals(botId)) {
				vars.add(nbCamera(cam));
			}
		}
		if (appliance.microphone != null) {
			vars.add(appliance.microphone);
		}
		if (appliance.speaker != null) {
			vars.add(appliance.speaker);
		}
		return new VariableSet(vars);
	}

	private static NbCamera nbCamera(Cam cam) {
		return new NbCamera(cam.camera.getCameraId(), cam.camera.isMotionSupported(), new CameraAssocSensors(cam.sensorIds));
	}

	/** The camera of the appliance's pod (podId: the pod id or its enclosure id without the bot id prefix); null when that pod has no camera. */
	public synchronized NbCamera getNbCamera(String botId, String podId) {
		for (Cam cam : cameras.values()) {
			Pod pod = cam.camera.getSurveillanceDevice().getPod();
			if (pod.getBotId().equals(botId) && (pod.getId().equals(podId) || pod.getId().equals(botId + "-" + podId))) {
				return nbCamera(cam);
			}
		}
		return null;
	}

	/** Sets a relay output. */
	public synchronized void setSensorValue(String botId, String sensorId, int value) {
		for (Sensor s : appliance(botId).sensors) {
			if (s.id.equals(sensorId)) {
				if (!s.relayOut) {
					throw new IllegalArgumentException("Sensor " + sensorId + " is not a relay output");
				}
				s.value = value;
				return;
			}
		}
		throw new IllegalArgumentException("No sensor " + sensorId + " on " + botId);
	}

	public synchronized NbAudioIn getMicrophone(String botId) {
		return appliance(botId).microphone;
	}

	public synchronized NbAudioOut getSpeaker(String botId) {
		return appliance(botId).speaker;
	}

	/**
	 * Fills buf with the next microphone audio (a 440 Hz tone, 16-bit signed little-endian mono at 8000 Hz);
	 * takes as long as the audio lasts. Returns the number of bytes filled.
	 */
	public int readMicrophone(String botId, byte[] buf) {
		int n = buf.length & ~1;
		synchronized (this) {
			Appliance appliance = appliance(botId);
			if (appliance.microphone == null) {
				throw new IllegalArgumentException("Appliance " + botId + " has no microphone");
			}
			for (int i = 0; i < n; i += 2) {
				short v = (short) (8000 * Math.sin(2 * Math.PI * TONE_HZ * appliance.micSample++ / SAMPLE_RATE));
				buf[i] = (byte) v;
				buf[i + 1] = (byte) (v >> 8);
			}
		}
		pace(n);
		return n;
	}

	/** Plays len bytes of audio (the microphone's format) on the appliance's speaker, counted; takes as long as the audio lasts. */
	public void writeSpeaker(String botId, byte[] buf, int len) {
		synchronized (this) {
			Appliance appliance = appliance(botId);
			if (appliance.speaker == null) {
				throw new IllegalArgumentException("Appliance " + botId + " has no speaker");
			}
			appliance.speakerBytes += len;
		}
		pace(len);
	}

	/** Waits as long as len bytes of audio last. */
	private static void pace(int len) {
		try {
			Thread.sleep(len * 1000L / (2 * SAMPLE_RATE));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The number of audio bytes the appliance's speaker has played. */
	public synchronized long getSpeakerByteCount(String botId) {
		return appliance(botId).speakerBytes;
	}

	/** Locks the appliance's camera user to a session. */
	public synchronized void lockCameraUser(String botId, String sessionId) {
		appliance(botId).cameraUserLock = sessionId;
	}

	/** Releases the lock when that session holds it. */
	public synchronized void unlockCameraUser(String botId, String sessionId) {
		Appliance appliance = appliance(botId);
		if (sessionId != null && sessionId.equals(appliance.cameraUserLock)) {
			appliance.cameraUserLock = null;
		}
	}

	/** The session holding the appliance's camera user, null when unlocked. */
	public synchronized String getCameraUserLock(String botId) {
		return appliance(botId).cameraUserLock;
	}

	// ---- alerts, time

	public synchronized List<Alert> getAlerts() {
		return new ArrayList<Alert>(alerts);
	}

	public synchronized Alert getAlert(String id) {
		for (Alert a : alerts) {
			if (a.getId().equals(id)) {
				return a;
			}
		}
		return null;
	}

	public long getServerTime() {
		return System.currentTimeMillis();
	}
}
