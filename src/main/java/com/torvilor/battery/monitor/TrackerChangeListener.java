package com.torvilor.battery.monitor;

import java.util.Map;

/**
 * Told by the device monitors (Wi-Fi, data, Bluetooth, brightness, timeout...) when their state
 * changes. args carries "enabled" (Boolean), "mode"/"brightness" (Integer) and "is_anim" (Boolean)
 * as the device has them.
 */
public interface TrackerChangeListener {
	void onChange(ChangeEvent event, Map args);
}
