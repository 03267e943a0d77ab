/*
 * Robolectric tests for launch, the main tabs, the charge and save tabs, the available-time
 * screen, the exit tip and the loading dialog. setUp resets the BatteryMonitor singleton and the
 * BatteryStats snapshot, so no level or charge state carries over between tests. battery() posts a
 * sticky battery broadcast and creates BatteryService on its first call. settle() feeds every
 * start request for BatteryService into that service and runs the main looper, so broadcasts,
 * services and views catch up. start() keeps a single activity in shown, closing the previous one,
 * and the text, visibility, click and next helpers all read from it. billowThreads counts live
 * BillowView drawing threads by scanning stack traces.
 */
package com.torvilor.battery.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torvilor.battery.ExitTipPrefs;
import com.torvilor.battery.R;
import com.torvilor.battery.core.BatteryMonitor;
import com.torvilor.battery.core.BatteryService;
import com.torvilor.battery.ipc.ConsumingService;
import com.torvilor.battery.stats.BatteryStats;
import com.torvilor.battery.ui.BatteryAvailableActivity;
import com.torvilor.battery.ui.MainActivity;
import com.torvilor.battery.ui.OptimizeActivity;
import com.torvilor.battery.ui.SplashActivity;
import com.torvilor.battery.ui.WelcomeActivity;
import com.torvilor.battery.ui.dialog.LoadingDialog;
import com.torvilor.battery.ui.settings.FeedBackReplyActivity;
import com.torvilor.battery.ui.settings.SettingActivity;
import com.torvilor.battery.ui.view.BillowView;
import com.torvilor.battery.util.TimeUtils;

/** Launch, the main tabs, the charge and save tabs and the available-time screen, driven as Android drives them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Shared application context for broadcasts, strings and shadows.
	 */
	private Application app;
	/**
	 * Created on the first battery() call or by settle(); it stays null in tests that never post a
	 * battery level.
	 */
	private ServiceController<BatteryService> service;
	/**
	 * The one activity on screen. start() replaces it and tearDown closes it.
	 */
	private ActivityController<?> shown;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The static "instance" field is cleared through reflection, so the next getInstance
		// builds a fresh monitor with no level or charge state from earlier tests.
		Field instance = BatteryMonitor.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The snapshot is cleared before init so estimates start from this test's broadcasts only.
		BatteryStats.getSnapshot().clear();
		BatteryStats.init(app);
	}

	/** Posts the sticky battery broadcast to BatteryService, running as the launch screen leaves it. */
	private void battery(int level, int plugged) throws Exception {
		// Scale 100 makes the level a percentage. The save tab shows temperature 315 as "31.5°C"
		// and voltage 4200 as "4.2V".
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 315).putExtra(BatteryManager.EXTRA_VOLTAGE, 4200));
		// The service is created once per test; later broadcasts reach the same instance.
		if (service == null)
			service = Robolectric.buildService(BatteryService.class).create();
		// One round lets the service handle the new broadcast and the main thread update the
		// views.
		settle(1);
	}

	/** Runs the main looper, the background tasks and the services asked for. */
	private void settle(int rounds) throws Exception {
		for (int i = 0; i < rounds; i++) {
			Intent started;
			// Drains every start request the shadow recorded. Requests for other services are
			// skipped, and BatteryService is created from the first request if no instance exists
			// yet.
			while ((started = shadowOf(app).getNextStartedService()) != null) {
				if (!started.getComponent().getClassName().equals(BatteryService.class.getName()))
					continue;
				if (service == null)
					service = Robolectric.buildService(BatteryService.class, started).create();
				// Flags 0 and start id 1 are passed for each request.
				service.withIntent(started).startCommand(0, 1);
			}
			// The sleep gives background threads time to post results, and idle runs them on the
			// main looper.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts the activity as Android would, first closing the one started before. */
	private <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
		// Closes the previous screen first so only one activity and its views stay live.
		if (shown != null)
			shown.pause().stop().destroy();
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		shown = controller;
		// Three rounds let the new screen start its service and fill its views.
		settle(3);
		return controller.get();
	}

	private MainActivity main() throws Exception {
		return start(MainActivity.class, new Intent(app, MainActivity.class));
	}

	@After
	public void tearDown() {
		if (shown != null)
			shown.pause().stop().destroy();
	}

	private String text(int id) {
		return ((TextView) shown.get().findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return shown.get().findViewById(id).getVisibility();
	}

	private void click(int id) throws Exception {
		shown.get().findViewById(id).performClick();
		// Settling after the click lets any service start or background work it caused finish.
		settle(3);
	}

	private String next() {
		return shadowOf(shown.get()).getNextStartedActivity().getComponent().getClassName();
	}

	/** Live threads running a BillowView's drawing loop. */
	private static int billowThreads() {
		int n = 0;
		// A thread counts once if any frame is BillowView.run; the break stops a thread from being
		// counted twice.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().equals(BillowView.class.getName()) && frame.getMethodName().equals("run")) {
					n++;
					break;
				}
		return n;
	}

	/** Waits (bounded) for the count of drawing threads to become n. */
	private static int billowThreads(int n) throws Exception {
		// Polls up to 100 times, 20 ms apart, then returns the real count so a failed assert shows
		// the actual number.
		for (int i = 0; i < 100 && billowThreads() != n; i++)
			Thread.sleep(20);
		return billowThreads();
	}

	@Test
	public void chargeTabFollowsTheBattery() throws Exception {
		// Baseline taken first, since drawing threads started by other test classes may still be
		// running.
		int others = billowThreads(); // left running by other test classes' screens
		battery(50, BatteryManager.BATTERY_PLUGGED_AC);
		main();
		assertEquals("50%", text(R.id.level_tv));
		assertEquals(app.getString(R.string.charging), text(R.id.status_tv));
		assertEquals(app.getString(R.string.charge_remaining), text(R.id.suggest_tv));
		assertEquals(View.VISIBLE, visibility(R.id.remainview));
		int remain = BatteryStats.estimate(50, 1);
		// Hours and minutes without zero padding, for example 130 minutes gives "2:10".
		assertEquals(remain / 60 + ":" + remain % 60, text(R.id.remain_hour_tv) + ":" + text(R.id.remain_minute_tv));
		ViewFlipper records = (ViewFlipper) shown.get().findViewById(R.id.chage_record_flipper);
		// The record flipper shows child 1 while charging and child 0 while unplugged.
		assertEquals(1, records.getDisplayedChild());
		assertEquals(others + 1, billowThreads(others + 1));
		BillowView billow = (BillowView) shown.get().findViewById(R.id.billow_view);
		// Stopping and starting again must still leave exactly one extra drawing thread.
		billow.stop(); // as a pause and a quick resume do
		billow.start();
		assertEquals(others + 1, billowThreads(others + 1));

		// Advice thresholds when unplugged: 30 gets the low advice, 49 normal and 50 high. The
		// status line and remaining view are hidden each time.
		int[][] advice = { { 30, R.string.charging_suggest_low }, { 49, R.string.charging_suggest_normal },
				{ 50, R.string.charging_suggest_high } };
		for (int[] a : advice) {
			battery(a[0], 0);
			assertEquals(a[0] + "%", text(R.id.level_tv));
			assertEquals(app.getString(a[1]), text(R.id.suggest_tv));
			assertEquals(View.GONE, visibility(R.id.status_tv));
			assertEquals(View.GONE, visibility(R.id.remainview));
			assertEquals(0, records.getDisplayedChild());
		}
		battery(100, BatteryManager.BATTERY_PLUGGED_AC);
		assertEquals("100%", text(R.id.level_tv));
		assertEquals(app.getString(R.string.charging_complete), text(R.id.status_tv));
		assertEquals(View.GONE, visibility(R.id.remainview));
		assertEquals(1, records.getDisplayedChild());
		// Once charging is complete the drawing thread ends and the count returns to the baseline.
		assertEquals(others, billowThreads(others));
	}

	@Test
	public void chargeStepsFollowTheLevelAndTheChargeState() throws Exception {
		battery(79, BatteryManager.BATTERY_PLUGGED_AC);
		main();
		// Each step gives a level, the expected tip label, then the visibility of the middle icon
		// and of the right icon. 80 is the first continuous level and 100 the trickle level.
		Object[][] steps = { { 79, R.string.speed_charging, View.INVISIBLE, View.INVISIBLE },
				{ 80, R.string.continuous_charging, View.VISIBLE, View.INVISIBLE },
				{ 99, R.string.continuous_charging, View.VISIBLE, View.INVISIBLE },
				{ 100, R.string.trickle_charging, View.VISIBLE, View.VISIBLE } };
		int progress = 0;
		for (Object[] step : steps) {
			battery((Integer) step[0], BatteryManager.BATTERY_PLUGGED_AC);
			assertEquals(app.getString((Integer) step[1]), text(R.id.charge_tips_txt1));
			assertEquals(step[2], visibility(R.id.charge_mid_icon));
			assertEquals(step[3], visibility(R.id.charge_right_icon));
			assertEquals(View.VISIBLE, visibility(R.id.chage_rotate_progress));
			int now = ((ProgressBar) shown.get().findViewById(R.id.charge_progress)).getProgress();
			// The charge progress bar never goes down as the level rises.
			assertTrue(now >= progress);
			progress = now;
		}
		// Trickle charging is done once the monitor reaches charge state 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(BatteryStats.TRICKLE_MINUTES + 1));
		assertEquals(3, BatteryMonitor.getInstance().getStatus());
		assertEquals(View.GONE, visibility(R.id.chage_rotate_progress));
		assertTrue(((ProgressBar) shown.get().findViewById(R.id.charge_progress)).getProgress() > progress);
	}

	@Test
	public void chargeRecordsAndTips() throws Exception {
		battery(50, BatteryManager.BATTERY_PLUGGED_AC);
		main();
		Date today = new Date();
		// The date formats use the default locale, as the screen does.
		assertEquals(new SimpleDateFormat("MMM").format(today), text(R.id.month));
		assertEquals(new SimpleDateFormat("d").format(today), text(R.id.day));
		assertEquals("0 0 0", text(R.id.charge_full_count) + " " + text(R.id.charge_normal_count) + " " + text(R.id.charge_over_count));
		battery(50, 0);
		battery(100, BatteryManager.BATTERY_PLUGGED_AC);
		battery(100, 0);
		// One charge ends unplugged at 50 % and one at 100 %, which gives one normal and one full
		// charge in the counts.
		settle(10);
		assertEquals("1 1 0", text(R.id.charge_full_count) + " " + text(R.id.charge_normal_count) + " " + text(R.id.charge_over_count));

		// Each tappable view is paired with the two tip texts it writes into the shared tip area.
		int[][] tips = { { R.id.charge_left_icon_view, R.string.speed_charging, R.string.speed_charging_tips },
				{ R.id.charge_mid_icon_view, R.string.continuous_charging, R.string.continuous_charging_tips },
				{ R.id.charge_right_icon_view, R.string.trickle_charging, R.string.trickle_charging_tips },
				{ R.id.charge_full_count, R.string.full_charge, R.string.full_charge_tips },
				{ R.id.charge_normal_count, R.string.normal_charge, R.string.normal_charge_tips },
				{ R.id.charge_over_count, R.string.over_charge, R.string.over_charge_tips } };
		for (int[] tip : tips) {
			click(tip[0]);
			assertEquals(app.getString(tip[1]), text(R.id.charge_tips_txt1));
			assertEquals(app.getString(tip[2]), text(R.id.charge_tips_txt2));
		}
	}

	@Test
	public void saveTabHeaderButtonsDrawerAndInfoList() throws Exception {
		battery(64, 0);
		main();
		assertEquals("64%", text(R.id.battery_level));
		// The remaining time is rounded up, for example 125.2 minutes gives 126, shown as "2h 6m".
		int minutes = (int) Math.ceil(BatteryStats.estimateRemaining(64, true));
		assertEquals(minutes / 60 + "h " + minutes % 60 + "m", text(R.id.header_battery_tips));
		battery(32, 0);
		assertEquals("32%", text(R.id.battery_level));
		minutes = (int) Math.ceil(BatteryStats.estimateRemaining(32, true));
		assertEquals(minutes / 60 + "h " + minutes % 60 + "m", text(R.id.header_battery_tips));

		ListView info = (ListView) shown.get().findViewById(R.id.battery_info_list);
		int capacity = BatteryStats.getCapacity();
		// With a known capacity, the total and the remaining charge (32 % of it, truncated) are
		// shown in mAh; otherwise they are shown as percentages.
		String[] results = { app.getString(R.string.battery_health_good), capacity > 0 ? capacity + "mAh" : "100%",
				capacity > 0 ? (int) (capacity * 0.32F) + "mAh" : "32%", "31.5°C", "4.2V" };
		assertEquals(5, info.getAdapter().getCount());
		for (int i = 0; i < 5; i++)
			assertEquals(results[i], ((Map<?, ?>) info.getAdapter().getItem(i)).get("result").toString());

		ImageView arrow = (ImageView) shown.get().findViewById(R.id.toggle_arrow);
		View toggles = shown.get().findViewById(R.id.toggle_wifi_parent);
		for (int arrowId : new int[] { R.drawable.arrow_up, R.drawable.arrow_bottom }) {
			// The first tap shows the toggles with the up arrow; the second hides them with the
			// down arrow.
			click(R.id.toggle_handle);
			assertEquals(arrowId, shadowOf(arrow.getDrawable()).getCreatedFromResId());
			assertEquals(arrowId == R.drawable.arrow_up, toggles.isShown());
		}

		click(R.id.header_battery_btn);
		assertEquals(OptimizeActivity.class.getName(), next());
		click(R.id.header_battery_tips);
		assertEquals(BatteryAvailableActivity.class.getName(), next());
		// The main screen has no left title button, so it can't be tapped.
		assertEquals(View.GONE, visibility(R.id.title_left_btn));
		click(R.id.title_right_btn);
		assertEquals(SettingActivity.class.getName(), next());
	}

	private static String duration(float minutes) {
		int h = (int) (minutes / 60), m = (int) (minutes % 60);
		// Hours are left out when zero, and minutes are left out only when hours are positive and
		// minutes are zero. For example 0 gives "0m", 61.5 gives "1h 1m" and 60 gives "1h ".
		return (h > 0 ? h + "h " : "") + (m > 0 || h <= 0 ? m + "m" : "");
	}

	@Test
	public void availableTimeListsFifteenUsesFromTheLevel() throws Exception {
		battery(64, 0);
		BatteryAvailableActivity available = start(BatteryAvailableActivity.class, new Intent(app, BatteryAvailableActivity.class));
		assertEquals(app.getString(R.string.battery_available_title), text(R.id.title_txt));
		assertEquals(View.VISIBLE, visibility(R.id.title_left_btn));
		assertEquals(View.GONE, visibility(R.id.title_right_btn));
		ListView list = (ListView) available.findViewById(R.id.available_list);
		for (int level : new int[] { 64, 20 }) {
			battery(level, 0);
			// The list keeps 15 entries and is recomputed for each level broadcast. Rows 2 and 5
			// scale estimateHours by fixed factors over 1500.
			assertEquals(15, list.getAdapter().getCount());
			Map<?, ?> internet = (Map<?, ?>) list.getAdapter().getItem(2);
			assertEquals(app.getString(R.string.internet_3g), internet.get("title"));
			assertEquals(duration(344.6f * BatteryStats.estimateHours(level, false) / 1500f), internet.get("result"));
			Map<?, ?> music = (Map<?, ?>) list.getAdapter().getItem(5);
			assertEquals(app.getString(R.string.music), music.get("title"));
			assertEquals(duration(916.9f * BatteryStats.estimateHours(level, false) / 1500f), music.get("result"));
		}
		click(R.id.title_right_btn);
		// The right button is hidden, so the click leaves the screen open.
		assertFalse(available.isFinishing());
		click(R.id.title_left_btn);
		assertTrue(available.isFinishing());
	}

	@Test
	public void splashStartsTheServiceAndOpensMainOrTheFeedbackReply() throws Exception {
		battery(64, 0);
		// The log is cleared so only the splash screen's own log lines are counted.
		ShadowLog.clear();
		SplashActivity splash = start(SplashActivity.class, new Intent(app, SplashActivity.class));
		// The splash logs exactly one line under each of these two tags.
		assertEquals(1, ShadowLog.getLogsForTag("umeng").size());
		assertEquals(1, ShadowLog.getLogsForTag("XGPushManager").size());
		assertEquals(64, BatteryMonitor.getInstance().getLevel());
		// Main is not started right away; it opens only after the clock is advanced and the
		// service settles.
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		settle(50);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Both flag bits of this mask must be set on the main intent.
		assertEquals(0x24000000, next.getFlags() & 0x24000000);
		assertTrue(splash.isFinishing());
		// The splash launch is recorded, so the launch count is 1.
		assertEquals(1, ExitTipPrefs.getLaunchCount());

		Intent reply = new Intent(app, SplashActivity.class).putExtra("feedback", 1).putExtra("question", "q")
				.putExtra("answer", "a").putExtra("qtime", "1").putExtra("atime", "2").putExtra("title", "t");
		splash = start(SplashActivity.class, reply);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		settle(50);
		next = shadowOf(splash).getNextStartedActivity();
		assertEquals(FeedBackReplyActivity.class.getName(), next.getComponent().getClassName());
		// Each feedback extra is copied unchanged onto the reply screen's intent.
		for (String key : new String[] { "question", "answer", "qtime", "atime", "title" })
			assertEquals(reply.getStringExtra(key), next.getStringExtra(key));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void welcomeShowsTwoPagesAndTheLastOpensMainOnceInitIsDone() throws Exception {
		WelcomeActivity welcome = start(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		settle(10);
		// Staying on the first page does not leave the welcome screen.
		assertFalse(welcome.isFinishing());
		pager.setCurrentItem(1, false);
		settle(10);
		assertEquals(1, pager.getCurrentItem());
		// Reaching the last page opens main and finishes the welcome screen.
		assertEquals(MainActivity.class.getName(), next());
		assertTrue(welcome.isFinishing());
	}

	private TabHost tabs(MainActivity main) {
		return (TabHost) main.findViewById(android.R.id.tabhost);
	}

	private Fragment fragment(FragmentActivity activity, String tag) {
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void radioButtonsSwitchTheTabFragments() throws Exception {
		battery(64, 0);
		ComponentName rank = new ComponentName(app, ConsumingService.class);
		// Binding to ConsumingService returns a real binder of that service, so the rank tab can
		// bind.
		shadowOf(app).setComponentNameAndServiceForBindService(rank,
				Robolectric.buildService(ConsumingService.class).create().get().onBind(null));
		MainActivity main = main();
		assertEquals(0, tabs(main).getCurrentTab());
		assertTrue(fragment(main, "save").isVisible());
		String[] tags = { "save", "charge", "mode", "rank" };
		int[] radios = { R.id.tab_radio_save, R.id.tab_radio_charge, R.id.tab_radio_mode, R.id.tab_radio_rank };
		// The order 1, 2, 3, 0 visits every tab and returns to the first. Fragments not yet
		// created are null and skipped; each existing one must be visible only while its tab is
		// current.
		for (int i : new int[] { 1, 2, 3, 0 }) {
			main.findViewById(radios[i]).performClick();
			settle(2);
			assertEquals(i, tabs(main).getCurrentTab());
			for (int j = 0; j < 4; j++)
				if (fragment(main, tags[j]) != null)
					assertEquals(tags[j], i == j, fragment(main, tags[j]).isVisible());
		}
	}

	@Test
	public void opensOnTheChargeTabForChargeStatesOneAndTwo() throws Exception {
		battery(50, BatteryManager.BATTERY_PLUGGED_AC);
		// Plugged at 50 %, the monitor is in charge state 1; plugged at 100 %, it is in state 2.
		assertEquals(1, BatteryMonitor.getInstance().getStatus());
		assertEquals(1, tabs(main()).getCurrentTab());
		battery(100, BatteryManager.BATTERY_PLUGGED_AC);
		assertEquals(2, BatteryMonitor.getInstance().getStatus());
		MainActivity main = main();
		assertEquals(1, tabs(main).getCurrentTab());
		assertTrue(fragment(main, "charge").isVisible());
		// Opened on the charge tab, main never creates the save fragment.
		assertNull(fragment(main, "save"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(BatteryStats.TRICKLE_MINUTES + 1));
		assertEquals(3, BatteryMonitor.getInstance().getStatus());
		// Once trickle charging ends in state 3, a new main screen opens on the save tab.
		assertEquals(0, tabs(main()).getCurrentTab());
	}

	/** Presses and releases Back; true when that left the exit tip showing. */
	private boolean back(MainActivity main) {
		// Dialogs are reset so the latest dialog can only come from this press.
		ShadowDialog.reset();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}

	@Test
	public void exitTipFollowsItsRulesAndItsButtonsCloseTheApp() throws Exception {
		battery(64, 0);
		SharedPreferences prefs = app.getSharedPreferences("exit_tip", Context.MODE_PRIVATE);
		// Today as a yyyyMMdd int; any other value, such as today - 1, counts as a different exit
		// day.
		int today = Integer.parseInt(TimeUtils.formatNow("yyyyMMdd"));
		MainActivity main = main();
		// Two launches and no exit day: Back leaves at once.
		ExitTipPrefs.recordLaunch();
		ExitTipPrefs.recordLaunch();
		assertFalse(back(main));
		assertTrue(main.isFinishing());
		// The third launch shows the tip; so does an exit day other than today, but not today's,
		// and never a disabled tip.
		ExitTipPrefs.recordLaunch();
		assertTrue(back(main));
		prefs.edit().clear().putInt("exit_day", today - 1).commit();
		assertTrue(back(main));
		prefs.edit().putInt("exit_day", today).commit();
		assertFalse(back(main));
		prefs.edit().putInt("exit_day", today - 1).putBoolean("tip_enabled", false).commit();
		assertFalse(back(main));

		// The tip keeps the app open until a button is pressed; don't-show-again is stored at each
		// toggle, and once stored the tip is gone.
		prefs.edit().remove("tip_enabled").commit();
		// Each button gets a fresh main screen, because the previous round finished it.
		for (int button : new int[] { R.id.left_btn, R.id.right_btn }) {
			main = main();
			assertTrue(back(main));
			assertFalse(main.isFinishing());
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(app.getString(R.string.tip_title), ((TextView) dialog.findViewById(R.id.alert_title)).getText().toString());
			// Three taps store true, false, true, so the tip ends dismissed. After the button
			// closes the app, Back shows no tip, and the flag is cleared for the next round.
			for (int i = 1; i <= 3; i++) {
				dialog.findViewById(R.id.check_box_layout).performClick();
				assertEquals(i % 2 == 1, ExitTipPrefs.isTipDismissed());
			}
			dialog.findViewById(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
			assertTrue(main.isFinishing());
			assertFalse(back(main));
			ExitTipPrefs.setTipDismissed(false);
		}
	}

	@Test
	public void loadingDialogShowsAndCloses() throws Exception {
		// A plain activity is enough to host the dialog.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LoadingDialog dialog = new LoadingDialog(activity);
		dialog.show();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.loading), ((TextView) dialog.findViewById(R.id.tip_text)).getText().toString());
		dialog.dismiss();
		assertFalse(dialog.isShowing());
	}
}
