/*
 * Toggle for screen brightness with five states. State 0 is automatic mode, and states 1 to 4 are
 * manual levels at 10, 20, 50 and 100 percent of the system maximum. getState reads the current
 * setting back into a state by percentage bands, and onToggle writes a state as a mode plus a
 * brightness value through BrightnessManager. Each click records whether it came more than 10
 * seconds after the last single click before the shared click handling runs.
 */
package com.torvilor.battery.ui.toggle;

import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.common.app.AppContextHolder;
import com.torvilor.battery.R;
import com.torvilor.battery.core.BrightnessSettings;
import com.torvilor.battery.monitor.BrightnessManager;

public class BrightnessToggle extends ToggleItem {
	
	/**
	 * Time of the last click counted as single; it is updated only when isSingleClick is set true.
	 */
	private long lastClickTime = 0;

	public BrightnessToggle(View rootView) {
		super(rootView);
		iconView = (ImageView) rootView.findViewById(R.id.toggle_brightness_icon);
		labelView = (TextView) rootView.findViewById(R.id.toggle_brightness_label);
		
		manager = BrightnessManager.getInstance();
	}

	public void updateRemoteViews(RemoteViews remoteViews) {
		remoteViews.setImageViewResource(R.id.toggle_brightness_icon, getIconRes(getState()));
		remoteViews.setTextViewText(R.id.toggle_brightness_label, getLabelText(getState()));
		remoteViews.setTextColor(R.id.toggle_brightness_label, getLabelColor(getState()));
	}

	/**
	 * Example with a maximum of 255: brightness 51 is 20 percent, giving state 2, while 128 is
	 * about 50.2 percent, giving state 4. Anything above 100 percent falls back to state 3.
	 */
	@Override
	public int getState() {
		int bState = 0;
		
		if(((BrightnessManager) manager).getMode() == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			bState = 0;
		} else {
			int appBrightness = ((BrightnessManager) manager).getBrightness(77);
			int sysMaxBrightness = BrightnessSettings.getMaxBrightness(AppContextHolder.getContext(), 255);
			float percent = (appBrightness / (float)sysMaxBrightness) * 100;
			
			if(percent <= 10) {
				bState = 1;
			} else if(percent <= 20) {
				bState = 2;
			} else if(percent <= 50) {
				bState = 3;
			} else if (percent <= 100) {
				bState = 4;
			} else {
				bState = 3;
			}
		}
		return bState;
	}

	@Override
	int getIconRes(int state) {
		if(themeMode == 2 && state == 1)
			return R.drawable.brightness_white_10;
		
		return ToggleManager.getBrightnessIcon(state);
	}

	@Override
	CharSequence getLabelText(int state) {
		return getText(R.string.brightness);
	}

	@Override
	int getLabelColor(int state) {
		
		if(themeMode == 2 && state == 1)
			return context.getResources().getColor(R.color.toggle_title_white);
		
		return ToggleManager.getInactiveTitleColor(context, state);
	}

	@Override
	public boolean onToggle(int stateIndex) {
		
		// State 0 switches to automatic mode and sets the brightness to 1.
		if(stateIndex == 0) {
			((BrightnessManager) manager).setMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			((BrightnessManager) manager).setBrightness(1);
		} else {
			int sysMaxBrightness = BrightnessSettings.getMaxBrightness(AppContextHolder.getContext(), 255);
			
			// Unlisted indexes keep this 20 percent default. Example with a maximum of 255: index
			// 3 gives 127.5, which the int cast below truncates to 127.
			float brightness = sysMaxBrightness * 0.2f;
			switch(stateIndex) {
				case 1:
					brightness = sysMaxBrightness * 0.1f;
					break;
				case 2:
					brightness = sysMaxBrightness * 0.2f;
					break;
				case 3:
					brightness = sysMaxBrightness * 0.5f;
					break;
				case 4:
					brightness = sysMaxBrightness;
					break;
			}
			
			// Switches to manual mode before the value is written when automatic mode is on.
			if(((BrightnessManager) manager).isAutoMode()) {
				((BrightnessManager) manager).setMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			}
			
			((BrightnessManager) manager).setBrightness((int)brightness);
		}
		return true;
		
	}

	@Override
	public int getStateLevel(int baseLevel) {
		return ToggleManager.getNextState(baseLevel);
	}
	
	/**
	 * A click more than 10000 ms after the last single click counts as single and restarts the
	 * window. Clicks inside the window are marked not single, and they do not move it.
	 */
	@Override
	public void onClick(View v){
		
		if(System.currentTimeMillis() - lastClickTime > 10000) {
			isSingleClick = true;
			lastClickTime = System.currentTimeMillis();
		} else {
			isSingleClick = false;
		}
		
		super.onClick(v);
	}

}
