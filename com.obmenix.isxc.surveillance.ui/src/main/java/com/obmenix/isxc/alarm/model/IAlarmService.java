package com.obmenix.isxc.alarm.model;

import java.util.List;

import com.obmenix.varlib.model.alert.Alert;

/**
 * Workbench service for the alarms (alerts) of the management server.
 */
public interface IAlarmService {

	/** @return the alert as the server holds it, with its clips, or null when unknown */
	Alert getAlarmWithDetails(Alert alert);

	List<Alert> getAlarms();
}
