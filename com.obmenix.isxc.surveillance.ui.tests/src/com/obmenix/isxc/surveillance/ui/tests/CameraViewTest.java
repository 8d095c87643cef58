/*
 * Drives the camera view end to end in the running workbench: opening it the way the handler does,
 * its streamed and fitted picture and info text, the mode drop-down and the Larger and Smaller
 * commands with a memento round trip, the relay buttons, and the talk and listen toggles with
 * their overlays and server lock. Views are opened by open, which selects the thumbnail with
 * synthetic mouse events and then runs OpenCameraViewHandler directly. Most checks read private
 * view state by reflection through get and poll with waitUntil while the view's background work
 * runs. The static helpers in the second half are also imported by CameraRulesTest.
 */
package com.obmenix.isxc.surveillance.ui.tests;

import static com.obmenix.isxc.surveillance.ui.tests.TestSupport.*;
import static com.obmenix.isxc.surveillance.ui.tests.ThumbnailViewTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.netbotz.camera.CameraMode;
import com.netbotz.parser.datatype.UInt32Type;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.obmenix.isxc.server.ManagementServer;
import com.obmenix.isxc.surveillance.model.ISurveillanceService;
import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.obmenix.isxc.surveillance.model.picturegetters.FullSizePictureGetter;
import com.obmenix.isxc.surveillance.model.streaming.AudioAvailabilityListener;
import com.obmenix.isxc.surveillance.ui.Messages;
import com.obmenix.isxc.surveillance.ui.commands.*;
import com.obmenix.isxc.surveillance.ui.views.CameraView;
import com.obmenix.isxc.ui.cwt.widgets.CWTListItem;

/**
 * The camera view as OpenCameraViewHandler opens it behind the licence check, with its live picture,
 * info box, mode drop-down, Larger/Smaller commands, relay buttons and audio toggles.
 * Each test closes its camera views and reloads the site (relay states, locks, groups).
 */
public class CameraViewTest {
	/**
	 * Command ids passed to execute; CameraRulesTest uses them as well.
	 */
	static final String LARGER = "com.obmenix.isxc.surveillance.ui.largerCommand";
	static final String SMALLER = "com.obmenix.isxc.surveillance.ui.smallerCommand";

	@AfterEach
	void closeViewsAndReloadSite() throws Exception {
		closeCameraViewsAndReloadSite();
	}

	@Test
	void doubleClickOpensNothingWhileTheLicenceIsRefusedAndTheHandlerOpensTheCameraView() throws Exception {
		// A full double-click on cam1's thumbnail selects the item, yet no camera view appears
		// because the licence is refused.
		CWTListItem item = item(showAll(), "cam1");
		mouse(item, SWT.MouseDown, SWT.MouseUp, SWT.MouseDoubleClick);
		processEvents();
		assertTrue(item.isSelected());
		assertNull(page().findViewReference(CameraView.ID, "cam1"));

		// open runs the handler directly and so skips the licence check that blocked the
		// double-click.
		CameraView view = open("cam1");
		assertEquals("cam1", view.getViewSite().getSecondaryId());
		assertEquals("Rack Camera A", view.getPartName());
		// The view's selection is the cam1 thumbnail itself, taken from the thumbnail selection
		// that open made.
		assertEquals("cam1", ((Thumbnail) ((IStructuredSelection) view.getSelection()).getFirstElement()).getCameraId());
		assertSame(view, page().getActivePart());
	}

	@Test
	void streamsPicturesAtTheModeSizeFitsThemToTheWindowAndShowsTheInfoTexts() throws Exception {
		CameraView view = openWithPicture("cam1"); // default mode 640x480, larger than the view: fitted
		ImageData first = frame(view);
		// The unscaled frame keeps the mode's 640x480 size; only the canvas is scaled to fit.
		assertEquals(new Point(640, 480), new Point(first.width, first.height));
		// A different ImageData object means streaming goes on after the first picture.
		assertTrue(waitUntil(() -> frame(view) != first, 3000));
		Canvas canvas = (Canvas) get(view, "imageCanvas");
		RowData fitted = (RowData) canvas.getLayoutData();
		// The fitted height must be below 480 and leave at least 20 pixels of the view's maximum
		// image height free.
		assertTrue(fitted.height < 480 && fitted.height <= ((Point) get(view, "maxImageSize")).y - 20, fitted.width + "x" + fitted.height);
		// The canvas must keep a 4:3 ratio within 6. For example, 400x300 gives 1200 against 1200,
		// and the tolerance covers rounding.
		assertEquals(fitted.width * 3, fitted.height * 4, 6);
		Button fit = find(control(view), Button.class, b -> Messages.automaticallyFitToWindow.equals(b.getText()));
		assertTrue(fit.getSelection());
		fit.setSelection(false);
		// Unticking the fit option through a selection event must let the canvas grow to the full
		// 640 width.
		fit.notifyListeners(SWT.Selection, new Event());
		assertTrue(waitUntil(() -> ((RowData) canvas.getLayoutData()).width == 640, 3000));

		Thumbnail thumb = service().getThumbnails().get("cam1");
		Label info = (Label) get(view, "infoLabel");
		// Each text kind must appear as label, separator and value exactly when it is showable, so
		// hidden kinds are checked to be absent.
		for (Thumbnail.Texts text : Thumbnail.Texts.values()) {
			assertEquals(text.isShowable(), info.getText().contains(text.getDisplayLabel() + Messages.thumbnailseperator + thumb.getTexts().get(text)), text.name());
		}
		// Adding the camera's device to a second group must reach the info label without reopening
		// the view, with both groups in that order.
		ManagementServer.getInstance().addDevicesToGroup("lobby", List.of("bot1-cam1"));
		assertTrue(waitUntil(() -> info.getText().contains("Device Group: Server Room, Lobby"), 5000), info.getText());

		FullSizePictureGetter getter = (FullSizePictureGetter) get(view, "pictureGetter");
		IViewReference ref = page().findViewReference(CameraView.ID, "cam1");
		// Minimizing the view must stop the picture getter and freeze the frame.
		page().setPartState(ref, IWorkbenchPage.STATE_MINIMIZED);
		ImageData hidden;
		try {
			assertTrue(waitUntil(() -> !getter.isRunning(), 2000));
			hidden = frame(view);
			// A condition that is never true just waits out the 800 ms, giving the stopped getter
			// time in which it must not deliver a frame.
			waitUntil(() -> false, 800);
			assertSame(hidden, frame(view));
		} finally {
			// The view is restored in finally, so a failed check does not leave it minimized for
			// later tests.
			page().setPartState(ref, IWorkbenchPage.STATE_RESTORED);
		}
		// After the restore the same getter must run again and deliver a new frame.
		assertTrue(waitUntil(() -> getter.isRunning() && frame(view) != hidden, 3000));
	}

	@Test
	void modeDropDownAndLargerSmallerChangeThePictureSizeAndTheMementoKeepsTheMode() throws Exception {
		CameraView view = openWithPicture("cam1");
		List<CameraMode> modes = sortedModes("cam1");
		Collections.reverse(modes); // the drop-down lists the largest first
		// The drop-down's menu is built by its menu creator on the view's control. dispose runs in
		// finally so it happens even when a check fails.
		DropDownResolutionAction dropDown = (DropDownResolutionAction) toolItem(view, DropDownResolutionAction.class).getAction();
		Menu menu = dropDown.getMenuCreator().getMenu(control(view));
		try {
			assertEquals(modes.stream().map(CameraMode::getLabel).toList(), Arrays.stream(menu.getItems()).map(MenuItem::getText).toList());
			for (MenuItem item : menu.getItems()) {
				assertEquals(item.getText().equals("640 x 480"), item.getSelection()); // the current mode
			}
			// In the largest-first list, index 2 must be the 320 wide mode, as the width check
			// below requires.
			MenuItem small = menu.getItems()[2];
			// The item is selected before the event is sent, so the listener sees it selected, as
			// after a real click.
			small.setSelection(true);
			small.notifyListeners(SWT.Selection, new Event());
		} finally {
			dropDown.dispose();
		}
		assertPictureWidth(view, 320);
		// From 320, LARGER steps one mode up to 640 and SMALLER steps back to 320.
		execute(LARGER);
		assertPictureWidth(view, 640);
		execute(SMALLER);
		assertPictureWidth(view, 320);

		XMLMemento saved = XMLMemento.createWriteRoot("view");
		view.saveState(saved);
		StringWriter xml = new StringWriter();
		saved.save(xml);
		// A fresh view initialised from the saved XML on the same site is enough to check that
		// init reads the mode back; no controls are created.
		CameraView restored = new CameraView();
		restored.init(view.getViewSite(), XMLMemento.createReadRoot(new StringReader(xml.toString())));
		CameraMode mode = (CameraMode) get(restored, "cameraMode");
		assertEquals(view.getCameraMode(), mode);
		assertEquals(320, mode.getSize().width);
	}

	@Test
	void relayButtonsToggleTheApplianceOutputsAndTheirTextsFollow() throws Exception {
		CameraView view = open("cam1");
		Button beacon = relayButton(view, "bot1-relay2");
		Button lock = relayButton(view, "bot1-relay1");
		assertEquals(NLS.bind(Messages.setSwitchState, "Alarm Beacon", "On"), beacon.getText());
		assertEquals(NLS.bind(Messages.setSwitchState, "Rack Door Lock", "Unlocked"), lock.getText());

		// a poll that gets no variables leaves the texts to the next poll (the wait below needs it)
		Field service = CameraView.class.getDeclaredField("surveillanceService");
		// The field is private, so it is opened by reflection before a dynamic proxy is put in its
		// place.
		service.setAccessible(true);
		Object real = service.get(view);
		AtomicInteger nullPolls = new AtomicInteger();
		service.set(view, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ISurveillanceService.class },
				(proxy, method, args) -> {
					// The proxy answers getDeviceVars with null and counts the calls; every other
					// method is passed to the real service.
					if ("getDeviceVars".equals(method.getName())) {
						nullPolls.incrementAndGet();
						return null;
					}
					return method.invoke(real, args);
				}));
		try {
			// Waits until the view has made at least one poll that got no variables.
			assertTrue(waitUntil(() -> nullPolls.get() > 0, 5000));
		} finally {
			// The real service goes back in finally, so the later polls and checks read real
			// values.
			service.set(view, real);
		}

		beacon.notifyListeners(SWT.Selection, new Event());
		// The beacon switches without a prompt. The relay is 1 at once, but the text changes only
		// after a poll.
		assertEquals(1, relayValue("bot1-relay2"));
		assertTrue(waitUntil(() -> beacon.getText().equals(NLS.bind(Messages.setSwitchState, "Alarm Beacon", "Off")), 5000));

		// the door lock asks first
		List<String> asked = answer(Messages.switchPrompTitle, IDialogConstants.YES_LABEL);
		lock.notifyListeners(SWT.Selection, new Event());
		// The prompt's labels must include the message that names the relay and its current state
		// text.
		assertTrue(asked.contains(NLS.bind(Messages.switchPromptMessage, "Rack Door Lock", "Unlocked")), asked.toString());
		// Confirming the prompt moves the lock relay from 1 to 0.
		assertEquals(0, relayValue("bot1-relay1"));
		assertTrue(waitUntil(() -> lock.getText().equals(NLS.bind(Messages.setSwitchState, "Rack Door Lock", "Locked")), 5000));
	}

	@Test
	void talkAndListenToggleExclusivelyShowTheirOverlayAndMoveAudio() throws Exception {
		CameraView view = open("cam1");
		ActionContributionItem talk = toolItem(view, StreamAudioOutAction.class);
		ActionContributionItem listen = toolItem(view, StreamAudioInAction.class);
		// Both actions must first become enabled, which the view does not do at once, hence the
		// wait of up to 5 s.
		assertTrue(waitUntil(() -> talk.getAction().isEnabled() && listen.getAction().isEnabled(), 5000));
		ManagementServer server = ManagementServer.getInstance();

		// The speaker byte count is taken before talking, so the check below needs growth of more
		// than 1600 bytes.
		long spoken = server.getSpeakerByteCount("bot1");
		toggle(talk);
		assertTrue(talk.getAction().isChecked());
		assertEquals(List.of(image("bubble.png")), overlaysShown(view));
		// Talking holds the server's camera user lock under the action's own session id.
		assertEquals(get(talk.getAction(), "sessionId"), server.getCameraUserLock("bot1"));
		assertTrue(waitUntil(() -> server.getSpeakerByteCount("bot1") > spoken + 1600, 3000));

		toggle(listen);
		// Checking Listen must uncheck Talk, swap the overlay and release Talk's lock.
		assertFalse(talk.getAction().isChecked());
		assertTrue(listen.getAction().isChecked());
		assertEquals(List.of(image("speaker.png")), overlaysShown(view));
		assertNull(server.getCameraUserLock("bot1"));
		// Microphone samples must grow by more than 800 while listening.
		long heard = micSamples();
		assertTrue(waitUntil(() -> micSamples() > heard + 800, 3000));
		assertTrue(listen.getAction().isEnabled()); // the playback line opened

		// audio lost while listening unchecks and stops it; once audio is back, checking plays again
		Object streamer = get(listen.getAction(), "streamer");
		// The streamer's private listener is called directly to simulate audio going away and
		// coming back.
		AudioAvailabilityListener availability = (AudioAvailabilityListener) get(streamer, "listener");
		availability.audioAvailabilityChanged(false);
		assertFalse(listen.getAction().isChecked());
		// A null thread field means the listening thread was stopped.
		assertNull(get(streamer, "thread"));
		availability.audioAvailabilityChanged(true);
		toggle(listen);
		assertTrue(listen.getAction().isChecked());
		assertNotNull(get(streamer, "thread"));

		toggle(listen);
		assertFalse(listen.getAction().isChecked());
		// With both toggles off, no overlay is enabled.
		assertEquals(List.of(), overlaysShown(view));

		// every open view has its own id, also after another one closed, and its talk action has it
		CameraView second = open("cam2");
		// Closing the first view between the two opens makes the third view get its id after a
		// close.
		page().hideView(view);
		CameraView third = open("cam3");
		assertNotEquals(get(second, "viewPartId"), get(third, "viewPartId"));
		for (CameraView shown : List.of(second, third)) {
			assertEquals(get(shown, "viewPartId"), get(toolItem(shown, StreamAudioOutAction.class).getAction(), "viewPartId"));
		}
	}

	// ---- helpers, shared with CameraRulesTest

	static void closeCameraViewsAndReloadSite() throws Exception {
		// Hides every camera view, whatever its secondary id, then logs in as admin again.
		for (IViewReference ref : page().getViewReferences()) {
			if (CameraView.ID.equals(ref.getId())) {
				page().hideView(ref);
			}
		}
		login("admin");
	}

	static ISurveillanceService service() {
		// Thumbnails from this service are keyed by camera id.
		return PlatformUI.getWorkbench().getService(ISurveillanceService.class);
	}

	/**
	 * Opens the camera's view as a double-click does once the licence check passes: the click
	 * selects the thumbnail (the view takes its camera from that selection), then the handler runs.
	 */
	static CameraView open(String cameraId) throws Exception {
		// MouseDown and MouseUp without a double-click only select the thumbnail, so the
		// licence-checked open is not triggered.
		mouse(item(showAll(), cameraId), SWT.MouseDown, SWT.MouseUp);
		// The thumbnail is passed as the event's application context, with no parameters and no
		// trigger.
		new OpenCameraViewHandler().execute(new ExecutionEvent(null, Collections.EMPTY_MAP, service().getThumbnails().get(cameraId), null));
		// findViewReference returns null if the handler opened nothing, and this line then fails.
		return (CameraView) page().findViewReference(CameraView.ID, cameraId).getView(false);
	}

	static CameraView openWithPicture(String cameraId) throws Exception {
		CameraView view = open(cameraId);
		// Waits up to 5 s for the first frame to arrive.
		assertTrue(waitUntil(() -> frame(view) != null, 5000));
		return view;
	}

	/** Left button events on a thumbnail, as a click sends them. */
	static void mouse(CWTListItem item, int... types) {
		for (int type : types) {
			Event e = new Event();
			e.button = 1;
			// The click count is 2 only on the double-click event, as SWT reports it.
			e.count = type == SWT.MouseDoubleClick ? 2 : 1;
			item.notifyListeners(type, e);
		}
	}

	static Composite control(CameraView view) {
		// The private sc field holds the view's top composite, where widget searches start.
		return (Composite) get(view, "sc");
	}

	/** The last picture the view took (unscaled). */
	static ImageData frame(CameraView view) {
		// Read straight from the private field, so the result is null before the first frame
		// arrives.
		return (ImageData) get(view, "imageData");
	}

	static void assertPictureWidth(CameraView view, int width) {
		// The mode changes at once, but the frame width changes only when a frame in that mode
		// arrives; the failure message gives the width seen.
		assertEquals(width, view.getCameraMode().getSize().width);
		assertTrue(waitUntil(() -> frame(view).width == width, 3000), "picture width " + frame(view).width);
	}

	static List<CameraMode> sortedModes(String cameraId) {
		// The modes are copied into a new list so that sorting leaves the capabilities' array
		// unchanged. The list is sorted smallest first by natural order.
		List<CameraMode> modes = new ArrayList<>(Arrays.asList(service().getThumbnails().get(cameraId).getSurveillanceCamera().getCapabilities().getModes()));
		Collections.sort(modes);
		return modes;
	}

	static ActionContributionItem toolItem(CameraView view, Class<?> actionType) {
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
			// Matches any subclass of the type, so AbstractStreamAudioAction matches either audio
			// action; the method returns null when no item matches.
			if (item instanceof ActionContributionItem && actionType.isInstance(((ActionContributionItem) item).getAction())) {
				return (ActionContributionItem) item;
			}
		}
		return null;
	}

	/** Presses a toggle on the view's tool bar. */
	static void toggle(ActionContributionItem item) {
		ToolItem tool = (ToolItem) item.getWidget();
		// Flips the selection before sending the event, as a real click on a check item does, then
		// runs pending events so the action's effects show.
		tool.setSelection(!tool.getSelection());
		tool.notifyListeners(SWT.Selection, new Event());
		processEvents();
	}

	static List<ImageDescriptor> overlaysShown(CameraView view) {
		List<ImageDescriptor> shown = new ArrayList<>();
		// Walks the overlay helper's private registrations and keeps the image descriptor of each
		// enabled one, in the order of the map's values.
		for (Object overlay : ((Map<?, ?>) get(get(view, "overlayHelper"), "registrations")).values()) {
			if ((Boolean) get(overlay, "enabled")) {
				shown.add((ImageDescriptor) get(overlay, "imageDescriptor"));
			}
		}
		return shown;
	}

	static ImageDescriptor image(String name) {
		// Compared by equals with the registered overlay descriptors.
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.surveillance.ui", "/resources/images/" + name);
	}

	/** How much microphone audio the first appliance has given out. */
	static long micSamples() {
		// Reads appliance bot1's private micSample counter from the server's appliances map.
		return (Long) get(((Map<?, ?>) get(ManagementServer.getInstance(), "appliances")).get("bot1"), "micSample");
	}

	static Button relayButton(CameraView view, String sensorId) {
		// Each relay button carries its sensor id as widget data.
		return find(control(view), Button.class, b -> sensorId.equals(b.getData()));
	}

	static int relayValue(String sensorId) {
		// Reads the relay sensor's current value from bot1's device variables; getAsInt fails if
		// no sensor has that id.
		return ManagementServer.getInstance().getDeviceVars("bot1").getVariableList(NbSensor.class).stream()
				.filter(s -> s.getId().equals(sensorId)).mapToInt(s -> ((UInt32Type) s.getValue()).intValue()).findFirst().getAsInt();
	}

	/** Answers the coming dialog with that title by pressing the button; returns the dialog's texts. */
	static List<String> answer(String title, String buttonLabel) {
		List<String> texts = new ArrayList<>();
		// onShell runs the callback only when that dialog opens, so callers read the list after
		// the action that opens it. The & mnemonic is removed from the label before pressing.
		onShell(title, shell -> {
			all(shell, Label.class, l -> true).forEach(l -> texts.add(l.getText()));
			press(shell, buttonLabel.replace("&", ""));
		});
		return texts;
	}

	/** A private field's value (the view keeps its widgets and state private). */
	static Object get(Object target, String name) {
		// Walks up the superclasses, because some fields are declared in a superclass. An
		// IllegalArgumentException follows when no class declares the name.
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}
}
