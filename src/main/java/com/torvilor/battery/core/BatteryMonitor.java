package com.torvilor.battery.core;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.torvilor.battery.model.BatteryInfo;
import com.torvilor.battery.stats.BatteryStats;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the latest battery report and the charge state, and tells the listeners on the main
 * thread. Charge states: 0 not charging, 1 charging, 2 trickle (plugged at 100 % for up to
 * BatteryStats.TRICKLE_MINUTES), 3 full after that.
 */
public class BatteryMonitor {

	private static BatteryMonitor instance;

	private final List<BatteryChangeListener> listeners = new CopyOnWriteArrayList<BatteryChangeListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BatteryInfo current;
	private int lastLevel = -1;
	private int status;
	/** -1 until the first report or plug event, then 0 or 1. */
	private int plugged = -1;

	public static synchronized BatteryMonitor getInstance() {
		if (instance == null)
			instance = new BatteryMonitor();
		return instance;
	}

	private void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			handler.post(r);
	}

	/** Adds the listener once and hands it the current report, if there is one. */
	public void addListener(final BatteryChangeListener listener) {
		if (listener == null || listeners.contains(listener))
			return;
		listeners.add(listener);
		runOnMain(new Runnable() {
			@Override
			public void run() {
				BatteryInfo info = current;
				if (info != null && listeners.contains(listener) && listener.isListening())
					listener.onBatteryChanged(info);
			}
		});
	}

	public void removeListener(BatteryChangeListener listener) {
		listeners.remove(listener);
	}

	/** The current charge state, 0-3. */
	public int getStatus() {
		return status;
	}

	/** The current level, or -1 before the first report. */
	public int getLevel() {
		return current == null ? -1 : current.level;
	}

	/** The level of the report before the current one, while the current one is dispatched. */
	public int getLastLevel() {
		return lastLevel;
	}

	public BatteryInfo getCurrentInfo() {
		return current;
	}

	public boolean isPlugged() {
		return plugged == 1;
	}

	/** Takes a new battery report (from BatteryService). */
	public void update(final BatteryInfo info) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// The first report has no earlier one: it counts as unchanged.
				if (current == null)
					lastLevel = info.level;
				setPluggedState(info.plugged != 0, info.level);
				status = computeStatus(info.level);
				info.status = status;
				current = info;
				for (BatteryChangeListener l : listeners) {
					if (l.isListening())
						l.onBatteryChanged(info);
				}
				lastLevel = info.level;
			}
		});
	}

	/** Takes a plug or unplug event. */
	public void setPlugged(final boolean isPlugged) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				setPluggedState(isPlugged, current == null ? -1 : current.level);
			}
		});
	}

	/** Re-reads the trickle clock; tells the listeners when the trickle phase has ended. */
	public void tick() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				BatteryInfo info = current;
				if (info == null)
					return;
				int now = computeStatus(info.level);
				if (now != status) {
					status = now;
					info.status = now;
					for (BatteryChangeListener l : listeners) {
						if (l.isListening())
							l.onBatteryChanged(info);
					}
				}
			}
		});
	}

	private void setPluggedState(boolean isPlugged, int level) {
		int value = isPlugged ? 1 : 0;
		if (plugged == value)
			return;
		boolean known = plugged != -1;
		plugged = value;
		if (level >= 0) {
			status = computeStatus(level);
			if (current != null)
				current.status = status;
		}
		if (!known)
			return;
		for (BatteryChangeListener l : listeners) {
			if (l.isListening())
				l.onChargingStateChanged(isPlugged);
		}
	}

	private int computeStatus(int level) {
		BatteryStats.Snapshot snapshot = BatteryStats.getSnapshot();
		if (plugged != 1) {
			snapshot.clear();
			return 0;
		}
		if (level < 100) {
			snapshot.clear();
			return 1;
		}
		snapshot.markFull(SystemClock.elapsedRealtime());
		return snapshot.getElapsed() < BatteryStats.TRICKLE_MINUTES ? 2 : 3;
	}
}
