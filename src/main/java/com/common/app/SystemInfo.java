package com.common.app;

import android.os.Build;

/**
 * Facts about the device's system.
 */
public class SystemInfo {

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
}
