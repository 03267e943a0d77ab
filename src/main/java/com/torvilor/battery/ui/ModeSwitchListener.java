package com.torvilor.battery.ui;

import android.view.View;

import com.torvilor.battery.AppSettings;
import com.torvilor.battery.R;
import com.torvilor.battery.database.ModeRepository;
import com.torvilor.battery.save.ModeStore;
import com.torvilor.battery.save.PowerMode;

/**
 * The buttons of the mode switch dialog: confirm makes the mode with that id current and applies
 * it, then redraws the list; cancel leaves the current mode.
 */
public class ModeSwitchListener implements View.OnClickListener {
	private final PowerModeFragment owner;
	private final int modeId;

	public ModeSwitchListener(PowerModeFragment owner, int modeId) {
		this.owner = owner;
		this.modeId = modeId;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.right_btn) {
			return;
		}
		PowerMode mode = ModeRepository.getInstance().getMode(modeId);
		if (mode == null) {
			return;
		}
		AppSettings.setSavedModeId(AppSettings.getSelectedModeId());
		ModeStore.getInstance().flush();
		AppSettings.setCurrentModeId(mode.getId());
		ModeStore.getInstance().save(mode, true);
		if (owner.modeAdapter != null) {
			owner.modeAdapter.notifyDataSetChanged();
		}
	}
}
