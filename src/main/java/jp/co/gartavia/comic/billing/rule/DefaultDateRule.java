/*
 * Implements the reset rules with a fixed 5 o'clock boundary in the device's default time zone,
 * and fixed hour lists of 17 and 12.
 */
package jp.co.gartavia.comic.billing.rule;

import java.util.Calendar;
import java.util.Date;

import jp.co.raltato.comic.util.Logger2;

public class DefaultDateRule implements DateRule {
	private static final int[] PRIMARY_HOURS = {17};
	private static final int[] SECONDARY_HOURS = {12};

	@Override
	public int[] getPrimaryHours() {
		return PRIMARY_HOURS;
	}

	@Override
	public final int[] getSecondaryHours() {
		return SECONDARY_HOURS;
	}

	/**
	 * 今週月曜5時より前の日時かどうか(現在時刻が5時以降の場合のみ)
	 */
	@Override
	public final boolean isBeforeWeeklyReset(Date date) {
		Calendar reset = Calendar.getInstance();
		reset.set(Calendar.HOUR_OF_DAY, 5);
		reset.set(Calendar.MINUTE, 0);
		reset.set(Calendar.SECOND, 0);
		Calendar now = Calendar.getInstance();
		if (now.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			// Moves back to this week's Monday, taking weeks as Monday to Sunday: on Wednesday 2 -
			// 4 = -2 days; on Sunday 2 - 1 = 1, which becomes -6.
			int diff = Calendar.MONDAY - now.get(Calendar.DAY_OF_WEEK);
			reset.add(Calendar.DATE, diff > 0 ? diff - 7 : diff);
		}
		// Before 5 a.m. on any day the result is false, whatever the date.
		return date.before(reset.getTime()) && 5 <= now.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * 直近の5時より前の日時かどうか
	 */
	@Override
	public final boolean isBeforeLastReset(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar target = Calendar.getInstance();
		target.setTime(date);
		Calendar reset = Calendar.getInstance();
		reset.set(Calendar.HOUR_OF_DAY, 5);
		reset.set(Calendar.MINUTE, 0);
		reset.set(Calendar.SECOND, 0);
		int hour = now.get(Calendar.HOUR_OF_DAY);
		Logger2.v("Stamp targetTime:5 hour:".concat(String.valueOf(hour)));
		// Before 5 a.m. the latest boundary is yesterday's; at 03:00 on Tuesday it is Monday
		// 05:00.
		if (5 > hour) {
			reset.add(Calendar.DATE, -1);
		}
		// Dates after now return false, so a future timestamp never counts as before the reset.
		return !target.after(now) && target.before(reset);
	}
}
