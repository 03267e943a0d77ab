package com.torvilor.battery.core;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Static helpers for the screen and location settings that have no device class of their own.
 */
public class BrightnessSettings {

	/**
	 * The system's maximum screen brightness setting (PowerManager's hidden getter), or def where
	 * it is missing.
	 */
	public static int getMaxBrightness(Context context, int def) {
		try {
			int max = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).getMaximumScreenBrightnessSetting();
			return max > 0 ? max : def;
		} catch (Throwable e) {
			return def;
		}
	}

	/** Apps cannot switch location themselves: opens the system's location screen. */
	public static void toggleGps(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
