package com.torvilor.battery.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.common.app.AppContextHolder;

/**
 * Says when a prompt must not pop up over what the user is doing: during a phone call
 * (ringing or off-hook).
 */
public class NotifyGuard {

	public static boolean isBlocked() {
		TelephonyManager tm = (TelephonyManager) AppContextHolder.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}
}
