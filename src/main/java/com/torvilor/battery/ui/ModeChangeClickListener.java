package com.torvilor.battery.ui;

import android.content.Intent;
import android.view.View;

import com.torvilor.battery.AppSettings;
import com.torvilor.battery.R;
import com.torvilor.battery.SessionState;
import com.torvilor.battery.database.ModeRepository;

/**
 * The buttons of the "change to advanced mode" dialog: confirm opens the advanced mode's editor
 * with SessionState.pendingAction applied to it; cancel drops the pending change.
 */
public class ModeChangeClickListener implements View.OnClickListener {
	private final AdvancedSettingActivity activity;

	public ModeChangeClickListener(AdvancedSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.right_btn) {
			SessionState.pendingAction = null;
			return;
		}
		if (AppSettings.advancedModeId < 0) {
			ModeRepository.getInstance().getAdvancedMode();
		}
		Intent intent = new Intent(activity, AdvancedSettingActivity.class);
		intent.putExtra("mode_id", AppSettings.advancedModeId);
		intent.putExtra("changesetting", true);
		// A save there ends with result 10, which closes this editor too.
		activity.startActivityForResult(intent, 10);
	}
}
