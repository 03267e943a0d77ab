package com.torvilor.battery.monitor;

import android.content.ContentResolver;

import java.util.Map;

/**
 * Master auto-sync on/off through ContentResolver. Reports {"enabled": Boolean} when it switches
 * sync; the screens read changes made elsewhere when they resume.
 */
public class SyncManager extends DeviceMonitor {
	private static SyncManager instance;

	private SyncManager() {
		super(null);
	}

	public static synchronized SyncManager getInstance() {
		if (instance == null) {
			instance = new SyncManager();
		}
		return instance;
	}

	public boolean isOn() {
		return ContentResolver.getMasterSyncAutomatically();
	}

	public void setEnabled(boolean enabled) {
		ContentResolver.setMasterSyncAutomatically(enabled);
		notifyChange(readState());
	}

	@Override
	protected Map<String, Object> readState() {
		return args("enabled", isOn());
	}
}
