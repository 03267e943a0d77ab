/*
 * Shortcut toggle with no manager and no on/off state; it always shows the same icon, the ebs
 * label and the active title color. A click opens the app's own launch activity in a new task and
 * finishes the activity held as context.
 */
package com.torvilor.battery.ui.toggle;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.battery.R;

public class EbsToggle extends ToggleItem{

	public EbsToggle(View rootView) {
		super(rootView);
		iconView = (ImageView)rootView.findViewById(R.id.toggle_ebs_icon);
		labelView = (TextView)rootView.findViewById(R.id.toggle_ebs_label);
	}
	
	/**
	 * Ignores any live state and always draws the fixed icon, label and color.
	 */
	@Override
	public void refresh() {
		iconView.setImageResource(getIconRes(0));
		labelView.setText(getLabelText(0));
		labelView.setTextColor(getLabelColor(0));
	}
	
	@Override
	int getState() {
		return 1;
	}

	@Override
	int getIconRes(int state) {
		return R.drawable.widget_ebs;
	}

	@Override
	CharSequence getLabelText(int state) {
		return getText(R.string.ebs);
	}

	@Override
	int getLabelColor(int state) {
		return ToggleManager.getActiveTitleColor(context, 1);
	}

	@Override
	public boolean onToggle(int stateIndex) {
		return false;
	}

	@Override
	public int getStateLevel(int baseLevel) {
		return 1;
	}

	/**
	 * context must be an Activity, or the cast after starting the new task throws.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		((Activity) context).finish();
	}
	
}
