package com.torvilor.battery.save;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms ModeStore sets for the traffic check and the sleep and night schedules.
 */
public class ModeAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ModeStore.getInstance().onAlarm(intent.getAction());
	}
}
