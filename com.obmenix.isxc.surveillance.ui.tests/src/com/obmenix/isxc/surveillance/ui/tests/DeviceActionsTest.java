/*
 * Runs the device commands of the surveillance client the way a user would and checks the server
 * state they leave behind. Each test first selects a group or alert with select, which also
 * activates that view, then selects thumbnails. It then runs a command through the handler service
 * with execute, or picks a context menu item with choose. Dialogs that a command opens are
 * answered by callbacks passed to whenShellOpens, and those callbacks must be registered before
 * the command runs. After each test, restoreSite logs in as admin again and fires a surveillance
 * update so the next test starts from the full camera list. The other helpers read results back:
 * settings pages, offered cameras, audio flags, thumbnail selections and property-test outcomes.
 */
package com.obmenix.isxc.surveillance.ui.tests;

import static com.obmenix.isxc.surveillance.ui.tests.ClipsTest.answerNativeDialog;
import static com.obmenix.isxc.surveillance.ui.tests.ClipsTest.button;
import static com.obmenix.isxc.surveillance.ui.tests.ClipsTest.check;
import static com.obmenix.isxc.surveillance.ui.tests.ClipsTest.choose;
import static com.obmenix.isxc.surveillance.ui.tests.ClipsTest.find;
import static com.obmenix.isxc.surveillance.ui.tests.ClipsTest.hide;
import static com.obmenix.isxc.surveillance.ui.tests.ClipsTest.menuItem;
import static com.obmenix.isxc.surveillance.ui.tests.ClipsTest.press;
import static com.obmenix.isxc.surveillance.ui.tests.ClipsTest.texts;
import static com.obmenix.isxc.surveillance.ui.tests.ClipsTest.thumb;
import static com.obmenix.isxc.surveillance.ui.tests.ClipsTest.whenShellOpens;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toSet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.Category;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.device.settings.camera.dialogs.SelectCamerasForConfig;
import com.obmenix.isxc.server.ManagementServer;
import com.obmenix.isxc.surveillance.model.SurveillanceService;
import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.obmenix.isxc.surveillance.ui.commands.IsEnabledHandler;
import com.obmenix.isxc.surveillance.ui.commands.OpenInSurveillancePerspectiveHandler;
import com.obmenix.isxc.surveillance.ui.views.ThumbnailView;
import com.obmenix.isxc.surveillance.ui.views.menus.ContextMenuSelectListener;
import com.obmenix.isxc.ui.cwt.viewers.CWTListViewer;

/**
 * Camera settings, delete REST cameras, enable audio, open in the surveillance perspective, menu
 * rules, a menu item running a declared handler.
 */
public class DeviceActionsTest {
	/**
	 * View id of the device group view; select and listed take it to pick groups and devices.
	 */
	private static final String GROUPS = "com.obmenix.isxc.device.ui.views.devicegroupview";
	private static final String ALARMS = "com.obmenix.isxc.alarm.ui.views.alarmview";
	/**
	 * Prefix of the surveillance command ids: execute and the menu-listener test append the bare
	 * command name to it.
	 */
	private static final String COMMAND = "com.obmenix.isxc.surveillance.ui.";
	/**
	 * Label of the context menu item that both choose and menuItem look up by its text.
	 */
	private static final String OPEN_IN = "Open in Surveillance Perspective";

	@AfterEach
	public void restoreSite() throws Exception {
		// With no elements, select gives the group view an empty selection and makes it the active
		// part again.
		select(GROUPS);
		TestSupport.login("admin");
		SurveillanceService.getInstance().fireSurveillanceUpdate(); // the thumbnail view shows all cameras again
		TestSupport.processEvents();
	}

	@Test
	public void cameraSettingsOfAThumbnailAreSavedAndShownOnReopening() throws Exception {
		select(GROUPS, listed(GROUPS, "Server Room"));
		select(ThumbnailView.ID, thumb("cam1"));
		// The stored flag is read first so the test flips it from whatever state it starts in.
		boolean audio = server().getCameraSettings("cam1").isAudio();
		List<String> pages = new ArrayList<>();
		whenShellOpens(PreferenceDialog.class, s -> {
			// capturePage shows the first page, where the audio check box is found. The page
			// labels are recorded in tree order for the assertion below.
			pages.addAll(pages(capturePage(s)));
			check(button(s, Messages.audioLabel), !audio);
			press(s.getDefaultButton()); // Apply and Close
		});
		execute("cameraSettingsCommand");
		assertEquals(List.of(Messages.cameraCaptureDataGroup, Messages.cameraImageSettingsGroup, Messages.motionSettingsLabel), pages);
		assertEquals(!audio, server().getCameraSettings("cam1").isAudio());
		// A one-element array lets the lambda hand its result back, because captured locals must
		// be effectively final.
		boolean[] shown = new boolean[1];
		whenShellOpens(PreferenceDialog.class, s -> {
			capturePage(s);
			shown[0] = button(s, Messages.audioLabel).getSelection();
			s.close();
		});
		execute("cameraSettingsCommand");
		assertEquals(!audio, shown[0]);
	}

	@Test
	public void cameraSettingsOpenWhatFitsTheSelection() throws Exception {
		select(GROUPS, listed(GROUPS, "Lobby"));
		select(ThumbnailView.ID, thumb("cam5")); // REST pages
		// A single REST camera gets only the capture and motion pages, without the image settings
		// page.
		assertEquals(List.of(Messages.cameraCaptureDataGroup, Messages.motionSettingsLabel), settingsOffered());
		select(ThumbnailView.ID, thumb("cam3"), thumb("cam4"));
		// With two cameras the command opens the camera chooser instead of the settings dialog,
		// and settingsOffered sorts the names it lists.
		assertEquals(List.of("Corridor Camera", "Lobby Entrance"), settingsOffered());
		select(GROUPS, listed(GROUPS, "Server Room"));
		List<String> room = List.of("Corridor Camera", "Rack Camera A", "Rack Camera B");
		assertEquals(room, settingsOffered());
		// The group view is now the active part, so the command acts on the selected appliance. It
		// offers the same cameras as the group.
		select(GROUPS, server().getDevice("bot1"));
		assertEquals(room, settingsOffered());
		select(GROUPS, server().getDevice("bot1-env1"));
		// A device that is not a camera leads to the native error box, whose message
		// settingsOffered reads.
		assertEquals(List.of(Messages.noCameraSelected), settingsOffered());
		select(ThumbnailView.ID, thumb("cam2")); // no motion support: no masking page
		assertEquals(List.of(Messages.cameraCaptureDataGroup, Messages.cameraImageSettingsGroup), settingsOffered());
	}

	@Test
	public void deleteRemovesTheSelectedRestCamerasAfterConfirmation() throws Exception {
		select(GROUPS, listed(GROUPS, "Lobby"));
		// cam5 is a REST camera and cam3 is not, so one delete must remove only cam5.
		IViewPart view = select(ThumbnailView.ID, thumb("cam5"), thumb("cam3"));
		Tree groups = (Tree) ((Viewer) TestSupport.page().findView(GROUPS).getSite().getSelectionProvider()).getControl();
		// Looks one level below the top of the group tree, where each group lists its devices.
		BooleanSupplier listsDesk = () -> Stream.of(groups.getItems()).flatMap(g -> Stream.of(g.getItems()))
				.anyMatch(i -> i.getText().equals("Reception Desk"));
		assertTrue(listsDesk.getAsBoolean());
		// Cancelling the confirmation must leave the camera on the server.
		whenShellOpens(MessageDialog.class, s -> press(button(s, "Cancel")));
		execute("deleteCameraCommand");
		assertNotNull(server().getCamera("cam5"));
		whenShellOpens(MessageDialog.class, s -> press(s.getDefaultButton()));
		execute("deleteCameraCommand");
		assertNull(server().getCamera("cam5"));
		assertNotNull(server().getCamera("cam3")); // not a REST camera
		CWTListViewer viewer = (CWTListViewer) view.getSite().getSelectionProvider();
		// The view reloads asynchronously, so the test polls with a limit of 5000 until only cam3
		// and cam4 remain as thumbnails.
		assertTrue(TestSupport.waitUntil(() -> Stream.of(viewer.getList().getItems())
				.map(i -> ((Thumbnail) i.getData()).getCameraId()).collect(toSet()).equals(Set.of("cam3", "cam4")), 5000));
		assertTrue(TestSupport.waitUntil(() -> !listsDesk.getAsBoolean(), 5000)); // gone from the group tree too
	}

	@Test
	public void enableAudioTurnsAudioOnForTheSelectedCameras() throws Exception {
		select(GROUPS, listed(GROUPS, "Server Room"));
		select(ThumbnailView.ID, thumb("cam1"), thumb("cam2"));
		// cam3 is in the room but not selected, so it stays as a control whose flag must not
		// change.
		assertEquals(List.of(false, false, false), audio("cam1", "cam2", "cam3"));
		execute("enableAudioCommand");
		assertEquals(List.of(true, true, false), audio("cam1", "cam2", "cam3"));
	}

	@Test
	public void openInSurveillancePerspectiveSelectsTheThumbnailsOfADeviceOrAnAlert() throws Exception {
		select(GROUPS, listed(GROUPS, "Server Room"));
		// cam3 is selected first, so a change to cam2 shows that the command really set the
		// selection.
		IViewPart thumbnails = select(ThumbnailView.ID, thumb("cam3"));
		// The group view's context menu, shown for a single camera device, selects exactly that
		// camera's thumbnail.
		choose(menu(select(GROUPS, server().getDevice("bot1-cam2"))), OPEN_IN);
		assertEquals(Set.of("cam2"), selected(thumbnails));
		choose(menu(select(ALARMS, listed(ALARMS, "Rack door opened"))), OPEN_IN);
		assertEquals(Set.of("cam1", "cam2"), selected(thumbnails));
		// an alert without pictures selects nothing (its menu hides the command, see the testers)
		EvaluationContext menuContext = new EvaluationContext(null, Collections.emptyList());
		// Puts alert2 in the menu-selection variable of a parent context. The event's own context
		// falls back to that parent when the handler looks the variable up.
		menuContext.addVariable(ISources.ACTIVE_MENU_SELECTION_NAME, new StructuredSelection(server().getAlert("alert2")));
		new OpenInSurveillancePerspectiveHandler().execute(new ExecutionEvent(null, Collections.emptyMap(), null,
				new EvaluationContext(menuContext, Collections.emptyList())));
		assertEquals(Set.of("cam1", "cam2"), selected(thumbnails));
	}

	@Test
	public void propertyTestersDecideWhatTheMenusShow() throws Exception {
		// Each list holds one result per element, in order; a trailing null means nothing is
		// selected.
		assertEquals(List.of(true, false, true, false, false, false), test("hasSurveillanceCamera",
				server().getDevice("bot1-cam1"), server().getDevice("bot1-env1"), server().getAlert("alert1"),
				server().getAlert("alert2"), server().getDevice("bot1"), null));
		assertEquals(List.of(true, false, false), test("isOnline", thumb("cam1"), thumb("cam4"), null));
		assertEquals(List.of(true, false, false), test("isRestCamera", thumb("cam5"), thumb("cam1"), null));
		assertEquals(List.of(false, false), test("isLicensed", thumb("cam1"), null)); // the licence refuses
		assertEquals(List.of(true), test("clipsSupported", thumb("cam1")));

		select(GROUPS, listed(GROUPS, "Lobby"));
		Menu menu = menu(select(ThumbnailView.ID, thumb("cam5")));
		// The same menu is read again after the selection changes, so its items must be rebuilt
		// from the current selection.
		assertEquals(List.of("Open Clips...", "Clips from the last", "Camera Settings...", "Delete Camera"), texts(menu));
		select(ThumbnailView.ID, thumb("cam4")); // offline
		assertEquals(List.of("Open Clips...", "Clips from the last"), texts(menu));
		menu = menu(select(ALARMS, listed(ALARMS, "Server room temperature high")));
		assertNull(menuItem(menu, OPEN_IN)); // no pictures
		// Hides the alarm menu so it does not stay open into the next steps.
		hide(menu);

		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		// Defines a throwaway command so that IsEnabledHandler can be checked apart from any
		// declared command.
		Category category = commands.getCategory("t3.tests");
		Command command = commands.getCommand("t3.tests.disabled");
		try {
			category.define("Tests", null);
			command.define("Disabled", null, category);
			command.setHandler(new IsEnabledHandler());
			assertFalse(command.isEnabled());
			// executeWithChecks must throw NotEnabledException; if it returns, the next line fails
			// the test.
			command.executeWithChecks(new ExecutionEvent());
			throw new AssertionError("IsEnabledHandler let its command run");
		} catch (NotEnabledException e) {
			// kept disabled
		} finally {
			// Undefining the command and category in finally leaves the command service without
			// them, whatever happened above.
			command.undefine();
			category.undefine();
		}
	}

	@Test
	public void aMenuItemWithContextMenuSelectListenerRunsTheDeclaredHandler() throws Exception {
		select(GROUPS, listed(GROUPS, "Server Room"));
		IViewPart view = select(ThumbnailView.ID, thumb("cam3"));
		Menu menu = new Menu(view.getSite().getShell(), SWT.POP_UP);
		MenuItem unknown = new MenuItem(menu, SWT.PUSH);
		// An id that no command has must neither run anything nor change cam3, as the next
		// assertion checks.
		unknown.addSelectionListener(new ContextMenuSelectListener("no.such.command"));
		MenuItem enableAudio = new MenuItem(menu, SWT.PUSH);
		enableAudio.addSelectionListener(new ContextMenuSelectListener(COMMAND + "enableAudioCommand"));
		press(unknown);
		assertEquals(List.of(false), audio("cam3"));
		press(enableAudio);
		// The menu is disposed before the assertion, so it is gone even when the assertion fails.
		menu.dispose();
		assertEquals(List.of(true), audio("cam3"));
	}

	private static ManagementServer server() {
		return ManagementServer.getInstance();
	}

	/** Shows the view, makes it the active part and selects the elements in it. */
	private static IViewPart select(String viewId, Object... elements) throws Exception {
		IViewPart view = TestSupport.page().showView(viewId);
		TestSupport.page().activate(view);
		// The selection goes through the view's selection provider, so listeners react as they
		// would to a user's click.
		view.getSite().getSelectionProvider().setSelection(new StructuredSelection(elements));
		// Pending events are processed, so selection listeners and the active-part change have run
		// before the caller goes on.
		TestSupport.processEvents();
		return view;
	}

	/** The group or alert the view lists under this label (the site is reloaded between tests). */
	private static Object listed(String viewId, String label) throws Exception {
		// The group view uses a Tree and the alarm view a Table. Only top-level items are
		// searched, and the first exact label match is taken.
		Control control = ((Viewer) TestSupport.page().showView(viewId).getSite().getSelectionProvider()).getControl();
		return Stream.of(control instanceof Tree ? ((Tree) control).getItems() : ((Table) control).getItems())
				.filter(i -> i.getText().equals(label)).findFirst().get().getData();
	}

	private static Menu menu(IViewPart view) {
		// Returns the context menu attached to the viewer's control, the one a right click would
		// show.
		return ((Viewer) view.getSite().getSelectionProvider()).getControl().getMenu();
	}

	/** Runs the command in the active window and part, as a menu or key does. */
	private static void execute(String command) throws Exception {
		ClipsTest.active(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()); // parent of its dialogs
		IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
		// The handler service updates its active-part variable after activation. Waiting, with a
		// limit of 5000, makes the command see the part that select just activated.
		assertTrue(TestSupport.waitUntil(() -> handlers.getCurrentState().getVariable(ISources.ACTIVE_PART_NAME)
				== TestSupport.page().getActivePart(), 5000));
		// Passing a null trigger event makes the command run as a menu or key would run it, using
		// only the current state.
		handlers.executeCommand(COMMAND + command, null);
	}

	/** Runs Camera Settings; returns the settings pages, the cameras offered, or the error shown. */
	private static List<String> settingsOffered() throws Exception {
		List<String> offered = new ArrayList<>();
		// Only one of the three outcomes happens for a selection, and each watcher appends its own
		// kind of text to offered.
		boolean[] settings = whenShellOpens(PreferenceDialog.class, s -> {
			offered.addAll(pages((PreferenceDialog) s.getData()));
			s.close();
		});
		boolean[] chooser = whenShellOpens(SelectCamerasForConfig.class, s -> {
			// The chooser lists cameras in its first table; the names are sorted so the assertions
			// do not depend on their order.
			Stream.of(find(s, Table.class).get(0).getItems()).map(i -> i.getText()).sorted().forEach(offered::add);
			s.close();
		});
		// A native MessageBox opens no SWT shell for whenShellOpens to see. So one second later
		// the open modal dialog is read through Display's non-public getModalDialog.
		Display.getCurrent().timerExec(1000, () -> {
			try { // the error box is native: read it from the display's modal dialog
				Method modal = Display.class.getDeclaredMethod("getModalDialog");
				modal.setAccessible(true);
				Object box = modal.invoke(Display.getCurrent());
				if (box instanceof MessageBox) {
					offered.add(((MessageBox) box).getMessage());
				}
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		// Enter closes the native error box so the command can return.
		boolean[] done = answerNativeDialog("\r");
		execute("cameraSettingsCommand");
		// Once the command has returned, all three watchers are marked done, whichever of them
		// fired.
		done[0] = settings[0] = chooser[0] = true;
		return offered;
	}

	private static List<String> pages(PreferenceDialog dialog) {
		// Labels of the top-level pages, in the order the dialog's tree shows them.
		return Stream.of(dialog.getPreferenceManager().getRootSubNodes()).map(IPreferenceNode::getLabelText).collect(toList());
	}

	/** Shows the capture page of the settings dialog in the shell. */
	private static PreferenceDialog capturePage(Shell shell) {
		PreferenceDialog dialog = (PreferenceDialog) shell.getData();
		// The first root node is the capture page, as the page-order assertion in the first test
		// shows.
		dialog.getTreeViewer().setSelection(new StructuredSelection(dialog.getPreferenceManager().getRootSubNodes()[0]));
		return dialog;
	}

	private static List<Boolean> audio(String... cameraIds) {
		// Reads from the server's stored settings, not from the UI, in the order of the given ids.
		return Stream.of(cameraIds).map(id -> server().getCameraSettings(id).isAudio()).collect(toList());
	}

	private static Set<String> selected(IViewPart thumbnails) {
		// Every selected element is cast to Thumbnail, so the view must hold thumbnails only.
		return ((List<?>) ((IStructuredSelection) thumbnails.getSite().getSelectionProvider().getSelection()).toList())
				.stream().map(t -> ((Thumbnail) t).getCameraId()).collect(toSet());
	}

	/** Evaluates the plugin.xml property test on each selected element (null: nothing selected), as menus do. */
	private static List<Boolean> test(String property, Object... elements) throws Exception {
		// Builds the same test element a plugin.xml would declare, so ExpressionConverter finds
		// the registered property tester by its namespace and property.
		Element test = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("test");
		test.setAttribute("property", "com.obmenix.isxc.surveillance.ui." + property);
		List<Boolean> results = new ArrayList<>();
		for (Object element : elements) {
			// Each element becomes the default variable as a one-element list, or an empty list
			// for null. Only TRUE counts, so FALSE and NOT_LOADED both give false.
			results.add(ExpressionConverter.getDefault().perform(test).evaluate(new EvaluationContext(null,
					element == null ? Collections.emptyList() : List.of(element))) == EvaluationResult.TRUE);
		}
		return results;
	}
}
