/*
 * Toggle for screen rotation, with state 1 when RotationManager reports it on and 0 otherwise. The
 * icon comes from RotationToggleManager, while the label color comes from ToggleManager and the
 * label text is fixed.
 */
package com.torvilor.battery.ui.toggle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.battery.R;
import com.torvilor.battery.monitor.RotationManager;

public class RotationToggle extends ToggleItem {

	public RotationToggle(View rootView) {
		super(rootView);
		
		iconView = (ImageView) rootView.findViewById(R.id.toggle_rotation_icon);
		labelView = (TextView) rootView.findViewById(R.id.toggle_rotation_label);
		
		manager = RotationManager.getInstance();
	}

	@Override
	int getState() {
		return ((RotationManager) manager).isOn() ? 1 : 0;
	}

	@Override
	int getIconRes(int state) {
		return RotationToggleManager.getRotationIcon(state);
	}

	@Override
	CharSequence getLabelText(int state) {
		return getText(R.string.rotation);
	}

	@Override
	int getLabelColor(int state) {
		return ToggleManager.getActiveTitleColor(context, state);
	}

	/**
	 * Index 1 enables rotation and any other value disables it; the manager's result is returned.
	 */
	@Override
	public boolean onToggle(int stateIndex) {
		
		if(stateIndex == 1)
			return ((RotationManager) manager).setEnabled(true);
		
		return ((RotationManager) manager).setEnabled(false);
	}

	@Override
	public int getStateLevel(int baseLevel) {
		return ToggleManager.getStateIndex(baseLevel);
	}

}
