package com.obmenix.isxc.widgetutils.format;

/**
 * Formats a duration as hours, minutes and seconds, e.g. 3723000 ms as "1:02:03".
 */
public final class DurationFormatter {
	private DurationFormatter() {
	}

	/**
	 * @param ms the duration in milliseconds (fractions of a second are dropped)
	 * @return "H:MM:SS"
	 */
	public static String format(long ms) {
		long seconds = Math.max(0, ms) / 1000;
		return String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}
}
