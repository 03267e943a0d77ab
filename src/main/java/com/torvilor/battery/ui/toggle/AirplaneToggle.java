/*
 * Toggle for airplane mode whose state is 1 when AirplaneManager reports it on and 0 otherwise.
 * The icon and label color come from ToggleManager for that state, and the label text is fixed.
 * The constructor finds the icon and label in the root view, then disables the toggle.
 */
package com.torvilor.battery.ui.toggle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.battery.R;
import com.torvilor.battery.monitor.AirplaneManager;

public class AirplaneToggle extends ToggleItem {

	public AirplaneToggle(View rootView) {
		super(rootView);
		
		iconView = (ImageView) rootView.findViewById(R.id.toggle_airplane_icon);
		labelView = (TextView) rootView.findViewById(R.id.toggle_airplane_label);
		
		manager = AirplaneManager.getInstance();
		
		setEnabled(false);
	}

	@Override
	int getState() {
		return ((AirplaneManager) manager).isOn() ? 1 : 0;
	}

	@Override
	int getIconRes(int state) {
		return ToggleManager.getAirplaneIcon(state);
	}

	@Override
	CharSequence getLabelText(int state) {
		return getText(R.string.toggle_airplane_mode);
	}

	@Override
	int getLabelColor(int state) {
		return ToggleManager.getActiveTitleColor(context, state);
	}

	@Override
	public int getStateLevel(int baseLevel) {
		return ToggleManager.getStateIndex(baseLevel);
	}

	/**
	 * Ignores stateIndex and flips the mode through the manager, returning false where the
	 * Bluetooth, sync and timeout toggles return true.
	 */
	@Override
	public boolean onToggle(int stateIndex) {
		((AirplaneManager) manager).toggle();
		return false;
	}

}
