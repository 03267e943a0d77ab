package com.torvilor.battery.save.action;

import com.torvilor.battery.save.subaction.SubAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device settings a mode applies at once: brightness, screen timeout, mobile data, Wi-Fi,
 * Bluetooth and auto-sync, one sub-action each.
 */
public class ActionGroup extends ActionItem {
	private final List<SubAction> subActions = new ArrayList<SubAction>();

	public ActionGroup() {
		super(4);
	}

	@Override
	protected void read(JSONObject jObject) {
		super.read(jObject);
		JSONArray array = jObject.optJSONArray("subactions");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				SubAction sub = SubAction.fromJson(array.optJSONObject(i));
				if (sub != null) {
					putSubAction(sub);
				}
			}
		}
	}

	@Override
	public JSONObject toJson() {
		JSONObject jObject = super.toJson();
		JSONArray array = new JSONArray();
		for (SubAction sub : subActions) {
			array.put(sub.toJson());
		}
		try {
			jObject.put("subactions", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObject;
	}

	/**
	 * Returns the sub-action of that type, or null when the group has none.
	 */
	public SubAction getSubAction(int subType) {
		for (SubAction sub : subActions) {
			if (sub.getType() == subType) {
				return sub;
			}
		}
		return null;
	}

	/**
	 * Adds the sub-action, replacing one of the same type.
	 */
	public void putSubAction(SubAction subAction) {
		SubAction old = getSubAction(subAction.getType());
		if (old != null) {
			subActions.set(subActions.indexOf(old), subAction);
		} else {
			subActions.add(subAction);
		}
	}

	/**
	 * Applies every enabled sub-action at once.
	 */
	public void apply() {
		for (SubAction sub : subActions) {
			if (sub.isEnabled()) {
				sub.apply();
			}
		}
	}
}
