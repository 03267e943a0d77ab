/*
 * Toggle for mobile data, with state 1 when DataManager reports it enabled. A click marks the
 * toggle as changing and asks the manager for the next state. The resulting ChangeEvent either
 * animates the icon through DataAnimationListener, or refreshes the views at once and clears the
 * changing flag, depending on the is_anim parameter. Theme mode 2 with data off uses a white icon
 * and label.
 */
package com.torvilor.battery.ui.toggle;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.torvilor.battery.R;
import com.torvilor.battery.monitor.ChangeEvent;
import com.torvilor.battery.monitor.DataManager;

import java.util.Map;

public class DataToggle extends ToggleItem {

	public DataToggle(View rootView) {
		super(rootView);
		iconView = (ImageView) rootView.findViewById(R.id.toggle_data_icon);
		labelView = (TextView) rootView.findViewById(R.id.toggle_data_label);
		
		manager = DataManager.getInstance();
	}
	
	public void updateRemoteViews(RemoteViews remoteViews) {
		remoteViews.setImageViewResource(R.id.toggle_data_icon, getIconRes(getState()));
		remoteViews.setTextViewText(R.id.toggle_data_label, getLabelText(getState()));
		remoteViews.setTextColor(R.id.toggle_data_label, getLabelColor(getState()));
	}

	@Override
	public int getState() {
		return ((DataManager) manager).isEnabled() ? 1 : 0;
	}

	@Override
	int getIconRes(int state) {
		if(themeMode == 2 && state == 0)
			return R.drawable.data_white_off;
		
		return ToggleManager.getDataIcon(state);
	}

	@Override
	CharSequence getLabelText(int state) {
		return getText(R.string.data);
	}

	@Override
	int getLabelColor(int state) {
		
		if(themeMode == 2 && state == 0)
			return context.getResources().getColor(R.color.toggle_title_white);
		
		return ToggleManager.getActiveTitleColor(context, state);
	}

	/**
	 * Index 1 enables data and any other value disables it; whatever the manager's setEnabled
	 * reports is returned.
	 */
	@Override
	public boolean onToggle(int stateIndex) {
		
		if(stateIndex == 1)
			return ((DataManager) manager).setEnabled(true);
		
		return ((DataManager) manager).setEnabled(false);
	}
	
	@Override
	public void onChange(ChangeEvent e, Map params) {
		// params must carry a Boolean under is_anim, since a missing value fails when it is
		// unboxed.
		boolean animEnabled = (Boolean) params.get("is_anim");
		
		if(animEnabled) {
			// No animation starts when the current state already matches the target state.
			if(getState() == getTargetState())
				return;
			
			Animation anim = createAnimation();
			anim.setAnimationListener(new DataAnimationListener(this));
			iconView.startAnimation(anim);
		} else {
			refresh();
			setChanging(false);
			updateViews();
		}
	}

	@Override
	public int getStateLevel(int baseLevel) {
		return ToggleManager.getStateIndex(baseLevel);
	}
	
	/**
	 * Does nothing while disabled. Otherwise it marks the change as in progress, applies the
	 * current state, then requests the state that getStateLevel derives from it.
	 */
	@Override
	public void onClick(View v){
		if(enabled){
			setChanging(true);
			applyState(getState());
			onToggle(getStateLevel(getState()));
		}
	}

}
