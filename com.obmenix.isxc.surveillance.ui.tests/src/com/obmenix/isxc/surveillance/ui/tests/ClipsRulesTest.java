/*
 * Checks the clips dialog's rules against the site's recorded clips: which clips each relative,
 * range or tag search retrieves, how an inverted range or a missing tag disables Retrieve and puts
 * the range error in the dialog message, how column headers sort, and which clip buttons each
 * user's permissions enable. Each test opens the dialog through ClipsTest.openDialog and keeps it
 * in a field, so the after-each hook can close it. Widgets are found by type, style or text with
 * ClipsTest's helpers. The relative and range helpers set the search controls and then pick the
 * matching radio button through choose.
 */
package com.obmenix.isxc.surveillance.ui.tests;

import static com.obmenix.isxc.surveillance.ui.tests.ClipsTest.HOUR;
import static com.obmenix.isxc.surveillance.ui.tests.ClipsTest.button;
import static com.obmenix.isxc.surveillance.ui.tests.ClipsTest.check;
import static com.obmenix.isxc.surveillance.ui.tests.ClipsTest.editableCombo;
import static com.obmenix.isxc.surveillance.ui.tests.ClipsTest.find;
import static com.obmenix.isxc.surveillance.ui.tests.ClipsTest.openDialog;
import static com.obmenix.isxc.surveillance.ui.tests.ClipsTest.press;
import static com.obmenix.isxc.surveillance.ui.tests.ClipsTest.retrieve;
import static com.obmenix.isxc.surveillance.ui.tests.ClipsTest.row;
import static com.obmenix.isxc.surveillance.ui.tests.ClipsTest.select;
import static java.util.stream.Collectors.toList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.obmenix.isxc.surveillance.model.CameraClip;
import com.obmenix.isxc.surveillance.ui.Messages;
import com.obmenix.isxc.surveillance.ui.views.dialogs.ClipsDialog;
import com.obmenix.isxc.widgetutils.RelativeAndRangeTimeComposite;

/**
 * The rules of the clips dialog: the query of each kind of search, the range error and its message,
 * column sorting, and the clip buttons by permission.
 */
public class ClipsRulesTest {
	/**
	 * The dialog open in the current test, or null; close and the after-each hook use it.
	 */
	private ClipsDialog dialog;

	@AfterEach
	public void closeAndReload() throws Exception {
		// The dialog is closed before logging in as admin, so the next test starts with admin
		// rights whatever user this test switched to.
		close();
		TestSupport.login("admin");
	}

	@Test
	public void queriesFollowRelativeRangeAndTagSearches() {
		Shell shell = open(null, "cam1");
		relative(shell, Messages.lastmonth);
		assertEquals(Set.of("clip01", "clip02", "clip03", "clip04"), retrieve(shell));
		Table table = find(shell, Table.class).get(0);
		// clip03's start time, taken from the row's data, anchors the one-hour range search below.
		long clip03 = ((CameraClip) row(table, "clip03").getData()).getStartTime();
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(((CameraClip) row(table, "clip04").getData()).getStartTime());
		// Moves clip04's start back to local midnight of its day. Milliseconds are left as they
		// are, but range sets the widgets only to the second.
		day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		relative(shell, Messages.lasthour);
		assertEquals(Set.of("clip01"), retrieve(shell));
		// One hour on either side of clip03 catches that clip alone.
		range(shell, clip03 - HOUR, clip03 + HOUR);
		assertEquals(Set.of("clip03"), retrieve(shell));
		range(shell, day.getTimeInMillis(), day.getTimeInMillis()); // that day, up to the next midnight
		assertEquals(Set.of("clip04"), retrieve(shell));
		relative(shell, Messages.lastmonth);
		// Ticking the tag option and typing a tag narrows last month's four clips to the one
		// tagged maintenance.
		press(check(button(shell, Messages.tagDescLabel), true));
		editableCombo(shell).setText("maintenance");
		assertEquals(Set.of("clip03"), retrieve(shell));
	}

	@Test
	public void aBadRangeOrAMissingTagDisablesRetrieveAndTheRangeErrorIsShown() {
		Shell shell = open(null, "cam1");
		// Before any range is set, the message names the dialog's camera.
		assertEquals(NLS.bind(Messages.retreiveclipsfromcamera, "Rack Camera A"), dialog.getMessage());
		Button retrieve = button(shell, Messages.retrieveclips);
		long now = System.currentTimeMillis();
		// An end one hour before the start makes the date composite report an error.
		range(shell, now, now - HOUR);
		String error = find(shell, RelativeAndRangeTimeComposite.class).get(0).getErrorMessage();
		assertNotNull(error);
		// The dialog shows the composite's own error text as its message.
		assertEquals(error, dialog.getMessage());
		assertFalse(retrieve.isEnabled());
		// A valid range brings back the normal message and enables Retrieve again.
		range(shell, now - HOUR, now);
		assertEquals(NLS.bind(Messages.retreiveclipsfromcamera, "Rack Camera A"), dialog.getMessage());
		assertTrue(retrieve.isEnabled());
		press(check(button(shell, Messages.tagDescLabel), true));
		assertFalse(retrieve.isEnabled()); // no tag typed yet
		close();
		open(null); // no thumbnails: the message names no camera
		assertEquals(NLS.bind(Messages.retreiveclipsfromcamera, ""), dialog.getMessage());
	}

	@Test
	public void aColumnHeaderSortsAndAgainInverts() {
		Shell shell = open(null, "cam1");
		relative(shell, Messages.lastmonth);
		retrieve(shell);
		Table table = find(shell, Table.class).get(0);
		// Before any header is pressed, the table is sorted by its first column.
		assertEquals(table.getColumn(0), table.getSortColumn());
		press(table.getColumn(3)); // frames, descending like every column at first
		assertEquals(List.of("225", "150", "100", "60"), column(table, 3));
		assertEquals(SWT.DOWN, table.getSortDirection());
		// A second press on the same header inverts the order to ascending.
		press(table.getColumn(3));
		assertEquals(List.of("60", "100", "150", "225"), column(table, 3));
		assertEquals(SWT.UP, table.getSortDirection());
	}

	@Test
	public void clipButtonsFollowThePermissions() throws Exception {
		Shell shell = open(24 * HOUR, "cam1", "cam2");
		retrieve(shell);
		Table table = find(shell, Table.class).get(0);
		select(table, "clip01");
		// With one clip selected, admin gets all four buttons enabled.
		assertEquals(List.of(true, true, true, true), buttons(shell));
		select(table, "clip01", "clip05");
		// With two clips selected, only Tag and Delete stay enabled.
		assertEquals(List.of(false, true, false, true), buttons(shell));
		select(table);
		// With nothing selected, all four are disabled.
		assertEquals(List.of(false, false, false, false), buttons(shell));
		close();
		TestSupport.login("operator"); // views and tags in the server room, views in the lobby
		shell = open(40 * HOUR, "cam1", "cam4");
		retrieve(shell);
		table = find(shell, Table.class).get(0);
		select(table, "clip01");
		// For operator on clip01, View, Tag and Export are enabled and Delete is not.
		assertEquals(List.of(true, true, true, false), buttons(shell));
		select(table, "clip09");
		// On clip09 the operator gets View and Export but not Tag.
		assertEquals(List.of(true, false, true, false), buttons(shell));
		select(table, "clip01", "clip02");
		assertEquals(List.of(false, true, false, false), buttons(shell)); // delete needs PERM_SURV_CONFIG
	}

	private Shell open(Long startOffset, String... cameraIds) {
		// Stored in the field, so close and the after-each hook can reach it.
		dialog = openDialog(startOffset, cameraIds);
		return dialog.getShell();
	}

	private void close() {
		// Skips tests that never opened a dialog and dialogs whose shell is already gone.
		if (dialog != null && dialog.getShell() != null) {
			dialog.close();
		}
	}

	private static void relative(Shell shell, String period) {
		// The relative period is the read-only combo; the editable one holds the tag.
		Combo combo = find(shell, Combo.class).stream().filter(c -> (c.getStyle() & SWT.READ_ONLY) != 0).findFirst().get();
		// An unknown label gives index -1, which Combo.select ignores.
		combo.select(Arrays.asList(combo.getItems()).indexOf(period));
		choose(shell, 0);
	}

	private static void range(Shell shell, long from, long to) {
		List<DateTime> dates = find(shell, DateTime.class);
		Calendar calendar = Calendar.getInstance();
		// The DateTime widgets come in date and time pairs, start first. With i = 0, widgets 0 and
		// 1 get from; with i = 2, widgets 2 and 3 get to.
		for (int i = 0; i < 4; i += 2) {
			calendar.setTimeInMillis(i == 0 ? from : to);
			dates.get(i).setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dates.get(i + 1).setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
		}
		choose(shell, 1);
	}

	/** Chooses the relative (0) or range (1) radio button. */
	private static void choose(Shell shell, int index) {
		List<Button> radios = find(shell, Button.class).stream().filter(b -> (b.getStyle() & SWT.RADIO) != 0).collect(toList());
		// Setting a radio button programmatically does not clear its siblings in SWT, so the other
		// radio is cleared here before the chosen one is ticked and pressed.
		radios.get(1 - index).setSelection(false);
		press(check(radios.get(index), true));
	}

	private static List<String> column(Table table, int index) {
		// Cell texts of one column, in the table's current row order.
		return Stream.of(table.getItems()).map(i -> i.getText(index)).collect(toList());
	}

	/** Whether View, Tag, Export and Delete are enabled. */
	private static List<Boolean> buttons(Shell shell) {
		// button fails with NoSuchElementException if any of the four texts has no button.
		return Stream.of(Messages.view, Messages.tag, Messages.export, Messages.delete)
				.map(text -> button(shell, text).isEnabled()).collect(toList());
	}
}
