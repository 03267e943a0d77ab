package com.torvilor.battery.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of the app's screens. A screen that draws its own title bar (a TitleView in its layout)
 * returns true from isTitleEnabled, and then gets no window title of its own.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView; subclasses that set their content view before
		// super.onCreate keep the default false.
		if (isTitleEnabled()) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * True when the screen's layout holds its own title bar.
	 */
	public boolean isTitleEnabled() {
		return false;
	}
}
