/*
 * Stores the application context at startup so that static helpers can reach it.
 */
package com.torvilor.battery;

import android.app.Application;

import com.common.app.AppContextHolder;

public class BatteryApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AppContextHolder.setContext(this);
	}
}
