/*
 * Tests the rules beneath the thumbnail view one at a time: comparator orders, the content
 * provider's filter, sort and count label, the idle switch, which licence states reveal the
 * licence bar, and how drag start and the permission bar respond to the logged-in user. Most tests
 * build thumbnails from the site's cameras through `ManagementServer` and reuse
 * `ThumbnailViewTest`'s widget helpers and `TestSupport`'s event loop. Tests that change the user
 * or the service go back to the admin login or the real service in `finally`. This keeps the
 * shared workbench in its default state for the tests that follow.
 */
package com.obmenix.isxc.surveillance.ui.tests;

import static com.obmenix.isxc.surveillance.ui.tests.TestSupport.*;
import static com.obmenix.isxc.surveillance.ui.tests.ThumbnailViewTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.List;
import java.util.stream.*;

import org.eclipse.jface.viewers.*;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.*;
import org.eclipse.swt.layout.*;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PatternFilter;
import org.junit.jupiter.api.Test;

import com.netbotz.camera.SurveillanceCameraSettings;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.server.ManagementServer;
import com.obmenix.isxc.surveillance.model.ISurveillanceService;
import com.obmenix.isxc.surveillance.model.SurveillanceModelPermissionHelper;
import com.obmenix.isxc.surveillance.model.SurveillanceService;
import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.obmenix.isxc.surveillance.model.Thumbnail.Texts;
import com.obmenix.isxc.surveillance.ui.Messages;
import com.obmenix.isxc.surveillance.ui.sorters.*;
import com.obmenix.isxc.surveillance.ui.views.ThumbnailView;
import com.obmenix.isxc.surveillance.ui.views.providers.ThumbnailContentProvider;
import com.obmenix.isxc.surveillance.ui.widgets.*;
import com.obmenix.isxc.ui.cwt.viewers.CWTListViewer;

/**
 * The rules under the thumbnail jobs: sorter orders, content provider filtering and counts, the
 * inactivity timer, licence bar state bits, drag permission with the permission bar, and the filtered
 * CWT list with its custom label.
 */
public class ThumbnailRulesTest {
	/** A user granted only PERM_BOT_CONFIG on the Server Room group (cam1-cam3, not cam4/cam5). */
	private static final String CONFIG_USER = "<user name=\"config\" admin=\"false\"><permissions group=\"room\" list=\"PERM_BOT_CONFIG\"/></user>";

	@Test
	void sortersOrderByAddressNumericallyLicensedFirstMotionAndStatusText() {
		Thumbnail a = thumb("cam1", Texts.Address, "127.0.0.11"), b = thumb("cam2", Texts.Address, "127.0.0.9");
		Thumbnail c = thumb("cam3", Texts.Address, "127.0.1.2"), d = thumb("cam5", Texts.Address, "10.0.0.200");
		assertEquals(List.of(d, b, a, c), sorted(new AddressSorter(), a, b, c, d));

		Thumbnail unlicensed = new Thumbnail(settingsOf(camera("cam2"), false));
		Thumbnail noSettings = new Thumbnail(settingsOf(camera("cam3"), null));
		// The expected list matches the input order. That holds when the sorter counts a camera
		// with no settings as unlicensed and so ranks both cameras equal, because `Stream.sorted`
		// is stable.
		assertEquals(List.of(noSettings, unlicensed), sorted(new LicensedSorter(), noSettings, unlicensed)); // no settings: unlicensed

		// Each row holds thumbnail, active flag and position. The result puts the active ones
		// first, b (position 2) before a (5), and then among the inactive ones d (7) before c (1).
		for (Object[] motion : new Object[][] { { a, true, 5 }, { b, true, 2 }, { c, false, 1 }, { d, false, 7 } }) {
			((Thumbnail) motion[0]).setActive((Boolean) motion[1]);
			((Thumbnail) motion[0]).setPosition((Integer) motion[2]);
		}
		assertEquals(List.of(b, a, d, c), sorted(new ThumbnailMotionSorter(), c, a, d, b));

		Thumbnail online = thumb("cam1", Texts.Status, "Online"), offline = thumb("cam4", Texts.Status, "Offline");
		// "Offline" comes before "Online" because 'f' sorts before 'n'.
		assertEquals(List.of(offline, online), sorted(new StatusSorter(), online, offline));
	}

	@Test
	void contentProviderFiltersSortsAndCountsShownOfAll() {
		// The count label needs a parent widget. The throwaway shell is disposed in `finally`
		// along with the label.
		Shell shell = new Shell();
		try {
			Label label = new Label(shell, SWT.NONE);
			ThumbnailContentProvider provider = new ThumbnailContentProvider(label);
			List<Thumbnail> all = new ArrayList<Thumbnail>(SurveillanceService.getInstance().getThumbnails().values());
			// Of the site's cameras, only cam1 and cam2 have pod labels starting with "Rack". The
			// reversed label sorter then puts cam2 first.
			provider.setTextFilter(t -> ((Thumbnail) t).getTexts().get(Texts.PodLabel).startsWith("Rack"));
			provider.setComparator(new LabelSorter().reversed());
			assertEquals(List.of(ClipsTest.thumb("cam2"), ClipsTest.thumb("cam1")), List.of(provider.getElements(all)));
			// The label reports shown out of total, here 2 of every thumbnail. It is updated as a
			// side effect of `getElements`.
			assertEquals(NLS.bind(Messages.allThumbnailsShown, 2, all.size()), label.getText());
			provider.setTextFilter(null);
			assertEquals(all.size(), provider.getElements(all).length);
			assertEquals(NLS.bind(Messages.allThumbnailsShown, all.size(), all.size()), label.getText());
			// Input that is not a collection yields null, not an empty array.
			assertNull(provider.getElements("not a collection"));
		} finally {
			shell.dispose();
		}
	}

	@Test
	void inactivityTimerSwitchesTimedOutAndOfflineThumbnailsIdle() throws Exception {
		ThumbnailView view = showAll();
		long now = System.currentTimeMillis();
		// cam4 is the offline camera. It gets a fresh timestamp and a 60 s timeout like `recent`,
		// so only its offline state can make it go idle.
		Thumbnail timedOut = new Thumbnail(camera("cam1")), recent = new Thumbnail(camera("cam2")), offline = new Thumbnail(camera("cam4"));
		for (Thumbnail thumb : List.of(timedOut, recent, offline)) {
			thumb.setActive(true);
			// `timedOut` was last active 10 s ago with a 5 s timeout, so it is already past its
			// limit. `recent` is 0 s into a 60 s limit.
			thumb.setLastActivityTimeStamp(thumb == timedOut ? now - 10000 : now);
			thumb.setIdleTimeout(thumb == timedOut ? 5000 : 60000);
		}
		try {
			viewerOf(view).setInput(List.of(timedOut, recent, offline));
			// The view's timer must clear both within 3 s, while `recent` stays active.
			assertTrue(waitUntil(() -> !timedOut.isActive() && !offline.isActive(), 3000));
			assertTrue(recent.isActive());
		} finally {
			// `showAll` puts the site's own thumbnails back as the input in place of these three
			// test objects.
			showAll();
		}
	}

	@Test
	void licenceBarShowsTheExpiryForStateBits4And8Only() throws Exception {
		ThumbnailView view = showAll();
		SurveillanceLicenseBar bar = find(partOf(view), SurveillanceLicenseBar.class, b -> true);
		// Reflection swaps the view's private service for a proxy. The proxy answers
		// `getLicenseState` from `state[0]` and sends every other call on to the real service, so
		// only the licence state changes.
		Field service = ThumbnailView.class.getDeclaredField("surveillanceService");
		Method update = ThumbnailView.class.getDeclaredMethod("updateLicenseBar");
		service.setAccessible(true);
		update.setAccessible(true);
		Object real = service.get(view);
		int[] state = new int[1];
		service.set(view, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ISurveillanceService.class },
				(proxy, method, args) -> "getLicenseState".equals(method.getName()) ? state[0] : method.invoke(real, args)));
		try {
			// Each pair holds a state and whether the bar should show (1) or not (0). States 2 and
			// 0 leave it at zero height, and 4 and 8 give it height.
			for (int[] shown : new int[][] { { 2, 0 }, { 0, 0 }, { 4, 1 }, { 8, 1 } }) {
				state[0] = shown[0];
				update.invoke(view);
				// Layout is applied through pending events, so the bar's size is read only after
				// they run.
				processEvents();
				assertEquals(shown[1] == 1, bar.getSize().y > 0, "licence state " + shown[0]);
			}
			assertNotNull(find(bar, Label.class, l -> Messages.keyExpired.equals(l.getText())));
		} finally {
			// The real service goes back first. Rerunning `updateLicenseBar` then lays the bar out
			// for the real state again.
			service.set(view, real);
			update.invoke(view);
		}
	}

	@Test
	void dragAndThePermissionBarFollowTheUsersPermissions() throws Exception {
		CWTListViewer viewer = viewerOf(showAll());
		// The view's drag source is stored on its control under `DND.DRAG_SOURCE_KEY`.
		DragSource source = (DragSource) viewer.getControl().getData(DND.DRAG_SOURCE_KEY);
		Shell shell = new Shell();
		shell.setLayout(new GridLayout());
		SurveillancePermissionBar bar = new SurveillancePermissionBar(shell, SWT.NONE);
		Collection<Thumbnail> all = SurveillanceService.getInstance().getThumbnails().values();
		try {
			// As admin, a single offline camera may be dragged, but an empty selection may not.
			assertTrue(mayDrag(source, viewer, "cam4"));
			assertFalse(mayDrag(source, viewer));
			asConfigUser(() -> {
				// The config user has rights only on cam1 to cam3, so a selection is draggable
				// only when every camera in it is inside that group.
				assertTrue(mayDrag(source, viewer, "cam1", "cam2"));
				assertFalse(mayDrag(source, viewer, "cam1", "cam4"));
				// That user has no right that lets them view any thumbnail, so the bar shows with
				// a count of 0 out of all.
				bar.setPermissionState(viewable(all));
				assertFalse(((GridData) bar.getLayoutData()).exclude);
				assertTrue(bar.getVisible());
				assertNotNull(find(bar, Label.class, l -> l.getText().equals("Currently displaying 0 out of " + all.size()
						+ " thumbnails due to lack of permissions for current user.")));
			});
			login("operator");
			assertFalse(mayDrag(source, viewer, "cam1"));
			// For the operator the descriptor leaves the bar hidden. It is also excluded from the
			// grid so it takes no space.
			bar.setPermissionState(viewable(all));
			assertTrue(((GridData) bar.getLayoutData()).exclude);
			assertFalse(bar.getVisible());
		} finally {
			// Logging in again as admin here undoes the operator login for later tests.
			login("admin");
			shell.dispose();
		}
	}

	@Test
	void viewerFilterNarrowsTheListAndShowsItsCustomLabel() {
		Shell shell = new Shell();
		shell.setLayout(new FillLayout());
		try {
			SurveillanceViewerFilter filter = new SurveillanceViewerFilter(shell, SWT.MULTI, new PatternFilter());
			CWTListViewer viewer = filter.getViewer();
			viewer.setContentProvider(ArrayContentProvider.getInstance());
			viewer.setLabelProvider(new LabelProvider());
			// The three strings stand for list entries. Only two contain "rack" when case is
			// ignored.
			viewer.setInput(new String[] { "Rack Camera A", "Rack Camera B", "Lobby Entrance" });
			assertEquals(3, viewer.getList().getItems().length);
			filter.getFilterControl().setText("rack");
			assertEquals(2, viewer.getList().getItems().length);
			filter.updateCustomLabelText("2 of 3");
			// Passing null leaves the last custom text in place, as the next check confirms.
			filter.updateCustomLabelText(null);
			assertEquals("2 of 3", find(filter.getFilterControl().getParent(), Label.class, l -> true).getText());
		} finally {
			shell.dispose();
		}
	}

	// ---- helpers

	interface Body {
		/**
		 * Unlike `Runnable`, this body can throw checked exceptions, which the tests' assertions
		 * and logins need.
		 */
		void run() throws Exception;
	}

	/** Runs the body logged in as a user with PERM_BOT_CONFIG on the Server Room only (a copy of the site). */
	static void asConfigUser(Body body) throws Exception {
		String site = System.getProperty("isxc.site");
		Path copy = Files.createTempFile("site", ".xml");
		// The config user is inserted into a temporary copy of the site file, just before the
		// operator element. The real file stays unchanged.
		Files.writeString(copy, Files.readString(Path.of(site)).replace("<user name=\"operator\"", CONFIG_USER + "<user name=\"operator\""));
		System.setProperty("isxc.site", copy.toString());
		try {
			login("config");
			body.run();
		} finally {
			// The site property is restored before the admin login, so that login reloads the real
			// file and not the copy about to be deleted.
			System.setProperty("isxc.site", site);
			login("admin");
			Files.delete(copy);
		}
	}

	/** A DND event as SWT builds it for a drag source / drop target (its class is package-private). */
	static Event dndEvent(TransferData dataType) throws ReflectiveOperationException {
		// `DNDEvent` is package-private, so its constructor is reached by reflection through the
		// SWT class loader.
		Class<?> type = Class.forName("org.eclipse.swt.dnd.DNDEvent", true, DND.class.getClassLoader());
		Constructor<?> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		Event event = (Event) constructor.newInstance();
		// `doit` starts true, so after the listeners run a false value can only mean a listener
		// refused the drag.
		event.doit = true;
		Field field = type.getDeclaredField("dataType");
		field.setAccessible(true);
		field.set(event, dataType);
		return event;
	}

	/** Selects the cameras' thumbnails and starts a drag on the view's drag source. */
	static boolean mayDrag(DragSource source, CWTListViewer viewer, String... cameraIds) throws ReflectiveOperationException {
		List<Thumbnail> selection = Stream.of(cameraIds).map(ClipsTest::thumb).collect(Collectors.toList());
		viewer.setSelection(new StructuredSelection(selection));
		// This check makes sure every requested thumbnail is in the viewer. A missing one would
		// shrink the selection and make the drag result meaningless.
		assertEquals(selection.size(), viewer.getStructuredSelection().size());
		Event event = dndEvent(null);
		// The `DragStart` listeners run directly. The answer is whatever `doit` they leave behind.
		source.notifyListeners(DND.DragStart, event);
		return event.doit;
	}

	private static SurveillanceModelPermissionHelper.ThumbnailsPermissionDescriptor viewable(Collection<Thumbnail> all) {
		// The descriptor is computed for the currently logged-in user from the workbench's device
		// and group services.
		return SurveillanceModelPermissionHelper.getThumbnailsPermissionDescriptor(all,
				PlatformUI.getWorkbench().getService(IDeviceService.class), PlatformUI.getWorkbench().getService(IDeviceGroupService.class));
	}

	private static SurveillanceCamera camera(String id) {
		return ManagementServer.getInstance().getCamera(id);
	}

	/** The camera with fixed settings: licensed, unlicensed or none (null). */
	private static SurveillanceCamera settingsOf(SurveillanceCamera camera, Boolean licensed) {
		// This builds a new camera with the original's identity and modes. Only its settings are
		// replaced.
		return new SurveillanceCamera(camera.getCameraId(), camera.getLabel(), camera.getSurveillanceDevice(),
				camera.getCapabilities().getModes(), camera.getDefaultMode(), camera.isMotionSupported()) {
			@Override
			public SurveillanceCameraSettings getSurveillanceCameraSettings() {
				// A new settings object is built on each call. When `licensed` is null the camera
				// reports no settings at all.
				SurveillanceCameraSettings settings = licensed == null ? null : new SurveillanceCameraSettings();
				if (settings != null) {
					settings.setLicensed(licensed);
				}
				return settings;
			}
		};
	}

	private static Thumbnail thumb(String cameraId, Texts key, String value) {
		// Each call creates a new thumbnail, so texts set here never leak into the service's own
		// thumbnails.
		Thumbnail thumbnail = new Thumbnail(camera(cameraId));
		thumbnail.getTexts().put(key, value);
		return thumbnail;
	}

	private static List<Thumbnail> sorted(Comparator<Thumbnail> sorter, Thumbnail... thumbnails) {
		// `sorted` on this ordered stream is stable, so elements that compare equal keep their
		// argument order.
		return Stream.of(thumbnails).sorted(sorter).collect(Collectors.toList());
	}
}
