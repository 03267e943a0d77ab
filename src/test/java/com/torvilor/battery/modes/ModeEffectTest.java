/*
 * Tests of the stored modes and of saved modes acting on the device under Robolectric. Each test
 * starts from a fresh repository with all four radios on, reads presets by type through mode(),
 * applies them with ModeStore.save, and checks the outcome through radios(), system settings and
 * the shadow alarm manager. Events arrive as broadcasts that send() drains from the main looper.
 * fire() advances the looper clock to an alarm's trigger time before firing it. tearDown flushes
 * the store and restores the traffic counters so that alarms and byte counts do not carry into the
 * next test.
 */
package com.torvilor.battery.modes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.annotation.Config;

import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.torvilor.battery.StartTest;
import com.torvilor.battery.database.ModeRepository;
import com.torvilor.battery.save.ModeStore;
import com.torvilor.battery.save.PowerMode;
import com.torvilor.battery.save.action.ActionGroup;
import com.torvilor.battery.save.action.ActionItem;
import com.torvilor.battery.save.action.LowBatteryAction;
import com.torvilor.battery.save.action.NightScheduleAction;
import com.torvilor.battery.save.action.SleepScheduleAction;
import com.torvilor.battery.save.action.TrafficAction;
import com.torvilor.battery.save.subaction.BrightnessAction;
import com.torvilor.battery.save.subaction.SubAction;
import com.torvilor.battery.save.subaction.TimeoutAction;
import com.torvilor.battery.core.BatteryService;

/**
 * The stored modes, and a saved mode taking effect on the device. ModeStore
 * runs on Robolectric's clock, so its alarms come when the test lets the time reach them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.torvilor.battery.save")
public class ModeEffectTest {
	Application app;
	WifiManager wifi;
	ShadowAlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		// The repository singleton outlives each test while Robolectric builds a new Application
		// per test, so it must be dropped before getInstance runs again.
		reset(ModeRepository.class);
		app = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Every radio starts on so a test can see a mode turn them off; radios() reads "1111"
		// here.
		wifi.setWifiEnabled(true);
		BluetoothAdapter.getDefaultAdapter().enable();
		ContentResolver.setMasterSyncAutomatically(true);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(true);
	}

	/** Closes and drops the repository made on an earlier test's Application. */
	static void reset(Class<?> type) throws Exception {
		// Both field names must match the class exactly, or getDeclaredField throws
		// NoSuchFieldException.
		java.lang.reflect.Field f = type.getDeclaredField("instance"), h = type.getDeclaredField("helper");
		f.setAccessible(true);
		h.setAccessible(true);
		// Only an existing instance has a helper to close; with none, the field is just cleared.
		if (f.get(null) != null) {
			((android.database.sqlite.SQLiteOpenHelper) h.get(f.get(null))).close();
		}
		// With instance null, the next getInstance builds a repository on the current Application.
		f.set(null, null);
	}

	@After
	public void tearDown() {
		// The traffic test shows that flush empties the scheduled alarms, so one test's alarms
		// cannot fire in the next.
		ModeStore.getInstance().flush();
		ShadowTrafficStats.restoreDefaults();
	}

	PowerMode mode(int type) {
		// getAll returns the modes in type order, as the seed test checks, so the list index is
		// the mode type.
		return (PowerMode) ModeRepository.getInstance().getAll().get(type);
	}

	/** Wi-Fi, Bluetooth, auto-sync and mobile data, 1 for on: "1111" all on, "0000" all off. */
	String radios() {
		boolean[] on = { wifi.isWifiEnabled(), BluetoothAdapter.getDefaultAdapter().isEnabled(),
				ContentResolver.getMasterSyncAutomatically(),
				((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled() };
		String s = "";
		for (boolean b : on) {
			// Each flag adds one character, so the result always has four characters.
			s += b ? "1" : "0";
		}
		return s;
	}

	/** The enabled actions: type codes, "s" + sub-action codes, with the values a summary names. */
	static String enabled(PowerMode mode) {
		String s = "";
		for (Object o : mode.getActions()) {
			ActionItem item = (ActionItem) o;
			// sub takes the values 1, 2, 4, 8, 16, 32; the loop runs only for an ActionGroup,
			// whose sub-actions are looked up by these codes.
			for (int sub = 1; sub <= 32 && item instanceof ActionGroup; sub *= 2) {
				SubAction a = ((ActionGroup) item).getSubAction(sub);
				// Brightness shows its threshold with "%", timeout its value with "ms", and any
				// other enabled sub-action just its code; a threshold of 50 and a timeout of 30000
				// give " s50% s30000ms".
				s += !a.isEnabled() ? "" : " s" + (a instanceof BrightnessAction ? ((BrightnessAction) a).getThreshold() + "%"
						: a instanceof TimeoutAction ? ((TimeoutAction) a).getTimeout() + "ms" : sub);
			}
			// A group is reported only through its sub-actions; a low-battery action adds "@" and
			// its threshold, as in "2@20".
			if (item.isEnabled() && !(item instanceof ActionGroup)) {
				s += " " + item.getType() + (item instanceof LowBatteryAction ? "@" + ((LowBatteryAction) item).getThreshold() : "");
			}
		}
		// trim drops the leading space that every entry starts with.
		return s.trim();
	}

	@Test
	public void storageSeedsFivePresetsInColumnOrderWithTheActionsTheirSummariesName() {
		List<?> modes = ModeRepository.getInstance().getAll();
		assertEquals(5, modes.size());
		String[] names = { "Normal", "General saving", "Smart saving", "Super saving", "Custom" };
		// Each entry uses the format of enabled(); an empty string means no action is enabled.
		String[] actions = { "", "s50% s30000ms", "1 2@20 s30% s30000ms", "s10% s15000ms s4 s8 s16 s32", "" };
		for (int type = 0; type < 5; type++) {
			PowerMode m = (PowerMode) modes.get(type);
			assertEquals(type, m.getType());
			assertEquals(names[type], m.getName());
			assertEquals(type == 4, m.isEditable());
			assertEquals(actions[type], enabled(m));
		}
		// Opening the file directly checks the stored column order, which getAll cannot show.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("modes.db").getPath(), null, 0);
		Cursor c = db.rawQuery("SELECT * FROM modes", null);
		assertEquals("[id, name, summary, type, actions, deleteable, editable, create_time]",
				java.util.Arrays.toString(c.getColumnNames()));
		c.close();
		db.close();
	}

	@Test
	public void jsonRoundTripKeepsEveryActionType() {
		PowerMode m = mode(3);
		TrafficAction traffic = (TrafficAction) m.findActionByType(16);
		traffic.setEnabled(true);
		traffic.setRxThreshold(10240);
		traffic.setTxThreshold(15000);
		NightScheduleAction night = (NightScheduleAction) m.findActionByType(8);
		night.setStartMinutes(90);
		night.setEndMinutes(300);
		night.setDelay(7200000);
		((SleepScheduleAction) m.findActionByType(32)).setIntervalMillis(300000);
		((SleepScheduleAction) m.findActionByType(32)).setDurationMillis(15000);
		// Every field the JSON may carry gets a non-default value, so the comparison below covers
		// it.
		m.setCreateTime(1234);
		String json = m.toJson().toString();
		PowerMode back = PowerMode.fromJson(json);
		assertEquals(6, back.getActions().size());
		// Serializing the parsed mode must give the same text, so a field that fromJson drops
		// shows up as a mismatch.
		assertEquals(json, back.toJson().toString());
	}

	@Test
	public void savingAModeAppliesItsEnabledDeviceSettingsAtOnce() {
		ModeStore.getInstance().save(mode(0), true);
		assertEquals("1111", radios());
		ModeStore.getInstance().save(mode(3), true);
		// Mode 3's 10% brightness becomes 25 on the 0 to 255 system scale (25.5 truncated), and
		// brightness mode 0 means manual.
		assertEquals(25, ModeScreensTest.sys(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(0, ModeScreensTest.sys(Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(15000, ModeScreensTest.sys(Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals("0000", radios());
		assertEquals(mode(3).toJson().toString(), ModeStore.getInstance().getMode().toJson().toString());
	}

	void send(Intent intent) {
		// sendBroadcast only queues delivery; idling the main looper runs the receivers before the
		// caller checks anything.
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void battery(int level) {
		send(StartTest.batteryChanged(level, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
	}

	void screen(boolean on) {
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(on);
		send(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
	}

	@Test
	public void screenOffAndLowBatteryActFromTheServicesEvents() {
		battery(60);
		// Creating and starting the service registers the receivers for screen and battery events;
		// the level sent first, 60, is above every threshold.
		Robolectric.buildService(BatteryService.class).create().startCommand(0, 1);
		ModeStore.getInstance().save(mode(1), true);
		screen(false);
		battery(15);
		assertEquals("general mode has neither condition", "1111", radios());

		ModeStore.getInstance().save(mode(2), true);
		// Mode 2 enables actions 1 and 2@20 according to the seed test, so screen-off now cuts
		// Wi-Fi.
		screen(false);
		assertFalse(wifi.isWifiEnabled());
		screen(true);
		assertEquals("1111", radios());
		// At 21 nothing changes and at 20 the radios go off, so the low-battery threshold includes
		// its own value.
		battery(21);
		assertEquals("1111", radios());
		battery(20);
		assertEquals("0000", radios());
	}

	ScheduledAlarm alarm(String suffix) {
		for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
			// The first alarm whose action ends with the suffix is returned, or null if none does.
			if (shadowOf(a.operation).getSavedIntent().getAction().endsWith(suffix)) {
				return a;
			}
		}
		return null;
	}

	/** Lets the clock reach the alarm's time, then fires it as AlarmManager would. */
	void fire(String suffix) {
		ScheduledAlarm a = alarm(suffix);
		// wait is negative when the trigger time has already passed; Math.max clamps it to zero.
		long wait = a.triggerAtTime - ShadowSystem.currentTimeMillis();
		// idleFor moves the clock forward and also runs any tasks that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, wait)));
		alarms.fireAlarm(a);
		// Drains the work that the alarm's receiver posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void advanced(int actionType) {
		PowerMode m = mode(4);
		// Custom mode has no action enabled in the seed, so this enables exactly one.
		m.findActionByType(actionType).setEnabled(true);
		ModeStore.getInstance().save(m, true);
	}

	@Test
	public void trafficCutsTheNetworkOnlyWhenBelowItsThresholdsAndFlushCancels() {
		Robolectric.buildService(BatteryService.class).create();
		// These are the baseline counts taken before the traffic action is enabled.
		ShadowTrafficStats.setTotalRxBytes(1000000);
		ShadowTrafficStats.setTotalTxBytes(1000000);
		advanced(16);
		screen(false);
		ShadowTrafficStats.setTotalRxBytes(1002000);
		fire("TRAFFIC");
		assertTrue("2000 bytes received is above 1024", wifi.isWifiEnabled());
		// Since the last check, 500 bytes came in and 100 went out, both below the thresholds, so
		// this firing cuts the network.
		ShadowTrafficStats.setTotalRxBytes(1002500);
		ShadowTrafficStats.setTotalTxBytes(1000100);
		fire("TRAFFIC");
		assertFalse(wifi.isWifiEnabled());
		screen(true);
		assertTrue(wifi.isWifiEnabled());
		ModeStore.getInstance().flush();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void sleepAndNightSchedulesRunByAlarmWhileTheScreenIsOff() {
		Robolectric.buildService(BatteryService.class).create();
		advanced(32);
		screen(false);
		assertFalse(wifi.isWifiEnabled());
		// Only the sleep schedule is enabled, so no night alarm exists.
		assertNull(alarm("NIGHT"));
		long off = ShadowSystem.currentTimeMillis();
		fire("SLEEP");
		assertTrue("awake for the duration", wifi.isWifiEnabled());
		// The next sleep alarm is 30 minutes plus 60000 ms after screen-off; the 1000 ms slack
		// absorbs clock movement between calls.
		assertEquals(off + 30 * 60000 + 60000, alarm("SLEEP").triggerAtTime, 1000);
		fire("SLEEP");
		assertFalse(wifi.isWifiEnabled());
		screen(true);
		assertTrue(wifi.isWifiEnabled());
		// Turning the screen on removes the pending sleep alarm.
		assertNull(alarm("SLEEP"));

		// Flushing clears the sleep schedule's state and alarms before the night schedule is
		// enabled.
		ModeStore.getInstance().flush();
		advanced(8);
		screen(false);
		assertTrue("no network cut before the delay", wifi.isWifiEnabled());
		// The night cut waits at least an hour past screen-off.
		assertTrue(alarm("NIGHT").triggerAtTime >= ShadowSystem.currentTimeMillis() + 3600000);
		fire("NIGHT");
		assertFalse(wifi.isWifiEnabled());
		fire("NIGHT_END");
		assertTrue(wifi.isWifiEnabled());
	}
}
