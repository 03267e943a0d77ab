/*
 * Stand-in for the Tencent XG push SDK's XGPushManager, which can't be had: only the member the app
 * calls. It sends nothing; it keeps the context it was asked to register, so a try or a test can
 * see that the app asked for push registration.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
	private static Context registeredContext;

	/** Registers the device for push messages; here only remembered. */
	public static void registerPush(Context context) {
		registeredContext = context;
	}

	/** The context of the last registration, or null when the app never registered. */
	public static Context getRegisteredContext() {
		return registeredContext;
	}
}
