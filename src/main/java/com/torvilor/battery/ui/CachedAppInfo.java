package com.torvilor.battery.ui;

import android.graphics.drawable.Drawable;

/**
 * What RankFragment caches per uid: the resolved package, label and icon.
 */
class CachedAppInfo {
	String packageName;
	String label;
	Drawable icon;

	CachedAppInfo(RankFragment rankFragment) {
	}
}
