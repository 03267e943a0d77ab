/*
 * Animates the view's layout width over 400 ms, from its current width to a requested pixel width,
 * resizing it through its layout params on each frame. It reports the start and end of each
 * animation to the optional ScaleListener.
 */
package com.torvilor.battery.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A backdrop that grows in width to a target, telling its ScaleListener when it starts and ends.
 */
public class AutoScaleXView extends View {
	private static final long DURATION = 400L;
	private ScaleListener scaleListener;

	public AutoScaleXView(Context context) {
		super(context);
	}

	public AutoScaleXView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScaleListener(ScaleListener listener) {
		this.scaleListener = listener;
	}

	/** Animates the width from the current one to px. */
	public void setTargetWidth(int px) {
		// The animation starts from getWidth, so a view not yet laid out grows from 0. Each call
		// starts a new animator and does not stop any earlier one.
		ValueAnimator animator = ValueAnimator.ofInt(getWidth(), px);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ViewGroup.LayoutParams params = getLayoutParams();
				// Setting the params again requests a new layout, so the width changes on screen
				// every frame.
				params.width = (Integer) animation.getAnimatedValue();
				setLayoutParams(params);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				if (scaleListener != null) {
					scaleListener.onScaleStarted();
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (scaleListener != null) {
					scaleListener.onScaleFinished();
				}
			}
		});
		animator.start();
	}
}
