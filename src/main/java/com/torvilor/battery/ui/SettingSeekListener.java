package com.torvilor.battery.ui;

import android.widget.SeekBar;

/**
 * Base of the editor's seek-bar listeners: the value is shown as the bar moves and written into
 * the loaded action when the mode is editable. In a mode that cannot be edited, letting go of the
 * bar notes the change as pending and offers to switch to the advanced mode.
 */
abstract class SettingSeekListener implements SeekBar.OnSeekBarChangeListener {
	final AdvancedSettingActivity activity;

	SettingSeekListener(AdvancedSettingActivity activity) {
		this.activity = activity;
	}

	/** Shows the value of the progress. */
	abstract void show(int progress);

	/** Writes the value into the loaded action, if the mode has it. */
	abstract void store(int progress);

	/** Notes a changed copy of the action as pending; false when the mode has no such action. */
	abstract boolean setPending(int progress);

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		show(progress);
		if (activity.editable) {
			store(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// The value counts only once the bar is let go.
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (!activity.editable && setPending(seekBar.getProgress())) {
			activity.showModeChangeDialog();
		}
	}
}
