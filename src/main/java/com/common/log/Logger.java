/*
 * Static wrappers over android.util.Log: log and info write at info level, d and debug at debug, e
 * at error, and warn at warning.
 */
package com.common.log;

import android.util.Log;

/**
 * The app's log: every call goes to android.util.Log.
 */
public class Logger {

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void log(String tag, String msg, Throwable tr) {
		Log.i(tag, msg, tr);
	}

	/**
	 * Java picks the Throwable overload over this varargs one when the third argument is a
	 * Throwable; arguments that do not fit the format make String.format throw before anything is
	 * logged.
	 */
	public static void log(String tag, String format, Object... args) {
		Log.i(tag, String.format(format, args));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, msg, tr);
	}

	public static void d(String tag, String format, Object... args) {
		Log.d(tag, String.format(format, args));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	public static void e(String tag, String format, Object... args) {
		Log.e(tag, String.format(format, args));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}
}
