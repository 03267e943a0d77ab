package com.torvilor.battery.monitor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Mobile data on/off. TelephonyManager's isDataEnabled/setDataEnabled (API 26) and the older
 * ConnectivityManager getMobileDataEnabled/setMobileDataEnabled are hidden or missing on one
 * Android or the other, so both are reached by name. Reports {"enabled": Boolean, "is_anim":
 * Boolean}: is_anim is true while a requested change has not shown up yet. Each change it makes
 * is also broadcast to the app as ACTION_MOBILE_DATA_CHANGE.
 */
public class DataManager extends DeviceMonitor {
	public static final String ACTION_MOBILE_DATA_CHANGE = "com.torvilor.battery.action.MOBILE_DATA_CHANGE";
	private static DataManager instance;

	private DataManager() {
		super(new String[] { ConnectivityManager.CONNECTIVITY_ACTION }, Settings.Global.getUriFor("mobile_data"));
	}

	public static synchronized DataManager getInstance() {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}

	public boolean isEnabled() {
		Object on = invoke(context().getSystemService(Context.TELEPHONY_SERVICE), "isDataEnabled", null, null);
		if (on == null) {
			on = invoke(context().getSystemService(Context.CONNECTIVITY_SERVICE), "getMobileDataEnabled", null, null);
		}
		return Boolean.TRUE.equals(on);
	}

	/** Returns whether the system took the request. */
	public boolean setEnabled(boolean enabled) {
		Class<?>[] types = { boolean.class };
		boolean done = invoke(context().getSystemService(Context.TELEPHONY_SERVICE), "setDataEnabled", types, enabled) != null
				|| invoke(context().getSystemService(Context.CONNECTIVITY_SERVICE), "setMobileDataEnabled", types, enabled) != null;
		if (done) {
			context().sendBroadcast(new Intent(ACTION_MOBILE_DATA_CHANGE).setPackage(context().getPackageName()));
		}
		// A refused request is reported as settled, so a toggle waiting for it stops waiting.
		notifyChange(readState(done && isEnabled() != enabled));
		return done;
	}

	@Override
	protected Map<String, Object> readState() {
		return readState(false);
	}

	private Map<String, Object> readState(boolean pending) {
		Map<String, Object> args = args("enabled", isEnabled());
		args.put("is_anim", pending);
		return args;
	}

	/**
	 * Calls target.name(arg) by reflection. Returns the result, Boolean.TRUE for a void method, or
	 * null when the method is missing or fails.
	 */
	private static Object invoke(Object target, String name, Class<?>[] types, Object arg) {
		try {
			Method method = target.getClass().getMethod(name, types == null ? new Class<?>[0] : types);
			Object result = types == null ? method.invoke(target) : method.invoke(target, arg);
			return method.getReturnType() == void.class ? Boolean.TRUE : result;
		} catch (Exception e) {
			return null;
		}
	}
}
