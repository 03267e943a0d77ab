package com.torvilor.battery.save.action;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Between startMinutes and endMinutes (minutes of the day; the window may pass midnight), once the
 * screen has been off for delay milliseconds, Wi-Fi and mobile data are turned off until the end
 * of the window or until the screen comes on.
 */
public class NightScheduleAction extends ActionItem {
	private int startMinutes = 23 * 60;
	private int endMinutes = 7 * 60;
	private long delay = 60 * 60 * 1000;

	public NightScheduleAction() {
		super(8);
	}

	@Override
	protected void read(JSONObject jObject) {
		super.read(jObject);
		startMinutes = jObject.optInt("start", startMinutes);
		endMinutes = jObject.optInt("end", endMinutes);
		delay = jObject.optLong("delay", delay);
	}

	@Override
	public JSONObject toJson() {
		JSONObject jObject = super.toJson();
		try {
			jObject.put("start", startMinutes);
			jObject.put("end", endMinutes);
			jObject.put("delay", delay);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObject;
	}

	/**
	 * True when the minute of the day lies in [start, end), across midnight when end < start.
	 */
	public boolean isInWindow(int minuteOfDay) {
		if (startMinutes <= endMinutes) {
			return minuteOfDay >= startMinutes && minuteOfDay < endMinutes;
		}
		return minuteOfDay >= startMinutes || minuteOfDay < endMinutes;
	}

	public int getStartMinutes() {
		return startMinutes;
	}

	public void setStartMinutes(int startMinutes) {
		this.startMinutes = startMinutes;
	}

	public int getEndMinutes() {
		return endMinutes;
	}

	public void setEndMinutes(int endMinutes) {
		this.endMinutes = endMinutes;
	}

	public long getDelay() {
		return delay;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}
}
