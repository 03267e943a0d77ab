package com.torvilor.battery.ui;

import android.app.Activity;

/**
 * Base of the app's screens. The app's theme has no window title; a screen whose layout holds its
 * own title bar (a TitleView) says so through isTitleEnabled.
 */
public class BaseActivity extends Activity {

	/**
	 * True when the screen's layout holds its own title bar.
	 */
	public boolean isTitleEnabled() {
		return false;
	}
}
