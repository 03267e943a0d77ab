package com.torvilor.battery.ui.view;

/**
 * Told when the check box of an AdvancedSettingItemView changes.
 */
public interface ItemCheckListener {
	void onCheckedChanged(AdvancedSettingItemView source, boolean checked);
}
