/*
 * Treats vibrate as a ringer mode and reports it as {"enabled": Boolean}. setEnabled sets the mode
 * and then tells listeners the state read back from AudioManager.
 */
package com.torvilor.battery.monitor;

import android.content.Context;
import android.media.AudioManager;

import java.util.Map;

/**
 * Vibrate on/off as the ringer mode: on is RINGER_MODE_VIBRATE, off is RINGER_MODE_NORMAL. Reports
 * {"enabled": Boolean}.
 */
public class VibrateController extends DeviceMonitor {
	private static VibrateController instance;

	private VibrateController() {
		super(new String[] { AudioManager.RINGER_MODE_CHANGED_ACTION });
	}

	public static synchronized VibrateController getInstance() {
		if (instance == null) {
			instance = new VibrateController();
		}
		return instance;
	}

	private static AudioManager audio() {
		return (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
	}

	public boolean isEnabled() {
		// Both silent and normal ringer modes read as off.
		return audio().getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
	}

	public void setEnabled(boolean enabled) {
		// Off always means RINGER_MODE_NORMAL, so a phone that was silent before vibrate was
		// turned on comes back ringing.
		audio().setRingerMode(enabled ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL);
		// This notifies even when the mode did not change.
		notifyChange(readState());
	}

	@Override
	protected Map<String, Object> readState() {
		return args("enabled", isEnabled());
	}
}
