package com.torvilor.battery.core;

/**
 * Something the service drives that may show itself to the user.
 */
public interface Notifier {

	/** True when it keeps an entry on screen (the status-bar entry), false for silent helpers. */
	boolean isVisible();
}
