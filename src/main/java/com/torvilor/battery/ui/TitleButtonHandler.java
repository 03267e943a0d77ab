package com.torvilor.battery.ui;

import android.view.View;

import com.torvilor.battery.ui.view.TitleButtonListener;

/**
 * The editor's title bar: the back arrow closes it without saving. The right button is not shown.
 */
public class TitleButtonHandler implements TitleButtonListener {
	private final AdvancedSettingActivity activity;

	public TitleButtonHandler(AdvancedSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLeftButtonClick(View button) {
		activity.finish();
	}

	@Override
	public void onRightButtonClick(View button) {
		// The editor shows no right button.
	}
}
