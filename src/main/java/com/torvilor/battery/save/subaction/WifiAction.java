/*
 * Sub-action with type code 8 that, when applied, switches Wi-Fi off through WifiController.
 */
package com.torvilor.battery.save.subaction;

import com.torvilor.battery.monitor.WifiController;

/**
 * Turns Wi-Fi off.
 */
public class WifiAction extends SubAction {

	public WifiAction() {
		super(8);
	}

	@Override
	public void apply() {
		WifiController.getInstance().setEnabled(false);
	}
}
