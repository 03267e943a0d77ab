/*
 * Runs a scan-then-optimize screen over six battery-saving items. onCreate starts a worker
 * HandlerThread and posts a ScanTask. Items reach the screen only through addScanner, which lists
 * them and adds their rows. The Optimize button queues selected items in pendingQueue and posts an
 * OptimizeTask on the same worker. The int state drives the screen: 0 while scanning, 1 after a
 * user rescan, 2 while items remain to optimize, 3 while optimizing and 4 when nothing is left.
 * updateActionButton and uiHandler messages move between these states, and battery reports update
 * the header level and the estimated minutes saved.
 */
package com.torvilor.battery.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.log.Logger;
import com.torvilor.battery.R;
import com.torvilor.battery.core.BatteryChangeListener;
import com.torvilor.battery.core.BatteryLevelNotifier;
import com.torvilor.battery.core.BatteryMonitor;
import com.torvilor.battery.model.BatteryInfo;
import com.torvilor.battery.optimize.OptimizeItemBase;
import com.torvilor.battery.item.AppItem;
import com.torvilor.battery.item.BluetoothItem;
import com.torvilor.battery.item.BrightnessItem;
import com.torvilor.battery.item.DataItem;
import com.torvilor.battery.item.TimeoutItem;
import com.torvilor.battery.item.WifiItem;
import com.torvilor.battery.optimizer.BluetoothOptimizer;
import com.torvilor.battery.optimizer.BrightnessOptimizer;
import com.torvilor.battery.optimizer.DataOptimizer;
import com.torvilor.battery.optimizer.RunningAppOptimizer;
import com.torvilor.battery.optimizer.TimeoutOptimizer;
import com.torvilor.battery.optimizer.WifiOptimizer;
import com.torvilor.battery.ui.font.FontManager;
import com.torvilor.battery.ui.view.BatteryView;
import com.torvilor.battery.ui.view.TitleButtonListener;
import com.torvilor.battery.ui.view.TitleView;
import com.torvilor.battery.util.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class OptimizeActivity extends BaseActivity implements View.OnClickListener, BatteryChangeListener,
		TitleButtonListener {
	private LayoutInflater inflater;
	private TitleView titleView;
	private BatteryView batteryView;
	private TextView levelText;
	private TextView titleText;
	private TextView tipsText;
	private Button actionButton;
	private LinearLayout contentLayout;
	Handler workerHandler;
	private HandlerThread workerThread;
	private int state;
	/**
	 * Static so that OptimizeAppActivity can reach the running-app optimizer. It is set by
	 * addScanner and cleared in onDestroy.
	 */
	public static AppItem scanner;
	/**
	 * scanners holds every item created in addScanners. items holds only those passed to
	 * addScanner, and only items are shown, summed and optimized.
	 */
	private List<OptimizeItemBase> scanners = new ArrayList();
	private List<OptimizeItemBase> items = new ArrayList();
	/**
	 * Filled by queueOptimizable with the selected items. It is created in onCreate, so it exists
	 * before any optimize run starts.
	 */
	Queue<OptimizeItemBase> pendingQueue;
	/**
	 * The last battery level shown. Setting it to -1 forces the next report to repaint, and
	 * savings estimates are computed at this level.
	 */
	int lastLevel;
	/**
	 * Minutes saved by finished work, added by accumulateSavings and by the app-kill result in
	 * onActivityResult. It is shown once the state resolves to 4.
	 */
	float totalSaved;
	@SuppressLint({ "HandlerLeak" })
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after finish() are dropped, so no view is touched on a closing
			// screen.
			if (!OptimizeActivity.this.isFinishing()) {
				OptimizeActivity.this.onStateChanged(msg.what);
			}
		}
	};

	/**
	 * Messages are ignored while scanning (0) or optimizing (3). Message 1 rebuilds the item rows
	 * first; any other code only re-evaluates the button.
	 */
	private void onStateChanged(int which) {
		if ((state != 3) && (state != 0)) {
			if (which == 1) {
				refreshItems();
			}
			updateActionButton();
		}
	}

	private void updateSavedTime(int level, boolean charging) {
		if (state != 3) {
			float time = sumSavings(level, charging);
			showSavedTime(level, charging, time);
		}
	}

	final void showSavedTime(int level, boolean charging, float time) {
		// time is in minutes, and both parts are truncated: 135.7 gives 2 hours and 15 minutes.
		// Only the first character of each unit string is shrunk and tinted.
		int min = (int) (time % 60.0F);
		SpannableString hourUnit = new SpannableString(getText(R.string.short_hour));
		hourUnit.setSpan(new RelativeSizeSpan(0.5F), 0, 1, 0);
		hourUnit.setSpan(new ForegroundColorSpan(-10658467), 0, 1, 0);
		CharSequence hourText = TextUtils.concat("",
				String.valueOf((int) (time / 60.0F)), hourUnit);
		SpannableString minUnit = new SpannableString(getText(R.string.short_min));
		minUnit.setSpan(new RelativeSizeSpan(0.5F), 0, 1, 0);
		minUnit.setSpan(new ForegroundColorSpan(-10658467), 0, 1, 0);
		CharSequence text = TextUtils.concat(hourText, " ",
				String.valueOf(min), minUnit);
		this.tipsText.setText(text);
	}

	private void onItemProgress(BatteryInfo info, boolean charging) {
		updateSavedTime(info.level, charging);
	}

	private void setAllChecked(boolean checked) {
		Iterator it = itemIterator();
		while (it.hasNext())
			((OptimizeItemBase) it.next()).refreshState(false);
	}

	/**
	 * Counts only items that still need optimizing and are supported, whether or not they are
	 * selected, unlike hasOptimizable.
	 */
	private float sumSavings(int level, boolean charging) {
		float time = 0.0F;
		Iterator it = itemIterator();
		while (it.hasNext()) {
			OptimizeItemBase item = (OptimizeItemBase) it.next();
			if ((!item.needsOptimize()) || (!item.isSupported()))
				continue;
			time += item.estimateSavedMinutes(level, charging);
		}
		return time;
	}

	private void updateBatteryLevel(BatteryInfo info) {
		this.batteryView.setProgress(info.level);
		SpannableString spanPercent = new SpannableString("%");
		spanPercent.setSpan(new RelativeSizeSpan(0.5F), 0, 1, 0);
		// At 100 the three digits are drawn at 0.8 scale while other levels use full size; the
		// percent sign is always half size.
		if (info.level == 100) {
			SpannableString hundred = new SpannableString("100");
			hundred.setSpan(new RelativeSizeSpan(0.8F), 0, 3, 0);
			this.levelText.setText(TextUtils.concat(hundred, spanPercent));
		} else {
			this.levelText.setText(TextUtils.concat(
					String.valueOf(info.level), spanPercent));
		}
	}

	private void addItemView(OptimizeItemBase item) {
		// A row is added when its item needs optimizing or is supported. The first row gets the
		// single background. Each later row is preceded by a divider and picks its background from
		// the child count, since the children run item, divider, item. A second item sees count 1,
		// reduced to 0, and gets the odd selector. A third sees 3, reduced to 2, which halves to
		// 1, and gets the other selector.
		if ((item.needsOptimize()) || (item.isSupported())) {
			View view = item.createView(this.inflater, this.contentLayout);
			int childCount = this.contentLayout.getChildCount();
			if (childCount == 0) {
				view.setBackgroundResource(R.drawable.optimize_item_single_selector);
			} else {
				this.contentLayout.addView(this.inflater.inflate(R.layout.optimize_item_divider,
						this.contentLayout, false));
				childCount--;
				if (childCount / 2 % 2 == 0)
					view.setBackgroundResource(R.drawable.optimize_item_odd_selector);
				else {
					view.setBackgroundResource(R.drawable.optimize_item_oven_selector);
				}
			}
			this.contentLayout.addView(view);
		}
	}

	/**
	 * Null items are ignored, and the estimate always uses lastLevel and not-charging.
	 */
	final void accumulateSavings(OptimizeItemBase item) {
		if (item != null)
			this.totalSaved += item.estimateSavedMinutes(this.lastLevel, false);
	}

	private void initViews() {
		this.titleView = ((TitleView) findViewById(R.id.title_view));
		this.titleView.setTitle(getString(R.string.optimize_save_power));
		this.titleView.setLeftIcon(R.drawable.title_back_normal);
		this.titleView.setTitleButtonClickListener(this);
		LinearLayout batteryLayout = (LinearLayout) findViewById(R.id.header_battery_layout);
		batteryLayout.setBackgroundResource(R.drawable.theme_deep_color);
		this.batteryView = ((BatteryView) batteryLayout.findViewById(R.id.battery_view));
		this.levelText = ((TextView) batteryLayout.findViewById(R.id.battery_level));
		this.batteryView.setBatteryFrame(getResources().getDrawable(R.drawable.battery_frame_save));
		this.titleText = ((TextView) batteryLayout.findViewById(R.id.header_battery_title));
		this.tipsText = ((TextView) batteryLayout.findViewById(R.id.header_battery_tips));
		this.titleText.setText(R.string.save);
		FontManager.getInstance().applyFont(this.levelText, "Gotham-Medium.ttf");
		this.actionButton = ((Button) findViewById(R.id.header_battery_btn));
		this.actionButton.setBackgroundResource(R.drawable.btn_disable);
		this.actionButton.setText(R.string.scaning);
		this.actionButton.setEnabled(false);
		this.actionButton.setOnClickListener(this);
		this.contentLayout = ((LinearLayout) findViewById(R.id.optimize_content));
	}

	/**
	 * Rebuilds every row from items in order. Any item that needs optimizing lifts state 0 or 1 to
	 * 2, while states 3 and 4 are left alone.
	 */
	private void refreshItems() {
		this.contentLayout.removeAllViews();
		for (int i = 0; i < this.items.size(); i++) {
			OptimizeItemBase item = this.items.get(i);
			if (item.needsOptimize() && this.state < 2)
				this.state = 2;
			addItemView(item);
		}
	}

	/**
	 * workerHandler must already exist, so onCreate runs startWorkerThread before this.
	 */
	private void startScan() {
		this.state = 0;
		this.workerHandler.post(new ScanTask(this));
	}

	private void deselectAll() {
		setAllChecked(false);
	}

	private void selectAll() {
		setAllChecked(true);
	}

	/**
	 * States 3 and 0 keep the button disabled. Otherwise the state is re-derived: any selected,
	 * supported item needing work gives 2 with the estimated savings, or else 4 with totalSaved.
	 * After that, the title reads save_expect for 2 and save for 4.
	 */
	private void updateActionButton() {
		if (this.state == 3) {
			this.actionButton.setBackgroundResource(R.drawable.btn_disable);
			this.actionButton.setText(R.string.optimizing);
			this.actionButton.setEnabled(false);
			this.titleText.setText(R.string.save);
		} else if (this.state == 0) {
			this.actionButton.setBackgroundResource(R.drawable.btn_disable);
			this.actionButton.setEnabled(false);
			this.actionButton.setText(R.string.scaning);
			this.titleText.setText(R.string.save_expect);
		} else {
			if (hasOptimizable()) {
				this.actionButton.setBackgroundResource(R.drawable.btn_selector);
				this.actionButton.setText(R.string.optimize_now);
				this.actionButton.setEnabled(true);
				this.state = 2;
				updateSavedTime(this.lastLevel, false);
			} else {
				this.actionButton.setBackgroundResource(R.drawable.btn_selector);
				this.actionButton.setText(R.string.complete);
				this.actionButton.setEnabled(true);
				this.state = 4;
				showSavedTime(this.lastLevel, false, this.totalSaved);
			}
			if ((this.state == 1) || (this.state == 0) || (this.state == 2))
				this.titleText.setText(R.string.save_expect);
			else if ((this.state == 3) || (this.state == 4))
				this.titleText.setText(R.string.save);
		}
	}

	/**
	 * True only for an item that needs optimizing, is selected and is supported.
	 */
	private boolean hasOptimizable() {
		Iterator iterator = itemIterator();
		while (iterator.hasNext()) {
			OptimizeItemBase item = (OptimizeItemBase) iterator.next();
			if ((item.needsOptimize()) && (item.isSelected()) && (item.isSupported()))
				return true;
		}
		return false;
	}

	/**
	 * The null check makes repeated calls reuse the running thread.
	 */
	private void startWorkerThread() {
		if (this.workerHandler == null) {
			this.workerThread = new HandlerThread("optimizer-async-thread");
			this.workerThread.start();
			this.workerHandler = new Handler(this.workerThread.getLooper());
		}
	}

	/**
	 * Both fields are nulled even if quitting throws, so a later startWorkerThread builds a fresh
	 * thread.
	 */
	private void stopWorkerThread() {
		if (this.workerHandler != null)
			try {
				this.workerThread.quit();
				this.workerThread.interrupt();
			} catch (Exception e) {
				Logger.log("OptimizeActivity", "terminateWorkerHandler", e);
			} finally {
				this.workerThread = null;
				this.workerHandler = null;
			}
	}

	private void addScanners() {
		this.scanners.add(new AppItem(this, new RunningAppOptimizer(), this.uiHandler));
		this.scanners.add(new WifiItem(this, new WifiOptimizer(), this.uiHandler));
		this.scanners.add(new DataItem(this, new DataOptimizer(), this.uiHandler));
		this.scanners.add(new BrightnessItem(this, new BrightnessOptimizer(), this.uiHandler));
		this.scanners.add(new TimeoutItem(this, new TimeoutOptimizer(), this.uiHandler));
		this.scanners.add(new BluetoothItem(this, new BluetoothOptimizer(), this.uiHandler));
	}

	/**
	 * State 3 is set first, so the button shows the optimizing text and onStateChanged and
	 * updateSavedTime stop reacting. Items are then all selected and queued before the task is
	 * posted on the worker.
	 */
	private void startOptimize() {
		this.state = 3;
		this.selectAll();
		this.queueOptimizable();
		this.updateActionButton();
		this.workerHandler.post(new OptimizeTask(this));
	}

	/**
	 * updateActionButton re-derives the state. If a selected, supported item still needs work, the
	 * screen returns to 2 with the optimize button instead of staying at 4.
	 */
	final void finishOptimize() {
		this.state = 4;
		updateActionButton();
		BatteryLevelNotifier.getInstance().refresh();
	}

	private void queueOptimizable() {
		for (OptimizeItemBase item : items) {
			if (item.isSelected())
				pendingQueue.offer(item);
		}
	}

	@Override
	public void onBatteryChanged(BatteryInfo info) {
		// Only level changes act. lastLevel is stored before updateActionButton because that
		// method estimates savings at lastLevel.
		if (this.lastLevel != info.level) {
			updateBatteryLevel(info);
			onItemProgress(info, false);
			this.lastLevel = info.level;
			updateActionButton();
		}
	}

	/**
	 * If more than one AppItem is added, the last one is kept in scanner.
	 */
	public void addScanner(OptimizeItemBase item) {
		if ((item instanceof AppItem)) {
			scanner = (AppItem) item;
		}
		this.items.add(item);
		addItemView(item);
		updateSavedTime(this.lastLevel, false);
	}

	@Override
	public boolean isListening() {
		return true;
	}

	/**
	 * State 1 is transient, because updateActionButton immediately turns it into 2 or 4.
	 */
	public void onUserRescan() {
		deselectAll();
		this.state = 1;
		updateActionButton();
	}

	public Iterator itemIterator() {
		return this.items.iterator();
	}

	public Iterator scannerIterator() {
		return this.scanners.iterator();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_scale_down_enter, R.anim.activity_scale_down_exit);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// OptimizeAppActivity returns RESULT_OK only after killing apps, with the count
		// in "kill_app_count".
		if (resultCode == RESULT_OK) {
			// Without a scanner, the returned count adds nothing to totalSaved.
			int count = data.getIntExtra("kill_app_count", 0);
			if (scanner != null)
				this.totalSaved += scanner.estimatePowerAtLevel(this.lastLevel, false, count);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_battery_btn:
			// Only states 1 and 2 start optimizing and only state 4 closes the screen; presses in
			// 0 or 3 do nothing, matching the disabled button.
			if ((state == 1) || (state == 2))
				startOptimize();
			else if (state == 4)
				finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The worker thread, scanners and queue are set up and initViews runs before the scan is
		// posted last.
		BackgroundExecutor.attach(this);
		startWorkerThread();
		addScanners();
		pendingQueue = new LinkedList();
		this.inflater = LayoutInflater.from(this);
		setContentView(R.layout.activity_optimize);
		initViews();
		startScan();
	}

	@Override
	protected void onDestroy() {
		// Clearing scanner makes a later OptimizeAppActivity finish at once. Queued messages with
		// the listed codes are removed so none reach onStateChanged after teardown, and every item
		// is released last.
		stopWorkerThread();
		scanner = null;
		uiHandler.removeMessages(1);
		uiHandler.removeMessages(2001);
		uiHandler.removeMessages(2);
		uiHandler.removeMessages(2002);
		uiHandler.removeMessages(1002);
		uiHandler.removeMessages(1003);
		super.onDestroy();
		Iterator it = this.items.iterator();
		while (it.hasNext())
			((OptimizeItemBase) it.next()).release();
	}

	@Override
	public void onLeftButtonClick(View v) {
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with addListener in onResume, so battery reports reach only a resumed screen.
		BatteryMonitor.getInstance().removeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshItems();
		// -1 makes the next battery report count as a change and repaint the header, unless that
		// report itself carries -1. While optimizing, the worker counts savings at lastLevel, so
		// it is kept.
		if (this.state != 3)
			this.lastLevel = -1;
		BatteryMonitor.getInstance().addListener(this);
	}

	@Override
	public void onRightButtonClick(View v) {
	}
}
