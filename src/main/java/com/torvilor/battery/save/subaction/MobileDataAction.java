/*
 * Sub-action with type code 4 that, when applied, switches mobile data off through DataManager.
 */
package com.torvilor.battery.save.subaction;

import com.torvilor.battery.monitor.DataManager;

/**
 * Turns mobile data off.
 */
public class MobileDataAction extends SubAction {

	public MobileDataAction() {
		super(4);
	}

	@Override
	public void apply() {
		DataManager.getInstance().setEnabled(false);
	}
}
