/*
 * Turns a traffic threshold tab into receive and send thresholds parsed from the tab's label. They
 * are set on the loaded traffic action, or on a copy that becomes EditModeHandler's pending
 * change.
 */
package com.torvilor.battery.ui;

import com.torvilor.battery.save.action.TrafficAction;

/**
 * The traffic threshold tabs; each value is an "rx/tx" label of
 * AdvancedSettingActivity.thresholdLabels.
 */
public class TrafficTabListener extends SettingTabListener {

	public TrafficTabListener(AdvancedSettingActivity activity) {
		super(activity);
	}

	private static void setThresholds(TrafficAction action, int valueIndex) {
		// Example: a label "50/20" gives an rx threshold of 50 and a tx threshold of 20. A label
		// without a slash, or with a part that is not an integer, throws here.
		String[] parts = AdvancedSettingActivity.thresholdLabels[valueIndex].split("/");
		action.setRxThreshold(Integer.parseInt(parts[0]));
		action.setTxThreshold(Integer.parseInt(parts[1]));
	}

	@Override
	void store(int valueIndex) {
		if (activity.trafficSetting != null) {
			setThresholds(activity.trafficSetting, valueIndex);
		}
	}

	@Override
	void setPending(int valueIndex) {
		if (activity.trafficSetting != null) {
			TrafficAction change = (TrafficAction) activity.trafficSetting.copy();
			setThresholds(change, valueIndex);
			EditModeHandler.setPending(change);
		}
	}
}
