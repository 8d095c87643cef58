/*
 * Tests the open thumbnail view from the outside, the way a user meets it: through its list items
 * and pictures, toolbar items, command dialogs, filter box, licence bar and the device group tree.
 * `showAll` brings the view to a known state with every camera listed. `restoreDefaults` resets
 * the sort, texts, layout, picture size and filter after each test. Modal dialogs are handled by
 * registering `onShell` before the command that opens them. `reopen` closes the view and opens a
 * new instance, to check that a setting survives. The static helpers are shared with
 * `ThumbnailRulesTest`.
 */
package com.obmenix.isxc.surveillance.ui.tests;

import static com.obmenix.isxc.surveillance.ui.tests.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.List;
import java.util.stream.Collectors;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.*;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.eclipse.ui.commands.ICommandService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.obmenix.isxc.server.LicenseServer;
import com.obmenix.isxc.settings.LicenseKeyPage;
import com.obmenix.isxc.surveillance.model.SurveillanceService;
import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.obmenix.isxc.surveillance.model.Thumbnail.Texts;
import com.obmenix.isxc.surveillance.ui.Messages;
import com.obmenix.isxc.surveillance.ui.views.ThumbnailView;
import com.obmenix.isxc.surveillance.ui.widgets.*;
import com.obmenix.isxc.ui.cwt.viewers.CWTListViewer;
import com.obmenix.isxc.ui.cwt.widgets.*;
import com.obmenix.isxc.widgetutils.InformationAreaComposite;
import com.obmenix.isxc.widgetutils.views.CustomViewerFilterBar;
import com.obmenix.varlib.model.devices.DeviceGroup;

/**
 * The thumbnail view as the client opens it, driven through its toolbar, dialogs,
 * filter box and the device group view. Each test puts the view's settings back to the defaults.
 */
public class ThumbnailViewTest {
	/**
	 * This is the device group view's id. Its tree selection decides which group's cameras the
	 * thumbnail view lists.
	 */
	static final String GROUPS = "com.obmenix.isxc.device.ui.views.devicegroupview";

	private ThumbnailView view;

	@BeforeEach
	void open() throws PartInitException {
		// Each test starts with the view open, no group selected and every thumbnail present.
		view = showAll();
	}

	@AfterEach
	void restoreDefaults() throws PartInitException {
		// A test may have hidden the view or left a stale instance in `view`, so the current
		// instance is fetched again.
		view = (ThumbnailView) page().showView(ThumbnailView.ID);
		view.sort(Texts.Motion);
		for (Texts text : Texts.values()) {
			view.setVisible(text, ThumbnailView.getVisibleDefault(text));
		}
		view.compact(false);
		// Refreshing the compact command's elements lets the toolbar toggle's checked state follow
		// the reset.
		PlatformUI.getWorkbench().getService(ICommandService.class).refreshElements("com.obmenix.isxc.surveillance.ui.compactLayoutCommand", null);
		view.setThumbnailResolution(new Point(160, 120));
		find(partOf(view), CustomViewerFilterBar.class, b -> true).getFilterText().setText("");
		// This clears any group selection and waits for the full list again.
		showAll();
	}

	@Test
	void showsEveryCameraWithPictureAndTextsAndTheFilterNarrowsThem() {
		int all = SurveillanceService.getInstance().getThumbnails().size();
		CustomViewerFilterBar bar = find(partOf(view), CustomViewerFilterBar.class, b -> true);
		assertEquals(NLS.bind(Messages.allThumbnailsShown, all, all), bar.getItemShownLabel().getText());
		for (CWTListItem item : items(view)) {
			Thumbnail thumb = (Thumbnail) item.getData();
			// Each item's text includes the pod and camera label lines in that order, one after
			// the other.
			assertTrue(item.getText().contains("Label: " + thumb.getPod().getLabel() + "\nCamera: " + thumb.getSurveillanceCamera().getLabel()));
			assertEquals(new Rectangle(0, 0, 160, 120), item.getImage().getBounds());
		}
		// offline camera: black with a grey X; unlicensed camera: its dark picture under a grey veil
		ImageData offline = item(view, "cam4").getImage().getImageData();
		assertEquals(new RGB(0, 0, 0), rgb(offline, 80, 20));
		assertTrue(rgb(offline, 80, 60).red > 60);
		// This first waits until cam1's own picture is dark at (3,3). The list item's picture then
		// has to be brighter at that pixel, which shows the item draws over the camera's image.
		assertTrue(waitUntil(() -> rgb(ClipsTest.thumb("cam1").getImageData(160, 120), 3, 3).red < 60, 3000));
		assertTrue(rgb(item(view, "cam1").getImage().getImageData(), 3, 3).red > 100);

		// The filter ignores case: "SERVER ROOM" keeps the three cameras of that group, and "rack"
		// keeps two.
		bar.getFilterText().setText("SERVER ROOM");
		assertEquals(Set.of("cam1", "cam2", "cam3"), ids(view));
		bar.getFilterText().setText("rack");
		assertEquals(Set.of("cam1", "cam2"), ids(view));
		assertEquals(NLS.bind(Messages.allThumbnailsShown, 2, all), bar.getItemShownLabel().getText());
	}

	@Test
	void picturesRefreshOnlyWhileVisibleAndMotionTurnsActiveThenIdle() {
		view.sort(Texts.Motion);
		Thumbnail cam1 = ClipsTest.thumb("cam1");
		ImageData first = cam1.getUnscaled();
		// A refresh is detected by identity: a new `ImageData` object must replace the earlier
		// one.
		assertTrue(waitUntil(() -> cam1.getUnscaled() != first, 3000));
		IViewReference ref = page().findViewReference(ThumbnailView.ID);
		page().setPartState(ref, IWorkbenchPage.STATE_MINIMIZED);
		ImageData hidden;
		try {
			// Waiting on a condition that is never true just pumps events for the given time. The
			// first 1.5 s lets a refresh that had already started finish before the picture is
			// recorded.
			waitUntil(() -> false, 1500);
			hidden = cam1.getUnscaled();
			waitUntil(() -> false, 2500);
			// For 2.5 s while minimized, the picture object must stay the same.
			assertSame(hidden, cam1.getUnscaled());
		} finally {
			// The part is restored in `finally`, so later tests never find the view minimized.
			page().setPartState(ref, IWorkbenchPage.STATE_RESTORED);
		}
		assertTrue(waitUntil(() -> cam1.getUnscaled() != hidden, 3000));
		// motion puts a camera first (motion order), and it goes idle after its timeout
		assertTrue(waitUntil(() -> ((Thumbnail) items(view)[0].getData()).isActive(), 35000));
		Thumbnail moving = (Thumbnail) items(view)[0].getData();
		assertTrue(waitUntil(() -> !moving.isActive(), 15000));
	}

	@Test
	void selectingAGroupShowsItsCamerasAndAnEmptyGroupTheMessage() throws PartInitException {
		TreeViewer groups = groupTree();
		// The list and the empty-group message share a `StackLayout`. `topControl` shows which one
		// is visible.
		StackLayout stack = (StackLayout) listOf(view).getParent().getLayout();
		groups.setSelection(new StructuredSelection(group(groups, "empty")));
		assertTrue(waitUntil(() -> stack.topControl instanceof InformationAreaComposite, 3000));
		assertEquals(0, items(view).length);
		assertNotNull(find((Composite) stack.topControl, Label.class, l -> Messages.noThumbnailsMessage.equals(l.getText())));
		groups.setSelection(new StructuredSelection(group(groups, "room")));
		assertTrue(waitUntil(() -> ids(view).equals(Set.of("cam1", "cam2", "cam3")), 3000));
		assertSame(listOf(view), stack.topControl);
	}

	@Test
	void sortCommandOrdersByTheChosenTextAndKeepsIt() throws Exception {
		// The sort dialog is modal and `execute` blocks until it closes, so the handler that fills
		// in and confirms the dialog must be queued first.
		onShell(Messages.sortdialogtitle, shell -> {
			for (Button b : all(shell, Button.class, b -> b.getData() instanceof Texts)) {
				b.setSelection(b.getData() == Texts.Address);
			}
			press(shell, IDialogConstants.OK_LABEL);
		});
		execute("com.obmenix.isxc.surveillance.ui.sortCommand");
		// These are the address texts of the five cameras in the order expected. The list is
		// checked again after reopening to show the choice was kept.
		List<String> byAddress = List.of("127.0.0.11", "127.0.0.11", "127.0.0.11", "127.0.0.12", "127.0.0.13");
		assertEquals(byAddress, texts(Texts.Address));
		reopen();
		assertEquals(Texts.Address, view.getSorterType());
		assertEquals(byAddress, texts(Texts.Address));
	}

	@Test
	void configureThumbnailsShowsTheChosenTextsAndKeepsThem() throws Exception {
		onShell(Messages.selectThumbnailInfoDialogTitle, shell -> {
			// Only the Model and Location checkboxes are changed. Model is turned on and Location
			// off, and the other texts keep their current setting.
			for (Button b : all(shell, Button.class, b -> b.getData() == Texts.Model || b.getData() == Texts.Location)) {
				b.setSelection(b.getData() == Texts.Model);
			}
			press(shell, IDialogConstants.OK_LABEL);
		});
		execute("com.obmenix.isxc.surveillance.ui.configureThumbnailLabelsCommand");
		// The first pass checks the open view. The second checks a new instance after `reopen`, so
		// the choice must have been kept.
		for (int run = 0; run < 2; run++) {
			for (CWTListItem item : items(view)) {
				assertTrue(item.getText().contains("Model: "), item.getText());
				assertFalse(item.getText().contains("Location: "), item.getText());
				assertTrue(item.getToolTipText().contains("Location: "), "the tooltip shows every text");
			}
			reopen();
		}
	}

	@Test
	void compactToggleTightensTheItemsAndKeepsItsState() throws Exception {
		int normal = items(view)[0].getSize().y;
		page().activate(view);
		ToolItem toggle = toolItem("Compact");
		// `setSelection` alone sends no `Selection` event. Firing one by hand makes the toggle's
		// listener run as a click would.
		toggle.setSelection(true);
		toggle.notifyListeners(SWT.Selection, new Event());
		assertTrue(((CWTListLayout) listOf(view).getLayout()).isCompactLayout());
		assertTrue(items(view)[0].getSize().y < normal);
		reopen();
		assertTrue(((CWTListLayout) listOf(view).getLayout()).isCompactLayout());
		// After reopening, the toggle's checked state may update only later, so it is polled for
		// up to 2 s.
		assertTrue(waitUntil(() -> toolItem("Compact").getSelection(), 2000), "the toggle follows the preference");
	}

	@Test
	void sizeDropDownSetsThePictureSizeAndKeepsIt() throws Exception {
		Menu menu = sizeMenu();
		// At the defaults only 160x120 is checked. Item 1 of the menu is the 320x240 entry, as the
		// next check shows.
		assertEquals(List.of("160x120"), checked(menu));
		MenuItem large = menu.getItem(1);
		large.setSelection(true);
		large.notifyListeners(SWT.Selection, new Event());
		assertEquals(new Rectangle(0, 0, 320, 240), items(view)[0].getImage().getBounds());
		reopen();
		assertEquals(new Rectangle(0, 0, 320, 240), items(view)[0].getImage().getBounds());
		assertEquals(List.of("320x240"), checked(sizeMenu()));
	}

	@Test
	void licenceBarShowsTheExpiryAndItsAdminButtonOpensTheRefusingKeyPage() throws Exception {
		SurveillanceLicenseBar bar = find(partOf(view), SurveillanceLicenseBar.class, b -> true);
		assertTrue(waitUntil(() -> bar.getSize().y > 0, 2000));
		assertNotNull(find(bar, Label.class, l -> Messages.keyExpired.equals(l.getText())));
		Button add = find(bar, Button.class, b -> true);
		assertEquals(Messages.addButtonText, add.getText());
		// The dialog handler runs in a lambda, so it hands back the page and its error message
		// through this array.
		Object[] seen = new Object[2];
		// The preference dialog is modal, so its handler is queued before the button is pressed.
		// It types a key, applies it, records the page's error message and closes the dialog.
		onShell("Server Settings", shell -> {
			PreferenceDialog dialog = (PreferenceDialog) shell.getData();
			PreferencePage keyPage = (PreferencePage) dialog.getSelectedPage();
			seen[0] = keyPage;
			find((Composite) keyPage.getControl(), Text.class, t -> true).setText("ABCD-1234-EFGH-5678");
			press(shell, "Apply");
			seen[1] = keyPage.getErrorMessage();
			dialog.close();
		});
		page().activate(view);
		// Pressing Add blocks until the handler closes the dialog. After that, `seen` holds the
		// key page and the refusal it showed.
		add.notifyListeners(SWT.Selection, new Event());
		assertTrue(seen[0] instanceof LicenseKeyPage);
		assertEquals(LicenseServer.getRefusalMessage(), seen[1]);

		login("operator");
		try {
			reopen();
			SurveillanceLicenseBar operatorBar = find(partOf(view), SurveillanceLicenseBar.class, b -> true);
			assertTrue(waitUntil(() -> operatorBar.getSize().y > 0, 2000));
			// For the operator the bar still shows, but it has no button.
			assertNull(find(operatorBar, Button.class, b -> true), "no licence button for a non-administrator");
		} finally {
			login("admin");
			reopen();
		}
	}

	// ---- helpers (also used by the other thumbnail test classes)

	/** Opens the thumbnail view showing every camera: no group selected. */
	static ThumbnailView showAll() throws PartInitException {
		// If the view is not open yet, this opens it.
		ThumbnailView view = (ThumbnailView) page().showView(ThumbnailView.ID);
		TreeViewer groups = groupTree();
		groups.setSelection(StructuredSelection.EMPTY);
		// The update makes the view reload. Its reload is posted through `asyncExec`, so pending
		// events are run next.
		SurveillanceService.getInstance().fireSurveillanceUpdate();
		processEvents(); // the view reloads from an asyncExec
		int all = SurveillanceService.getInstance().getThumbnails().size();
		// This waits until the item count equals the service's thumbnail count, which means every
		// camera is shown.
		assertTrue(waitUntil(() -> items(view).length == all, 5000));
		return view;
	}

	/** The device group view's tree, refreshed with the server's current groups. */
	static TreeViewer groupTree() throws PartInitException {
		// `VIEW_VISIBLE` makes the group view visible without taking activation from the active
		// part. Refreshing and expanding it creates the tree items that a selection needs.
		TreeViewer tree = (TreeViewer) page().showView(GROUPS, null, IWorkbenchPage.VIEW_VISIBLE).getSite().getSelectionProvider();
		tree.refresh();
		tree.expandAll();
		return tree;
	}

	static DeviceGroup group(TreeViewer tree, String id) {
		// Only the tree's top-level elements are searched. `get()` throws when no group has that
		// id.
		return Arrays.stream(((ITreeContentProvider) tree.getContentProvider()).getElements(null)).map(DeviceGroup.class::cast)
				.filter(g -> g.getId().equals(id)).findFirst().get();
	}

	/** The view's own controls. */
	static Composite partOf(ThumbnailView view) {
		// The list's grandparent holds the view's bars along with the list.
		return listOf(view).getParent().getParent();
	}

	static CWTListViewer viewerOf(ThumbnailView view) {
		return (CWTListViewer) view.getSite().getSelectionProvider();
	}

	static CWTList listOf(ThumbnailView view) {
		return viewerOf(view).getList();
	}

	static CWTListItem[] items(ThumbnailView view) {
		return listOf(view).getItems();
	}

	static CWTListItem item(ThumbnailView view, String cameraId) {
		return Arrays.stream(items(view)).filter(i -> ((Thumbnail) i.getData()).getCameraId().equals(cameraId)).findFirst().get();
	}

	static Set<String> ids(ThumbnailView view) {
		return Arrays.stream(items(view)).map(i -> ((Thumbnail) i.getData()).getCameraId()).collect(Collectors.toSet());
	}

	/**
	 * The search is depth first, checking each child before its descendants. The root itself is
	 * never tested.
	 */
	static <T extends Control> List<T> all(Composite root, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<T>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				found.add(type.cast(child));
			}
			found.addAll(child instanceof Composite ? all((Composite) child, type, test) : List.of());
		}
		return found;
	}

	static <T extends Control> T find(Composite root, Class<T> type, Predicate<T> test) {
		List<T> found = all(root, type, test);
		// Returns the first match in `all`'s order, or null when there is none.
		return found.isEmpty() ? null : found.get(0);
	}

	static void press(Shell shell, String label) {
		// '&' mnemonic markers are dropped before comparing, so a label "&Apply" matches "Apply".
		// With no such button this throws a `NullPointerException`.
		find(shell, Button.class, b -> b.getText().replace("&", "").equals(label)).notifyListeners(SWT.Selection, new Event());
	}

	/** Runs the action on the shell with that title once it is open (a modal dialog blocks the caller). */
	static void onShell(String title, Consumer<Shell> action) {
		long end = System.currentTimeMillis() + 10000;
		// The one-element array lets the lambda schedule itself again.
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> Arrays.stream(Display.getCurrent().getShells()).filter(s -> title.equals(s.getText()) && s.isVisible())
				.findFirst().ifPresentOrElse(action, () -> Display.getCurrent().timerExec(System.currentTimeMillis() < end ? 100 : -1, poll[0]));
		Display.getCurrent().timerExec(100, poll[0]);
	}

	private void reopen() throws PartInitException {
		// Hiding the view disposes this instance. `showAll` then builds a new one, so only
		// settings the view has stored carry over.
		page().hideView(view);
		view = showAll();
	}

	private static RGB rgb(ImageData data, int x, int y) {
		// The pixel value is turned into a colour through the image's palette, so this works for
		// indexed and direct palettes alike.
		return data.palette.getRGB(data.getPixel(x, y));
	}

	private List<String> texts(Texts key) {
		// The texts come in the list's display order, which is what the sort tests compare.
		return Arrays.stream(items(view)).map(i -> ((Thumbnail) i.getData()).getTexts().get(key)).collect(Collectors.toList());
	}

	private ToolItem toolItem(String text) {
		// Every toolbar in the window is searched, and the first item with that text wins. `get()`
		// throws when none matches.
		return all(view.getSite().getShell(), ToolBar.class, b -> true).stream().flatMap(b -> Arrays.stream(b.getItems()))
				.filter(i -> text.equals(i.getText())).findFirst().get();
	}

	/** The size drop-down's menu, as the tool item's arrow opens it. */
	private Menu sizeMenu() {
		IAction action = ((ActionContributionItem) toolItem(Messages.resolutionSizeTooltip).getData()).getAction();
		// This asks the action's menu creator for the same menu the drop-down arrow would show.
		return action.getMenuCreator().getMenu(view.getSite().getShell());
	}

	private static List<String> checked(Menu menu) {
		return Arrays.stream(menu.getItems()).filter(MenuItem::getSelection).map(MenuItem::getText).collect(Collectors.toList());
	}
}
