/*
 * Shows the splash layout, starts BatteryService and, after a 500 ms delay, starts an InitTask on
 * the application context. When the task reports back through onTaskFinished, a launch is recorded
 * in ExitTipPrefs. The activity then hands off to MainActivity, or to FeedBackReplyActivity when
 * the launching intent carries a nonzero feedback extra, and finishes itself.
 */
package com.torvilor.battery.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.torvilor.battery.AppSettings;
import com.torvilor.battery.ExitTipPrefs;
import com.torvilor.battery.R;
import com.torvilor.battery.core.BatteryService;
import com.torvilor.battery.ui.settings.FeedBackReplyActivity;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.a.c;

public class SplashActivity extends Activity implements TaskCallback {
	private InitTask loadTask;
	private int feedbackFlag;
	private Handler handler;
	private int upgradeFlag;

	final void startLoad() {
		this.loadTask = new InitTask(getApplicationContext());
		this.loadTask.setCallback(this);
		this.loadTask.execute(new Void[0]);
	}

	private void initSdk() {
		// Feeds the launch count that MainActivity.shouldShowExitTip compares against 2.
		ExitTipPrefs.recordLaunch();
	}

	@Override
	public void onTaskFinished() {
		initSdk();
		if (this.feedbackFlag == 0) {
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity at the top of the task,
			// which then receives the intent in onNewIntent instead of being recreated.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);

			overridePendingTransition(R.anim.activity_scale_up_enter, R.anim.activity_scale_up_exit);
			finish();
		} else {
			Intent replyIntent = new Intent(this, FeedBackReplyActivity.class);
			// The five reply strings are copied as-is from the launching intent, and absent extras
			// pass on as null.
			replyIntent.putExtra("question", getIntent().getStringExtra("question"));
			replyIntent.putExtra("answer", getIntent().getStringExtra("answer"));
			replyIntent.putExtra("qtime", getIntent().getStringExtra("qtime"));
			replyIntent.putExtra("atime", getIntent().getStringExtra("atime"));
			replyIntent.putExtra("title", getIntent().getStringExtra("title"));
			startActivity(replyIntent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		c.c(this);
		XGPushManager.registerPush(getApplicationContext());
		setContentView(R.layout.activity_splash);
		this.upgradeFlag = getIntent().getIntExtra("upgade", 0);
		// An upgrade flag of 1 resets the stored upgrade state to 0.
		if (this.upgradeFlag == 1) {
			AppSettings.setUpgradeState(0);
		}
		this.feedbackFlag = getIntent().getIntExtra("feedback", 0);
		this.handler = new Handler();
		BatteryService.start(this);
		this.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SplashActivity.this.startLoad();
			}
		}, 500L);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
