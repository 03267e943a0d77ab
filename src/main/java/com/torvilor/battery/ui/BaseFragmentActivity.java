package com.torvilor.battery.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Base of the screens that host fragments. onCreate builds the content through initContentView,
 * so subclasses do not call setContentView themselves.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
	}

	/**
	 * Builds the screen's views; called once from onCreate.
	 */
	protected abstract void initContentView();

	/**
	 * The fragment manager the tab host adds its fragments to.
	 */
	public FragmentManager getTabFragmentManager() {
		return getSupportFragmentManager();
	}
}
