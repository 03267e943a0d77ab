package com.torvilor.battery.core;

import com.torvilor.battery.model.BatteryInfo;

/**
 * Told by BatteryMonitor, on the main thread, of each battery report and of each plug change.
 */
public interface BatteryChangeListener {

	void onBatteryChanged(BatteryInfo info);

	/** chargeOnAc is true when a charger was plugged in, false when it was pulled. */
	default void onChargingStateChanged(boolean chargeOnAc) {
	}

	/** A listener that answers false is skipped until it answers true again. */
	default boolean isListening() {
		return true;
	}
}
