package com.torvilor.battery.ui.view;

/**
 * Told when an AdvancedSettingItemView expands or collapses.
 */
public interface ToggleListener {
	void onToggle(AdvancedSettingItemView view, boolean expanded);
}
