package com.common.app;

import android.content.Context;

/**
 * Holds the application context, set once by the Application class.
 */
public class AppContextHolder {

	private static Context context;

	public static void setContext(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	public static Context getContext() {
		return context;
	}
}
