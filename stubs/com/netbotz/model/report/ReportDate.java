/* Stand-in for the appliance vendor's library (com.netbotz): report periods. */
package com.netbotz.model.report;

import java.util.Calendar;

/** A period relative to a given "now": [getStartTime(now), getEndTime(now)]. */
public interface ReportDate {
	long getStartTime(long now);

	long getEndTime(long now);

	/** Periods reaching back a fixed span from now. */
	enum RelativeDate implements ReportDate {
		LASTHOUR(Calendar.HOUR_OF_DAY, 1), LAST6HOURS(Calendar.HOUR_OF_DAY, 6), LAST12HOURS(Calendar.HOUR_OF_DAY, 12),
		LASTDAY(Calendar.DAY_OF_MONTH, 1), LASTWEEK(Calendar.DAY_OF_MONTH, 7), LASTMONTH(Calendar.MONTH, 1);

		private final int field;
		private final int amount;

		RelativeDate(int field, int amount) {
			this.field = field;
			this.amount = amount;
		}

		public long getStartTime(long now) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(now);
			c.add(field, -amount);
			return c.getTimeInMillis();
		}

		public long getEndTime(long now) { return now; }
	}

	/** Periods from the start of the current day, week or month until now. */
	enum CalendarDate implements ReportDate {
		THISDAY, THISWEEK, THISMONTH;

		public long getStartTime(long now) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(now);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			if (this == THISWEEK) {
				while (c.get(Calendar.DAY_OF_WEEK) != c.getFirstDayOfWeek()) {
					c.add(Calendar.DAY_OF_MONTH, -1);
				}
			} else if (this == THISMONTH) {
				c.set(Calendar.DAY_OF_MONTH, 1);
			}
			return c.getTimeInMillis();
		}

		public long getEndTime(long now) { return now; }
	}
}
