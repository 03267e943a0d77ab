package com.torvilor.battery.model;

import android.content.Intent;
import android.os.BatteryManager;

/**
 * One battery report, read from an ACTION_BATTERY_CHANGED intent.
 */
public class BatteryInfo {

	/** Percent, 0-100. */
	public int level;
	/** The charge state BatteryMonitor gives this report: 0 not charging, 1 charging, 2 trickle, 3 full. */
	public int status;
	/** The power source, BatteryManager.BATTERY_PLUGGED_* (0 = on battery). */
	public int plugged;
	/** Tenths of a degree Celsius. */
	public int temperature;
	/** Millivolts. */
	public int voltage;
	/** BatteryManager.BATTERY_HEALTH_*. */
	public int health;
	/** The level the available-time estimates start from, in percent. */
	public int infoType;

	public static BatteryInfo fromIntent(Intent intent) {
		BatteryInfo info = new BatteryInfo();
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		int raw = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		info.level = scale > 0 ? Math.max(0, Math.min(100, raw * 100 / scale)) : raw;
		info.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		info.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
		info.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
		info.health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH,
				BatteryManager.BATTERY_HEALTH_UNKNOWN);
		info.infoType = info.level;
		return info;
	}

	public boolean isCharging() {
		return plugged != 0;
	}

	public boolean isUsbCharge() {
		return plugged == BatteryManager.BATTERY_PLUGGED_USB;
	}

	@Override
	public String toString() {
		return "BatteryInfo[level=" + level + ", status=" + status + ", plugged=" + plugged
				+ ", temperature=" + temperature + ", voltage=" + voltage + ", health=" + health + "]";
	}
}
