/*
 * Maps a screen timeout tab to a value of AdvancedSettingActivity.timeoutValues. store changes the
 * loaded timeout action; setPending changes a copy and leaves it with EditModeHandler as the
 * pending change.
 */
package com.torvilor.battery.ui;

import com.torvilor.battery.save.subaction.TimeoutAction;

/**
 * The screen timeout tabs: 15 s, 30 s, 1 min and 2 min.
 */
public class TimeoutTabListener extends SettingTabListener {

	public TimeoutTabListener(AdvancedSettingActivity activity) {
		super(activity);
	}

	@Override
	void store(int valueIndex) {
		// Nothing happens in a mode without a timeout action.
		if (activity.timeoutSetting != null) {
			activity.timeoutSetting.setTimeout(AdvancedSettingActivity.timeoutValues[valueIndex]);
		}
	}

	@Override
	void setPending(int valueIndex) {
		if (activity.timeoutSetting != null) {
			TimeoutAction change = (TimeoutAction) activity.timeoutSetting.copy();
			change.setTimeout(AdvancedSettingActivity.timeoutValues[valueIndex]);
			EditModeHandler.setPending(change);
		}
	}
}
