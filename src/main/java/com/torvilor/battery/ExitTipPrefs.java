package com.torvilor.battery;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.app.AppContextHolder;

/**
 * Stored state of the exit tip that MainActivity shows on Back: whether the tip is enabled, whether
 * the user ticked "don't show again", how many times the app was launched, and the day (yyyyMMdd,
 * 0 = none) of the last recorded exit.
 */
public class ExitTipPrefs {
	private static final String PREFS_NAME = "exit_tip";
	private static final String KEY_LAUNCH_COUNT = "launch_count";
	private static final String KEY_TIP_ENABLED = "tip_enabled";
	private static final String KEY_TIP_DISMISSED = "tip_dismissed";
	private static final String KEY_EXIT_DAY = "exit_day";

	private static SharedPreferences prefs() {
		return AppContextHolder.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Counts one more launch of the app. */
	public static void recordLaunch() {
		prefs().edit().putInt(KEY_LAUNCH_COUNT, getLaunchCount() + 1).commit();
	}

	public static int getLaunchCount() {
		return prefs().getInt(KEY_LAUNCH_COUNT, 0);
	}

	/** The tip is enabled unless the setting was stored as false. */
	public static boolean isTipEnabled() {
		return prefs().getBoolean(KEY_TIP_ENABLED, true);
	}

	public static boolean isTipDismissed() {
		return prefs().getBoolean(KEY_TIP_DISMISSED, false);
	}

	public static void setTipDismissed(boolean dismissed) {
		prefs().edit().putBoolean(KEY_TIP_DISMISSED, dismissed).commit();
	}

	/** The last exit day as yyyyMMdd, or 0 when none is stored. */
	public static int getExitDay() {
		return prefs().getInt(KEY_EXIT_DAY, 0);
	}
}
