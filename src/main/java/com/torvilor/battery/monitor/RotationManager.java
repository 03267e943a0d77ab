/*
 * Reads and writes the system auto-rotate setting, reporting it as {"enabled": Boolean}. One
 * lazily built instance is shared, and setEnabled tells listeners the state it reads back after a
 * successful write.
 */
package com.torvilor.battery.monitor;

import android.provider.Settings;

import java.util.Map;

/**
 * Auto-rotate on/off (Settings.System.ACCELEROMETER_ROTATION). Reports {"enabled": Boolean}.
 */
public class RotationManager extends DeviceMonitor {
	private static RotationManager instance;

	private RotationManager() {
		// No broadcast actions are given; the auto-rotate setting's URI is passed instead.
		super(null, Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION));
	}

	public static synchronized RotationManager getInstance() {
		if (instance == null) {
			instance = new RotationManager();
		}
		return instance;
	}

	public boolean isOn() {
		// Default 0 makes a missing setting read as off, and only the value 1 counts as on.
		return Settings.System.getInt(context().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}

	/** Returns whether the setting was written. */
	public boolean setEnabled(boolean enabled) {
		boolean written = Settings.System.putInt(context().getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
		// A failed write sends no notification, so listeners never get a state that was not
		// stored.
		if (written) {
			notifyChange(readState());
		}
		return written;
	}

	@Override
	protected Map<String, Object> readState() {
		return args("enabled", isOn());
	}
}
