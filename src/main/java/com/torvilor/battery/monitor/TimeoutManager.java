package com.torvilor.battery.monitor;

import android.provider.Settings;

import com.torvilor.battery.settings.SettingsStore;

import java.util.Map;

/**
 * Screen-off timeout in ms (Settings.System.SCREEN_OFF_TIMEOUT). Before its first change it keeps
 * the user's own timeout in SettingsStore as the default to go back to. Reports {"timeout":
 * Integer}.
 */
public class TimeoutManager extends DeviceMonitor {
	private static TimeoutManager instance;

	private TimeoutManager() {
		super(null, Settings.System.getUriFor(Settings.System.SCREEN_OFF_TIMEOUT));
	}

	public static synchronized TimeoutManager getInstance() {
		if (instance == null) {
			instance = new TimeoutManager();
		}
		return instance;
	}

	public int getTimeout() {
		return Settings.System.getInt(context().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
	}

	public void setTimeout(int timeout) {
		SettingsStore.keepDefaultTimeout(context(), getTimeout());
		if (Settings.System.putInt(context().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout)) {
			notifyChange(readState());
		}
	}

	@Override
	protected Map<String, Object> readState() {
		return args("timeout", getTimeout());
	}
}
