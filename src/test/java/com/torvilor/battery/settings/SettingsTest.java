/*
 * Opens the settings screen and the screens its rows lead to with Robolectric. The tests check the
 * FeatureState and AppSettings values that clicks store, the icons and texts the rows show, and
 * the intents and broadcasts they send. setUp sends a sticky battery broadcast at level 50,
 * discharging, before any screen is built. The helpers open an activity and idle the main looper,
 * read the class of the next started activity, read a row's text, and read the resource id a row's
 * switch image was created from. The shortcut test installs a launcher package whose provider is
 * served by the nested Launcher class.
 */
package com.torvilor.battery.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.battery.StartTest;
import com.torvilor.battery.AppSettings;
import com.torvilor.battery.R;
import com.torvilor.battery.config.FeatureState;
import com.torvilor.battery.core.AppNameResolver;
import com.torvilor.battery.core.BatteryService;
import com.torvilor.battery.ui.MainActivity;
import com.torvilor.battery.ui.SplashActivity;
import com.torvilor.battery.ui.WhiteListActivity;
import com.torvilor.battery.ui.settings.*;

/** The settings screen, its rows and the screens they open; auto-start, shortcuts and low battery. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The broadcast is sticky, so receivers that register later, as screens are created, still
		// get this battery state.
		app.sendStickyBroadcast(StartTest.batteryChanged(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
	}

	/**
	 * Idles the main looper after setup so work posted during create has run before the caller
	 * checks anything.
	 */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Clicks the row and returns the activity class it asked for. */
	static String click(Activity activity, int id) {
		// If the click started no activity, getNextStartedActivity returns null and this throws.
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Compares by the resource id the drawable was created from, as Robolectric records it, since
	 * drawable instances cannot be compared.
	 */
	static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.swith_value)).getDrawable()).getCreatedFromResId();
	}

	private SettingActivity settings() {
		return open(SettingActivity.class, new Intent(app, SettingActivity.class));
	}

	@Test
	public void settingsIconOpensRowsWhoseSwitchesStoreFeatureState() {
		MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
		// The right title button on the main screen opens settings.
		main.findViewById(R.id.title_view).findViewById(R.id.title_right_btn).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Auto-kill is set on before the settings screen is built.
		FeatureState.setAutoKillEnabled(true);
		SettingActivity activity = settings();
		int[] rows = { R.id.auto_kill_apps, R.id.begin_charging_sound_setting, R.id.finish_charging_sound_setting,
				R.id.auto_startup_setting, R.id.show_notification_icon_setting };
		// Each of the five clicks must invert its own flag, and its row must then show setting_on
		// or setting_off to match.
		boolean[] before = states();
		for (int row : rows) {
			activity.findViewById(row).performClick();
		}
		boolean[] after = states();
		for (int i = 0; i < rows.length; i++) {
			assertEquals(!before[i], after[i]);
			assertEquals(after[i] ? R.drawable.setting_on : R.drawable.setting_off, icon(activity.findViewById(rows[i])));
		}
		// The left title button finishes settings.
		activity.findViewById(R.id.main_setting_title_view).findViewById(R.id.title_left_btn).performClick();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Same order as rows, so index i pairs each row with its flag.
	 */
	private static boolean[] states() {
		return new boolean[] { FeatureState.isAutoKillEnabled(), FeatureState.isBeginChargingSoundEnabled(),
				FeatureState.isFinishChargingSoundEnabled(), FeatureState.isAutoStartupEnabled(),
				FeatureState.isNotificationIconEnabled() };
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		// Two entries are saved, yet the summary below shows a count of 1. gone.pkg is not
		// installed in the test package manager.
		AppNameResolver.getInstance().saveWhiteList(Arrays.asList(app.getPackageName(), "gone.pkg"));
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class,
				new Intent(app, SettingActivity.class)).setup();
		SettingActivity activity = controller.get();
		View whiteList = activity.findViewById(R.id.white_list_setting);
		assertEquals(app.getString(R.string.setting_white_list_seting_init_sum, 1), text(whiteList, R.id.summary));
		assertEquals(WhiteListActivity.class.getName(), click(activity, R.id.white_list_setting));
		assertEquals(LowBatteryRemindActivity.class.getName(), click(activity, R.id.battery_low_noti_setting));
		// The flag is turned off after the screen is built. Pause then resume makes the row show
		// preferences_off, so the value is read again on resume.
		FeatureState.setLowBatteryNotifyEnabled(false);
		controller.pause().resume();
		assertEquals(app.getString(R.string.preferences_off),
				text(activity.findViewById(R.id.battery_low_noti_setting), R.id.value));

		String[][] tips = { { BatteryMaintenanActivity.class.getName(), "Battery_Tips.htm" },
				{ ChargingSkillActivity.class.getName(), "Charging_Tips.htm" } };
		int[] tipRows = { R.id.battery_maintenance, R.id.charging_skill }, webs = { R.id.battery_maintena_info, R.id.charg_skill_info };
		for (int i = 0; i < 2; i++) {
			String target = click(activity, tipRows[i]);
			assertEquals(tips[i][0], target);
			@SuppressWarnings("unchecked")
			Activity page = open((Class<Activity>) Class.forName(target), new Intent());
			assertEquals("file:///android_asset/" + tips[i][1], shadowOf((WebView) page.findViewById(webs[i])).getLastLoadedUrl());
			app.getAssets().open(tips[i][1]).close();
		}

		assertEquals(AboutActivity.class.getName(), click(activity, R.id.about));
		AboutActivity about = open(AboutActivity.class, new Intent());
		// Each link starts a chooser that wraps an ACTION_VIEW intent.
		for (int link : new int[] { R.id.facebook, R.id.google, R.id.twitter }) {
			about.findViewById(link).performClick();
			Intent chooser = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			assertEquals(Intent.ACTION_VIEW, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		}

		// The praise row opens the market details page for this package.
		activity.findViewById(R.id.praise).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
	}

	@Test
	public void bootStartsTheServiceOnlyWhileAutoStartIsOn() {
		SettingActivity activity = settings();
		// Auto-start is on by default, so the first pass expects the service to start.
		assertTrue(FeatureState.isAutoStartupEnabled());
		for (boolean on : new boolean[] { true, false }) {
			// Drains services already queued so only one started by this boot broadcast is seen.
			while (shadowOf(app).getNextStartedService() != null) {
			}
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			ShadowLooper.idleMainLooper();
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(on, started != null && BatteryService.class.getName().equals(started.getComponent().getClassName()));
			// Turns auto-start off for the second pass, where no BatteryService may start.
			activity.findViewById(R.id.auto_startup_setting).performClick();
		}
	}

	/** A launcher whose favorites hold every title asked for. */
	public static class Launcher extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Returns one row in the requested projection: the first selection argument, then an empty
		 * string. Any title looked up is therefore found. This needs a two-column projection and
		 * at least one selection argument.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(p);
			cursor.addRow(new Object[] { a[0], "" });
			return cursor;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Walks every broadcast sent so far and keeps the last one with this action, or returns null
	 * if there is none.
	 */
	private Intent lastBroadcast(String action) {
		Intent last = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			last = action.equals(intent.getAction()) ? intent : last;
		}
		return last;
	}

	@Test
	public void shortcutRowsInstallTheirShortcutsAndThePickerReplacesTheStaleOne() {
		String name = app.getString(R.string.optimize_now);
		// The one-key row sends INSTALL_SHORTCUT pointing at ShortCutActivity, and stores its name
		// as the last shortcut name.
		settings().findViewById(R.id.add_onekey).performClick();
		Intent install = lastBroadcast("com.android.launcher.action.INSTALL_SHORTCUT");
		assertEquals(name, install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(ShortCutActivity.class.getName(),
				((Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		assertEquals(name, AppSettings.getLastShortcutName());
		// The app shortcut targets SplashActivity and leaves the stored name unchanged.
		settings().findViewById(R.id.add_switch).performClick();
		install = lastBroadcast("com.android.launcher.action.INSTALL_SHORTCUT");
		assertEquals(app.getString(R.string.app_name), install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(SplashActivity.class.getName(),
				((Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		assertEquals(name, AppSettings.getLastShortcutName());

		// Sets a stale stored name, then installs a launcher whose provider needs READ_SETTINGS
		// and whose queries Launcher answers under its authority.
		AppSettings.saveShortcutName("Old name");
		PackageInfo launcher = new PackageInfo();
		launcher.packageName = "test.launcher";
		ProviderInfo provider = new ProviderInfo();
		provider.authority = "test.launcher.settings";
		provider.readPermission = "com.android.launcher.permission.READ_SETTINGS";
		launcher.providers = new ProviderInfo[] { provider };
		shadowOf(app.getPackageManager()).installPackage(launcher);
		Robolectric.setupContentProvider(Launcher.class, provider.authority);

		// Started with ACTION_CREATE_SHORTCUT, the picker finishes at once. It returns the
		// optimize shortcut and sends UNINSTALL_SHORTCUT for the stale name.
		ShortcutAddActivity picker = Robolectric.buildActivity(ShortcutAddActivity.class,
				new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(name, result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(ShortCutActivity.class.getName(),
				((Intent) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		assertEquals("Old name",
				lastBroadcast("com.android.launcher.action.UNINSTALL_SHORTCUT").getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}

	@Test
	public void lowBatteryRowsStoreOneThresholdAndGreyWhileOff() {
		LowBatteryRemindActivity activity = open(LowBatteryRemindActivity.class, new Intent());
		int[] rows = { R.id.low_battery_switch_value10, R.id.low_battery_switch_value15, R.id.low_battery_switch_value20,
				R.id.low_battery_switch_value25, R.id.low_battery_switch_value30 };
		// By default the 20% row, index 2, is selected.
		assertSelected(activity, rows, 2);
		for (int i = 0; i < rows.length; i++) {
			activity.findViewById(rows[i]).performClick();
			// Row i stores 10 + 5i percent: index 0 is 10 and index 4 is 30.
			assertEquals(10 + 5 * i, FeatureState.getLowBatteryThreshold());
			assertSelected(activity, rows, i);
		}
		// The first click turns notify off and the second turns it on again. While off, the rows
		// are unclickable and their titles grey. The last choice, index 4, stays selected in both
		// states.
		for (boolean on : new boolean[] { false, true }) {
			activity.findViewById(R.id.low_battery_switchbtn).performClick();
			assertEquals(on, FeatureState.isLowBatteryNotifyEnabled());
			int color = app.getResources().getColor(on ? R.color.toggle_title_nomal : R.color.toggle_title_grey);
			for (int row : rows) {
				assertEquals(on, activity.findViewById(row).isClickable());
				assertEquals(color, ((TextView) activity.findViewById(row).findViewById(R.id.swith_name)).getCurrentTextColor());
			}
			assertSelected(activity, rows, 4);
		}
	}

	/**
	 * Exactly the row at index shows setting_selected, and every other row shows
	 * setting_not_selected.
	 */
	private static void assertSelected(Activity activity, int[] rows, int index) {
		for (int i = 0; i < rows.length; i++) {
			assertEquals(i == index ? R.drawable.setting_selected : R.drawable.setting_not_selected,
					icon(activity.findViewById(rows[i])));
		}
	}

	@Test
	public void lowBatteryAlertShowsTheThresholdIgnoreClosesSavePowerOpensTheApp() {
		FeatureState.setLowBatteryThreshold(15);
		LowBatteryNotifyActivity ignored = open(LowBatteryNotifyActivity.class, new Intent());
		// The alert message includes the stored threshold written as 15%.
		assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message).contains("15%"));
		// The left button finishes the alert without starting anything.
		ShadowDialog.getLatestDialog().findViewById(R.id.left_btn).performClick();
		assertTrue(ignored.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());

		LowBatteryNotifyActivity saved = open(LowBatteryNotifyActivity.class, new Intent());
		// The right button finishes the alert and starts MainActivity with FLAG_ACTIVITY_NEW_TASK.
		ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
		assertTrue(saved.isFinishing());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void rowViewsShowTitlesSummariesAndValues() throws Exception {
		SettingActivity activity = settings();
		View white = activity.findViewById(R.id.white_list_setting), kill = activity.findViewById(R.id.auto_kill_apps),
				update = activity.findViewById(R.id.check_update);
		assertEquals(app.getString(R.string.setting_white_list_seting_init), text(white, R.id.name));
		// By default low-battery notify reads on.
		assertEquals(app.getString(R.string.preferences_on), text(activity.findViewById(R.id.battery_low_noti_setting), R.id.value));
		assertEquals(app.getString(R.string.optimize_item_screen_lock_clean), text(kill, R.id.swith_name));
		assertEquals(app.getString(R.string.optimize_item_screen_lock_clean_tip), text(kill, R.id.swith_summary));
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		// The update row's label formats "V" plus the installed versionName into
		// preferences_check_update.
		assertEquals(app.getString(R.string.preferences_check_update, "V" + version), text(update, R.id.button_name));
		assertEquals(app.getString(R.string.tools_check_update), text(update, R.id.button_value));
	}
}
