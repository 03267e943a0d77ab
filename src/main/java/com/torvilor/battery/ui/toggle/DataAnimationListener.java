package com.torvilor.battery.ui.toggle;

import android.view.animation.Animation;

/**
 * Replays the "changing" animation on a toggle's icon until the device reaches the state the click
 * asked for, or the change is settled otherwise; then redraws the toggle and ends its change.
 */
public class DataAnimationListener implements Animation.AnimationListener {
	private final ToggleItem item;

	public DataAnimationListener(ToggleItem item) {
		this.item = item;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (item.isChanging() && item.getState() != item.getTargetState()) {
			item.iconView.startAnimation(animation);
		} else {
			item.refresh();
			item.setChanging(false);
		}
	}
}
