/*
 * Links the low-battery bar to the editor. show writes the percent label and store sets the edited
 * LowBatteryAction's threshold.
 */
package com.torvilor.battery.ui;

import com.torvilor.battery.save.action.LowBatteryAction;

/**
 * The low-battery threshold bar, 0..100 percent.
 */
public class LowBatteryChangeListener extends SettingSeekListener {

	public LowBatteryChangeListener(AdvancedSettingActivity activity) {
		super(activity);
	}

	@Override
	void show(int progress) {
		activity.batteryThresholdText.setText(progress + "%");
	}

	@Override
	void store(int progress) {
		if (activity.lowBatterySetting != null) {
			activity.lowBatterySetting.setThreshold(progress);
		}
	}

	@Override
	boolean setPending(int progress) {
		if (activity.lowBatterySetting == null) {
			return false;
		}
		// setPending works on a copy, so the edited setting stays unchanged while the change waits
		// for the advanced mode.
		LowBatteryAction change = (LowBatteryAction) activity.lowBatterySetting.copy();
		change.setThreshold(progress);
		EditModeHandler.setPending(change);
		return true;
	}
}
