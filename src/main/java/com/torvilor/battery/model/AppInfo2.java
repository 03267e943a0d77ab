package com.torvilor.battery.model;

import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A running app in the kill list: its name, uid, memory in bytes and whether it is marked for
 * killing.
 */
public class AppInfo2 extends RunningAppInfo {
	public int uid;
	public long memory;
	public String name;
	public long rxBytes;
	public long txBytes;
	/** Marked (ticked) for killing. */
	public boolean selected;
	public boolean whitelisted;
	private Drawable icon;

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	/** Sorts by memory, largest first. */
	@SuppressWarnings("unchecked")
	public static void sort(List apps) {
		Collections.sort(apps, new Comparator<AppInfo2>() {
			@Override
			public int compare(AppInfo2 a, AppInfo2 b) {
				return a.memory < b.memory ? 1 : (a.memory == b.memory ? 0 : -1);
			}
		});
	}
}
