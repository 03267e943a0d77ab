package com.torvilor.battery.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Redraws the status-bar entry on each TRICKLE_STATE tick the service sends while the battery is
 * in the trickle phase.
 */
public class TrickleStateReceiver extends BroadcastReceiver {

	private final BatteryLevelNotifier notifier;

	public TrickleStateReceiver(BatteryLevelNotifier notifier) {
		this.notifier = notifier;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		notifier.refresh();
	}
}
