package com.torvilor.battery.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.common.app.AppContextHolder;
import com.torvilor.battery.util.BackgroundExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the device classes: a singleton over one system setting that tells its listeners when
 * the setting changes. While it has listeners it watches the system broadcasts and settings URIs
 * given to the constructor; its own setters report at once after a write. Listeners are called on
 * the main thread.
 */
public abstract class DeviceMonitor {
	private final List<TrackerChangeListener> listeners = new CopyOnWriteArrayList<TrackerChangeListener>();
	private final String[] actions;
	private final Uri[] uris;
	private BroadcastReceiver receiver;
	private ContentObserver observer;
	/** The context the watchers were registered on. */
	private Context watching;

	protected DeviceMonitor(String[] actions, Uri... uris) {
		this.actions = actions;
		this.uris = uris;
	}

	/** The application context, read on each use, so a new Application is always the one used. */
	protected static Context context() {
		return AppContextHolder.getContext();
	}

	/** The current state as listeners get it, e.g. {"enabled": Boolean}. */
	protected abstract Map<String, Object> readState();

	public void addListener(TrackerChangeListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
			if (listeners.size() == 1) {
				startWatching();
			}
		}
	}

	public void removeListener(TrackerChangeListener listener) {
		if (listeners.remove(listener) && listeners.isEmpty()) {
			stopWatching();
		}
	}

	protected void startWatching() {
		watching = context();
		if (actions != null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					notifyChange(readState());
				}
			};
			IntentFilter filter = new IntentFilter();
			for (String action : actions) {
				filter.addAction(action);
			}
			watching.registerReceiver(receiver, filter);
		}
		if (uris.length > 0) {
			observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
				@Override
				public void onChange(boolean selfChange) {
					notifyChange(readState());
				}
			};
			for (Uri uri : uris) {
				watching.getContentResolver().registerContentObserver(uri, false, observer);
			}
		}
	}

	protected void stopWatching() {
		if (receiver != null) {
			watching.unregisterReceiver(receiver);
			receiver = null;
		}
		if (observer != null) {
			watching.getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
	}

	/** Calls every listener's onChange with args, on the main thread. */
	protected void notifyChange(final Map<String, Object> args) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			BackgroundExecutor.post(new Runnable() {
				@Override
				public void run() {
					notifyChange(args);
				}
			});
			return;
		}
		ChangeEvent event = new ChangeEvent(this);
		for (TrackerChangeListener listener : listeners) {
			listener.onChange(event, args);
		}
	}

	protected static Map<String, Object> args(String key, Object value) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put(key, value);
		return args;
	}
}
