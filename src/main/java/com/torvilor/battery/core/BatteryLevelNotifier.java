/*
 * Keeps one ongoing status-bar notification that shows the battery level and a time estimate, and
 * redraws it on every battery change, charging change, or toggle of the notification setting.
 * refresh reads the status from BatteryMonitor and picks the estimate and label for that status.
 * It then builds a custom RemoteViews layout and posts it under fixed id 70000, which is the same
 * id cancelNotification removes. The single instance also registers a local receiver for
 * BatteryService.ACTION_TRICKLE_STATE, and it is unregistered in finalize.
 */
package com.torvilor.battery.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RemoteViews;

import com.common.app.AppContextHolder;
import com.torvilor.battery.R;
import com.torvilor.battery.model.BatteryInfo;
import com.torvilor.battery.stats.BatteryStats;
import com.torvilor.battery.config.FeatureState;
import com.torvilor.battery.ui.MainActivity;

import java.lang.reflect.Field;

public class BatteryLevelNotifier implements BatteryChangeListener, Notifier {

	private TrickleStateReceiver trickleReceiver;
	private final NotificationManager notificationManager;
	private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener =
			new SharedPreferences.OnSharedPreferenceChangeListener() {
		// Only the notification-icon key matters here. Turning it on redraws the notification at
		// once, and turning it off removes it.
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			if (FeatureState.FEATURE_KEY_NOTIFY.equals(key)) {
				boolean enabled = FeatureState.isNotificationIconEnabled();
				if (enabled) {
					refresh();
				} else {
					cancelNotification();
				}
			}
		}
	};

	private BatteryLevelNotifier(Context context) {
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Registered once per instance: registerTrickleReceiver does nothing while a receiver is
		// already held.
		registerTrickleReceiver();
		FeatureState.getPrefs().registerOnSharedPreferenceChangeListener(
				prefsListener);
	}


	private RemoteViews buildRemoteViews(Context context, int status,
			String prefix, float minutes, int level) {
		RemoteViews r = new RemoteViews(context.getPackageName(),
				R.layout.notification_battery_level);
		r.setTextViewText(R.id.prefix, prefix);
		// Minutes are rounded up before being split into hours and minutes. For example, 125.2
		// becomes 126, shown as 2 h 6 min. With 0 hours the hour block is hidden, so 45.5 shows
		// only 46 min.
		int hour = (int) (Math.ceil(minutes) / 60d);
		int min = (int) (Math.ceil(minutes) % 60d);
		if (hour == 0)
			r.setViewVisibility(R.id.hour_layout, View.GONE);
		else
			r.setViewVisibility(R.id.hour_layout, View.VISIBLE);
		r.setTextViewText(R.id.hour, String.valueOf(hour));
		r.setTextViewText(R.id.minute, String.valueOf(min));
		r.setTextViewText(R.id.level, String.valueOf(level));
		// Status 3 swaps the charging block for the full block. Every other status shows the
		// charging block.
		if (status == 3) { //充满电
			r.setViewVisibility(R.id.full_layout, View.VISIBLE);
			r.setViewVisibility(R.id.charge_layout, View.GONE);
		} else {
			r.setViewVisibility(R.id.full_layout, View.GONE);
			r.setViewVisibility(R.id.charge_layout, View.VISIBLE);
		}
		return r;
	}

	private void refreshNotification(int status) {
		String prefix = "";
		float minutes = 0F;
		// The status selects the estimate. Status 1 passes info.plugged to estimateRemaining,
		// statuses 0 and 3 pass true, and status 2 counts down from BatteryStats.TRICKLE_MINUTES
		// by the snapshot's elapsed value. Status 3 keeps an empty prefix, and an unknown status
		// posts 0 minutes with no prefix.
		int level = BatteryMonitor.getInstance().getLevel();
		BatteryInfo info = BatteryMonitor.getInstance().getCurrentInfo();
		if (status == 1) { //充电
			minutes = BatteryStats.estimateRemaining(level, info.plugged);
			prefix = AppContextHolder.getContext().getString(R.string.charge_remaining);
		} else if (status == 0) { //非充电
			minutes = BatteryStats.estimateRemaining(level, true);
			prefix = AppContextHolder.getContext().getString(R.string.remaining);
		} else if (status == 2) {
			minutes = BatteryStats.TRICKLE_MINUTES - BatteryStats.getSnapshot().getElapsed();
			prefix = AppContextHolder.getContext().getString(R.string.charge_remaining);
		} else if (status == 3) { //充满电
			minutes = BatteryStats.estimateRemaining(level, true);
		}
		postNotification(status, prefix, level, minutes);
	}

	private void postNotification(int status, String prefix,
			int level, float minutes) {
		Context context = AppContextHolder.getContext();
		Notification n = new Notification();
		Intent intent = new Intent(context, MainActivity.class);
		// Request code 500 with FLAG_UPDATE_CURRENT reuses one PendingIntent across refreshes
		// instead of creating a new one each time.
		PendingIntent pi = PendingIntent.getActivity(context, 500,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		RemoteViews remoteViews = buildRemoteViews(context, status, prefix, minutes, level);
		n.contentView = remoteViews;
		n.contentIntent = pi;
		try {
			// The small icon is looked up by name through reflection, as the drawable notify_icon_
			// followed by the level. If the lookup or read fails, the exception is swallowed and
			// icon keeps its default value.
			Field iconField = R.drawable.class.getDeclaredField("notify_icon_"
					+ level);
			n.icon = iconField.getInt(null);
		} catch (Exception e) {
		}
		// A fixed when of 0 and the ongoing plus no-clear flags keep the notification in place.
		// The user cannot swipe it away; it goes only through cancelNotification.
		n.when = 0;
		n.iconLevel = 0;
		n.flags = Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_NO_CLEAR;
		// The same id on every post replaces the earlier notification rather than adding another.
		notificationManager.notify(70000, n);
	}

	private static BatteryLevelNotifier instance;

	public static BatteryLevelNotifier getInstance() {
		if (instance == null)
			instance = new BatteryLevelNotifier(AppContextHolder.getContext());
		return instance;
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	private void registerTrickleReceiver() {
		if (trickleReceiver == null) {
			trickleReceiver = new TrickleStateReceiver(this);
			IntentFilter i = new IntentFilter(BatteryService.ACTION_TRICKLE_STATE);
			LocalBroadcastManager.getInstance(AppContextHolder.getContext())
					.registerReceiver(trickleReceiver, i);
		}
	}

	private void unregisterTrickleReceiver() {
		if (trickleReceiver != null) {
			LocalBroadcastManager.getInstance(AppContextHolder.getContext())
					.unregisterReceiver(trickleReceiver);
			trickleReceiver = null;
		}
	}

	public void refresh() {
		// Checked on each call, so a battery event that arrives while the setting is off cancels
		// the notification instead of posting it.
		if (!FeatureState.isNotificationIconEnabled()) {
			cancelNotification();
		} else {
			int status = BatteryMonitor.getInstance().getStatus();
			refreshNotification(status);
		}
	}

	public void cancelNotification() {
		notificationManager.cancel(70000);
	}

	@Override
	public void onBatteryChanged(BatteryInfo info) {
		refresh();
	}

	@Override
	public void onChargingStateChanged(boolean chargeOnAc) {
		refresh();
	}

	@Override
	protected void finalize() throws Throwable {
		// Unregisters the local receiver when the collector finalizes this object, before the
		// superclass runs its own finalizer.
		unregisterTrickleReceiver();
		super.finalize();
	}

}
