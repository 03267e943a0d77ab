package com.torvilor.battery.save.action;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns Wi-Fi, mobile data, Bluetooth and auto-sync off once the battery level falls to the
 * threshold (a percentage) or below.
 */
public class LowBatteryAction extends ActionItem {
	private int threshold = 20;

	public LowBatteryAction() {
		super(2);
	}

	@Override
	protected void read(JSONObject jObject) {
		super.read(jObject);
		threshold = jObject.optInt("threshold", threshold);
	}

	@Override
	public JSONObject toJson() {
		JSONObject jObject = super.toJson();
		try {
			jObject.put("threshold", threshold);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObject;
	}

	public int getThreshold() {
		return threshold;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}
}
