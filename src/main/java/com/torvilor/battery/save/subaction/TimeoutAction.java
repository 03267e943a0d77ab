/*
 * Sub-action with type code 2. It stores a screen-off timeout in milliseconds under the "timeout"
 * key and passes it unchanged to TimeoutManager on apply.
 */
package com.torvilor.battery.save.subaction;

import com.torvilor.battery.monitor.TimeoutManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the screen-off timeout, in milliseconds.
 */
public class TimeoutAction extends SubAction {
	private int timeout = 30 * 1000;

	public TimeoutAction() {
		super(2);
	}

	@Override
	protected void read(JSONObject jObject) {
		super.read(jObject);
		// A missing key keeps the current value, which is 30000 ms unless it was set before.
		timeout = jObject.optInt("timeout", timeout);
	}

	@Override
	public JSONObject toJson() {
		JSONObject jObject = super.toJson();
		try {
			jObject.put("timeout", timeout);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObject;
	}

	@Override
	public void apply() {
		TimeoutManager.getInstance().setTimeout(timeout);
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
