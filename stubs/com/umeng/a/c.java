/*
 * Stand-in for the Umeng analytics SDK's class com.umeng.a.c (a short name in the SDK), which can't
 * be had: only the member the app calls, c(Context), the SDK's start-up call. It reports nothing;
 * it counts the calls so a try or a test can see the app started analytics.
 */
package com.umeng.a;

import android.content.Context;

public class c {
	private static int startCount;

	/** Starts analytics for the calling screen; here only counted. */
	public static void c(Context context) {
		startCount++;
	}

	/** How often the app started analytics. */
	public static int getStartCount() {
		return startCount;
	}
}
