/*
 * Drives the home-screen BatteryWidget and its panel activity BatteryWidgetMore under Robolectric.
 * The widget tests create a widget through ShadowAppWidgetManager, which renders its RemoteViews
 * into a view. They then click its buttons, or broadcast intents straight to the provider with
 * send(), and re-read getViewFor(id) to see the redrawn icons. The panel tests start
 * BatteryWidgetMore with source bounds through panel() and click its toggles. setUp seeds wifi
 * off, and removeWidget sends the disabled broadcast after every test.
 */
package com.torvilor.battery.toggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import org.robolectric.shadows.ShadowAppWidgetManager;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.battery.R;
import com.torvilor.battery.widget.BatteryWidget;
import com.torvilor.battery.widget.BatteryWidgetMore;

/** The home-screen widget's buttons and its panel of all toggles. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	/**
	 * Action of the provider's button clicks; send() puts the clicked view's id in the intent
	 * data.
	 */
	static final String CLICK = "com.easy.battery.saver.ACTION_WIDGET_CLICK";
	private Application app;
	private WifiManager wifi;
	/**
	 * Creates widgets and renders their current views.
	 */
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Seeded off, so the widget first draws wifi_white_off.
		wifi.setWifiEnabled(false);
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	/** Android's word when the last widget goes: the device classes keep no listener into the next test. */
	@After
	public void removeWidget() {
		// viewId 0 sends the broadcast without data.
		send(AppWidgetManager.ACTION_APPWIDGET_DISABLED, 0);
	}

	private static void idle() {
		// Advances the paused main looper by 600 ms, running everything posted in that window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private static int icon(View root, int id) {
		// Resource id the drawable was created from, comparable to R.drawable constants.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private int brightness(int value) {
		// Manual mode, so the written value is what the brightness cycle steps from.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
		return value;
	}

	private void send(String action, int viewId) {
		// setClass makes the broadcast explicit to BatteryWidget.
		Intent intent = new Intent(action).setClass(app, BatteryWidget.class);
		if (viewId != 0) {
			// Data such as "toggle:" followed by the decimal view id names the button.
			intent.setData(Uri.parse("toggle:" + viewId));
		}
		app.sendBroadcast(intent);
		idle();
	}

	@Test
	public void updateDrawsTheFourButtonsInWidgetMode() {
		brightness(25);
		// Creating the widget runs the provider's update, which draws the buttons.
		int id = widgets.createWidget(BatteryWidget.class, R.layout.battery_widget);
		View view = widgets.getViewFor(id);
		// Widget mode uses the white icon variants and the toggle_title_white label colour.
		assertEquals(R.drawable.wifi_white_off, icon(view, R.id.toggle_wifi_icon));
		assertEquals(R.drawable.brightness_white_10, icon(view, R.id.toggle_brightness_icon));
		assertEquals(R.drawable.bluetooth_white_off, icon(view, R.id.toggle_bluetooth_icon));
		assertEquals(R.drawable.data_white_off, icon(view, R.id.toggle_data_icon));
		TextView label = (TextView) view.findViewById(R.id.toggle_wifi_label);
		assertEquals("Wi-Fi", label.getText().toString());
		assertEquals(app.getResources().getColor(R.color.toggle_title_white), label.getCurrentTextColor());
	}

	@Test
	public void buttonClicksSwitchTheSettingsAndTheWidgetFollows() {
		int id = widgets.createWidget(BatteryWidget.class, R.layout.battery_widget);
		// The click fires the button's pending intent; idle() lets the provider handle it.
		widgets.getViewFor(id).findViewById(R.id.battery_widget_btn_wifi).performClick();
		idle();
		assertTrue(wifi.isWifiEnabled());
		// The system's reports of the switches, which Robolectric's devices do not send.
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		idle();
		// The view is fetched again after each change, to read what the provider last drew.
		assertEquals(R.drawable.wifi_on, icon(widgets.getViewFor(id), R.id.toggle_wifi_icon));
		// Delivered as a click broadcast instead of through the button.
		send(CLICK, R.id.battery_widget_btn_bluetooth);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
		idle();
		assertEquals(R.drawable.bluetooth_on, icon(widgets.getViewFor(id), R.id.toggle_bluetooth_icon));
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		send(CLICK, R.id.battery_widget_btn_mobiledata);
		assertTrue(phone.isDataEnabled());
		// Unlike wifi and bluetooth, no state broadcast comes before the data icon is checked.
		assertEquals(R.drawable.data_on, icon(widgets.getViewFor(id), R.id.toggle_data_icon));
	}

	@Test
	public void moreOpensThePanel() {
		int id = widgets.createWidget(BatteryWidget.class, R.layout.battery_widget);
		widgets.getViewFor(id).findViewById(R.id.battery_widget_btn_more).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(BatteryWidgetMore.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void enableAndDisableRecordTheStateAndStartAndStopTracking() {
		brightness(25);
		int id = widgets.createWidget(BatteryWidget.class, R.layout.battery_widget);
		// Creating the widget stores widget_state 1. The first click takes brightness from 25 to
		// 51 (brightness_20). After the disabled broadcast, the state is 0 and a click leaves the
		// drawn icon at brightness_20. After the enabled broadcast, the next click shows
		// brightness_100, two steps on.
		assertEquals(1, widgetState());
		send(CLICK, R.id.battery_widget_btn_brightness);
		assertEquals(51, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
		assertEquals(R.drawable.brightness_20, icon(widgets.getViewFor(id), R.id.toggle_brightness_icon));
		send(AppWidgetManager.ACTION_APPWIDGET_DISABLED, 0);
		assertEquals(0, widgetState());
		send(CLICK, R.id.battery_widget_btn_brightness);
		assertEquals(R.drawable.brightness_20, icon(widgets.getViewFor(id), R.id.toggle_brightness_icon));
		send(AppWidgetManager.ACTION_APPWIDGET_ENABLED, 0);
		assertEquals(1, widgetState());
		send(CLICK, R.id.battery_widget_btn_brightness);
		assertEquals(R.drawable.brightness_100, icon(widgets.getViewFor(id), R.id.toggle_brightness_icon));
	}

	private int widgetState() {
		// -1 when the key is absent.
		return app.getSharedPreferences("app_settings", 0).getInt("widget_state", -1);
	}

	private ActivityController<BatteryWidgetMore> panel() {
		Intent intent = new Intent(app, BatteryWidgetMore.class);
		// Source bounds are the widget's rectangle on screen, handed to the panel activity.
		intent.setSourceBounds(new Rect(10, 10, 90, 90));
		ActivityController<BatteryWidgetMore> controller = Robolectric.buildActivity(BatteryWidgetMore.class, intent).setup();
		idle();
		return controller;
	}

	@Test
	public void panelTogglesSwitchOrOpenTheirScreens() {
		// Rotation starts off, so the click turns it on.
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		BatteryWidgetMore activity = panel().get();
		assertEquals(R.drawable.wifi_off, icon(activity.getWindow().getDecorView(), R.id.toggle_wifi_icon));
		activity.findViewById(R.id.toggle_rotation_parent).performClick();
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
		assertEquals(R.drawable.rotation_on, icon(activity.getWindow().getDecorView(), R.id.toggle_rotation_icon));
		activity.findViewById(R.id.toggle_ebs_parent).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		// The ebs toggle opens the app's launcher activity in a new task and finishes the panel.
		assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), started.getComponent());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(activity.isFinishing());
		// A fresh panel, since the previous one is finishing.
		activity = panel().get();
		activity.findViewById(R.id.toggle_gps_parent).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		activity.findViewById(R.id.toggle_airplane_parent).performClick();
		assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void panelAnimatesInAndBackOrOutsideTouchCloseIt() {
		BatteryWidgetMore activity = panel().get();
		View main = activity.findViewById(R.id.main);
		assertNotNull(main.getAnimation());
		activity.onBackPressed();
		// Back does not finish at once; the panel first animates out.
		assertFalse(activity.isFinishing());
		// Up to five steps of animation time and looper idling until the panel finishes.
		for (int i = 0; i < 5 && !activity.isFinishing(); i++) {
			// Robolectric draws no frames: the frames step the panel's animation as a draw would.
			main.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
			idle();
		}
		assertTrue(activity.isFinishing());
		activity = panel().get();
		long now = SystemClock.uptimeMillis();
		// A touch outside the panel finishes it at once, with no animation steps.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 500, 1500, 0));
		assertTrue(activity.isFinishing());
	}
}
