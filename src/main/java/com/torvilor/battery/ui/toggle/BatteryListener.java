package com.torvilor.battery.ui.toggle;

/**
 * A screen bound to the toggle items (ToggleManager.bindListener). The items call it when their
 * usable state or a device setting changes.
 */
public interface BatteryListener {
	/** The items may be used: called when a disabled item is bound. */
	void onBatteryRefresh();

	/** The items stop being used: called when an enabled item is unbound. */
	void onBatteryStop();

	/** item changed its device setting. Not called while the listener reports charging. */
	void onBatteryEvent(ToggleItem item);

	boolean isCharging();
}
