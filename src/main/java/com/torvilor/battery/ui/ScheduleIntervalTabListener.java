/*
 * Maps a sleep schedule interval tab to a value of AdvancedSettingActivity.scheduleIntervals.
 * store sets the interval on the loaded sleep action, while setPending edits a copy and hands it
 * to EditModeHandler, so the loaded action keeps its value.
 */
package com.torvilor.battery.ui;

import com.torvilor.battery.save.action.SleepScheduleAction;

/**
 * The sleep schedule's interval tabs: 5, 15 and 30 minutes, 1 and 2 hours.
 */
public class ScheduleIntervalTabListener extends SettingTabListener {

	public ScheduleIntervalTabListener(AdvancedSettingActivity activity) {
		super(activity);
	}

	@Override
	void store(int valueIndex) {
		if (activity.sleepScheduleSetting != null) {
			activity.sleepScheduleSetting.setIntervalMillis(AdvancedSettingActivity.scheduleIntervals[valueIndex]);
		}
	}

	@Override
	void setPending(int valueIndex) {
		if (activity.sleepScheduleSetting != null) {
			SleepScheduleAction change = (SleepScheduleAction) activity.sleepScheduleSetting.copy();
			change.setIntervalMillis(AdvancedSettingActivity.scheduleIntervals[valueIndex]);
			EditModeHandler.setPending(change);
		}
	}
}
