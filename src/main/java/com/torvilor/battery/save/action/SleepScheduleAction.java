package com.torvilor.battery.save.action;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * While the screen is off, Wi-Fi and mobile data stay off except for durationMillis every
 * intervalMillis, so that mail and messages can still arrive.
 */
public class SleepScheduleAction extends ActionItem {
	private long intervalMillis = 30 * 60 * 1000;
	private long durationMillis = 60 * 1000;

	public SleepScheduleAction() {
		super(32);
	}

	@Override
	protected void read(JSONObject jObject) {
		super.read(jObject);
		intervalMillis = jObject.optLong("interval", intervalMillis);
		durationMillis = jObject.optLong("duration", durationMillis);
	}

	@Override
	public JSONObject toJson() {
		JSONObject jObject = super.toJson();
		try {
			jObject.put("interval", intervalMillis);
			jObject.put("duration", durationMillis);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObject;
	}

	public long getIntervalMillis() {
		return intervalMillis;
	}

	public void setIntervalMillis(long intervalMillis) {
		this.intervalMillis = intervalMillis;
	}

	public long getDurationMillis() {
		return durationMillis;
	}

	public void setDurationMillis(long durationMillis) {
		this.durationMillis = durationMillis;
	}
}
