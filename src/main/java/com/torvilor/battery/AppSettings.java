package com.torvilor.battery;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.app.AppContextHolder;

/**
 * App state kept between runs: open times, drafts, the shortcut name, mode choices and the
 * widget state.
 */
public class AppSettings {

	private static final String PREFS_NAME = "app_settings";
	private static final String KEY_FIRST_OPEN_TIME = "first_open_time";
	private static final String KEY_LAST_OPEN_TIME = "last_open_time";
	private static final String KEY_UPGRADE_STATE = "upgrade_state";
	private static final String KEY_SUGGESTION = "suggestion";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_SHORTCUT_NAME = "shortcut_name";
	private static final String KEY_SAVED_MODE_ID = "saved_mode_id";
	private static final String KEY_CURRENT_MODE_ID = "current_mode_id";
	private static final String KEY_WIDGET_STATE = "widget_state";

	/** The id of the user-defined (type 4) mode, noted as the modes are read. */
	public static int advancedModeId = -1;

	private static SharedPreferences prefs() {
		return AppContextHolder.getContext().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	private static void putInt(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	private static void putString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	/** Seconds since the epoch; 0 before the first open. */
	public static int getFirstOpenTime() {
		return prefs().getInt(KEY_FIRST_OPEN_TIME, 0);
	}

	public static void setFirstOpenTime(int seconds) {
		putInt(KEY_FIRST_OPEN_TIME, seconds);
	}

	public static void setLastOpenTime(int seconds) {
		putInt(KEY_LAST_OPEN_TIME, seconds);
	}

	public static void setUpgradeState(int state) {
		putInt(KEY_UPGRADE_STATE, state);
	}

	/** The unsent feedback text; never null. */
	public static String getSuggestion() {
		return prefs().getString(KEY_SUGGESTION, "");
	}

	public static void saveSuggestion(String text) {
		putString(KEY_SUGGESTION, text);
	}

	/** The unsent feedback email; never null. */
	public static String getEmail() {
		return prefs().getString(KEY_EMAIL, "");
	}

	public static void saveEmail(String email) {
		putString(KEY_EMAIL, email);
	}

	/** The name of the last launcher shortcut added; never null. */
	public static String getLastShortcutName() {
		return prefs().getString(KEY_SHORTCUT_NAME, "");
	}

	public static void saveShortcutName(String name) {
		putString(KEY_SHORTCUT_NAME, name);
	}

	public static int getSavedModeId() {
		return prefs().getInt(KEY_SAVED_MODE_ID, -1);
	}

	public static void setSavedModeId(int id) {
		putInt(KEY_SAVED_MODE_ID, id);
	}

	/** The mode last applied; the mode list marks it as selected. */
	public static void setCurrentModeId(int id) {
		putInt(KEY_CURRENT_MODE_ID, id);
	}

	public static int getSelectedModeId() {
		return prefs().getInt(KEY_CURRENT_MODE_ID, -1);
	}

	/** 1 while a home-screen widget is placed, 0 when none is. */
	public static void setWidgetState(int state) {
		putInt(KEY_WIDGET_STATE, state);
	}
}
