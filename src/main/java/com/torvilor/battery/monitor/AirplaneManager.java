/*
 * Singleton over airplane mode. It listens for ACTION_AIRPLANE_MODE_CHANGED only while listeners
 * exist, and reads the global setting for its state.
 */
package com.torvilor.battery.monitor;

import android.content.Intent;
import android.provider.Settings;

import java.util.Map;

/**
 * Airplane mode (Settings.Global.AIRPLANE_MODE_ON). Apps cannot switch it, so toggle opens the
 * system's airplane-mode screen. Reports {"enabled": Boolean}.
 */
public class AirplaneManager extends DeviceMonitor {
	private static AirplaneManager instance;

	private AirplaneManager() {
		super(new String[] { Intent.ACTION_AIRPLANE_MODE_CHANGED });
	}

	public static synchronized AirplaneManager getInstance() {
		if (instance == null) {
			instance = new AirplaneManager();
		}
		return instance;
	}

	public boolean isOn() {
		// An absent setting reads as 0, so it is reported as off.
		return Settings.Global.getInt(context().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
	}

	/**
	 * No notifyChange here; listeners hear of a change from the broadcast once the user switches.
	 */
	public void toggle() {
		Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
		// NEW_TASK is needed because the application context is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context().startActivity(intent);
	}

	@Override
	protected Map<String, Object> readState() {
		return args("enabled", isOn());
	}
}
