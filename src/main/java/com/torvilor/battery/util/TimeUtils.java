package com.torvilor.battery.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time constants and text formatting of times.
 */
public class TimeUtils {
	public static final long MINUTE_MILLIS = 60 * 1000L;
	public static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;

	/** The current local time in the given SimpleDateFormat pattern, e.g. "yyyyMMdd". */
	public static String formatNow(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	/**
	 * A time of day given as milliseconds after midnight, as "HH:mm". It is formatted in UTC so
	 * that no time zone shifts it: 90 minutes gives "01:30".
	 */
	public static String formatMillis(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}
}
