package com.torvilor.battery.ui.settings;

import com.common.util.AppUtils;
import com.torvilor.battery.net.ResponseCallback;
import com.torvilor.battery.net.ServerClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server whether a newer version exists and hands the answer to
 * SettingActivity.handleUpdateResult: 0 no answer (network failure), 1 the server answered with
 * code 0 (version dialog), 2 any other answer (server busy).
 */
public class ServiceRequestor {
	/** Path of the update check, relative to ServerClient.serverUrl. */
	static final String UPDATE_PATH = "update";

	private static ServiceRequestor instance;

	public static synchronized ServiceRequestor getInstance() {
		if (instance == null) {
			instance = new ServiceRequestor();
		}
		return instance;
	}

	/**
	 * Posts {"package", "version"} for this app. The result is dropped when the screen has been
	 * closed meanwhile.
	 */
	public void quickUpdate(final SettingActivity activity) {
		JSONObject json = new JSONObject();
		try {
			json.put("package", activity.getPackageName());
			json.put("version", AppUtils.getVersionName(activity));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ServerClient.getInstance().post(activity, UPDATE_PATH, json.toString(),
				new ResponseCallback() {
					@Override
					public void onSuccess(String response) {
						deliver(activity, parseResult(response));
					}

					@Override
					public void onFailure(int code) {
						deliver(activity, 0);
					}
				});
	}

	/** 1 for a JSON answer whose code is 0, otherwise 2. */
	static int parseResult(String response) {
		try {
			JSONObject json = new JSONObject(response);
			return json.optInt("code", -1) == 0 ? 1 : 2;
		} catch (JSONException e) {
			return 2;
		}
	}

	private static void deliver(SettingActivity activity, int status) {
		if (!activity.isFinishing()) {
			activity.handleUpdateResult(status);
		}
	}
}
