package com.torvilor.battery.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.common.log.Logger;
import com.torvilor.battery.clean.CleanEngine;
import com.torvilor.battery.model.BatteryInfo;
import com.torvilor.battery.save.ModeStore;
import com.torvilor.battery.stats.BatteryStats;
import com.torvilor.battery.util.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the battery (reports, plug and unplug, screen off) and feeds BatteryMonitor, to
 * which it registers the status-bar entry and the alerts. It also cleans background apps on
 * request (extra "action" = "kill_app"), ticks the trickle phase and records each charge as it
 * ends.
 */
public class BatteryService extends Service {

	public static final String ACTION_TRICKLE_STATE = "com.torvilor.battery.action.TRICKLE_STATE";
	public static final String EXTRA_ACTION = "action";
	public static final String ACTION_KILL_APP = "kill_app";
	public static final String ACTION_REFRESH = "refresh";
	private static final String TAG = "BatteryService";
	/** How often the trickle phase is re-read and announced. */
	private static final long TRICKLE_TICK_MS = 60 * 1000L;

	private final Handler handler = new Handler();
	private final List<ServiceEventListener> eventListeners = new ArrayList<ServiceEventListener>();

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				onBatteryInfo(BatteryInfo.fromIntent(intent));
			} else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
				onPlugged(true);
			} else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
				onPlugged(false);
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				ModeStore.getInstance().onScreenOff();
				for (ServiceEventListener l : eventListeners)
					l.killForegroundApp();
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				ModeStore.getInstance().onScreenOn();
			}
		}
	};

	private final Runnable trickleTick = new Runnable() {
		@Override
		public void run() {
			BatteryMonitor.getInstance().tick();
			LocalBroadcastManager.getInstance(BatteryService.this).sendBroadcast(
					new Intent(ACTION_TRICKLE_STATE));
			scheduleTrickleTick();
		}
	};

	public static void start(Context context) {
		context.startService(new Intent(context, BatteryService.class));
	}

	/** Re-reads the battery and redraws the status-bar entry. */
	public static void refresh(Context context) {
		Intent i = new Intent(context, BatteryService.class);
		i.putExtra(EXTRA_ACTION, ACTION_REFRESH);
		context.startService(i);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		BatteryMonitor monitor = BatteryMonitor.getInstance();
		monitor.addListener(BatteryLevelNotifier.getInstance());
		monitor.addListener(BatteryAlertManager.getInstance());
		eventListeners.add(BatteryAlertManager.getInstance());
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_POWER_CONNECTED);
		filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		// The battery broadcast is sticky: the receiver gets the last one at once, so the monitor
		// has a report from the start.
		registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getStringExtra(EXTRA_ACTION);
		if (ACTION_KILL_APP.equals(action)) {
			killBackgroundApps();
		} else if (ACTION_REFRESH.equals(action)) {
			for (ServiceEventListener l : eventListeners)
				l.onReset();
			Intent sticky = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			// A report reaches the notifier through the monitor; without one it redraws itself.
			if (sticky != null)
				onBatteryInfo(BatteryInfo.fromIntent(sticky));
			else
				BatteryLevelNotifier.getInstance().refresh();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		handler.removeCallbacks(trickleTick);
		BatteryMonitor monitor = BatteryMonitor.getInstance();
		monitor.removeListener(BatteryLevelNotifier.getInstance());
		monitor.removeListener(BatteryAlertManager.getInstance());
		for (ServiceEventListener l : eventListeners)
			l.onStop();
		eventListeners.clear();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void onBatteryInfo(BatteryInfo info) {
		recordEndedCharge(info.plugged != 0);
		BatteryMonitor.getInstance().update(info);
		scheduleTrickleTick();
		ModeStore.getInstance().onBatteryLevel(info.level);
	}

	private void onPlugged(boolean plugged) {
		recordEndedCharge(plugged);
		BatteryMonitor.getInstance().setPlugged(plugged);
		scheduleTrickleTick();
	}

	/** Records the charge that this report ends, if it ends one, before the listeners hear of it. */
	private void recordEndedCharge(boolean plugged) {
		if (BatteryMonitor.getInstance().isPlugged() && !plugged) {
			BatteryStats.Snapshot snapshot = BatteryStats.getSnapshot();
			float fullMinutes = snapshot.getFullSince() < 0 ? -1F : snapshot.getElapsed();
			ChargeRecords.add(ChargeRecords.kindOf(fullMinutes), System.currentTimeMillis());
		}
	}

	private void scheduleTrickleTick() {
		handler.removeCallbacks(trickleTick);
		if (BatteryMonitor.getInstance().getStatus() == 2)
			handler.postDelayed(trickleTick, TRICKLE_TICK_MS);
	}

	/** Kills the background apps, sparing the whitelist (and this app, system apps, home). */
	private void killBackgroundApps() {
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					List<String> spared = new ArrayList<String>(AppNameResolver.getInstance()
							.getProcessNames());
					CleanEngine.getInstance().clean(spared);
				} catch (RuntimeException e) {
					Logger.e(TAG, "kill apps failed", e);
				}
			}
		});
	}
}
