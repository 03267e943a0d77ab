package com.torvilor.battery.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.common.icon.AppIconLoader;

/**
 * An installed app in the whitelist editor; checked when it is on the whitelist.
 */
public class AppInfo {
	public String packageName;
	public String label;
	public boolean checked;

	public AppInfo(String packageName, String label, boolean checked) {
		this.packageName = packageName;
		this.label = label;
		this.checked = checked;
	}

	/** The app's icon, or null when it cannot be loaded. */
	public Drawable loadIcon(Context context) {
		return AppIconLoader.loadIcon(context, packageName);
	}
}
