/*
 * Turns the night schedule start bar's progress into minutes after midnight. The time is shown as
 * text while the bar is dragged, written into the loaded night action when the mode is editable,
 * and held as a pending copy otherwise.
 */
package com.torvilor.battery.ui;

import com.torvilor.battery.save.action.NightScheduleAction;
import com.torvilor.battery.util.TimeUtils;

/**
 * The night schedule's start time bar: progress p is the time p * 30 minutes after midnight.
 */
public class StartTimeChangeListener extends SettingSeekListener {

	public StartTimeChangeListener(AdvancedSettingActivity activity) {
		super(activity);
	}

	@Override
	void show(int progress) {
		// Example: progress 15 gives 15 * 30 = 450 minutes, converted to milliseconds before
		// formatting.
		activity.startTimeText.setText(
				TimeUtils.formatMillis(progress * 30 * TimeUtils.MINUTE_MILLIS));
	}

	@Override
	void store(int progress) {
		if (activity.nightScheduleSetting != null) {
			activity.nightScheduleSetting.setStartMinutes(progress * 30);
		}
	}

	@Override
	boolean setPending(int progress) {
		if (activity.nightScheduleSetting == null) {
			return false;
		}
		NightScheduleAction change = (NightScheduleAction) activity.nightScheduleSetting.copy();
		change.setStartMinutes(progress * 30);
		EditModeHandler.setPending(change);
		return true;
	}
}
