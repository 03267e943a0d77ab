/*
 * Singleton over brightness mode and level. It passes no broadcast actions, only the two settings
 * URIs, so changes made elsewhere reach listeners through the content observer. The setters write
 * Settings.System and notify only when putInt succeeds.
 */
package com.torvilor.battery.monitor;

import android.content.ContentResolver;
import android.provider.Settings;

import java.util.Map;

/**
 * Screen brightness: Settings.System SCREEN_BRIGHTNESS_MODE (1 automatic, 0 manual) and
 * SCREEN_BRIGHTNESS (0..max). Reports {"mode": Integer, "brightness": Integer}.
 */
public class BrightnessManager extends DeviceMonitor {
	private static BrightnessManager instance;

	private BrightnessManager() {
		super(null, Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE),
				Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS));
	}

	public static synchronized BrightnessManager getInstance() {
		if (instance == null) {
			instance = new BrightnessManager();
		}
		return instance;
	}

	/**
	 * The context is read on each call, through DeviceMonitor.context().
	 */
	private static ContentResolver resolver() {
		return context().getContentResolver();
	}

	public int getMode() {
		// An absent mode setting reads as manual.
		return Settings.System.getInt(resolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	public boolean isAutoMode() {
		return getMode() == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	}

	public int getBrightness(int def) {
		return Settings.System.getInt(resolver(), Settings.System.SCREEN_BRIGHTNESS, def);
	}

	public void setMode(int mode) {
		// Listeners hear at once, and the observer may report the same write again, so one write
		// can notify twice.
		if (Settings.System.putInt(resolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode)) {
			notifyChange(readState());
		}
	}

	public void setBrightness(int brightness) {
		if (Settings.System.putInt(resolver(), Settings.System.SCREEN_BRIGHTNESS, brightness)) {
			notifyChange(readState());
		}
	}

	@Override
	protected Map<String, Object> readState() {
		Map<String, Object> args = args("mode", getMode());
		// 77 is used when the brightness setting is absent.
		args.put("brightness", getBrightness(77));
		return args;
	}
}
