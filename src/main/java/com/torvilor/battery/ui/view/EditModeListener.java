package com.torvilor.battery.ui.view;

/**
 * Told when the user tries to change a setting of a mode that cannot be edited.
 */
public interface EditModeListener {
	void onTrigger();
}
