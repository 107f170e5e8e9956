/*
 * Splits a duration given in milliseconds as a float into hours, minutes and seconds, and formats
 * it in two styles. toTimeParts does the split, and toTimeStr and toTimeString format its parts.
 * toMilliSeconds parses hour, minute and second strings back into milliseconds. Any sub-second
 * remainder is dropped.
 */
package com.fendaria.aviationadvocate.utils;

import android.util.Log;

public class TimeParts {

	/**
	 * These fields are package-private and filled only by toTimeParts.
	 */
	int HRS = 0;
	int MINS = 0;
	int SECS = 0;

	public static TimeParts toTimeParts(float flyTime) {
		TimeParts timeParts = new TimeParts();

		// Truncates toward zero: 3725999 ms gives 3725 s, which becomes 1 h, 2 min and 5 s. A
		// float holds whole milliseconds exactly only up to 16777216, about 4.66 hours.
		long t = (long) (flyTime / 1000f);
		try {
			timeParts.HRS = (int) (t / 3600);
			t %= 3600;
			timeParts.MINS = (int) (t / 60);
			t %= 60;
			timeParts.SECS = (int) t;
		} catch (Exception e) {
			Log.e("toTimeParts", e.toString());
		} finally {
			// Returning from finally means the object is returned even after an exception, with
			// whatever fields were set so far.
			return timeParts;
		}
	}

	/**
	 * Builds a zero-padded clock string: 3725000 ms gives "01:02:05", and 125000 ms gives "02:05"
	 * because zero hours are left out. Hours of 100 or more print in full.
	 */
	public static String toTimeStr(float flyTime) {
		StringBuilder result = new StringBuilder();

		try {
			TimeParts timeParts = toTimeParts(flyTime);
			if (timeParts.HRS > 0) {
				if (timeParts.HRS < 10) {
					result.append("0");
				}
				result.append(String.valueOf(timeParts.HRS));
				result.append(":");
			}
			if (timeParts.MINS > 0) {
				if (timeParts.MINS < 10) {
					result.append("0");
				}
				result.append(String.valueOf(timeParts.MINS));
				result.append(":");
			} else {
				result.append("00:");
			}
			if (timeParts.SECS > 0) {
				if (timeParts.SECS < 10) {
					result.append("0");
				}
				result.append(String.valueOf(timeParts.SECS));
			} else {
				result.append("00");
			}

		} catch (Exception e) {
			Log.e("toTimeStr", e.toString());
		} finally {
			return result.toString();
		}
	}

	public static String toTimeString(float milliSeconds) {
		return toTimeString(milliSeconds, true);
	}

	/**
	 * Builds a spaced string with a trailing space: 3725000 ms gives "1h 2m 5s ". Zero parts are
	 * skipped, and if nothing remains, for example 45000 ms with showSeconds false, the result is
	 * "-".
	 */
	public static String toTimeString(float milliSeconds, boolean showSeconds) {
		StringBuilder result = new StringBuilder();

		try {
			TimeParts timeParts = toTimeParts(milliSeconds);
			if (timeParts.HRS > 0) {
				result.append(String.valueOf(timeParts.HRS));
				result.append("h ");
			}
			if (timeParts.MINS > 0) {
				result.append(String.valueOf(timeParts.MINS));
				result.append("m ");
			}
			if (showSeconds && timeParts.SECS > 0) {
				result.append(String.valueOf(timeParts.SECS));
				result.append("s ");
			}

			if (result.toString().trim().isEmpty()) {
				result.append("-");
			}
		} catch (Exception e) {
			Log.e("toTimeString", e.toString());
		} finally {
			return result.toString();
		}
	}

	/**
	 * Null or empty parts count as 0: "1", "30" and "" give (3600 + 1800 + 0) × 1000 = 5400000.
	 * Non-numeric text is logged and gives 0.
	 */
	public static float toMilliSeconds(String hh, String mm, String ss) {
		float result = 0;

		try {
			if (hh == null || hh.equals("")) hh = "0";
			if (mm == null || mm.equals("")) mm = "0";
			if (ss == null || ss.equals("")) ss = "0";

			result = ((Integer.parseInt(hh) * 60 * 60) + (Integer.parseInt(mm) * 60) + Integer.parseInt(ss)) * 1000f;
		} catch (Exception e) {
			Log.e("toMilliSeconds", e.toString());
		} finally {
			return result;
		}
	}
}
