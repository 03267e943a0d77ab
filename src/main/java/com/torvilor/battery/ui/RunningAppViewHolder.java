/*
 * Holds one running-app row's views and fills them from an AppInfo2. A loaded icon is stored on
 * the app, so later binds skip the loader. If the loader returns null, the launcher icon is shown
 * without being stored, so the load is tried again on the next bind. Memory is shown in megabytes
 * with two decimals.
 */
package com.torvilor.battery.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.icon.AppIconLoader;
import com.torvilor.battery.R;
import com.torvilor.battery.model.AppInfo2;

class RunningAppViewHolder {
	final RunningAppAdapter adapter;
	private ImageView iconView;
	private TextView nameView;
	private TextView summaryView;
	private ImageView checkView;
	int position;
	
	
	public RunningAppViewHolder(RunningAppAdapter adapter, View v){
		this.adapter = adapter;
		this.iconView = (ImageView) v.findViewById(R.id.icon);
		this.nameView = (TextView) v.findViewById(R.id.app_name);
		this.summaryView = (TextView) v.findViewById(R.id.summary);
		this.checkView = (ImageView) v.findViewById(R.id.check_img);
		// The adapter's shared check listener is attached once, when the holder is created for a
		// new row.
		this.checkView.setOnClickListener(adapter.checkClickListener);
	}
	
	public void bind(AppInfo2 app, int position){
		Drawable d = app.getIcon();
		
		if (d == null){
			d = AppIconLoader.loadIcon(adapter.activity, app.packageName);
			
			if (d != null){
				app.setIcon(d);
			} else {
				d = adapter.activity.getResources().getDrawable(R.drawable.ic_launcher);
			}
		}

		iconView.setImageDrawable(d);
		nameView.setText(app.name);
		// Bytes are divided by 1024 twice, e.g. 5242880 gives "5.00MB"; String.format uses the
		// default locale, so the decimal separator can vary.
		String memoryDesc = String.format("%.2fMB", app.memory / 1024d / 1024d);
		summaryView.setText(adapter.activity.getString(R.string.opt_app_summary, memoryDesc));
		checkView.setImageResource(app.selected ? R.drawable.item_checked : R.drawable.item_unchecked);
		// The position is stored on the check view so the adapter's listener knows which app to
		// toggle.
		checkView.setTag(position);
		this.position = position;
	}
	
	
}
