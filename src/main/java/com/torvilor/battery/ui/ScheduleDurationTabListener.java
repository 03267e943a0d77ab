/*
 * Maps a sleep schedule duration tab to a value of AdvancedSettingActivity.scheduleDurations.
 * store sets the duration on the loaded sleep action, while setPending edits a copy and hands it
 * to EditModeHandler, so the loaded action keeps its value.
 */
package com.torvilor.battery.ui;

import com.torvilor.battery.save.action.SleepScheduleAction;

/**
 * The sleep schedule's duration tabs: 15 s, 30 s, 1, 2 and 5 minutes.
 */
public class ScheduleDurationTabListener extends SettingTabListener {

	public ScheduleDurationTabListener(AdvancedSettingActivity activity) {
		super(activity);
	}

	@Override
	void store(int valueIndex) {
		if (activity.sleepScheduleSetting != null) {
			activity.sleepScheduleSetting.setDurationMillis(AdvancedSettingActivity.scheduleDurations[valueIndex]);
		}
	}

	@Override
	void setPending(int valueIndex) {
		if (activity.sleepScheduleSetting != null) {
			SleepScheduleAction change = (SleepScheduleAction) activity.sleepScheduleSetting.copy();
			change.setDurationMillis(AdvancedSettingActivity.scheduleDurations[valueIndex]);
			EditModeHandler.setPending(change);
		}
	}
}
