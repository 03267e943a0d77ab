/*
 * Lists OptimizeAppActivity's running apps, reading its apps list and inflater directly. Rows keep
 * their RunningAppViewHolder in the view tag, so recycled rows are only rebound. A tap on a row's
 * check image flips that app's selected flag, updates the activity's clean button and redraws the
 * whole list through the activity's adapter.
 */
package com.torvilor.battery.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torvilor.battery.R;
import com.torvilor.battery.model.AppInfo2;

class RunningAppAdapter extends BaseAdapter {
	final OptimizeAppActivity activity;
	
	RunningAppAdapter (OptimizeAppActivity activity){
		this.activity = activity;
	}
	
	public AppInfo2 getAppInfo(int position){
		return (AppInfo2) activity.apps.get(position);
	}
	
	/**
	 * One listener shared by every row; the check view's tag holds the row position set in bind,
	 * and that position picks the app to toggle.
	 */
	View.OnClickListener checkClickListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			int pos = (Integer)v.getTag();
			AppInfo2 item = getAppInfo(pos);
			item.selected = !item.selected;
			activity.updateCleanButton();
			activity.adapter.notifyDataSetChanged();
		}
	};
	
	
	@Override
	public int getCount() {
		return activity.apps.size();
	}

	@Override
	public Object getItem(int position) {
		return getAppInfo(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RunningAppViewHolder holder;
	
		if(convertView == null) {
			convertView = activity.inflater.inflate(R.layout.optimizer_runningapp_item, parent, false);
			holder = new RunningAppViewHolder(this, convertView);
			convertView.setTag(holder);
		} else {
			holder = (RunningAppViewHolder) convertView.getTag();
		}
		holder.bind(getAppInfo(position), position);
				
		// Zero-based even positions get the odd selector and odd positions the other one.
		if ((position%2)==0){
			convertView.setBackgroundResource(R.drawable.optimize_item_odd_selector);
		}else {
			convertView.setBackgroundResource(R.drawable.optimize_item_oven_selector);
		}
		
		return convertView;
	}
		
}
