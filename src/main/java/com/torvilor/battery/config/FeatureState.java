package com.torvilor.battery.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.app.AppContextHolder;

/**
 * The user's feature switches, one key each in one preferences file. Writes go through
 * getPrefs(), so listeners registered there (the status-bar entry) hear them at once.
 */
public class FeatureState {

	/** The key of the status-bar entry switch. */
	public static final String FEATURE_KEY_NOTIFY = "notification_icon";

	private static final String PREFS_NAME = "feature_state";
	private static final String KEY_AUTO_KILL = "auto_kill";
	private static final String KEY_LOW_BATTERY_NOTIFY = "low_battery_notify";
	private static final String KEY_LOW_BATTERY_THRESHOLD = "low_battery_threshold";
	private static final String KEY_BEGIN_CHARGING_SOUND = "begin_charging_sound";
	private static final String KEY_FINISH_CHARGING_SOUND = "finish_charging_sound";
	private static final String KEY_AUTO_STARTUP = "auto_startup";

	public static SharedPreferences getPrefs() {
		return AppContextHolder.getContext().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	private static boolean get(String key, boolean def) {
		return getPrefs().getBoolean(key, def);
	}

	private static void set(String key, boolean value) {
		getPrefs().edit().putBoolean(key, value).apply();
	}

	/** Clean background apps when the screen goes off. */
	public static boolean isAutoKillEnabled() {
		return get(KEY_AUTO_KILL, false);
	}

	public static void setAutoKillEnabled(boolean enabled) {
		set(KEY_AUTO_KILL, enabled);
	}

	public static boolean isLowBatteryNotifyEnabled() {
		return get(KEY_LOW_BATTERY_NOTIFY, true);
	}

	public static void setLowBatteryNotifyEnabled(boolean enabled) {
		set(KEY_LOW_BATTERY_NOTIFY, enabled);
	}

	/** Percent; one of 10, 15, 20, 25, 30. */
	public static int getLowBatteryThreshold() {
		return getPrefs().getInt(KEY_LOW_BATTERY_THRESHOLD, 20);
	}

	public static void setLowBatteryThreshold(int percent) {
		getPrefs().edit().putInt(KEY_LOW_BATTERY_THRESHOLD, percent).apply();
	}

	/** Sound when a charger is plugged in. */
	public static boolean isBeginChargingSoundEnabled() {
		return get(KEY_BEGIN_CHARGING_SOUND, true);
	}

	public static void setBeginChargingSoundEnabled(boolean enabled) {
		set(KEY_BEGIN_CHARGING_SOUND, enabled);
	}

	/** Sound when the charge reaches 100 %. */
	public static boolean isFinishChargingSoundEnabled() {
		return get(KEY_FINISH_CHARGING_SOUND, true);
	}

	public static void setFinishChargingSoundEnabled(boolean enabled) {
		set(KEY_FINISH_CHARGING_SOUND, enabled);
	}

	/** Start the battery service when the phone boots. */
	public static boolean isAutoStartupEnabled() {
		return get(KEY_AUTO_STARTUP, true);
	}

	public static void setAutoStartupEnabled(boolean enabled) {
		set(KEY_AUTO_STARTUP, enabled);
	}

	/** The ongoing status-bar battery entry. */
	public static boolean isNotificationIconEnabled() {
		return get(FEATURE_KEY_NOTIFY, true);
	}

	public static void setNotificationIconEnabled(boolean enabled) {
		set(FEATURE_KEY_NOTIFY, enabled);
	}
}
