package com.obmenix.isxc.widgetutils;

import com.obmenix.isxc.surveillance.ui.views.providers.RelativeDateLabelProvider;
import com.netbotz.model.report.ReportDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * Chooses a period either relative to now (the last hour, this week, ...) or as a range between
 * two dates and times. The range is in error while its start is after its end. Selection listeners
 * hear of every change. The group (two columns) may take further controls below the choices.
 */
public class RelativeAndRangeTimeComposite extends Composite {
	/** The id of the range error. */
	public static final String RANGE_ERROR_ID = "RelativeAndRangeTimeComposite.rangeError";

	private static final String RANGE_ERROR_MESSAGE = "The start of the range is after its end.";

	private final Group group;
	private final Button relativeButton;
	private final Button rangeButton;
	private final ComboViewer relativeCombo;
	private final DateTime fromDate;
	private final DateTime fromTime;
	private final DateTime toDate;
	private final DateTime toTime;
	private final List<SelectionListener> listeners = new ArrayList<SelectionListener>();

	public RelativeAndRangeTimeComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		group = new Group(this, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Listener changed = e -> changed(e);

		relativeButton = new Button(group, SWT.RADIO);
		relativeButton.setText("Relative:");
		relativeButton.addListener(SWT.Selection, changed);
		relativeCombo = new ComboViewer(group, SWT.READ_ONLY);
		relativeCombo.setContentProvider(ArrayContentProvider.getInstance());
		relativeCombo.setLabelProvider(new RelativeDateLabelProvider());
		List<ReportDate> dates = new ArrayList<ReportDate>(Arrays.asList(ReportDate.RelativeDate.values()));
		dates.addAll(Arrays.asList(ReportDate.CalendarDate.values()));
		relativeCombo.setInput(dates);
		relativeCombo.setSelection(new StructuredSelection(ReportDate.CalendarDate.THISDAY));
		relativeCombo.getCombo().addListener(SWT.Selection, changed);

		rangeButton = new Button(group, SWT.RADIO);
		rangeButton.setText("Range:");
		rangeButton.addListener(SWT.Selection, changed);
		Composite range = new Composite(group, SWT.NONE);
		GridLayout rangeLayout = new GridLayout(5, false);
		rangeLayout.marginWidth = 0;
		rangeLayout.marginHeight = 0;
		range.setLayout(rangeLayout);
		fromDate = new DateTime(range, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER);
		fromTime = new DateTime(range, SWT.TIME | SWT.BORDER);
		new Label(range, SWT.NONE).setText("to");
		toDate = new DateTime(range, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER);
		toTime = new DateTime(range, SWT.TIME | SWT.BORDER);
		for (DateTime dateTime : new DateTime[] { fromDate, fromTime, toDate, toTime }) {
			dateTime.addListener(SWT.Selection, changed);
		}
		Calendar startOfDay = Calendar.getInstance();
		startOfDay.set(Calendar.HOUR_OF_DAY, 0);
		startOfDay.set(Calendar.MINUTE, 0);
		startOfDay.set(Calendar.SECOND, 0);
		set(fromDate, fromTime, startOfDay.getTimeInMillis());
		set(toDate, toTime, System.currentTimeMillis());

		relativeButton.setSelection(true);
		updateEnablement();
	}

	public Group getGroup() {
		return group;
	}

	public boolean useRange() {
		return rangeButton.getSelection();
	}

	public boolean useRelative() {
		return relativeButton.getSelection();
	}

	/** @return the chosen relative period, or null */
	public ReportDate getRelativeSelection() {
		return (ReportDate) ((IStructuredSelection) relativeCombo.getSelection()).getFirstElement();
	}

	/** @return the start of the range, in ms */
	public long getStartTime() {
		return get(fromDate, fromTime);
	}

	/** @return the end of the range, in ms */
	public long getEndTime() {
		return get(toDate, toTime);
	}

	/**
	 * Sets the range (in ms, to the second) and chooses it. Like SWT setters it tells no listener:
	 * the clips dialog calls it while building, before the controls its listener updates exist.
	 */
	public void setRange(long start, long end) {
		set(fromDate, fromTime, start);
		set(toDate, toTime, end);
		relativeButton.setSelection(false);
		rangeButton.setSelection(true);
		updateEnablement();
	}

	/** @return whether the range is chosen and starts after its end */
	public boolean hasError() {
		return useRange() && getStartTime() > getEndTime();
	}

	public String getErrorId() {
		return RANGE_ERROR_ID;
	}

	/** @return the message of the current error, or null */
	public String getErrorMessage() {
		return hasError() ? RANGE_ERROR_MESSAGE : null;
	}

	public void addSelectionListener(SelectionListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		listeners.remove(listener);
	}

	private void changed(Event e) {
		if (e.widget instanceof Button && !((Button) e.widget).getSelection()) {
			return; // the radio button that was switched off; its partner reports
		}
		updateEnablement();
		SelectionEvent event = new SelectionEvent(e);
		for (SelectionListener listener : new ArrayList<SelectionListener>(listeners)) {
			listener.widgetSelected(event);
		}
	}

	private void updateEnablement() {
		relativeCombo.getCombo().setEnabled(useRelative());
		for (DateTime dateTime : new DateTime[] { fromDate, fromTime, toDate, toTime }) {
			dateTime.setEnabled(useRange());
		}
	}

	private static long get(DateTime date, DateTime time) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(date.getYear(), date.getMonth(), date.getDay(), time.getHours(), time.getMinutes(), time.getSeconds());
		return calendar.getTimeInMillis();
	}

	private static void set(DateTime date, DateTime time, long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		date.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		time.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
	}
}
