package com.obmenix.isxc.util;

import java.util.Calendar;

/**
 * Time helpers.
 */
public final class TimeUtils {

	private TimeUtils() {
	}

	/** @return the first local midnight strictly after the time (ms) */
	public static long roundToNextMidnight(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTimeInMillis();
	}
}
