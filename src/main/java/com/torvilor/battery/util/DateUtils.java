package com.torvilor.battery.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/** Formats a time in milliseconds with a SimpleDateFormat pattern, in the default time zone. */
	public static String formatTime(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}
}
