package com.torvilor.battery.widget;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;

/**
 * Plays the panel's enter animation (accelerating) backwards, so it shrinks back to where it came
 * from.
 */
public class ExitInterpolator extends AccelerateInterpolator {

	public ExitInterpolator(Context context) {
		super(1.0f);
	}

	@Override
	public float getInterpolation(float input) {
		return super.getInterpolation(1.0f - input);
	}
}
