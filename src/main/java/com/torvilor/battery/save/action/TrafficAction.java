package com.torvilor.battery.save.action;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * While the screen is off, turns Wi-Fi and mobile data off when the bytes received and sent in one
 * check period (CHECK_PERIOD) both stay below their thresholds.
 */
public class TrafficAction extends ActionItem {
	public static final long CHECK_PERIOD = 5 * 60 * 1000;
	private int rxThreshold = 1024;
	private int txThreshold = 5000;

	public TrafficAction() {
		super(16);
	}

	@Override
	protected void read(JSONObject jObject) {
		super.read(jObject);
		rxThreshold = jObject.optInt("rx", rxThreshold);
		txThreshold = jObject.optInt("tx", txThreshold);
	}

	@Override
	public JSONObject toJson() {
		JSONObject jObject = super.toJson();
		try {
			jObject.put("rx", rxThreshold);
			jObject.put("tx", txThreshold);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObject;
	}

	public int getRxThreshold() {
		return rxThreshold;
	}

	public void setRxThreshold(int rxThreshold) {
		this.rxThreshold = rxThreshold;
	}

	public int getTxThreshold() {
		return txThreshold;
	}

	public void setTxThreshold(int txThreshold) {
		this.txThreshold = txThreshold;
	}
}
