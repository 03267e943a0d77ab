/*
 * Toggle for GPS whose state is 1 when GpsManager reports it on, with the icon and label color
 * from ToggleManager. The constructor disables the toggle. A toggle request hands off to
 * BrightnessSettings.toggleGps instead of setting a target state.
 */
package com.torvilor.battery.ui.toggle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.battery.R;
import com.torvilor.battery.core.BrightnessSettings;
import com.torvilor.battery.monitor.GpsManager;

public class GpsToggle extends ToggleItem {

	public GpsToggle(View rootView) {
		super(rootView);
		
		iconView = (ImageView) rootView.findViewById(R.id.toggle_gps_icon);
		labelView = (TextView) rootView.findViewById(R.id.toggle_gps_label);
		
		manager = GpsManager.getInstance();
		
		setEnabled(false);
	}

	@Override
	int getState() {
		return ((GpsManager) manager).isOn() ? 1 : 0;
	}

	@Override
	int getIconRes(int state) {
		return ToggleManager.getGpsIcon(state);
	}

	@Override
	CharSequence getLabelText(int state) {
		return getText(R.string.gps);
	}

	@Override
	int getLabelColor(int state) {
		return ToggleManager.getActiveTitleColor(context, state);
	}

	/**
	 * Ignores stateIndex and always returns false.
	 */
	@Override
	public boolean onToggle(int stateIndex) {
		BrightnessSettings.toggleGps(context);
		return false;
	}

	@Override
	public int getStateLevel(int baseLevel) {
		return ToggleManager.getStateIndex(baseLevel);
	}

}
