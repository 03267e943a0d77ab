/*
 * Robolectric tests that start BatteryService as the app does and feed it battery, power and
 * screen broadcasts, then check what follows: BatteryMonitor's levels and charge states, the
 * ongoing status bar entry with id 70000, charge sounds by hour and switch, the low-battery
 * prompt, killing background apps on screen off, recorded charges on the charge tab, and
 * Compressor's output. Each test runs with its singletons cleared and the stats snapshot emptied,
 * before and after. idle moves the main looper's clock, so phases lasting minutes pass at once. A
 * SoundPool shadow keeps every pool so plays can count sounds.
 */
package com.torvilor.battery.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.zip.Inflater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSoundPool;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import app.compress.Compressor;

import com.torvilor.battery.StartTest;
import com.torvilor.battery.R;
import com.torvilor.battery.clean.CleanEngine;
import com.torvilor.battery.config.FeatureState;
import com.torvilor.battery.model.BatteryInfo;
import com.torvilor.battery.stats.BatteryStats;
import com.torvilor.battery.ui.MainActivity;
import com.torvilor.battery.ui.settings.LowBatteryNotifyActivity;
import com.torvilor.battery.ui.settings.SettingActivity;

/**
 * The battery service started as SplashActivity starts it, fed the battery broadcasts as Android sends them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BatteryServiceTest.LoadingSoundPool.class)
public class BatteryServiceTest {

	/** SoundPool whose loads complete on the main looper, as the platform's do; each pool is kept to be read. */
	@Implements(SoundPool.class)
	public static class LoadingSoundPool extends ShadowSoundPool {
		/**
		 * Static, so pools made anywhere in the app are seen; setUp clears it for each test.
		 */
		static final List<LoadingSoundPool> pools = new ArrayList<LoadingSoundPool>();

		@Implementation
		protected int load(Context context, final int resId, int priority) {
			pools.add(this);
			// The id comes from ShadowSoundPool; completion is posted instead of reported here, so
			// load listeners hear of it only when the looper next runs.
			int id = super.load(context, resId, priority);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					notifyResourceLoaded(resId, true);
				}
			});
			return id;
		}
	}

	private Application app;
	private ServiceController<BatteryService> service;
	/**
	 * Read when the test object is made, before setHour replaces the default zone, so tearDown can
	 * put it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		// Cleared both before and after each test, so a failed test leaves no singleton for the
		// next one.
		reset();
		LoadingSoundPool.pools.clear();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		TimeZone.setDefault(zone);
		reset();
	}

	/** One process per test: the singletons made for another test's application go. */
	private static void reset() throws Exception {
		for (Class<?> c : new Class<?>[] { BatteryMonitor.class, BatteryLevelNotifier.class,
				BatteryAlertManager.class, CleanEngine.class, AppNameResolver.class, LocalBroadcastManager.class }) {
			// LocalBroadcastManager keeps its singleton in a field named mInstance; each other
			// class listed uses a field named instance, and each field is set to null through
			// reflection.
			Field f = c.getDeclaredField(c == LocalBroadcastManager.class ? "mInstance" : "instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// The stats snapshot is static; without this, charges recorded by one test would show in
		// the next.
		BatteryStats.getSnapshot().clear();
	}

	private void start(int level) {
		// Posted before the start so the service can read the current level as soon as it runs.
		app.sendStickyBroadcast(battery(level, false));
		BatteryService.start(app);
		// BatteryService.start only asks for a start; the test takes that intent and builds the
		// service with it, as the host would.
		service = Robolectric.buildService(BatteryService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1);
		// idle(0) runs what is already due without moving the clock.
		idle(0);
	}

	private static Intent battery(int level, boolean plugged) {
		// Unplugged gives discharging; plugged gives full at 100 and charging below, so
		// battery(100, true) is FULL on AC and battery(99, true) CHARGING.
		int status = !plugged ? BatteryManager.BATTERY_STATUS_DISCHARGING
				: level == 100 ? BatteryManager.BATTERY_STATUS_FULL : BatteryManager.BATTERY_STATUS_CHARGING;
		return StartTest.batteryChanged(level, status, plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0);
	}

	private void send(Intent... intents) {
		for (Intent i : intents)
			app.sendBroadcast(i);
		idle(0);
	}

	private void plug(int level) {
		// The power-connected broadcast comes before the new level, in the order the platform
		// sends them.
		send(new Intent(Intent.ACTION_POWER_CONNECTED), battery(level, true));
	}

	private void unplug(int level) {
		send(new Intent(Intent.ACTION_POWER_DISCONNECTED), battery(level, false));
	}

	private static void idle(long seconds) {
		// Moves the looper's fake clock and runs every task falling due on the way, so idle(600)
		// passes ten minutes with no real wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Counts the plays of one sound across every pool, checking the volume of each play on the
	 * way.
	 */
	private static int plays(int resId) {
		int n = 0;
		for (LoadingSoundPool p : LoadingSoundPool.pools) {
			for (ShadowSoundPool.Playback play : p.getResourcePlaybacks(resId)) {
				// Ring volume 3 of 7 plays at 3/7 of full.
				assertEquals(3 / 7F, play.leftVolume, 1e-4);
				assertEquals(3 / 7F, play.rightVolume, 1e-4);
				n++;
			}
		}
		return n;
	}

	/** Moves the local clock to half past the hour, by the time zone Calendar reads. */
	private static void setHour(int hour) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Minutes to add to UTC, kept in 0..1439 by the double modulo: at 13:10 UTC, hour 21 gives
		// 1290 - 790 = 500, so the zone is +8:20 and local time 21:30.
		int offset = ((hour * 60 + 30 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE)) % 1440 + 1440) % 1440;
		// Offsets over 12 hours become negative so the zone stays within a day: 1000 minutes
		// becomes -440.
		TimeZone.setDefault(new SimpleTimeZone((offset > 720 ? offset - 1440 : offset) * 60000, "test"));
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private String shown(int viewId) {
		// 70000 is the notification id the status bar entry is read under.
		Notification n = notifications().getNotification(70000);
		// The RemoteViews are inflated into a throwaway parent so the text shown in a view can be
		// read.
		return ((TextView) n.contentView.apply(app, new FrameLayout(app)).findViewById(viewId)).getText().toString();
	}

	@Test
	public void monitorFollowsTheBatteryThroughTheChargeStates() {
		start(50);
		final BatteryMonitor m = BatteryMonitor.getInstance();
		final List<String> seen = new ArrayList<String>();
		BatteryChangeListener listener = new BatteryChangeListener() {
			@Override
			public void onBatteryChanged(BatteryInfo info) {
				// Every battery callback must arrive on the main thread.
				assertTrue(Looper.myLooper() == Looper.getMainLooper());
				// Each entry reads as current level / last level / status.
				seen.add(info.level + "/" + m.getLastLevel() + "/" + m.getStatus());
			}

			@Override
			public void onChargingStateChanged(boolean chargeOnAc) {
				seen.add("plugged " + chargeOnAc);
			}
		};
		m.addListener(listener);
		BatteryInfo info = m.getCurrentInfo();
		// Before any new broadcast the list already holds the sticky start level, 50, with status
		// 0 while discharging.
		assertEquals("[50/50/0]", seen.toString());
		assertEquals(300, info.temperature);
		assertEquals(4000, info.voltage);
		assertEquals(BatteryManager.BATTERY_HEALTH_GOOD, info.health);

		plug(99);
		send(battery(100, true));
		// The plugged callback comes before the new level; status goes to 1 while charging at 99
		// and 2 on reaching 100, with the last level trailing one step.
		assertEquals("[50/50/0, plugged true, 99/50/1, 100/99/2]", seen.toString());
		assertEquals(BatteryManager.BATTERY_PLUGGED_AC, m.getCurrentInfo().plugged);
		// The trickle phase lasts ten minutes at 100 %, then the charge is full.
		idle(9 * 60 + 30);
		assertEquals(2, m.getStatus());
		idle(60);
		assertEquals(3, m.getStatus());
		unplug(100);
		assertEquals("[50/50/0, plugged true, 99/50/1, 100/99/2, 100/100/3, plugged false, 100/100/0]",
				seen.toString());
		m.removeListener(listener);
		send(battery(99, false));
		// Once the listener is removed the drop to 99 adds no entry, though the monitor reads the
		// new level.
		assertEquals(7, seen.size());
		assertEquals(99, m.getLevel());
	}

	@Test
	public void statusBarEntryFollowsTheLevelTheSwitchAndTheTrickleTicks() {
		start(57);
		Notification n = notifications().getNotification(70000);
		assertEquals(R.layout.notification_battery_level, n.contentView.getLayoutId());
		assertEquals(R.drawable.notify_icon_57, n.icon);
		assertEquals("57", shown(R.id.level));
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertTrue(shadowOf(n.contentIntent).isActivityIntent());
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Each click flips the setting: the first removes the entry, the second brings it back.
		settings.findViewById(R.id.show_notification_icon_setting).performClick();
		assertNull(notifications().getNotification(70000));
		settings.findViewById(R.id.show_notification_icon_setting).performClick();
		assertNotNull(notifications().getNotification(70000));

		// At 100 % on the charger the entry counts the trickle phase down, redrawn on each tick.
		plug(100);
		// Plugged at 100 the countdown starts at the full ten minutes.
		assertEquals("10", shown(R.id.minute));
		idle(3 * 60 + 30);
		// After three and a half minutes, six and a half remain, shown as 7.
		assertEquals("7", shown(R.id.minute));
	}

	@Test
	public void chargeSoundsPlayWhenSwitchedOnAndFullOnlyByDay() {
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 3, 0);
		start(50);
		plug(60);
		assertEquals(1, plays(R.raw.charge));
		FeatureState.setBeginChargingSoundEnabled(false);
		unplug(60);
		plug(60);
		// With the begin sound off, plugging in again adds no play.
		assertEquals(1, plays(R.raw.charge));

		// Each round reaches 100 and repeats it once; counts are running totals, so the full sound
		// plays at 21 and at 8 but not at 22 or at 7, and the repeated 100 never plays it again.
		int[] hours = { 21, 22, 7, 8 };
		int[] expected = { 1, 1, 1, 2 };
		for (int i = 0; i < hours.length; i++) {
			setHour(hours[i]);
			send(battery(99, true), battery(100, true), battery(100, true));
			assertEquals("at " + hours[i], expected[i], plays(R.raw.charge_over));
		}
		FeatureState.setFinishChargingSoundEnabled(false);
		setHour(12);
		send(battery(99, true), battery(100, true));
		// At noon, with the finish sound off, the count stays at 2.
		assertEquals(2, plays(R.raw.charge_over));
	}

	@Test
	public void lowBatteryPromptOpensAtTheThresholdOnlyWhenNotCharging() {
		start(21);
		// Falling from 21 to 20 while discharging opens the prompt.
		send(battery(20, false));
		Intent prompt = shadowOf(app).getNextStartedActivity();
		assertEquals(LowBatteryNotifyActivity.class.getName(), prompt.getComponent().getClassName());
		// The prompt is started with FLAG_ACTIVITY_NEW_TASK, which Android requires to start an
		// activity from a context that is not an activity.
		assertTrue((prompt.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		plug(21);
		send(battery(20, true));
		// On the charger the same drop opens nothing.
		assertNull(shadowOf(app).getNextStartedActivity());

		unplug(21);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING);
		send(battery(20, false));
		// While a call is ringing the drop opens nothing either.
		assertNull(shadowOf(app).getNextStartedActivity());

		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_IDLE);
		FeatureState.setLowBatteryThreshold(15);
		// With the threshold at 15, 20 and 16 stay above it and only 15 opens a prompt; the second
		// assertion checks there is exactly one.
		send(battery(20, false), battery(16, false), battery(15, false));
		assertEquals(LowBatteryNotifyActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void screenOffKillsBackgroundAppsButTheWhitelisted() throws Exception {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		// Two installed packages, each given one running process.
		for (String pkg : new String[] { "com.example.victim", "com.example.kept" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = pkg;
			shadowOf(app.getPackageManager()).installPackage(info);
			running.add(new ActivityManager.RunningAppProcessInfo(pkg, 1000 + running.size(), new String[] { pkg }));
		}
		shadowOf(am).setProcesses(running);
		// The whitelist is saved before the service starts.
		AppNameResolver.getInstance().saveWhiteList(Arrays.asList("com.example.kept"));
		start(50);

		send(new Intent(Intent.ACTION_SCREEN_OFF));
		// Auto-kill starts off, so screen off asks for no service start.
		assertNull(shadowOf(app).getNextStartedService());

		FeatureState.setAutoKillEnabled(true);
		send(new Intent(Intent.ACTION_SCREEN_OFF));
		Intent kill = shadowOf(app).getNextStartedService();
		assertEquals(BatteryService.class.getName(), kill.getComponent().getClassName());
		// The kill request goes to the service already running, as start id 2.
		service.withIntent(kill).startCommand(0, 2);
		// Polls up to 250 times, 20 ms apart, until CleanEngine reports it can no longer clean.
		for (int i = 0; i < 250 && CleanEngine.getInstance().canClean(); i++)
			Thread.sleep(20);
		// The victim is killed and the whitelisted app, listed after it, is not.
		assertEquals("com.example.victim", shadowOf(am).getBackgroundPackage());
	}

	@Test
	public void chargesAreRecordedAsTheyEndAndShownOnTheChargeTab() throws Exception {
		start(50);
		// Three charges end: 50 to 80, 99 to 100 held at full for five minutes, and 61 minutes
		// plugged at 100; the charge begun at 90 has not ended and is not counted.
		plug(50);
		unplug(80);
		plug(99);
		send(battery(100, true));
		idle(5 * 60);
		unplug(100);
		plug(100);
		idle(61 * 60);
		unplug(100);
		plug(90);

		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		String[] counts = null;
		// The counts fill in later off the main thread, so the tab is polled for up to 250 rounds
		// of 20 ms.
		for (int i = 0; i < 250; i++) {
			Thread.sleep(20);
			idle(0);
			TextView full = (TextView) main.findViewById(R.id.charge_full_count);
			if (full != null && full.getText().length() > 0) {
				counts = new String[] { full.getText().toString(),
						((TextView) main.findViewById(R.id.charge_normal_count)).getText().toString(),
						((TextView) main.findViewById(R.id.charge_over_count)).getText().toString() };
				break;
			}
		}
		assertArrayEquals(new String[] { "1", "1", "1" }, counts);
	}

	@Test
	public void compressorDeflatesAndGivesNullForEmptyInput() throws Exception {
		String text = "battery battery battery battery battery battery";
		byte[] packed = Compressor.compress(text, "UTF-8");
		// compressedSize holds the length of the last output.
		assertEquals(packed.length, Compressor.compressedSize);
		// Repetitive text must come out shorter than it went in.
		assertTrue(packed.length < text.length());
		assertArrayEquals(text.getBytes("UTF-8"), inflate(packed));

		// Random bytes from the fixed seed 1 barely compress, but must still round-trip exactly.
		byte[] noise = new byte[20000];
		new Random(1).nextBytes(noise);
		packed = Compressor.compress(noise);
		assertEquals(packed.length, Compressor.compressedSize);
		assertArrayEquals(noise, inflate(packed));

		// Empty and null input, as text or as bytes, give null, not an empty array.
		assertNull(Compressor.compress("", "UTF-8"));
		assertNull(Compressor.compress((String) null, "UTF-8"));
		assertNull(Compressor.compress(new byte[0]));
		assertNull(Compressor.compress((byte[]) null));
	}

	private static byte[] inflate(byte[] data) throws Exception {
		// A default Inflater expects a zlib header, so a round trip shows the output is
		// zlib-wrapped deflate data.
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!inflater.finished())
			out.write(buf, 0, inflater.inflate(buf));
		return out.toByteArray();
	}
}
