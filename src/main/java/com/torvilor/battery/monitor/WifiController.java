/*
 * Switches Wi-Fi on and off through WifiManager and reports {"enabled": Boolean}. Its one lazily
 * built instance tells listeners the state it reads back after a switch WifiManager accepts.
 */
package com.torvilor.battery.monitor;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.Map;

/**
 * Wi-Fi on/off through WifiManager. Reports {"enabled": Boolean}.
 */
public class WifiController extends DeviceMonitor {
	private static WifiController instance;

	private WifiController() {
		// The Wi-Fi state broadcast is what this monitor is registered for.
		super(new String[] { WifiManager.WIFI_STATE_CHANGED_ACTION });
	}

	public static synchronized WifiController getInstance() {
		if (instance == null) {
			instance = new WifiController();
		}
		return instance;
	}

	private static WifiManager wifi() {
		return (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isEnabled() {
		return wifi().isWifiEnabled();
	}

	public void setEnabled(boolean enabled) {
		// When setWifiEnabled returns false, listeners are not told anything.
		if (wifi().setWifiEnabled(enabled)) {
			notifyChange(readState());
		}
	}

	@Override
	protected Map<String, Object> readState() {
		return args("enabled", isEnabled());
	}
}
