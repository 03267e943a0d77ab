/*
 * Toggle for the screen timeout with six states: 15 s, 30 s, 1 min, 2 min, 10 min and a stored
 * default. getState maps the current timeout in milliseconds to the band it falls in, and onToggle
 * writes the timeout for a state through TimeoutManager. Each click records whether it came more
 * than 10 seconds after the last single click before the shared handling runs.
 */
package com.torvilor.battery.ui.toggle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.battery.R;
import com.torvilor.battery.settings.SettingsStore;
import com.torvilor.battery.monitor.TimeoutManager;

public class TimeoutToggle extends ToggleItem {

	/**
	 * Shared by all instances. It starts at 30 minutes in milliseconds and is replaced by each
	 * constructor with the stored default.
	 */
	private static int defaultTimeout = 1000 * 60 * 30;
	private long lastClickTime = 0;
	
	public TimeoutToggle(View rootView) {
		super(rootView);
		
		iconView = (ImageView) rootView.findViewById(R.id.toggle_timeout_icon);
		labelView = (TextView) rootView.findViewById(R.id.toggle_timeout_label);
		
		manager = TimeoutManager.getInstance();
		
		defaultTimeout = SettingsStore.getDefaultTimeout(context);
	}

	@Override
	int getState() {
		// Each band includes its upper bound. For example, 45000 ms gives state 2, exactly 30000
		// ms gives state 1, and anything above 10 minutes gives state 5.
		int time = ((TimeoutManager) manager).getTimeout();
		int state;
		
		if(time <= 1000 * 15) {
			state = 0;
		} else if(time <= 1000 * 30) {
			state = 1;
		} else if(time <= 1000 * 60) {
			state = 2;
		} else if(time <= 1000 * 60 * 2) {
			state = 3;
		} else if(time <= 1000 * 60 * 10) {
			state = 4;
		} else {
			state = 5;
		}

		return state;
	}

	@Override
	int getIconRes(int state) {
		return ToggleManager.getTimeoutIcon(state);
	}

	@Override
	CharSequence getLabelText(int state) {
		return getText(R.string.timeout);
	}

	@Override
	int getLabelColor(int state) {
		return ToggleManager.getDataTitleColor(context, state);
	}

	@Override
	public boolean onToggle(int stateIndex) {
		// Indexes outside 0 to 5 keep this 60000 ms.
		int timeoutValue = 1000 * 60;
		
		switch(stateIndex) {
		case 0:
			timeoutValue = 1000 * 15;
			break;
		case 1:
			timeoutValue = 1000 * 30;
			break;
		case 2:
			timeoutValue = 1000 * 60;
			break;
		case 3:
			timeoutValue = 1000 * 60 * 2;
			break;
		case 4:
			timeoutValue = 1000 * 60 * 10;
			break;
		case 5:
			timeoutValue = defaultTimeout;
			break;
		}
		
		((TimeoutManager) manager).setTimeout(timeoutValue);
		
		return true;
	}

	@Override
	public int getStateLevel(int baseLevel) {
		return ToggleManager.getNextLevel(baseLevel);
	}
	
	@Override
	public void onClick(View v){
		
		// Same window as the brightness toggle: only a click more than 10000 ms after the last
		// single click counts as single and restarts the window.
		if(System.currentTimeMillis() - lastClickTime > 10000) {
			isSingleClick = true;
			lastClickTime = System.currentTimeMillis();
		} else {
			isSingleClick = false;
		}
		
		super.onClick(v);
	}

}
