/*
 * Drives MainActivity under Robolectric and clicks the toggles of its save tab, checking that each
 * click changes the matching setting or service and that the toggle's icon resource, label colour
 * and battery tips text follow. Each test seeds the device state first and then calls open(), so
 * the activity reads that state during setup. The click(), icon() and label() helpers look views
 * up by the id names "toggle_<name>_parent", "_icon" and "_label". cycleRules checks
 * ToggleManager's static cycle, icon and colour rules directly, without an activity.
 */
package com.torvilor.battery.toggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.battery.StartTest;
import com.torvilor.battery.R;
import com.torvilor.battery.ui.MainActivity;
import com.torvilor.battery.ui.toggle.ToggleManager;

/** The save tab's drawer toggles switch the real settings; the icons, labels and remaining time follow. */
@RunWith(RobolectricTestRunner.class)
public class ToggleTest {
	private Application app;
	/**
	 * cycleRules never calls open(), so this stays null and close() skips the teardown.
	 */
	private ActivityController<MainActivity> controller;
	/**
	 * Decor view of the activity's window, the root of every toggle lookup.
	 */
	private View root;

	@Before
	public void startSaveTab() {
		app = RuntimeEnvironment.getApplication();
		// Sticky, so a battery-changed receiver registered later at activity startup gets this
		// intent at once.
		app.sendStickyBroadcast(StartTest.batteryChanged(64, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
	}

	private void open() {
		// setup() takes the activity through create, start and resume; idle() then runs work those
		// steps posted.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		root = controller.get().getWindow().getDecorView();
	}

	@After
	public void close() {
		if (controller != null) {
			// Runs the rest of the lifecycle so no activity outlives its test.
			controller.pause().stop().destroy();
		}
	}

	private void idle() {
		// Advances the paused main looper by 100 ms, so work a click posts lands before the
		// asserts read the views.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private void click(String name) {
		// Clicks the row's parent view, e.g. click("wifi") clicks toggle_wifi_parent.
		root.findViewById(id(name + "_parent")).performClick();
		idle();
	}

	private int id(String name) {
		// getIdentifier returns 0 for a name with no such id, and findViewById then gives null.
		return app.getResources().getIdentifier("toggle_" + name, "id", app.getPackageName());
	}

	private int icon(String name) {
		// Compares by the resource id the drawable was created from, so asserts can use R.drawable
		// constants.
		return shadowOf(((ImageView) root.findViewById(id(name + "_icon"))).getDrawable()).getCreatedFromResId();
	}

	private TextView label(String name) {
		return (TextView) root.findViewById(id(name + "_label"));
	}

	private int system(String key) {
		// -1 when the key was never written.
		return Settings.System.getInt(app.getContentResolver(), key, -1);
	}

	@Test
	public void wifiSwitchesWifiAndIconAndLabelFollow() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Seeded off before open(), so the first icon is wifi_off.
		wifi.setWifiEnabled(false);
		open();
		assertEquals(R.drawable.wifi_off, icon("wifi"));
		assertEquals("Wi-Fi", label("wifi").getText().toString());
		click("wifi");
		assertTrue(wifi.isWifiEnabled());
		assertEquals(R.drawable.wifi_on, icon("wifi"));
		// A switched-on toggle draws its label in toggle_title_light.
		assertEquals(app.getResources().getColor(R.color.toggle_title_light), label("wifi").getCurrentTextColor());
		click("wifi");
		assertFalse(wifi.isWifiEnabled());
		assertEquals(R.drawable.wifi_off, icon("wifi"));
	}

	@Test
	public void brightnessCyclesTenTwentyFiftyFullAuto() {
		// Manual mode at 25 shows brightness_10; each click then steps 25 → 51 → 127 → 255 →
		// automatic → manual.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 25);
		open();
		assertEquals(R.drawable.brightness_10, icon("brightness"));
		int[] values = { 51, 127, 255 };
		int[] icons = { R.drawable.brightness_20, R.drawable.brightness_50, R.drawable.brightness_100 };
		for (int i = 0; i < values.length; i++) {
			click("brightness");
			assertEquals(values[i], system(Settings.System.SCREEN_BRIGHTNESS));
			assertEquals(icons[i], icon("brightness"));
		}
		click("brightness");
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(R.drawable.brightness_auto, icon("brightness"));
		click("brightness");
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
		// Leaving automatic mode writes 25 back, not the last manual value of 255.
		assertEquals(25, system(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(R.drawable.brightness_10, icon("brightness"));
	}

	/** A phone whose data switch lands later, as a radio's does: the request waits for land(). */
	@Implements(TelephonyManager.class)
	public static class LatePhone extends ShadowTelephonyManager {
		/**
		 * Last value asked for; until land() applies it, isDataEnabled() keeps reporting the old
		 * value.
		 */
		private boolean requested;

		/**
		 * Shadows this method only on API 31 and later.
		 */
		@Implementation(minSdk = 31)
		@Override
		public void setDataEnabledForReason(int reason, boolean enabled) {
			requested = enabled;
		}

		void land() {
			// Applies the held request through the real shadow, with reason 0.
			super.setDataEnabledForReason(0, requested);
		}
	}

	@Test
	@Config(shadows = LatePhone.class)
	public void mobileDataSwitchesWithItsChangingAnimation() {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		open();
		assertEquals(R.drawable.data_off, icon("data"));
		// No idling while the change is pending: Robolectric plays frames without time, and the
		// blink repeats until the change is reported.
		root.findViewById(R.id.toggle_data_parent).performClick();
		View icon = root.findViewById(R.id.toggle_data_icon);
		// While the switch is pending, the data icon is animating.
		assertNotNull(icon.getAnimation());
		// The request is held by LatePhone, so data is still off.
		assertFalse(phone.isDataEnabled());
		((LatePhone) Shadow.extract(phone)).land();
		// The connectivity report is what the toggle waits for before it redraws.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertTrue(phone.isDataEnabled());
		assertEquals(R.drawable.data_on, icon("data"));
		// The animation is cleared once the change is reported.
		assertNull(icon.getAnimation());
	}

	@Test
	public void volumeCyclesMuteLowMidMax() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Both streams start at 0, so the first icon is volume_0.
		audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
		open();
		assertEquals(R.drawable.volume_0, icon("volume"));
		// The top step uses the ring stream's maximum.
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
		// Each click sets ring and notification together: 0 → 2 → 4 → max → 0.
		int[] volumes = { 2, 4, max, 0 };
		int[] icons = { R.drawable.volume_30, R.drawable.volume_60, R.drawable.volume_100, R.drawable.volume_0 };
		for (int i = 0; i < volumes.length; i++) {
			click("volume");
			assertEquals(volumes[i], audio.getStreamVolume(AudioManager.STREAM_RING));
			assertEquals(volumes[i], audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
			assertEquals(icons[i], icon("volume"));
		}
	}

	@Test
	public void bluetoothTurnsOnWhenOffAndOffWhenOn() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Disabled before open(), so the first icon is bluetooth_off.
		adapter.disable();
		open();
		assertEquals(R.drawable.bluetooth_off, icon("bluetooth"));
		click("bluetooth");
		assertTrue(adapter.isEnabled());
		assertEquals(R.drawable.bluetooth_on, icon("bluetooth"));
		click("bluetooth");
		assertFalse(adapter.isEnabled());
		assertEquals(R.drawable.bluetooth_off, icon("bluetooth"));
	}

	@Test
	public void gpsAndAirplaneOpenTheirSettingsScreens() {
		open();
		click("gps");
		// getNextStartedActivity removes the intent it returns, so the next call sees the airplane
		// intent.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.getAction());
		click("airplane");
		started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, started.getAction());
		// The airplane toggle only opens the settings screen, so its icon stays off.
		assertEquals(R.drawable.airplane_off, icon("airplane"));
	}

	@Test
	public void vibrateSwitchesTheRingerMode() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Starts from normal, so the first click goes to vibrate.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		open();
		click("vibrate");
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(R.drawable.vibrate_on, icon("vibrate"));
		click("vibrate");
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(R.drawable.vibrate_off, icon("vibrate"));
	}

	@Test
	public void syncSwitchesMasterAutoSync() {
		// Starts from off, so the first click turns master sync on.
		ContentResolver.setMasterSyncAutomatically(false);
		open();
		click("sync");
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		assertEquals(R.drawable.sync_on, icon("sync"));
		click("sync");
		assertFalse(ContentResolver.getMasterSyncAutomatically());
		assertEquals(R.drawable.sync_off, icon("sync"));
	}

	@Test
	public void timeoutCyclesToTheDefaultAndBack() {
		// Starts at 15 s; each click then steps through 30 s, 1 min, 2 min, 10 min and 30 min (in
		// milliseconds) and wraps back to 15 s.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
		open();
		int[] values = { 30000, 60000, 120000, 600000, 1800000, 15000 };
		int[] icons = { R.drawable.timeout_30s, R.drawable.timeout_1m, R.drawable.timeout_2m, R.drawable.timeout_10m,
				R.drawable.timeout_30m, R.drawable.timeout_15s };
		for (int i = 0; i < values.length; i++) {
			click("timeout");
			assertEquals(values[i], system(Settings.System.SCREEN_OFF_TIMEOUT));
			assertEquals(icons[i], icon("timeout"));
		}
	}

	@Test
	public void remainingTimeIsRedrawnAfterAChange() {
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		open();
		// Only a change in the tips text is asserted, not its new value.
		TextView tips = (TextView) root.findViewById(R.id.header_battery_tips);
		String before = tips.getText().toString();
		click("wifi");
		assertNotEquals(before, tips.getText().toString());
	}

	@Test
	public void cycleRules() {
		// getStateIndex maps 1 to 0 and 0 to 1; any other value, e.g. 7, gives -1.
		assertEquals(0, ToggleManager.getStateIndex(1));
		assertEquals(1, ToggleManager.getStateIndex(0));
		assertEquals(-1, ToggleManager.getStateIndex(7));
		// Brightness states step 1 → 2 → 3 → 4 → 0 → 1.
		int[] brightness = { 1, 2, 3, 4, 0, 1 };
		for (int i = 0; i + 1 < brightness.length; i++) {
			assertEquals(brightness[i + 1], ToggleManager.getNextState(brightness[i]));
		}
		// An out-of-range state such as 9 steps to 3.
		assertEquals(3, ToggleManager.getNextState(9));
		// Timeout levels step 0 through 5 and wrap to 0; -1 steps to 2.
		int[] timeout = { 0, 1, 2, 3, 4, 5, 0 };
		for (int i = 0; i + 1 < timeout.length; i++) {
			assertEquals(timeout[i + 1], ToggleManager.getNextLevel(timeout[i]));
		}
		assertEquals(2, ToggleManager.getNextLevel(-1));
		// Volume steps 0 → 1, and 3 wraps to 0.
		assertEquals(1, ToggleManager.getVolumeNextState(0));
		assertEquals(0, ToggleManager.getVolumeNextState(3));
		// Out-of-range inputs get these icons: 5 gives wifi_off, 9 gives brightness_50, 9 gives
		// volume_60.
		assertEquals(R.drawable.wifi_off, ToggleManager.getWifiIcon(5));
		assertEquals(R.drawable.brightness_50, ToggleManager.getBrightnessIcon(9));
		assertEquals(R.drawable.timeout_30m, ToggleManager.getTimeoutIcon(5));
		assertEquals(R.drawable.volume_60, ToggleManager.getVolumeIcon(9));
		int light = app.getResources().getColor(R.color.toggle_title_light);
		int grey = app.getResources().getColor(R.color.toggle_title_grey);
		// State 1 is light and 0 is grey for active titles; inactive titles show grey for 1.
		assertEquals(light, ToggleManager.getActiveTitleColor(app, 1));
		assertEquals(grey, ToggleManager.getActiveTitleColor(app, 0));
		assertEquals(grey, ToggleManager.getInactiveTitleColor(app, 1));
		assertEquals(light, ToggleManager.getDataTitleColor(app, 5));
		assertEquals(grey, ToggleManager.getVolumeTitleColor(app, 0));
	}
}
