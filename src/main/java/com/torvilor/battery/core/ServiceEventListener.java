package com.torvilor.battery.core;

/**
 * Hooks BatteryService calls on its own events.
 */
public interface ServiceEventListener {

	/** The service is stopping. */
	void onStop();

	/** The service was asked to refresh (the main screen came to the front). */
	void onReset();

	/** The screen went off: the moment to clean background apps. */
	void killForegroundApp();
}
