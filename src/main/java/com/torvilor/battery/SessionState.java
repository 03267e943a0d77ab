package com.torvilor.battery;

import com.torvilor.battery.save.action.ActionItem;

/**
 * State kept in memory while the mode screens hand over to each other.
 */
public class SessionState {
	/** A change made in a preset mode, to be carried into the advanced mode's editor. */
	public static ActionItem pendingAction;
	/** The type of the mode open in the editor. */
	public static int currentType;
}
