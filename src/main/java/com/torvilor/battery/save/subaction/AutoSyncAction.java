/*
 * Sub-action with type code 32 that, when applied, switches the master auto-sync off through
 * SyncManager.
 */
package com.torvilor.battery.save.subaction;

import com.torvilor.battery.monitor.SyncManager;

/**
 * Turns the master auto-sync off.
 */
public class AutoSyncAction extends SubAction {

	public AutoSyncAction() {
		super(32);
	}

	@Override
	public void apply() {
		SyncManager.getInstance().setEnabled(false);
	}
}
