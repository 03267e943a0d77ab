package com.torvilor.battery.ui.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvilor.battery.config.FeatureState;
import com.torvilor.battery.core.BatteryService;

/**
 * Starts the battery service after the phone boots when the auto-start setting is on.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
				&& FeatureState.isAutoStartupEnabled()) {
			BatteryService.start(context);
		}
	}
}
