/*
 * Drives the shortcut overlay's two timed steps on the UI thread: message 1 reveals the animation
 * view and starts a clean after its scale-in, and message 0 closes the activity with a fade.
 */
package com.torvilor.battery.ui.settings;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.torvilor.battery.R;

class ShortCutHandler extends Handler {

	ShortCutHandler(final ShortCutActivity activity) {
		this.activity = activity;
	}
	
	final ShortCutActivity activity;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.finish();
			// Called right after finish so the fade replaces the default close transition.
			activity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			break;
		
		case 1:
			activity.animView.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(activity.getBaseContext(), R.anim.scale_anim);
			anim.setAnimationListener(new AnimationListener() {
				@Override 
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The clean starts only after the scale-in ends, so the rotation and result
					// come after the view is fully shown.
					new ScanTask(activity).execute();
				}
			});
			activity.animView.startAnimation(anim);
			break;
			
		default:
			break;
		}
	}
}
