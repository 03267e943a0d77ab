/*
 * Sub-action with type code 16 that, when applied, switches Bluetooth off through
 * BluetoothManager.
 */
package com.torvilor.battery.save.subaction;

import com.torvilor.battery.monitor.BluetoothManager;

/**
 * Turns Bluetooth off.
 */
public class BluetoothAction extends SubAction {

	public BluetoothAction() {
		super(16);
	}

	@Override
	public void apply() {
		BluetoothManager.getInstance().setEnabled(false);
	}
}
