/*
 * Sub-action with type code 1. It stores a brightness percentage under the "threshold" key. When
 * applied, it switches the screen to manual brightness mode and sets a level scaled from the
 * device's maximum brightness.
 */
package com.torvilor.battery.save.subaction;

import android.provider.Settings;

import com.common.app.AppContextHolder;
import com.torvilor.battery.core.BrightnessSettings;
import com.torvilor.battery.monitor.BrightnessManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets manual brightness at threshold percent of the full level.
 */
public class BrightnessAction extends SubAction {
	private int threshold = 50;

	public BrightnessAction() {
		super(1);
	}

	@Override
	protected void read(JSONObject jObject) {
		super.read(jObject);
		// A missing key keeps the current value, which is 50 unless it was set before.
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

	@Override
	public void apply() {
		// With threshold 50 and a maximum of 255 the level is 50 * 255 / 100 = 127, because
		// integer division drops the fraction. Threshold 0 would give 0 and is raised to 1.
		BrightnessManager manager = BrightnessManager.getInstance();
		manager.setMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		// 0% would leave the screen black, so the lowest level is 1.
		manager.setBrightness(Math.max(1,
				threshold * BrightnessSettings.getMaxBrightness(AppContextHolder.getContext(), 255) / 100));
	}

	public int getThreshold() {
		return threshold;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}
}
