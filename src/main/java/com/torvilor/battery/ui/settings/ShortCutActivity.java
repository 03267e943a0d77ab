/*
 * Overlay started from the home-screen shortcut: it places a small animation view over the tapped
 * icon, reveals it, runs a clean and shows the result before closing. Message 1, sent to
 * ShortCutHandler half a second after attaching, starts the sequence; the package-private views
 * and handler are shared with ShortCutHandler, ScanTask and CleanResultScaleListener.
 */
package com.torvilor.battery.ui.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.log.Logger;
import com.torvilor.battery.R;
import com.torvilor.battery.ui.view.AutoScaleXView;

public class ShortCutActivity extends Activity {
	AutoScaleXView cleanBack;
	RelativeLayout animView;
	ImageView rotateIcon;
	TextView messageText;
	private RelativeLayout contentLayout;
	private Rect sourceBounds;

	@SuppressLint("HandlerLeak")
	Handler handler  = new ShortCutHandler(this);
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		handler.sendEmptyMessageDelayed(1, 500L);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launcher supplies the tapped icon's screen rectangle; without it there is nothing to
		// anchor to, so the activity closes at once.
		sourceBounds = getIntent().getSourceBounds();
		if (sourceBounds == null) {
			finish();
			return ;
		}
		
		setContentView(R.layout.activity_animation);		
		
		LayoutInflater inflater = getLayoutInflater();
		contentLayout = (RelativeLayout)findViewById(R.id.anim_content);
		
		animView = (RelativeLayout) inflater.inflate(R.layout.animation_shotcut, null);
		cleanBack = (AutoScaleXView) animView.findViewById(R.id.clean_back);
		rotateIcon = (ImageView) animView.findViewById(R.id.clean_rotate);
		messageText = (TextView) animView.findViewById(R.id.text);
		// Kept hidden until a result is shown, and the whole animation view stays invisible until
		// message 1 reveals it.
		messageText.setVisibility(View.GONE);
		 
		animView.setVisibility(View.INVISIBLE);
		
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		
		 Rect frame = new Rect();  
		 getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
		 int statusBarHeight = frame.top; 
		 
		 Logger.log("ShortCutActivity", "frame top:%d bottom:%d left:%d right:%d", frame.top, frame.bottom,
				 frame.left, frame.right);
		 
		// Place the animation view over the launcher icon that started this activity
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Lifts the view by a quarter of the icon height. Example: status bar 60, icon top 300 and
		// bottom 420 give 60 + 300 - 30 = 330.
		params.topMargin = statusBarHeight + sourceBounds.top - (sourceBounds.bottom - sourceBounds.top)/4;
		
		Logger.log("ShortCutActivity", "frame tect top:%d bottom:%d left:%d right:%d", 
				sourceBounds.top, sourceBounds.bottom, sourceBounds.left, sourceBounds.right);
		// Icons in the left half anchor the view's left edge to the icon; others anchor its right
		// edge, e.g. screen 1080 and icon right 1000 give a right margin of 80.
		if (sourceBounds.left < screenWidth/2) {
			params.leftMargin = sourceBounds.left;
		} else {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.rightMargin = screenWidth - sourceBounds.right;
		}
		contentLayout.addView(animView, params);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();		
	}

}
