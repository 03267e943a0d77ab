package com.torvilor.battery.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.battery.AppSettings;

/**
 * The views and mode of one row of the mode list, kept as the row's tag. A tap on the row's icon
 * asks to switch to the row's mode.
 */
public class ModeViewHolder implements View.OnClickListener {
	final PowerModeFragment owner;
	ImageView icon;
	TextView nameView;
	TextView summaryView;
	int id;
	int type;

	public ModeViewHolder(PowerModeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (id != AppSettings.getSelectedModeId()) {
			owner.showSwitchDialog(id);
		}
	}
}
