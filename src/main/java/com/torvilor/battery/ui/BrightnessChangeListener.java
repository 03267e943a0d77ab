/*
 * Links the brightness bar to the editor. show writes the percent label and store sets the edited
 * BrightnessAction's threshold.
 */
package com.torvilor.battery.ui;

import com.torvilor.battery.save.subaction.BrightnessAction;

/**
 * The brightness bar, 0..100 percent.
 */
public class BrightnessChangeListener extends SettingSeekListener {

	public BrightnessChangeListener(AdvancedSettingActivity activity) {
		super(activity);
	}

	@Override
	void show(int progress) {
		activity.brightnessThresholdText.setText(progress + "%");
	}

	@Override
	void store(int progress) {
		if (activity.brightnessSetting != null) {
			activity.brightnessSetting.setThreshold(progress);
		}
	}

	@Override
	boolean setPending(int progress) {
		if (activity.brightnessSetting == null) {
			return false;
		}
		// setPending works on a copy, so the edited setting stays unchanged while the change waits
		// for the advanced mode.
		BrightnessAction change = (BrightnessAction) activity.brightnessSetting.copy();
		change.setThreshold(progress);
		EditModeHandler.setPending(change);
		return true;
	}
}
