package com.torvilor.battery.save.action;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One action of a power mode. The type codes are 1 screen off, 2 low battery, 4 group of device
 * settings, 8 night schedule, 16 traffic and 32 sleep schedule; a mode holds at most one action of
 * each type, so two actions are equal when their types are.
 */
public abstract class ActionItem {
	private final int type;
	private boolean enabled;

	protected ActionItem(int type) {
		this.type = type;
	}

	/**
	 * Builds the subclass named by the "type" key; null for malformed text or an unknown type.
	 */
	public static ActionItem fromJson(String json) {
		try {
			JSONObject jObject = new JSONObject(json);
			ActionItem item;
			switch (jObject.optInt("type")) {
			case 1:
				item = new ScreenOffAction();
				break;
			case 2:
				item = new LowBatteryAction();
				break;
			case 4:
				item = new ActionGroup();
				break;
			case 8:
				item = new NightScheduleAction();
				break;
			case 16:
				item = new TrafficAction();
				break;
			case 32:
				item = new SleepScheduleAction();
				break;
			default:
				return null;
			}
			item.read(jObject);
			return item;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Subclasses read their own keys after calling this.
	 */
	protected void read(JSONObject jObject) {
		enabled = jObject.optBoolean("enabled");
	}

	/**
	 * Subclasses add their own keys to the object this returns.
	 */
	public JSONObject toJson() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("type", type);
			jObject.put("enabled", enabled);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObject;
	}

	/**
	 * A deep copy made through the JSON form.
	 */
	public ActionItem copy() {
		return fromJson(toJson().toString());
	}

	public int getType() {
		return type;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ActionItem && ((ActionItem) o).type == type;
	}

	@Override
	public int hashCode() {
		return type;
	}
}
