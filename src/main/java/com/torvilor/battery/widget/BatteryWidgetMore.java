/*
 * An activity showing a panel of toggles, driven by a RotationToggleManager over the main layout.
 * onCreate sizes the window so that touches outside it pass through but are still reported. It
 * then builds the controller and plays a grow-and-fade entry animation from the bounds of whatever
 * launched it. Back or a click on main replays the same AnimationSet with ExitInterpolator and
 * finishes when it ends. A touch outside the window finishes at once.
 */
package com.torvilor.battery.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.torvilor.battery.R;
import com.torvilor.battery.util.BackgroundExecutor;
import com.torvilor.battery.ui.toggle.RotationToggleManager;
import com.torvilor.battery.ui.toggle.ToggleManager;

/**
 * Panel with all toggles, opened from the battery widget.
 */
public class BatteryWidgetMore extends Activity implements View.OnClickListener {
	private LinearLayout mainLayout;
	private ToggleManager controller;
	private Animation animation;
	/**
	 * Set when the exit animation starts, so a second dismiss finishes without waiting for it.
	 */
	private boolean closing = false;

	private void initController() {
		mainLayout = (LinearLayout) findViewById(R.id.main);

		controller = new RotationToggleManager(mainLayout);
		controller.setMode(3);
		controller.setAllEnabled(true);
	}

	private void playEnterAnimation(Intent intent) {
		if (intent == null) {
			return;
		}

		// With no intent or no source bounds, no animation is stored, and dismiss later finishes
		// immediately.
		Rect r = intent.getSourceBounds();

		if (r == null) {
			return;
		}

		int cx = r.centerX();
		int cy = r.centerY();

		Rect currentFrame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(currentFrame);

		// Scales from 0 about the view's top-left corner, while the translation below moves that
		// corner from the source center to its final spot.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1);
		scaleAnimation.setDuration(250);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(250);

		int w = BackgroundExecutor.dpToPx(314);
		int h = BackgroundExecutor.dpToPx(359);
		// Assumes the panel sits centered in the visible frame. For example, if dpToPx gives 942
		// and the frame is 1080 wide, startX is 69. A source center at x 300 then starts the panel
		// 231 px to the right of its final position.
		int startX = (currentFrame.width() - w) / 2;
		int startY = (currentFrame.height() - h) / 2;
		TranslateAnimation t = new TranslateAnimation(cx - startX, 0, cy - startY, 0);
		t.setDuration(250);

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(t);
		animationSet.setFillAfter(true);

		animation = animationSet;
		animation.setInterpolator(new AccelerateInterpolator());
		mainLayout.startAnimation(animation);
	}

	private void dismiss() {
		if (animation == null || closing) {
			finish();
		} else {
			closing = true;
			animation.setInterpolator(new ExitInterpolator(this));
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation ani) {
				}

				@Override
				public void onAnimationRepeat(Animation ani) {
				}

				@Override
				public void onAnimationEnd(Animation ani) {
					finish();
				}
			});

			// Keeps the last animated frame in place until finish runs in onAnimationEnd.
			animation.setFillAfter(true);
			mainLayout.startAnimation(animation);
		}
	}

	@Override
	public void onBackPressed() {
		dismiss();
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main) {
			dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery_widget_more);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// FLAG_NOT_TOUCH_MODAL sends touches outside the window to the windows behind it.
		// FLAG_WATCH_OUTSIDE_TOUCH still reports them here as ACTION_OUTSIDE.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
			WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		// Must follow setContentView so main can be found, and must come before the animation,
		// which starts on mainLayout.
		initController();
		playEnterAnimation(getIntent());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		controller = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		controller.syncStates();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// release runs before refresh each time the panel comes back to the foreground.
		controller.release();
		controller.refresh();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			// Closes without the exit animation.
			finish();
			return true;
		}

		return super.onTouchEvent(event);
	}

}
