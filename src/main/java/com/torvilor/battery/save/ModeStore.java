package com.torvilor.battery.save;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.PowerManager;

import com.common.app.AppContextHolder;
import com.torvilor.battery.monitor.BluetoothManager;
import com.torvilor.battery.monitor.DataManager;
import com.torvilor.battery.monitor.SyncManager;
import com.torvilor.battery.monitor.WifiController;
import com.torvilor.battery.save.action.ActionGroup;
import com.torvilor.battery.save.action.ActionItem;
import com.torvilor.battery.save.action.LowBatteryAction;
import com.torvilor.battery.save.action.NightScheduleAction;
import com.torvilor.battery.save.action.SleepScheduleAction;
import com.torvilor.battery.save.action.TrafficAction;

import java.util.Calendar;

/**
 * Keeps the current power mode (as its JSON in preferences) and runs it: the device settings of its
 * ActionGroup are applied when it is saved, and the other actions when their condition comes. The
 * screen and battery events come from BatteryService through onScreenOff, onScreenOn and
 * onBatteryLevel; the traffic check and the sleep and night schedules come from alarms handled by
 * ModeAlarmReceiver. Wi-Fi and mobile data turned off by a condition are turned back on (if they
 * were on) when the screen comes on or the condition ends.
 */
public class ModeStore {
	static final String ACTION_TRAFFIC = "com.torvilor.battery.action.MODE_TRAFFIC";
	static final String ACTION_SLEEP = "com.torvilor.battery.action.MODE_SLEEP";
	static final String ACTION_NIGHT = "com.torvilor.battery.action.MODE_NIGHT";
	static final String ACTION_NIGHT_END = "com.torvilor.battery.action.MODE_NIGHT_END";
	private static final String[] ALARMS = {
		ACTION_TRAFFIC, ACTION_SLEEP, ACTION_NIGHT, ACTION_NIGHT_END
	};

	private static final String PREFS_NAME = "mode_store";
	private static final String KEY_MODE = "mode";
	private static final String KEY_CUT = "network_cut";
	private static final String KEY_WIFI_WAS_ON = "wifi_was_on";
	private static final String KEY_DATA_WAS_ON = "data_was_on";
	private static final String KEY_LOW_FIRED = "low_battery_fired";
	private static final String KEY_SLEEP_AWAKE = "sleep_awake";
	private static final String KEY_NIGHT_ACTIVE = "night_active";
	private static final String KEY_RX = "traffic_rx";
	private static final String KEY_TX = "traffic_tx";

	private static ModeStore instance;

	public static synchronized ModeStore getInstance() {
		if (instance == null) {
			instance = new ModeStore();
		}
		return instance;
	}

	private Context context() {
		return AppContextHolder.getContext();
	}

	private SharedPreferences prefs() {
		return context().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The mode last saved, or null after flush or before any save.
	 */
	public PowerMode getMode() {
		String json = prefs().getString(KEY_MODE, null);
		return json == null ? null : PowerMode.fromJson(json);
	}

	/**
	 * Keeps the mode as the current one. With apply, its enabled device settings take effect now
	 * and the traffic check is armed; its screen, battery and schedule actions wait for their
	 * events.
	 */
	public void save(PowerMode mode, boolean apply) {
		prefs().edit().putString(KEY_MODE, mode.toJson().toString()).commit();
		if (!apply) {
			return;
		}
		ActionGroup group = (ActionGroup) enabledAction(mode, 4);
		if (group != null) {
			group.apply();
		}
		if (enabledAction(mode, 16) != null) {
			recordTraffic();
			setAlarm(ACTION_TRAFFIC, System.currentTimeMillis() + TrafficAction.CHECK_PERIOD);
		}
	}

	/**
	 * Drops the current mode: its alarms are cancelled and what its conditions turned off is turned
	 * back on.
	 */
	public void flush() {
		for (String action : ALARMS) {
			alarmManager().cancel(alarmIntent(action));
		}
		restoreNetwork();
		prefs().edit().remove(KEY_MODE).remove(KEY_LOW_FIRED).remove(KEY_SLEEP_AWAKE)
				.remove(KEY_NIGHT_ACTIVE).commit();
	}

	/** BatteryService calls this when the screen goes off. */
	public void onScreenOff() {
		PowerMode mode = getMode();
		if (mode == null) {
			return;
		}
		long now = System.currentTimeMillis();
		SleepScheduleAction sleep = (SleepScheduleAction) enabledAction(mode, 32);
		if (enabledAction(mode, 1) != null || sleep != null) {
			cutNetwork();
		}
		if (sleep != null) {
			prefs().edit().putBoolean(KEY_SLEEP_AWAKE, false).commit();
			setAlarm(ACTION_SLEEP, now + sleep.getIntervalMillis());
		}
		NightScheduleAction night = (NightScheduleAction) enabledAction(mode, 8);
		if (night != null) {
			setAlarm(ACTION_NIGHT, nightCheckTime(night, now));
		}
	}

	/** BatteryService calls this when the screen comes on. */
	public void onScreenOn() {
		alarmManager().cancel(alarmIntent(ACTION_SLEEP));
		alarmManager().cancel(alarmIntent(ACTION_NIGHT));
		alarmManager().cancel(alarmIntent(ACTION_NIGHT_END));
		prefs().edit().remove(KEY_SLEEP_AWAKE).remove(KEY_NIGHT_ACTIVE).commit();
		restoreNetwork();
	}

	/**
	 * BatteryService calls this with each new battery level, in percent. At or below the threshold
	 * Wi-Fi, mobile data, Bluetooth and auto-sync are turned off once; the action fires again only
	 * after the level has risen above the threshold.
	 */
	public void onBatteryLevel(int level) {
		LowBatteryAction low = (LowBatteryAction) enabledAction(getMode(), 2);
		if (low == null) {
			return;
		}
		boolean fired = prefs().getBoolean(KEY_LOW_FIRED, false);
		if (level > low.getThreshold()) {
			if (fired) {
				prefs().edit().putBoolean(KEY_LOW_FIRED, false).commit();
			}
			return;
		}
		if (fired) {
			return;
		}
		// What is turned off here stays off, so nothing is left to turn back on later.
		prefs().edit().putBoolean(KEY_LOW_FIRED, true).putBoolean(KEY_CUT, false).commit();
		WifiController.getInstance().setEnabled(false);
		DataManager.getInstance().setEnabled(false);
		BluetoothManager.getInstance().setEnabled(false);
		SyncManager.getInstance().setEnabled(false);
	}

	/**
	 * Handles the alarm of that action. Each alarm is re-checked against the current mode, so an
	 * alarm left over from a replaced mode does nothing.
	 */
	void onAlarm(String action) {
		PowerMode mode = getMode();
		long now = System.currentTimeMillis();
		if (ACTION_TRAFFIC.equals(action)) {
			TrafficAction traffic = (TrafficAction) enabledAction(mode, 16);
			if (traffic == null) {
				return;
			}
			long rx = TrafficStats.getTotalRxBytes() - prefs().getLong(KEY_RX, 0);
			long tx = TrafficStats.getTotalTxBytes() - prefs().getLong(KEY_TX, 0);
			recordTraffic();
			if (!isScreenOn() && rx < traffic.getRxThreshold() && tx < traffic.getTxThreshold()) {
				cutNetwork();
			}
			setAlarm(ACTION_TRAFFIC, now + TrafficAction.CHECK_PERIOD);
		} else if (ACTION_SLEEP.equals(action)) {
			SleepScheduleAction sleep = (SleepScheduleAction) enabledAction(mode, 32);
			if (sleep == null || isScreenOn()) {
				return;
			}
			// During an active night window the network stays off, so the wake-up is skipped.
			if (prefs().getBoolean(KEY_SLEEP_AWAKE, false)
					|| prefs().getBoolean(KEY_NIGHT_ACTIVE, false)) {
				cutNetwork();
				prefs().edit().putBoolean(KEY_SLEEP_AWAKE, false).commit();
				setAlarm(ACTION_SLEEP, now + sleep.getIntervalMillis());
			} else {
				restoreNetwork();
				prefs().edit().putBoolean(KEY_SLEEP_AWAKE, true).commit();
				setAlarm(ACTION_SLEEP, now + sleep.getDurationMillis());
			}
		} else if (ACTION_NIGHT.equals(action)) {
			NightScheduleAction night = (NightScheduleAction) enabledAction(mode, 8);
			if (night == null || isScreenOn()) {
				return;
			}
			if (night.isInWindow(minuteOfDay(now))) {
				cutNetwork();
				prefs().edit().putBoolean(KEY_NIGHT_ACTIVE, true).commit();
				setAlarm(ACTION_NIGHT_END, nextTime(now, night.getEndMinutes()));
			} else {
				setAlarm(ACTION_NIGHT, nextTime(now, night.getStartMinutes()));
			}
		} else if (ACTION_NIGHT_END.equals(action)) {
			prefs().edit().remove(KEY_NIGHT_ACTIVE).commit();
			// The screen-off action or the sleep schedule keep the network off while they apply.
			if (enabledAction(mode, 1) == null && enabledAction(mode, 32) == null) {
				restoreNetwork();
			}
		}
	}

	private static ActionItem enabledAction(PowerMode mode, int type) {
		ActionItem item = mode == null ? null : mode.findActionByType(type);
		return item != null && item.isEnabled() ? item : null;
	}

	/**
	 * Turns Wi-Fi and mobile data off, noting which of them were on. Does nothing while they are
	 * already turned off by a condition.
	 */
	private void cutNetwork() {
		if (prefs().getBoolean(KEY_CUT, false)) {
			return;
		}
		WifiController wifi = WifiController.getInstance();
		DataManager data = DataManager.getInstance();
		boolean wifiOn = wifi.isEnabled();
		boolean dataOn = data.isEnabled();
		prefs().edit().putBoolean(KEY_CUT, true).putBoolean(KEY_WIFI_WAS_ON, wifiOn)
				.putBoolean(KEY_DATA_WAS_ON, dataOn).commit();
		if (wifiOn) {
			wifi.setEnabled(false);
		}
		if (dataOn) {
			data.setEnabled(false);
		}
	}

	/**
	 * Turns back on what cutNetwork turned off.
	 */
	private void restoreNetwork() {
		SharedPreferences prefs = prefs();
		if (!prefs.getBoolean(KEY_CUT, false)) {
			return;
		}
		prefs.edit().putBoolean(KEY_CUT, false).commit();
		if (prefs.getBoolean(KEY_WIFI_WAS_ON, false)) {
			WifiController.getInstance().setEnabled(true);
		}
		if (prefs.getBoolean(KEY_DATA_WAS_ON, false)) {
			DataManager.getInstance().setEnabled(true);
		}
	}

	private void recordTraffic() {
		prefs().edit().putLong(KEY_RX, TrafficStats.getTotalRxBytes())
				.putLong(KEY_TX, TrafficStats.getTotalTxBytes()).commit();
	}

	private boolean isScreenOn() {
		return ((PowerManager) context().getSystemService(Context.POWER_SERVICE)).isScreenOn();
	}

	/**
	 * When the night action should check for the window: after the screen has been off for the
	 * delay, and not before the window starts.
	 */
	static long nightCheckTime(NightScheduleAction night, long screenOffTime) {
		long time = screenOffTime + night.getDelay();
		return night.isInWindow(minuteOfDay(time)) ? time : nextTime(time, night.getStartMinutes());
	}

	static int minuteOfDay(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
	}

	/**
	 * The first time after from at that minute of the day.
	 */
	static long nextTime(long from, int minuteOfDay) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(from);
		calendar.set(Calendar.HOUR_OF_DAY, minuteOfDay / 60);
		calendar.set(Calendar.MINUTE, minuteOfDay % 60);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		if (calendar.getTimeInMillis() <= from) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return calendar.getTimeInMillis();
	}

	private AlarmManager alarmManager() {
		return (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
	}

	private PendingIntent alarmIntent(String action) {
		Intent intent = new Intent(action).setClass(context(), ModeAlarmReceiver.class);
		return PendingIntent.getBroadcast(context(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private void setAlarm(String action, long time) {
		alarmManager().set(AlarmManager.RTC_WAKEUP, time, alarmIntent(action));
	}
}
