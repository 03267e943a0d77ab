/*
 * Stand-in for the Umeng analytics SDK's class com.umeng.a.c (a short name in the SDK), which can't
 * be had: only the member the app calls, c(Context), the SDK's start-up call. It reports nothing;
 * it logs the call (tag "umeng"), so a try or a test can see the app started analytics.
 */
package com.umeng.a;

import android.content.Context;
import android.util.Log;

public class c {

	/** Starts analytics for the calling screen; here only logged. */
	public static void c(Context context) {
		Log.i("umeng", "start " + context.getClass().getSimpleName());
	}
}
