/*
 * Maps a night schedule delay tab to a value of AdvancedSettingActivity.nightDelayValues. store
 * writes it into the loaded night action; setPending puts a changed copy into EditModeHandler's
 * pending change and leaves the loaded action untouched.
 */
package com.torvilor.battery.ui;

import com.torvilor.battery.save.action.NightScheduleAction;

/**
 * The night schedule's delay tabs: 1 to 4 hours.
 */
public class NightDelayTabListener extends SettingTabListener {

	public NightDelayTabListener(AdvancedSettingActivity activity) {
		super(activity);
	}

	@Override
	void store(int valueIndex) {
		// A mode without a night schedule ignores the tab.
		if (activity.nightScheduleSetting != null) {
			activity.nightScheduleSetting.setDelay(AdvancedSettingActivity.nightDelayValues[valueIndex]);
		}
	}

	@Override
	void setPending(int valueIndex) {
		if (activity.nightScheduleSetting != null) {
			NightScheduleAction change = (NightScheduleAction) activity.nightScheduleSetting.copy();
			change.setDelay(AdvancedSettingActivity.nightDelayValues[valueIndex]);
			EditModeHandler.setPending(change);
		}
	}
}
