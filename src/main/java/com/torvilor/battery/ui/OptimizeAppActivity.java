/*
 * Lists the running apps held by the RunningAppOptimizer that OptimizeActivity left in its static
 * scanner, and lets the user kill the marked ones. The bottom button starts a CleanAppsTask when
 * any app is marked and closes the screen otherwise. The right title button opens
 * WhiteListActivity under request 10001. killedCount accumulates across clean-ups, and finish
 * returns it to OptimizeActivity as kill_app_count with RESULT_OK.
 */
package com.torvilor.battery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.common.log.Logger;
import com.common.util.AppUtils;
import com.torvilor.battery.R;
import com.torvilor.battery.model.RunningAppInfo;
import com.torvilor.battery.optimize.OptimizeController;
import com.torvilor.battery.optimize.OptimizerListener;
import com.torvilor.battery.optimizer.RunningAppOptimizer;
import com.torvilor.battery.ui.view.TitleButtonListener;
import com.torvilor.battery.ui.view.TitleView;

import java.util.List;

public class OptimizeAppActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		OptimizerListener, TitleButtonListener {
	LayoutInflater inflater;
	RunningAppOptimizer appManager;
	List apps;
	private ListView appList;
	Button cleanButton;
	RunningAppAdapter adapter;
	private int killedCount;

	private void setupTitle() {
		TitleView titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setTitle(R.string.running_apps);
		titleView.setLeftIcon(R.drawable.title_back_normal);
		titleView.setRightIcon(R.drawable.white_list_normal);
		titleView.setTitleButtonClickListener(this);
	}

	private void cleanUp() {
		// The marked count is added to killedCount before the task starts, so two clean-ups of 3
		// and 2 apps report 5.
		int count = this.appManager.countMarked();
		if (count > 0) {
			this.killedCount += count;
			new CleanAppsTask(this).execute(new Void[0]);
		} else {
			finish();
		}
	}

	final void updateCleanButton() {
		// With 3 marked apps, the label is the clean-up text followed by (3). With none it reads
		// back, and cleanUp then just finishes.
		int count = this.appManager.countMarked();
		if (count > 0) {
			this.cleanButton.setText(String.format("%s(%d)", getString(R.string.clean_up_now), count));
			this.cleanButton.setBackgroundResource(R.drawable.btn_selector);
		} else {
			this.cleanButton.setText(R.string.back);
			this.cleanButton.setBackgroundResource(R.drawable.btn_selector);
		}
	}

	@Override
	public void onOptimizerChanged(OptimizeController sender) {
		this.adapter.notifyDataSetChanged();
		updateCleanButton();
	}

	@Override
	public void finish() {
		// When no apps were killed, no result is set, so the caller gets the default canceled
		// result and adds no savings.
		if (this.killedCount > 0) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("kill_app_count", this.killedCount);
			setResult(RESULT_OK, resultIntent);
		}
		super.finish();
		overridePendingTransition(R.anim.activity_scale_down_enter, R.anim.activity_scale_down_exit);
	}

	@Override
	public void onCleanFinished() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A confirmed whitelist change re-marks the apps through markSelected(true).
		if ((requestCode == 10001) && (resultCode == RESULT_OK))
			this.appManager.markSelected(true);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.optimize_btn)
			cleanUp();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a finished scan there is no optimizer to show, so the screen closes before any
		// view is built.
		if (OptimizeActivity.scanner == null) {
			Logger.warn("OptimizeAppActivity", "Running apps has not scanned!");
			finish();
		} else {
			this.appManager = ((RunningAppOptimizer) OptimizeActivity.scanner.getOptimizer());
			this.apps = this.appManager.getApps();
			this.inflater = LayoutInflater.from(this);
			setContentView(R.layout.activity_optimizer_runingapp);
			setupTitle();
			this.cleanButton = ((Button) findViewById(R.id.optimize_btn));
			this.appList = ((ListView) findViewById(R.id.list));
			this.cleanButton.setOnClickListener(this);
			this.adapter = new RunningAppAdapter(this);
			this.appList.setAdapter(this.adapter);
			this.appList.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Positions outside the app list are ignored.
		if ((position >= 0) && (position < this.apps.size()))
			AppUtils.showAppDetails(this, ((RunningAppInfo) this.apps.get(position)).packageName);
	}

	@Override
	public void onLeftButtonClick(View view) {
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		this.appManager.onDetach(this);
	}

	/**
	 * Refreshes the list and button first, then attaches for further onOptimizerChanged calls;
	 * onPause detaches.
	 */
	@Override
	public void onResume() {
		super.onResume();
		onOptimizerChanged(this.appManager);
		this.appManager.onAttach(this);
	}

	@Override
	public void onRightButtonClick(View view) {
		startActivityForResult(new Intent(this, WhiteListActivity.class), 10001);
		overridePendingTransition(R.anim.activity_scale_up_enter, R.anim.activity_scale_up_exit);
	}
}
