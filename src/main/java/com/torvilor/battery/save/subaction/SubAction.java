package com.torvilor.battery.save.subaction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One device setting of an ActionGroup. The type codes are 1 brightness, 2 screen timeout,
 * 4 mobile data, 8 Wi-Fi, 16 Bluetooth and 32 auto-sync. An enabled sub-action is applied when its
 * mode is.
 */
public abstract class SubAction {
	private final int type;
	private boolean enabled;

	protected SubAction(int type) {
		this.type = type;
	}

	/**
	 * Builds the subclass named by the "type" key; null for an unknown type.
	 */
	public static SubAction fromJson(JSONObject jObject) {
		SubAction sub;
		switch (jObject.optInt("type")) {
		case 1:
			sub = new BrightnessAction();
			break;
		case 2:
			sub = new TimeoutAction();
			break;
		case 4:
			sub = new MobileDataAction();
			break;
		case 8:
			sub = new WifiAction();
			break;
		case 16:
			sub = new BluetoothAction();
			break;
		case 32:
			sub = new AutoSyncAction();
			break;
		default:
			return null;
		}
		sub.read(jObject);
		return sub;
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

	public SubAction copy() {
		return fromJson(toJson());
	}

	/**
	 * Puts the setting into effect on the device.
	 */
	public abstract void apply();

	public int getType() {
		return type;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
