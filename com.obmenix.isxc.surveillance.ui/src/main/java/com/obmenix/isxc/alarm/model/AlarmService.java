/*
 * Creates one shared instance on first request and answers both alarm queries by passing them
 * straight to the management server.
 */
package com.obmenix.isxc.alarm.model;

import java.util.List;

import com.obmenix.isxc.server.ManagementServer;
import com.obmenix.varlib.model.alert.Alert;

/**
 * The alarm service, answered from the management server.
 */
public class AlarmService implements IAlarmService {

	private static AlarmService instance;

	public static synchronized AlarmService getInstance() {
		if (instance == null) {
			instance = new AlarmService();
		}
		return instance;
	}

	@Override
	public Alert getAlarmWithDetails(Alert alert) {
		// The alert is fetched again by its id alone. Any other data on the passed alert is
		// ignored.
		return ManagementServer.getInstance().getAlert(alert.getId());
	}

	@Override
	public List<Alert> getAlarms() {
		return ManagementServer.getInstance().getAlerts();
	}
}
