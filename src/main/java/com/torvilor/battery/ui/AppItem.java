package com.torvilor.battery.ui;

import android.graphics.drawable.Drawable;

import com.torvilor.battery.ipc.BatterySipper;

/**
 * One row of the rank list: a BatterySipper and the label, icon and package resolved for its uid.
 */
public class AppItem {
	final RankFragment fragment;
	public final BatterySipper batterySipper;
	public String packageName;
	public String label;
	public Drawable icon;

	AppItem(RankFragment rankFragment, BatterySipper batterySipper) {
		this.fragment = rankFragment;
		this.batterySipper = batterySipper;
	}

	/**
	 * Looks up label, icon and package for the uid and asks the list to redraw. Slow: called
	 * off the main thread by SipperLabelLoader.
	 */
	public void resolveInfo() {
		fragment.resolveUidInfo(this);
	}
}
