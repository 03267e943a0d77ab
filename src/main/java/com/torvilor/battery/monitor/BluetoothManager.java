package com.torvilor.battery.monitor;

import android.bluetooth.BluetoothAdapter;

import java.util.Map;

/**
 * Bluetooth on/off through the default BluetoothAdapter. isEnabled means "Bluetooth is on";
 * isAvailable means the device has an adapter at all. Reports {"enabled": Boolean}.
 */
public class BluetoothManager extends DeviceMonitor {
	private static BluetoothManager instance;

	private BluetoothManager() {
		super(new String[] { BluetoothAdapter.ACTION_STATE_CHANGED });
	}

	public static synchronized BluetoothManager getInstance() {
		if (instance == null) {
			instance = new BluetoothManager();
		}
		return instance;
	}

	public boolean isAvailable() {
		return BluetoothAdapter.getDefaultAdapter() != null;
	}

	public boolean isEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public void setEnabled(boolean enabled) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && (enabled ? adapter.enable() : adapter.disable())) {
			notifyChange(readState());
		}
	}

	@Override
	protected Map<String, Object> readState() {
		return args("enabled", isEnabled());
	}
}
