package com.torvilor.battery.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Device settings the app keeps to restore later: the user's own screen timeout, saved before the
 * app first changes it.
 */
public class SettingsStore {
	private static final String PREFS_NAME = "settings_store";
	private static final String KEY_DEFAULT_TIMEOUT = "default_timeout";
	/** Used until a timeout has been kept: 30 minutes. */
	private static final int FALLBACK_TIMEOUT = 1000 * 60 * 30;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static int getDefaultTimeout(Context context) {
		return prefs(context).getInt(KEY_DEFAULT_TIMEOUT, FALLBACK_TIMEOUT);
	}

	/** Keeps timeout as the default, unless one is kept already. */
	public static void keepDefaultTimeout(Context context, int timeout) {
		if (!prefs(context).contains(KEY_DEFAULT_TIMEOUT)) {
			prefs(context).edit().putInt(KEY_DEFAULT_TIMEOUT, timeout).commit();
		}
	}
}
