/*
 * Toggle for Bluetooth, with state 1 when BluetoothManager reports it enabled and 0 otherwise. The
 * icon and label color come from ToggleManager, except in theme mode 2 with Bluetooth off, where
 * white variants are used. The same icon, label and color can also be written into RemoteViews.
 */
package com.torvilor.battery.ui.toggle;

import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.torvilor.battery.R;
import com.torvilor.battery.monitor.BluetoothManager;

public class BluetoothToggle extends ToggleItem {

	public BluetoothToggle(View rootView) {
		super(rootView);
		iconView = (ImageView) rootView.findViewById(R.id.toggle_bluetooth_icon);
		labelView = (TextView) rootView.findViewById(R.id.toggle_bluetooth_label);
		manager = BluetoothManager.getInstance();
	}
	
	/**
	 * Writes the current icon, label and color into remoteViews under the same ids the constructor
	 * looked up; iconView and labelView are not touched.
	 */
	public void updateRemoteViews(RemoteViews remoteViews) {
		remoteViews.setImageViewResource(R.id.toggle_bluetooth_icon, getIconRes(getState()));
		remoteViews.setTextViewText(R.id.toggle_bluetooth_label, getLabelText(getState()));
		remoteViews.setTextColor(R.id.toggle_bluetooth_label, getLabelColor(getState()));
	}

	@Override
	public int getState() {
		return ((BluetoothManager) manager).isEnabled() ? 1 : 0;
	}

	@Override
	int getIconRes(int state) {
		if(themeMode == 2 && state == 0)
			return R.drawable.bluetooth_white_off;
		
		return ToggleManager.getBluetoothIcon(state);
	}


	@Override
	CharSequence getLabelText(int state) {
		return getText(R.string.bluetooth);
	}

	@Override
	int getLabelColor(int state) {
		
		if(themeMode == 2 && state == 0)
			return context.getResources().getColor(R.color.toggle_title_white);
		
		return ToggleManager.getActiveTitleColor(context, state);
	}


	/**
	 * stateIndex 1 enables Bluetooth and any other value disables it; the result is always true.
	 */
	@Override
	public boolean onToggle(int stateIndex) {
		if(stateIndex == 1){
			((BluetoothManager) manager).setEnabled(true);
		}else{
			((BluetoothManager) manager).setEnabled(false);
		}
		return true;
	}



	@Override
	public int getStateLevel(int baseLevel) {
		// Without a Bluetooth adapter the next level is always 0.
		boolean available = ((BluetoothManager) manager).isAvailable();
		return available ? ToggleManager.getStateIndex(baseLevel) : 0;
	}

}
