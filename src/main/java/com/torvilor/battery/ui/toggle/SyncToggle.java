/*
 * Toggle for sync, with state 1 when SyncManager reports it on and 0 otherwise. The icon and label
 * color come from ToggleManager for that state, and the label text is fixed.
 */
package com.torvilor.battery.ui.toggle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.battery.R;
import com.torvilor.battery.monitor.SyncManager;

public class SyncToggle extends ToggleItem {

	public SyncToggle(View rootView) {
		super(rootView);
		
		iconView = (ImageView) rootView.findViewById(R.id.toggle_sync_icon);
		labelView = (TextView) rootView.findViewById(R.id.toggle_sync_label);
		
		manager = SyncManager.getInstance();
	}

	@Override
	int getState() {
		return ((SyncManager) manager).isOn() ? 1 : 0;
	}

	@Override
	int getIconRes(int state) {
		return ToggleManager.getSyncIcon(state);
	}

	@Override
	CharSequence getLabelText(int state) {
		return getText(R.string.sync);
	}

	@Override
	int getLabelColor(int state) {
		return ToggleManager.getActiveTitleColor(context, state);
	}

	/**
	 * Index 1 enables sync and any other value disables it; the result is always true, whatever
	 * the manager does.
	 */
	@Override
	public boolean onToggle(int stateIndex) {
		
		if(stateIndex == 1)
			((SyncManager) manager).setEnabled(true);
		else
			((SyncManager) manager).setEnabled(false);
	
		return true;
	}

	@Override
	public int getStateLevel(int baseLevel) {
		return ToggleManager.getStateIndex(baseLevel);
	}

}
