package com.torvilor.battery.monitor;

import android.content.Context;
import android.location.LocationManager;

import java.util.Map;

/**
 * Whether the GPS location provider is on. Switching it is done by the system's location screen
 * (core.BrightnessSettings.toggleGps). Reports {"enabled": Boolean}.
 */
public class GpsManager extends DeviceMonitor {
	private static GpsManager instance;

	private GpsManager() {
		super(new String[] { LocationManager.PROVIDERS_CHANGED_ACTION });
	}

	public static synchronized GpsManager getInstance() {
		if (instance == null) {
			instance = new GpsManager();
		}
		return instance;
	}

	public boolean isOn() {
		LocationManager location = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		return location.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	protected Map<String, Object> readState() {
		return args("enabled", isOn());
	}
}
