package com.torvilor.battery.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.app.AppContextHolder;

/**
 * The charge history: how many charges ended full, normal or over, and when the last one ended.
 * A full charge reached 100 %; a normal one was unplugged before that; an over charge stayed
 * plugged more than OVER_CHARGE_MINUTES after reaching 100 %.
 */
public class ChargeRecords {

	public static final int NORMAL = 0;
	public static final int FULL = 1;
	public static final int OVER = 2;
	public static final int OVER_CHARGE_MINUTES = 60;

	private static final String PREFS_NAME = "charge_records";
	private static final String[] COUNT_KEYS = { "normal_count", "full_count", "over_count" };
	private static final String KEY_LAST_TIME = "last_time";

	private static SharedPreferences prefs() {
		return AppContextHolder.getContext().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	/** The kind of a charge that reached 100 % fullMinutes ago, or never (fullMinutes < 0). */
	public static int kindOf(float fullMinutes) {
		if (fullMinutes < 0)
			return NORMAL;
		return fullMinutes > OVER_CHARGE_MINUTES ? OVER : FULL;
	}

	/** Records a charge of this kind that ended at time (ms since the epoch). */
	public static synchronized void add(int kind, long time) {
		SharedPreferences p = prefs();
		p.edit().putInt(COUNT_KEYS[kind], p.getInt(COUNT_KEYS[kind], 0) + 1)
				.putLong(KEY_LAST_TIME, time).commit();
	}

	public static int getCount(int kind) {
		return prefs().getInt(COUNT_KEYS[kind], 0);
	}

	/** When the last recorded charge ended (ms since the epoch), or 0 when none was. */
	public static long getLastTime() {
		return prefs().getLong(KEY_LAST_TIME, 0L);
	}
}
