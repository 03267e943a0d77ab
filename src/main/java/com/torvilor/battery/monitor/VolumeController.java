package com.torvilor.battery.monitor;

import android.content.Context;
import android.media.AudioManager;

import java.util.Map;

/**
 * The ring volume, watched through the ringer-mode and volume broadcasts; the volume toggle sets it
 * through AudioManager itself. Reports {"volume": Integer}.
 */
public class VolumeController extends DeviceMonitor {
	private static VolumeController instance;

	private VolumeController() {
		super(new String[] { AudioManager.RINGER_MODE_CHANGED_ACTION, "android.media.VOLUME_CHANGED_ACTION" });
	}

	public static synchronized VolumeController getInstance() {
		if (instance == null) {
			instance = new VolumeController();
		}
		return instance;
	}

	@Override
	protected Map<String, Object> readState() {
		AudioManager audio = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
		return args("volume", audio.getStreamVolume(AudioManager.STREAM_RING));
	}
}
