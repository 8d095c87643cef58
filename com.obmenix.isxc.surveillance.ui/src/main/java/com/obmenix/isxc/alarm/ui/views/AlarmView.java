/*
 * Shows the site's alerts in a three-column table: label, time and the devices behind their clips.
 * Alerts are read once from the alarm service when the view is built, with the newest first. The
 * table viewer is the part's selection provider and carries a context menu registered with the
 * site, which other contributions can fill.
 */
package com.obmenix.isxc.alarm.ui.views;

import com.obmenix.isxc.alarm.model.IAlarmService;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.alert.AlertClip;
import com.obmenix.varlib.model.devices.Device;

import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * The alarms (alerts) of the site, newest first, with their time and the devices whose cameras
 * recorded them. It is the workbench selection provider for them and offers a registered context
 * menu.
 */
public class AlarmView extends ViewPart {
	public static final String ID = "com.obmenix.isxc.alarm.ui.views.alarmview";

	private TableViewer viewer;
	private MenuManager menuManager;

	@Override
	public void createPartControl(Composite parent) {
		IAlarmService alarmService = PlatformUI.getWorkbench().getService(IAlarmService.class);
		final IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
		// Dates are shown in short style and times in medium style, in the default locale.
		final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

		viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		addColumn("Alarm", 250, alert -> alert.getLabel());
		addColumn("Time", 160, alert -> format.format(new Date(alert.getTime())));
		// A `LinkedHashSet` merges clips from the same device into one label while keeping
		// first-seen order. For example, clips from device X, Y and X show as "X, Y". A device id
		// the device service cannot resolve is shown as is.
		addColumn("Device", 250, alert -> {
			Set<String> labels = new LinkedHashSet<String>();
			for (AlertClip clip : alert.getClips()) {
				Device device = deviceService.getDevice(clip.getDeviceId());
				labels.add(device == null ? clip.getDeviceId() : device.getLabel());
			}
			return String.join(", ", labels);
		});
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		// The arguments are compared in swapped order, which sorts the newest first.
		// `Long.compare` also avoids the overflow that subtracting the two times could cause.
		viewer.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer v, Object e1, Object e2) {
				return Long.compare(((Alert) e2).getTime(), ((Alert) e1).getTime());
			}
		});
		// The alerts are read only here. The table does not change when the server gets new alerts
		// later.
		viewer.setInput(alarmService.getAlarms());
		getSite().setSelectionProvider(viewer);

		menuManager = new MenuManager();
		// The additions marker is where contributions made through `registerContextMenu` are
		// placed.
		menuManager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		viewer.getControl().setMenu(menuManager.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menuManager, viewer);
	}

	private void addColumn(String title, int width, final Function<Alert, String> text) {
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.LEFT);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return text.apply((Alert) element);
			}
		});
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		// The menu manager created in `createPartControl` is disposed before the part itself.
		menuManager.dispose();
		super.dispose();
	}
}
