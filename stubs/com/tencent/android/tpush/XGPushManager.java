/*
 * Stand-in for the Tencent XG push SDK's XGPushManager, which can't be had: only the member the app
 * calls. It sends nothing; it logs the registration (tag "XGPushManager"), so a try or a test can
 * see that the app asked for push registration.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushManager {

	/** Registers the device for push messages; here only logged. */
	public static void registerPush(Context context) {
		Log.i("XGPushManager", "registerPush " + context.getPackageName());
	}
}
