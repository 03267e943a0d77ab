package com.torvilor.battery.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the tapped mode in AdvancedSettingActivity, for request code 10, so the fragment redraws
 * the list when the editor closes.
 */
public class ModeItemClickListener implements AdapterView.OnItemClickListener {
	private final PowerModeFragment owner;

	public ModeItemClickListener(PowerModeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ModeViewHolder holder = (ModeViewHolder) view.getTag();
		Intent intent = new Intent(owner.getActivity(), AdvancedSettingActivity.class);
		intent.putExtra("mode_id", holder.id);
		owner.startActivityForResult(intent, 10);
	}
}
