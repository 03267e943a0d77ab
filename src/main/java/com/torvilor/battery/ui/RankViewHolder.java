/*
 * Holds one rank row's subviews and fills them from an AppItem. bind first has the fragment fill
 * in label and icon, then sets the icon, title, percentage, gauge and a striped background.
 */
package com.torvilor.battery.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvilor.battery.R;
import com.torvilor.battery.core.AppNameResolver;

class RankViewHolder {
	RankAdapter adapter;
	private View itemView;
	private ImageView iconView;
	private TextView titleView;
	private TextView percentView;
	private ProgressBar gaugeBar;

	public RankViewHolder(RankAdapter adapter, View view) {
		this.adapter = adapter;
		this.itemView = view;
		this.iconView = ((ImageView) view.findViewById(R.id.appIcon));
		this.titleView = ((TextView) view.findViewById(R.id.title));
		this.percentView = ((TextView) view.findViewById(R.id.percentage));
		this.gaugeBar = ((ProgressBar) view.findViewById(R.id.appGauge));
	}

	void bind(AppItem sipper, int position) {
		this.adapter.fragment.fillSipperInfo(sipper);
		if (sipper.icon != null) {
			this.iconView.setImageDrawable(sipper.icon);
		} else {
			this.iconView.setImageDrawable(this.adapter.fragment.packageManager.getDefaultActivityIcon());
		}
		// An empty label falls back to the AppNameResolver name for the package, then to the raw
		// package name.
		if (TextUtils.isEmpty(sipper.label)) {
			String name = AppNameResolver.getInstance().getAppName(sipper.packageName);
			if (name == null) {
				name = sipper.packageName;
			}
			this.titleView.setText(name);
		} else {
			this.titleView.setText(sipper.label);
		}
		// The gauge is clamped to 3..100: 0.4% shows "0.4%" with progress 3, 42.7% shows progress
		// 42, and anything above 100 fills the bar.
		float percent = (float) sipper.batterySipper.percent;
		this.percentView.setText(String.format("%.1f", percent) + "%");
		int progress = (int) percent;
		progress = Math.min(100, Math.max(3, progress));
		this.gaugeBar.setProgress(progress);
		// Even positions get the deep selector and odd ones the light selector.
		if (position % 2 == 0) {
			this.itemView.setBackgroundResource(R.drawable.list_item_deep_selector);
		} else {
			this.itemView.setBackgroundResource(R.drawable.list_item_light_selector);
		}
	}
}
