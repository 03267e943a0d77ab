/*
 * Robolectric tests for the optimize flow. They start the optimize screen, wait for its scan, tick
 * or untick rows, run the optimization and check the device state it leaves. They also cover the
 * running-app list, the whitelist editor and the one-tap clean shortcut. setUp fixes the shared
 * starting state: a sticky battery broadcast at LEVEL, a created BatteryService, all radios on
 * with manual full brightness and a two-minute timeout, and three installed packages that each
 * have a running process. Background work is awaited with waitFor, which sleeps in real time and
 * also advances the main looper. Rows are compared as "title|tip|check|icon" strings, and expected
 * header totals come from the same BatteryStats estimates the screen uses.
 */
package com.torvilor.battery.optimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.graphics.Rect;
import android.text.format.Formatter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilor.battery.StartTest;
import com.torvilor.battery.R;
import com.torvilor.battery.core.AppNameResolver;
import com.torvilor.battery.core.BatteryService;
import com.torvilor.battery.core.BrightnessSettings;
import com.torvilor.battery.stats.BatteryStats;
import com.torvilor.battery.ui.OptimizeActivity;
import com.torvilor.battery.ui.OptimizeAppActivity;
import com.torvilor.battery.ui.WhiteListActivity;
import com.torvilor.battery.ui.settings.ShortCutActivity;
import com.torvilor.battery.ui.settings.ShortcutHelper;

/**
 * The optimize screen as the save tab's optimize button opens it (scan, tick, optimize, complete), its running-app
 * list, the whitelist editor and the one-tap clean shortcut. Running apps and installed apps come from the shadows of
 * ActivityManager and PackageManager; "com.example.chat" is whitelisted.
 */
@RunWith(RobolectricTestRunner.class)
public class OptimizeTest {
	/**
	 * Battery level used both by the setUp broadcast and by every BatteryStats call in the tests,
	 * so expected savings are computed at the same level the screen saw.
	 */
	static final int LEVEL = 50;
	Application app;
	ServiceController<BatteryService> service;
	/**
	 * Every controller created through start(), including the ones made by scanning(), so tearDown
	 * can close them all.
	 */
	final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Sticky broadcasts are kept and handed to receivers registered later, so the service
		// created on the next line can read level 50 at once.
		app.sendStickyBroadcast(StartTest.batteryChanged(LEVEL, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
		service = Robolectric.buildService(BatteryService.class).create();
		// Baseline in which every row is worth optimizing: radios on, manual brightness 255 and a
		// 120000 ms (two-minute) timeout, matching the brightness_100 and timeout_2m icons
		// asserted below.
		device(true, 0, 255, 120000);
		String[] pkgs = { "com.example.mail", "com.example.game", "com.example.chat" };
		List<RunningAppProcessInfo> procs = new ArrayList<RunningAppProcessInfo>();
		// Package i gets the label "App"+i, pid 100+i and uid 10100+i, so mail is App0, game is
		// App1 and chat is App2, in that list order.
		for (int i = 0; i < pkgs.length; i++) {
			PackageInfo pi = new PackageInfo();
			pi.packageName = pkgs[i];
			pi.applicationInfo = new ApplicationInfo();
			pi.applicationInfo.packageName = pkgs[i];
			pi.applicationInfo.nonLocalizedLabel = "App" + i;
			shadowOf(app.getPackageManager()).installPackage(pi);
			RunningAppProcessInfo p = new RunningAppProcessInfo(pkgs[i], 100 + i, new String[] { pkgs[i] });
			p.uid = 10100 + i;
			procs.add(p);
		}
		// The shadow ActivityManager then reports these three processes as running, in the order
		// they were added.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(procs);
		// With chat whitelisted, only mail and game count as killable, which gives the "(2)" in
		// the running-apps title.
		AppNameResolver.getInstance().saveWhiteList(Arrays.asList("com.example.chat"));
	}

	@After
	public void tearDown() {
		// Activities already destroyed are skipped; the rest go through pause, stop and destroy as
		// Android would close them.
		for (ActivityController<?> c : started) {
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		}
		// The service goes last, after every activity that may have used it.
		service.destroy();
	}

	/** Wi-Fi, data and Bluetooth on or off together, brightness mode and value, screen timeout. */
	void device(boolean radios, int mode, int brightness, int timeout) {
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(radios);
		// Wi-Fi, mobile data and Bluetooth always move together here, so a single flag turns all
		// three radio rows on or off.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(radios);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(radios);
		ContentResolver cr = app.getContentResolver();
		// Mode 0 is manual brightness and 1 is automatic, as Settings.System defines them.
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, brightness);
		// The timeout is in milliseconds, for example 30000 for 30 s.
		Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, timeout);
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// The condition is checked before any sleep, so a state that is already reached returns at
		// once. Otherwise it polls up to 400 rounds: each sleeps 20 ms so worker threads can run,
		// then advances the main looper 50 ms so posted and delayed work runs too.
		for (int i = 0; i < 400 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// Fails the test if the condition was never met within the 400 rounds.
		assertTrue(done.call());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Starts the optimize screen as the save tab does and waits for the scan to end. */
	OptimizeActivity scan() throws Exception {
		return scanning().get();
	}

	ActivityController<OptimizeActivity> scanning() throws Exception {
		ActivityController<OptimizeActivity> c = start(new Intent(app, OptimizeActivity.class), OptimizeActivity.class);
		final OptimizeActivity a = c.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The scan counts as over once the header button no longer shows the scanning
				// label.
				return !text(a, R.id.header_battery_btn).equals(a.getString(R.string.scaning));
			}
		});
		return c;
	}

	<T extends Activity> ActivityController<T> start(Intent intent, Class<T> type) {
		// setup() takes the activity through create, start, postCreate, resume and visible, so its
		// views exist before the caller reads them.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		started.add(c);
		return c;
	}

	/** The item rows of the optimize screen, dividers left out. */
	static List<View> rows(Activity a) {
		LinearLayout content = (LinearLayout) a.findViewById(R.id.optimize_content);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < content.getChildCount(); i++) {
			// The content layout mixes item rows with dividers; only children holding a title view
			// count as rows.
			if (content.getChildAt(i).findViewById(R.id.title) != null)
				rows.add(content.getChildAt(i));
		}
		return rows;
	}

	/** title|tip|check image|icon of a row. */
	static String row(View row) {
		// For example "<wifi label>|<toggle tip>|<item_checked id>|<wifi_on id>". Images are
		// compared by the resource id they were loaded from.
		return ((TextView) row.findViewById(R.id.title)).getText() + "|" + ((TextView) row.findViewById(R.id.tips)).getText()
				+ "|" + res(row, R.id.checked) + "|" + res(row, R.id.icon);
	}

	static int res(View row, int id) {
		// getCreatedFromResId gives the resource the drawable was created from, so the check and
		// icon images compare as plain ints.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String hm(float minutes) {
		// Both parts are truncated, for example 125.7 minutes becomes "2h 5m".
		return (int) (minutes / 60) + "h " + (int) (minutes % 60) + "m";
	}

	float[] estimates() {
		// The order matches the rows: apps (2 killable), Wi-Fi, data, brightness at 100, timeout
		// at 120000 ms and Bluetooth. The tests index e[0] to e[5] by this order, and e[1] is
		// Wi-Fi.
		return new float[] { BatteryStats.appsPower(LEVEL, false, 2), BatteryStats.getWifiDrain(LEVEL, false),
				BatteryStats.dataPower(LEVEL, false), BatteryStats.brightnessPower(LEVEL, false, 100),
				BatteryStats.timeoutPower(LEVEL, 120000), BatteryStats.bluetoothPower(LEVEL, false) };
	}

	@Test
	public void scanShowsSixRowsWithStateTipAndTotalSaving() throws Exception {
		OptimizeActivity a = scan();
		String on = a.getString(R.string.optimize_toggle_tips);
		List<String> got = new ArrayList<String>();
		for (View r : rows(a))
			got.add(row(r));
		int ok = R.drawable.item_checked;
		// All six rows start ticked. The running-apps row has "(2)" and no tip, while each radio
		// row shows the toggle tip.
		assertEquals(Arrays.asList(a.getString(R.string.running_apps) + "(2)||" + ok + "|" + R.drawable.icon_opt_normal_software,
				a.getString(R.string.wifi) + "|" + on + "|" + ok + "|" + R.drawable.wifi_on,
				a.getString(R.string.data) + "|" + on + "|" + ok + "|" + R.drawable.data_on,
				a.getString(R.string.brightness) + "|" + a.getString(R.string.optimize_brightness_tips) + "|" + ok + "|"
						+ R.drawable.brightness_100,
				a.getString(R.string.timeout) + "|" + a.getString(R.string.optimize_timeout_tips) + "|" + ok + "|"
						+ R.drawable.timeout_2m,
				a.getString(R.string.bluetooth) + "|" + on + "|" + ok + "|" + R.drawable.bluetooth_on), got);
		assertEquals(a.getString(R.string.optimize_now), text(a, R.id.header_battery_btn));
		assertEquals(a.getString(R.string.save_expect), text(a, R.id.header_battery_title));
		assertEquals(LEVEL + "%", text(a, R.id.battery_level));
		float total = 0;
		// The header shows the sum of all six estimates. Checking total > 0 keeps the comparison
		// from passing on an empty "0h 0m".
		for (float e : estimates())
			total = e + total;
		assertTrue(total > 0);
		assertEquals(hm(total), text(a, R.id.header_battery_tips));
	}

	@Test
	public void optimizeAppliesTheTickedRowsThenCompleteCloses() throws Exception {
		ActivityController<OptimizeActivity> c = scanning();
		final OptimizeActivity a = c.get();
		// Row 1 is Wi-Fi, from the row order asserted in the first test.
		View wifi = rows(a).get(1);
		wifi.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.item_unchecked, res(wifi, R.id.checked));
		assertEquals("", ((TextView) wifi.findViewById(R.id.tips)).getText().toString());
		float[] e = estimates();
		// Unticking Wi-Fi clears its tip and removes e[1] from the header total.
		assertEquals(hm(e[0] + e[2] + e[3] + e[4] + e[5]), text(a, R.id.header_battery_tips));

		// The header button shows the optimize label after the scan, so this click starts
		// optimizing.
		a.findViewById(R.id.header_battery_btn).performClick();
		assertEquals(a.getString(R.string.optimizing), text(a, R.id.header_battery_btn));
		c.pause().resume(); // back to the screen while it still optimizes
		assertEquals(a.getString(R.string.optimizing), text(a, R.id.header_battery_btn));
		// The button stays disabled and keeps its label through the pause and resume, so the run
		// is not started twice.
		assertFalse(a.findViewById(R.id.header_battery_btn).isEnabled());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.header_battery_btn).equals(a.getString(R.string.complete));
			}
		});
		ContentResolver cr = app.getContentResolver();
		// Wi-Fi was unticked and stays on, while the ticked data and Bluetooth rows are switched
		// off.
		assertTrue(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
		assertFalse(((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled());
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		// Brightness is set to 20 % of the maximum, truncated to an int, and the timeout to 30000
		// ms.
		assertEquals((int) (BrightnessSettings.getMaxBrightness(app, 255) * 0.2F),
				Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));
		assertEquals(30000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, -1));
		// killed through ActivityManager: the two apps off the whitelist, the whitelisted one spared
		assertEquals("com.example.game", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.getBackgroundPackage());
		assertEquals(a.getString(R.string.save), text(a, R.id.header_battery_title));
		// After completion the title switches to the save label, and the tips keep the total
		// without Wi-Fi.
		assertEquals(hm(e[0] + e[2] + e[3] + e[4] + e[5]), text(a, R.id.header_battery_tips));
		// the running-apps row listed the two apps it killed, then folded its list away
		ListView killed = (ListView) rows(a).get(0).findViewById(R.id.list_view);
		assertEquals(2, killed.getAdapter().getCount());
		// The killed-app list is hidden after one second of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, killed.getVisibility());

		// The header button now reads complete, so a second click closes the screen.
		a.findViewById(R.id.header_battery_btn).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void rowsAreRecommendedOnlyWhenChangingThemSaves() throws Exception {
		// Radios off, automatic brightness, a 30 s timeout and every app whitelisted leave nothing
		// to optimize.
		device(false, 1, 255, 30000);
		AppNameResolver.getInstance().saveWhiteList(Arrays.asList("com.example.mail", "com.example.game", "com.example.chat"));
		OptimizeActivity a = scan();
		List<String> got = new ArrayList<String>();
		for (View r : rows(a))
			got.add(row(r));
		int done = R.drawable.opt_item_ok;
		// radios off: no rows; auto brightness and a 30 s timeout: nothing to do; every app whitelisted
		assertEquals(Arrays.asList(a.getString(R.string.running_apps) + "||" + done + "|" + R.drawable.icon_opt_normal_software,
				a.getString(R.string.brightness) + "|" + a.getString(R.string.optimize_brightness_tips) + "|" + done + "|"
						+ R.drawable.brightness_auto,
				a.getString(R.string.timeout) + "|" + a.getString(R.string.optimize_timeout_tips) + "|" + done + "|"
						+ R.drawable.timeout_30s), got);
		// With nothing ticked the screen goes straight to complete and the saving is "0h 0m".
		assertEquals(a.getString(R.string.complete), text(a, R.id.header_battery_btn));
		assertEquals(hm(0), text(a, R.id.header_battery_tips));
		// manual brightness at half of the maximum is not worth lowering; one step above is
		int half = BrightnessSettings.getMaxBrightness(app, 255) / 2;
		device(false, 0, half, 30000);
		// Row 1 is brightness here because the radio rows are absent.
		assertEquals(R.drawable.opt_item_ok, res(rows(scan()).get(1), R.id.checked));
		device(false, 0, half + 1, 30000);
		a = scan();
		assertEquals(R.drawable.item_checked, res(rows(a).get(1), R.id.checked));
		// Only the brightness row is ticked, and it is estimated at brightness 50.
		assertEquals(hm(BatteryStats.brightnessPower(LEVEL, false, 50)), text(a, R.id.header_battery_tips));
	}

	@Test
	public void runningAppsListKillsTheTickedAppsAndReturnsTheCount() throws Exception {
		device(false, 1, 255, 30000);
		ActivityController<OptimizeActivity> ac = scanning();
		OptimizeActivity a = ac.get();
		// Tapping the running-apps row opens the app list for a result with request code 2001.
		rows(a).get(0).performClick();
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(2001, next.requestCode);
		// The optimize screen is paused and stopped as it would be while covered, then resumed
		// later by the result delivery.
		ac.pause().stop();
		final OptimizeAppActivity o = start(next.intent, OptimizeAppActivity.class).get();
		ListView list = (ListView) o.findViewById(R.id.list);
		// Idling lets the ListView lay out its three children before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, list.getChildCount());
		List<String> got = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			View r = list.getChildAt(i);
			assertTrue(((ImageView) r.findViewById(R.id.icon)).getDrawable() != null);
			got.add(((TextView) r.findViewById(R.id.app_name)).getText() + "|" + ((TextView) r.findViewById(R.id.summary)).getText()
					+ "|" + res(r, R.id.check_img));
		}
		String mem = o.getString(R.string.opt_app_summary, String.format("%.2fMB", 0d));
		// The whitelisted chat app is listed but unticked. Each summary shows 0.00 MB of memory.
		assertEquals(Arrays.asList("App0|" + mem + "|" + R.drawable.item_checked, "App1|" + mem + "|" + R.drawable.item_checked,
				"App2|" + mem + "|" + R.drawable.item_unchecked), got);

		// Unticking App1 leaves one app to clean, so the button count drops to 1.
		list.getChildAt(1).findViewById(R.id.check_img).performClick();
		assertEquals(o.getString(R.string.clean_up_now) + "(1)", text(o, R.id.optimize_btn));
		// Tapping the row body, as opposed to its check image, opens the system app-details screen
		// for that package.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent info = shadowOf(o).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
		assertEquals("package:com.example.mail", info.getDataString());

		o.findViewById(R.id.optimize_btn).performClick();
		assertEquals(o.getString(R.string.cleanning), text(o, R.id.optimize_btn));
		// The button is disabled while cleaning and is enabled again when cleaning ends.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return o.findViewById(R.id.optimize_btn).isEnabled();
			}
		});
		assertEquals("com.example.mail", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.getBackgroundPackage());
		// Only mail was killed; its row is removed, leaving game and chat.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(o.getString(R.string.back), text(o, R.id.optimize_btn));
		o.findViewById(R.id.optimize_btn).performClick();
		assertTrue(o.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(o).getResultCode());
		// The number of killed apps goes back under "kill_app_count" for the optimize screen to
		// use.
		assertEquals(1, shadowOf(o).getResultIntent().getIntExtra("kill_app_count", 0));

		shadowOf(a).receiveResult(next.intent, shadowOf(o).getResultCode(), shadowOf(o).getResultIntent());
		// The result is delivered first and then the screen restarts, the order Android uses when
		// returning to a caller.
		ac.restart().resume();
		assertEquals(a.getString(R.string.complete), text(a, R.id.header_battery_btn));
		// The header now shows only the saving for the one app killed.
		assertEquals(hm(BatteryStats.appsPower(LEVEL, false, 1)), text(a, R.id.header_battery_tips));
	}

	/** The whitelist editor once loaded: row texts with their ticks. */
	static List<String> loaded(final WhiteListActivity w) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The editor hides its loading view once the installed-app list is ready.
				return w.findViewById(R.id.loading_info).getVisibility() == View.GONE;
			}
		});
		// Idle so the ListView has created its rows before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) w.findViewById(R.id.list_view);
		List<String> got = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			got.add(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText() + "|"
					+ res(list.getChildAt(i), R.id.check_view));
		return got;
	}

	@Test
	public void whitelistSavesTheTicksAndTheRunningListIsMarkedAgain() throws Exception {
		device(false, 1, 255, 30000);
		OptimizeActivity a = scan();
		rows(a).get(0).performClick();
		ActivityController<OptimizeAppActivity> oc = start(shadowOf(a).getNextStartedActivity(), OptimizeAppActivity.class);
		OptimizeAppActivity o = oc.get();
		// Mail and game start ticked, since chat is the only whitelisted app.
		assertEquals(o.getString(R.string.clean_up_now) + "(2)", text(o, R.id.optimize_btn));
		o.findViewById(R.id.title_right_btn).performClick();
		ShadowActivity.IntentForResult next = shadowOf(o).getNextStartedActivityForResult();
		// The title's right button opens the whitelist editor for a result with request code
		// 10001.
		assertEquals(10001, next.requestCode);
		oc.pause().stop();
		WhiteListActivity w = start(next.intent, WhiteListActivity.class).get();
		int y = R.drawable.item_checked, n = R.drawable.item_unchecked;
		// Only chat starts ticked, from the whitelist saved in setUp.
		assertEquals(Arrays.asList("App0|" + n, "App1|" + n, "App2|" + y), loaded(w));
		ListView list = (ListView) w.findViewById(R.id.list_view);
		// Tapping a row toggles its tick; App0 is mail.
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(y, res(list.getChildAt(0), R.id.check_view));
		w.findViewById(R.id.btn_save).performClick();
		assertTrue(w.isFinishing());
		// Save stores exactly the ticked packages and returns their count, here 2.
		assertEquals(new HashSet<String>(Arrays.asList("com.example.mail", "com.example.chat")),
				AppNameResolver.getInstance().getWhiteList());
		assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
		assertEquals(2, shadowOf(w).getResultIntent().getIntExtra("extra_white_list_count", -1));

		shadowOf(o).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(w).getResultIntent());
		oc.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// After the result, mail is whitelisted and unticked, so only game is left to clean.
		assertEquals(o.getString(R.string.clean_up_now) + "(1)", text(o, R.id.optimize_btn));
		assertEquals(n, res(((ListView) o.findViewById(R.id.list)).getChildAt(0), R.id.check_img));

		// Cancel stores nothing
		WhiteListActivity w2 = start(next.intent, WhiteListActivity.class).get();
		// A reopened editor reflects the saved whitelist: mail and chat are ticked.
		assertEquals(Arrays.asList("App0|" + y, "App1|" + n, "App2|" + y), loaded(w2));
		list = (ListView) w2.findViewById(R.id.list_view);
		list.performItemClick(list.getChildAt(1), 1, 1);
		w2.findViewById(R.id.btn_cancel).performClick();
		assertTrue(w2.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(w2).getResultCode());
		// The tick on App1 is dropped because Cancel was pressed, so the stored whitelist keeps
		// its two entries.
		assertEquals(2, AppNameResolver.getInstance().getWhiteList().size());
	}

	@Test
	public void shortcutKillsTheAppsOffTheWhitelistAndShowsTheMemoryFreed() throws Exception {
		// The launcher shortcut wraps the activity intent under EXTRA_SHORTCUT_INTENT, and that
		// inner intent is what the launcher starts.
		Intent intent = ShortcutHelper.createShortcutIntent(app, "x").getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		ActivityController<ShortCutActivity> none = Robolectric.buildActivity(ShortCutActivity.class, intent).create();
		// Without source bounds the activity finishes during create.
		assertTrue(none.get().isFinishing());
		none.destroy();
		// Bounds as a launcher would supply them on a tap, a 96 by 96 rect.
		intent.setSourceBounds(new Rect(20, 300, 116, 396));
		final ShortCutActivity a = start(intent, ShortCutActivity.class).get();
		final TextView message = (TextView) a.findViewById(R.id.text);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return message.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("com.example.game", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.getBackgroundPackage());
		// The result line reports the freed memory formatted by Formatter, here 0 bytes.
		assertEquals(a.getString(R.string.tips_kill_result, Formatter.formatFileSize(app, 0)), message.getText().toString());
		// The panel is sized to 80 % of the display width, truncated to an int.
		assertEquals((int) (a.getWindowManager().getDefaultDisplay().getWidth() * 0.8),
				a.findViewById(R.id.clean_back).getLayoutParams().width);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The panel closes by itself within two seconds of looper time.
		assertTrue(a.isFinishing());

		// a second tap right after: nothing is cleaned
		final ShortCutActivity again = start(intent, ShortCutActivity.class).get();
		final TextView tip = (TextView) again.findViewById(R.id.text);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tip.getVisibility() == View.VISIBLE;
			}
		});
		// A clean run right after the previous one is refused with the too-frequent tip.
		assertEquals(again.getString(R.string.tips_kill_too_frequency), tip.getText().toString());
	}
}
