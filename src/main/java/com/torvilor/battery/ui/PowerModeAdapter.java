/*
 * Supplies PowerModeFragment's modes to a ListView, one row per PowerMode showing its name,
 * summary and a selection icon. Count and items are read straight from owner.modes, so that list
 * must be set before the adapter is attached and the adapter notified after the list changes. A
 * row's icon shows as selected when the mode id equals AppSettings.getSelectedModeId(). The icon
 * click is handled by a ModeViewHolder built for that row.
 */
package com.torvilor.battery.ui;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.battery.AppSettings;
import com.torvilor.battery.R;
import com.torvilor.battery.save.PowerMode;

public class PowerModeAdapter extends BaseAdapter {
	final PowerModeFragment owner;
	
	private LayoutInflater inflater;
	
	/**
	 * owner provides the data and the click handling; fragment is used only to get the activity
	 * for the inflater, so it must be attached when the adapter is built.
	 */
	public PowerModeAdapter(PowerModeFragment owner, Fragment fragment) {
		super();
		this.owner = owner;
		inflater = LayoutInflater.from(fragment.getActivity());
	}
	
	@Override
	public int getCount() {
		return owner.modes.size();
	}

	@Override
	public Object getItem(int position) {
		return owner.modes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ModeViewHolder holder;
	
		// Recycled rows are reused, but a new holder is created and every child view is looked up
		// again on each call.
		if(convertView == null) {			
			convertView = inflater.inflate(R.layout.save_mode_item, parent, false);
		}
		holder = new ModeViewHolder(this.owner);
		PowerMode mode = (PowerMode)getItem(position);
		
		holder.icon = (ImageView) convertView.findViewById(R.id.modeIcon);
		holder.nameView = (TextView) convertView.findViewById(R.id.modeName);
		holder.summaryView = (TextView) convertView.findViewById(R.id.modeSummary);
		
		holder.nameView.setText(mode.getName());
		holder.id = mode.getId();
		holder.type = mode.getType();
		 
		holder.summaryView.setText(mode.getSummary());
			
		if(mode.getId() == AppSettings.getSelectedModeId()){
				holder.icon.setImageResource(R.drawable.setting_selected);
		}else {
			holder.icon.setImageResource(R.drawable.setting_not_selected);			
		}
	
		convertView.setTag(holder);
		// The holder, built with the owner fragment, handles clicks on the selection icon.
		holder.icon.setOnClickListener(holder);
		// Position 0 gets the single-item background. After that, odd positions (1, 3, ...) get
		// the odd selector because (position + 1) is even, and even positions from 2 get the other
		// one.
		if (position == 0){
			convertView.setBackgroundResource(R.drawable.optimize_item_single_selector);
		}else {
			if((position + 1) % 2 == 0){
				convertView.setBackgroundResource(R.drawable.optimize_item_odd_selector);
			} else {
				convertView.setBackgroundResource(R.drawable.optimize_item_oven_selector);
			}
		}
		
		return convertView;

	}
	
}
