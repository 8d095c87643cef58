package com.obmenix.isxc.surveillance.ui.tests;

import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toSet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.netbotz.model.report.ReportDate;
import com.obmenix.isxc.surveillance.model.CameraClip;
import com.obmenix.isxc.surveillance.model.ISurveillanceService;
import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.obmenix.isxc.surveillance.ui.Messages;
import com.obmenix.isxc.surveillance.ui.views.ThumbnailView;
import com.obmenix.isxc.surveillance.ui.views.dialogs.ClipsDialog;
import com.obmenix.isxc.surveillance.ui.views.dialogs.EditTagDialog;
import com.obmenix.isxc.surveillance.ui.views.dialogs.MovieDialog;
import com.obmenix.isxc.surveillance.ui.views.providers.RelativeDateLabelProvider;

/**
 * Recorded clips, clip actions and relative period names; also the UI helpers the other clip and
 * device tests share.
 */
public class ClipsTest {
	static final long HOUR = 3600000L;

	private ClipsDialog dialog;

	@AfterEach
	public void closeAndReload() throws Exception {
		if (dialog != null && dialog.getShell() != null) {
			dialog.close();
		}
		TestSupport.login("admin");
	}

	@Test
	public void openClipsAndClipsFromTheLastShowTheLicenceMessage() throws Exception {
		IViewPart view = TestSupport.page().showView(ThumbnailView.ID);
		TestSupport.page().activate(view);
		view.getSite().getSelectionProvider().setSelection(new StructuredSelection(thumb("cam1")));
		Menu menu = ((Viewer) view.getSite().getSelectionProvider()).getControl().getMenu();
		List<String> seen = new ArrayList<>();
		whenShellOpens(MessageDialog.class, s -> { seen.add(labels(s)); press(s.getDefaultButton()); });
		choose(menu, "Open Clips...");
		Menu hours = menuItem(menu, "Clips from the last").getMenu();
		assertEquals(List.of("1 hour", "6 hours", "12 hours", "24 hours"), texts(hours));
		whenShellOpens(MessageDialog.class, s -> { seen.add(labels(s)); press(s.getDefaultButton()); });
		choose(hours, "6 hours");
		hide(menu);
		assertEquals(Collections.nCopies(2, Messages.licenseInvalidMessage), seen);
	}

	@Test
	public void clipsDialogRetrievesNarrowsByTagAndShowsTheClip() {
		Shell shell = (dialog = openDialog(6 * HOUR, "cam1", "cam2")).getShell();
		Table table = find(shell, Table.class).get(0);
		assertEquals(7, table.getColumnCount());
		assertEquals(Set.of("clip01", "clip02", "clip05"), retrieve(shell)); // the last 6 hours
		press(check(button(shell, Messages.tagDescLabel), true));
		editableCombo(shell).setText("door");
		assertEquals(Set.of("clip01", "clip05"), retrieve(shell));
		// the tag line and the description beside the preview
		List<Text> overview = find(shell, Text.class).stream().filter(t -> (t.getStyle() & SWT.READ_ONLY) != 0).collect(toList());
		select(table, "clip05"); // keywords only
		assertEquals(List.of("door", ""), List.of(overview.get(0).getText(), overview.get(1).getText()));
		select(table, "clip01");
		assertEquals("Rack door opened by a technician", overview.get(1).getText());
		ImageData preview = find(shell, Label.class).stream().filter(l -> l.getImage() != null
				&& l.getImage().getBounds().width == 160).findFirst().get().getImage().getImageData();
		assertTrue(IntStream.range(0, 160 * 120).map(i -> preview.getPixel(i % 160, i / 160)).distinct().count() > 1,
				"a picture, not the blank preview");
	}

	@Test
	public void clipActionsViewTagExportAndDelete() throws Exception {
		Shell shell = (dialog = openDialog(6 * HOUR, "cam1")).getShell();
		retrieve(shell);
		Table table = find(shell, Table.class).get(0);
		int[] frame = new int[1];
		select(table, "clip01");
		whenShellOpens(MovieDialog.class, s -> {
			press(button(s, "Play"));
			s.getDisplay().timerExec(1000, () -> { frame[0] = find(s, Scale.class).get(0).getSelection(); s.close(); });
		});
		press(button(shell, Messages.view));
		assertTrue(frame[0] > 0, "the movie advanced");

		select(table, "clip02");
		active(shell); // the tag dialog's parent is the active shell
		whenShellOpens(EditTagDialog.class, s -> {
			find(s, Combo.class).get(0).setText("audit");
			find(s, Text.class).get(0).setText("Checked by the test");
			press(s.getDefaultButton());
		});
		press(button(shell, Messages.tag));
		TestSupport.processEvents();
		assertEquals("audit", row(table, "clip02").getText(4));
		assertEquals("Checked by the test", ((CameraClip) row(table, "clip02").getData()).getClip().getTag().getDescription());
		assertTrue(Arrays.asList(editableCombo(shell).getItems()).contains("audit"));

		File zip = new File(Files.createTempDirectory("export").toFile(), "clip.zip");
		select(table, "clip01");
		active(shell); // the file dialog's parent too
		boolean[] done = answerNativeDialog("\u0001" + zip.getPath() + "\r"); // the file dialog is native
		press(button(shell, Messages.export));
		done[0] = true;
		try (ZipFile file = new ZipFile(zip)) {
			assertEquals(151, file.size()); // 150 frames and the preview
			assertTrue(file.getEntry("frame00149.jpg").getSize() > 0);
		}
		zip.delete();
		zip.getParentFile().delete();

		select(table, "clip02");
		whenShellOpens(MessageDialog.class, s -> press(s.getDefaultButton()));
		press(button(shell, Messages.delete));
		assertTrue(TestSupport.waitUntil(() -> row(table, "clip02") == null, 5000));
		assertEquals(Set.of("clip01"), retrieve(shell)); // gone from the server too
	}

	@Test
	public void relativePeriodsAreNamedByTheirMessages() {
		RelativeDateLabelProvider provider = new RelativeDateLabelProvider();
		assertEquals(List.of(Messages.lasthour, Messages.last6hours, Messages.last12hours, Messages.lastday,
				Messages.lastweek, Messages.lastmonth, Messages.thisday, Messages.thisweek, Messages.thismonth),
				Stream.concat(Stream.of(ReportDate.RelativeDate.values()), Stream.of(ReportDate.CalendarDate.values()))
						.map(provider::getText).collect(toList()));
		assertNull(provider.getText("today"));
	}

	// ---- helpers, also used by ClipsRulesTest and DeviceActionsTest

	/** Opens the clips dialog for the cameras' thumbnails (offset null: the date area's default). */
	static ClipsDialog openDialog(Long startOffset, String... cameraIds) {
		ClipsDialog dialog = new ClipsDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow(),
				Stream.of(cameraIds).map(ClipsTest::thumb).toArray(Thumbnail[]::new));
		dialog.setStartOffset(startOffset);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	static Thumbnail thumb(String cameraId) {
		return PlatformUI.getWorkbench().getService(ISurveillanceService.class).getThumbnails().get(cameraId);
	}

	/** Presses Retrieve and waits for the progress dialog to go; returns the clip ids listed. */
	static Set<String> retrieve(Shell shell) {
		press(button(shell, Messages.retrieveclips));
		assertTrue(TestSupport.waitUntil(() -> Stream.of(shell.getDisplay().getShells())
				.noneMatch(s -> s.getData() instanceof ProgressMonitorDialog), 10000));
		TestSupport.processEvents();
		return Stream.of(find(shell, Table.class).get(0).getItems())
				.map(i -> ((CameraClip) i.getData()).getClip().getId()).collect(toSet());
	}

	static TableItem row(Table table, String clipId) {
		return Stream.of(table.getItems()).filter(i -> ((CameraClip) i.getData()).getClip().getId().equals(clipId))
				.findFirst().orElse(null);
	}

	/** Selects the rows of these clips as a user would. */
	static void select(Table table, String... clipIds) {
		table.deselectAll();
		Stream.of(clipIds).forEach(id -> table.select(table.indexOf(row(table, id))));
		press(table);
	}

	static Combo editableCombo(Shell shell) {
		return find(shell, Combo.class).stream().filter(c -> (c.getStyle() & SWT.READ_ONLY) == 0).findFirst().get();
	}

	/**
	 * Runs the action from the event loop on the next window of that type to open (within 10 s).
	 * Returns the flag that stops the waiting.
	 */
	static boolean[] whenShellOpens(Class<?> type, Consumer<Shell> action) {
		Display display = Display.getCurrent();
		List<Shell> before = Arrays.asList(display.getShells());
		long end = System.currentTimeMillis() + 10000;
		boolean[] stop = new boolean[1];
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (!stop[0] && !before.contains(shell) && shell.isVisible() && type.isInstance(shell.getData())) {
						stop[0] = true;
						action.accept(shell);
					}
				}
				if (!stop[0] && System.currentTimeMillis() < end) {
					display.timerExec(50, this);
				}
			}
		});
		return stop;
	}

	/**
	 * Answers the native dialog the next call opens by typing the keys (Escape after 8 s, should it
	 * still be open). Returns the flag to set when the call has returned.
	 */
	static boolean[] answerNativeDialog(String keys) {
		boolean[] done = new boolean[1];
		Display display = Display.getCurrent();
		display.timerExec(1500, () -> { if (!done[0]) { type(keys); } });
		display.timerExec(8000, () -> { if (!done[0]) { type("\u001b"); } });
		return done;
	}

	static <T extends Control> List<T> find(Composite root, Class<T> type) {
		return ThumbnailViewTest.all(root, type, control -> true);
	}

	static Button button(Composite root, String text) {
		return find(root, Button.class).stream().filter(b -> text.equals(b.getText().replace("&", ""))).findFirst().get();
	}

	/** Makes the shell the active one, as a click into it does. */
	static void active(Shell shell) {
		shell.forceActive();
		assertTrue(TestSupport.waitUntil(() -> shell.getDisplay().getActiveShell() == shell, 5000));
	}

	static Button check(Button button, boolean selected) {
		button.setSelection(selected);
		return button;
	}

	static void press(Widget widget) {
		widget.notifyListeners(SWT.Selection, new Event());
	}

	static String labels(Shell shell) {
		return find(shell, Label.class).stream().map(Label::getText).reduce("", String::concat);
	}

	/** Shows the menu as it pops up (hide it after); returns the item with the text, or null. */
	static MenuItem menuItem(Menu menu, String text) {
		menu.notifyListeners(SWT.Show, new Event());
		return Stream.of(menu.getItems()).filter(i -> text.equals(i.getText())).findFirst().orElse(null);
	}

	/** The texts of the menu's items as it pops up. */
	static List<String> texts(Menu menu) {
		menu.notifyListeners(SWT.Show, new Event());
		List<String> texts = Stream.of(menu.getItems()).map(MenuItem::getText).collect(toList());
		hide(menu);
		return texts;
	}

	/** Chooses the menu item as a user would, then lets the menu hide. */
	static void choose(Menu menu, String text) {
		press(menuItem(menu, text));
		hide(menu);
	}

	static void hide(Menu menu) {
		menu.notifyListeners(SWT.Hide, new Event());
		TestSupport.processEvents();
	}

	/** Types on the keyboard (\u0001 = Ctrl+A); works also in native dialogs. */
	static void type(String keys) {
		for (char c : keys.toCharArray()) {
			if (c == '\u0001') {
				key(SWT.KeyDown, SWT.CTRL, (char) 0);
				type("a");
				key(SWT.KeyUp, SWT.CTRL, (char) 0);
			} else {
				key(SWT.KeyDown, c < ' ' ? c : 0, c); // \r and \u001b are SWT.CR and SWT.ESC
				key(SWT.KeyUp, c < ' ' ? c : 0, c);
			}
		}
	}

	private static void key(int type, int keyCode, char character) {
		Event event = new Event();
		event.type = type;
		event.keyCode = keyCode;
		event.character = character;
		Display.getCurrent().post(event);
	}
}
