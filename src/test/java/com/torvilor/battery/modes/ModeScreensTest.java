/*
 * UI tests for the main screen's mode tab, the mode editor activity and the confirm dialog, run on
 * a tall screen so every list row and editor row is laid out. setUp drops the repository through
 * ModeEffectTest.reset, clears SessionState.pendingAction and loads the Normal, General and Custom
 * presets by type. Helpers click views and then drain the main looper, read texts and icon
 * resources, and build touch events; ModeEffectTest reuses sys. Each test drives the screens, then
 * checks the stored mode through ModeRepository, applied values through Settings.System and the
 * chosen mode through AppSettings.
 */
package com.torvilor.battery.modes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvilor.battery.AppSettings;
import com.torvilor.battery.R;
import com.torvilor.battery.SessionState;
import com.torvilor.battery.database.ModeRepository;
import com.torvilor.battery.save.ModeStore;
import com.torvilor.battery.save.PowerMode;
import com.torvilor.battery.save.action.ActionGroup;
import com.torvilor.battery.save.action.NightScheduleAction;
import com.torvilor.battery.save.action.SleepScheduleAction;
import com.torvilor.battery.save.action.TrafficAction;
import com.torvilor.battery.save.subaction.TimeoutAction;
import com.torvilor.battery.ui.AdvancedSettingActivity;
import com.torvilor.battery.ui.MainActivity;
import com.torvilor.battery.ui.view.TabController;

/** The mode tab's list, the mode editor and the switch dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ModeScreensTest {
	/**
	 * These are loaded fresh for each test, so comparing against them later shows whether the
	 * stored copy changed.
	 */
	PowerMode normal, general, advanced;

	@Before
	public void setUp() throws Exception {
		ModeEffectTest.reset(ModeRepository.class);
		// The static field survives between tests, and the preset test asserts that it stays null
		// after a cancel.
		SessionState.pendingAction = null;
		normal = mode(0);
		general = mode(1);
		advanced = mode(4);
	}

	static PowerMode mode(int type) {
		return (PowerMode) ModeRepository.getInstance().getAll().get(type);
	}

	static int sys(String name) {
		// Returns -1 when the setting was never written.
		return Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(), name, -1);
	}

	static String text(Object in, int id) {
		// Accepts either an activity or a row view as the place to search.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static ActionGroup group(PowerMode m) {
		// The type 4 action is the ActionGroup whose sub-action 2 is the timeout, as the preset
		// save test reads it.
		return (ActionGroup) m.findActionByType(4);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	ListView modeTab(MainActivity main) {
		// Clicking the tab's radio shows the modes list; idling lets the list lay out its rows.
		main.findViewById(R.id.tab_radio_mode).performClick();
		idle();
		return (ListView) main.findViewById(R.id.list);
	}

	static int iconOf(View row) {
		// Icons are compared by the resource id the drawable was created from.
		return shadowOf(((ImageView) row.findViewById(R.id.modeIcon)).getDrawable()).getCreatedFromResId();
	}

	AdvancedSettingActivity editor(Intent intent) {
		return Robolectric.buildActivity(AdvancedSettingActivity.class, intent).setup().get();
	}

	AdvancedSettingActivity editor(PowerMode mode) {
		// The editor chooses its mode from the "mode_id" extra.
		return editor(new Intent(RuntimeEnvironment.getApplication(), AdvancedSettingActivity.class)
				.putExtra("mode_id", mode.getId()));
	}

	static void tap(View v) {
		v.performClick();
		idle();
	}

	/** Clicks the dialog's right (confirm) or left (cancel) button. */
	static void answer(boolean confirm) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		tap(dialog.findViewById(confirm ? R.id.right_btn : R.id.left_btn));
		// Either button must close the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void modeTabListsModesMarksTheSelectedOneOpensTheEditorAndRedrawsOnReturn() {
		AppSettings.setCurrentModeId(general.getId());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = modeTab(main);
		// All five rows are laid out because the configured screen is tall enough.
		assertEquals(5, list.getChildCount());
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			PowerMode m = mode(i);
			assertEquals(m.getName(), text(row, R.id.modeName));
			assertEquals(m.getSummary(), text(row, R.id.modeSummary));
			assertEquals(i == 1 ? R.drawable.setting_selected : R.drawable.setting_not_selected, iconOf(row));
		}

		// Clicking the Custom row starts the editor for a result.
		list.performItemClick(list.getChildAt(4), 4, 4);
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(AdvancedSettingActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(advanced.getId(), started.intent.getIntExtra("mode_id", 0));
		// Only the low 16 bits are compared, as the request code may carry extra bits above them.
		assertEquals(10, started.requestCode & 0xffff);

		AppSettings.setCurrentModeId(advanced.getId());
		// The current mode changes before the result arrives, so the redraw on return must move
		// the selected icon from row 1 to row 4.
		shadowOf(main).receiveResult(started.intent, 10, null);
		idle();
		assertEquals(R.drawable.setting_not_selected, iconOf(list.getChildAt(1)));
		assertEquals(R.drawable.setting_selected, iconOf(list.getChildAt(4)));
	}

	@Test
	public void switchDialogConfirmAppliesTheModeAndCancelLeavesIt() {
		AppSettings.setCurrentModeId(normal.getId());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = modeTab(main);
		// Tapping a row's icon, not the row itself, opens the switch dialog.
		tap(list.getChildAt(1).findViewById(R.id.modeIcon));
		answer(false);
		assertEquals(normal.getId(), AppSettings.getSelectedModeId());
		// Cancel neither selects nor applies anything, so the store still holds no mode.
		assertNull(ModeStore.getInstance().getMode());

		tap(list.getChildAt(1).findViewById(R.id.modeIcon));
		answer(true);
		assertEquals(general.getId(), AppSettings.getSelectedModeId());
		assertEquals(general.getId(), ModeStore.getInstance().getMode().getId());
		// General's 50% brightness becomes 127 on the 0 to 255 scale (127.5 truncated).
		assertEquals(127, sys(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(R.drawable.setting_selected, iconOf(list.getChildAt(1)));
	}

	@Test
	public void editorRowsChecksSeekBarsAndTabsEditTheModeAndSaveAppliesIt() {
		AdvancedSettingActivity a = editor(advanced);
		assertEquals(advanced.getName(), text(a, R.id.title_txt));
		View brightness = a.findViewById(R.id.brightness);
		View detail = a.findViewById(R.id.brightness_detail);
		// The detail panel starts collapsed and each tap on the row toggles it.
		assertEquals(View.GONE, detail.getVisibility());
		tap(brightness);
		assertEquals(View.VISIBLE, detail.getVisibility());
		tap(brightness);
		assertEquals(View.GONE, detail.getVisibility());

		SeekBar bar = (SeekBar) a.findViewById(R.id.brightness_seekbar);
		View check = brightness.findViewById(R.id.item_check);
		tap(check);
		tap(check);
		// Two taps return the check to its starting, unchecked state, which disables the bar; the
		// third tap checks it.
		assertFalse(bar.isEnabled());
		tap(check);
		assertTrue(bar.isEnabled());
		bar.setProgress(40);
		assertEquals("40%", text(a, R.id.brightness_threshold_text));
		tap(a.findViewById(R.id.low_battery).findViewById(R.id.item_check));
		((SeekBar) a.findViewById(R.id.low_battery_seekbar)).setProgress(35);
		tap(a.findViewById(R.id.timeout).findViewById(R.id.item_check));
		// Children alternate between tabs and separators, as the later child counts show, so child
		// 4 is the third tab; it yields the 60000 ms checked after saving.
		tap(((TabController) a.findViewById(R.id.timeout_tab)).getChildAt(4));

		tap(a.findViewById(R.id.btn_save));
		assertTrue(a.isFinishing());
		// The result code 10 equals the request code the main screen uses.
		assertEquals(10, shadowOf(a).getResultCode());
		assertEquals(advanced.getId(), AppSettings.getSelectedModeId());
		assertEquals("2@35 s40% s60000ms", ModeEffectTest.enabled(mode(4)));
		// 40% of 255 is 102, truncated.
		assertEquals(102, sys(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(60000, sys(Settings.System.SCREEN_OFF_TIMEOUT));
	}

	@Test
	public void cancelAndTheBackArrowCloseWithoutSaving() {
		String before = mode(4).toJson().toString();
		// The cancel button and the title's back arrow must behave the same.
		for (int button : new int[] { R.id.btn_cancel, R.id.title_left_btn }) {
			AdvancedSettingActivity a = editor(advanced);
			tap(a.findViewById(R.id.screen_action).findViewById(R.id.item_check));
			tap(a.findViewById(button));
			assertTrue(a.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		}
		assertEquals(before, mode(4).toJson().toString());
		// Nothing was saved, so no mode is selected and the getter reads -1.
		assertEquals(-1, AppSettings.getSelectedModeId());
	}

	/** A finger's tap at x, y of the view. */
	static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	static void touch(TabController tabs, int child) {
		touch(tabs, tabs.getChildAt(child).getLeft() + 1, tabs.getChildAt(child).getTop() + 1);
	}

	@Test
	public void aChangeInAPresetAsksToSwitchAndOpensTheAdvancedModeWithIt() {
		AdvancedSettingActivity preset = editor(general);
		// A preset's check is disabled, so its rows cannot be toggled in place.
		assertFalse(preset.findViewById(R.id.timeout).findViewById(R.id.item_check).isEnabled());
		tap(preset.findViewById(R.id.timeout));
		TabController tabs = (TabController) preset.findViewById(R.id.timeout_tab);
		// selectedIndex counts children, separators included; child 2 is General's 30000 ms tab.
		assertEquals(2, tabs.getSelectedIndex());
		// Touching a different tab in a preset opens the switch dialog instead of changing the
		// mode.
		touch(tabs, 6);
		answer(false);
		tap(preset.findViewById(R.id.brightness));
		View bar = preset.findViewById(R.id.brightness_seekbar);
		// A touch a quarter of the way across the seek bar also asks first.
		touch(bar, bar.getWidth() / 4, bar.getHeight() / 2);
		answer(false);
		assertNull(SessionState.pendingAction);
		assertNull(shadowOf(preset).getNextStartedActivityForResult());

		touch(tabs, 6);
		answer(true);
		// After confirming, the preset's own tab stays at 2; the new value travels in the intent
		// to the Custom mode.
		assertEquals(2, tabs.getSelectedIndex());
		IntentForResult started = shadowOf(preset).getNextStartedActivityForResult();
		assertEquals(advanced.getId(), started.intent.getIntExtra("mode_id", 0));
		assertTrue(started.intent.getBooleanExtra("changesetting", false));

		AdvancedSettingActivity child = editor(started.intent);
		// The child editor opens with the touched tab, child 6, already selected, which saves as
		// 120000 ms.
		assertEquals(6, ((TabController) child.findViewById(R.id.timeout_tab)).getSelectedIndex());
		tap(child.findViewById(R.id.btn_save));
		assertEquals("s120000ms", ModeEffectTest.enabled(mode(4)));
		// The preset keeps its stored actions.
		assertEquals("s50% s30000ms", ModeEffectTest.enabled(mode(1)));

		shadowOf(preset).receiveResult(started.intent, shadowOf(child).getResultCode(), null);
		// Once the child returns, the preset editor closes.
		assertTrue(preset.isFinishing());
	}

	@Test
	public void presetSaveAppliesWithoutWritingAndTabTablesMapBothWays() {
		AdvancedSettingActivity preset = editor(general);
		tap(preset.findViewById(R.id.btn_save));
		assertEquals(general.getId(), AppSettings.getSelectedModeId());
		assertEquals(30000, sys(Settings.System.SCREEN_OFF_TIMEOUT));
		// Saving a preset applies and selects it but leaves its stored JSON unchanged.
		assertEquals(general.toJson().toString(), mode(1).toJson().toString());

		AdvancedSettingActivity a = editor(advanced);
		int[] tabIds = { R.id.traffic_threshold_tab, R.id.schedule_interval_tab, R.id.schedule_duraiton_tab,
				R.id.night_schedule_delay_time_tab, R.id.timeout_tab };
		int[] counts = { 3, 5, 5, 4, 4 };
		for (int t = 0; t < tabIds.length; t++) {
			TabController tabs = (TabController) a.findViewById(tabIds[t]);
			// n tabs with n-1 separators give 2n-1 children.
			assertEquals(counts[t] * 2 - 1, tabs.getChildCount());
			// The last child is always the last tab, so each table's largest choice is picked.
			tap(tabs.getChildAt(tabs.getChildCount() - 1));
		}
		SeekBar start = (SeekBar) a.findViewById(R.id.seek_bar_start_time);
		start.setProgress(47);
		// The bar steps in half hours: 47 × 30 = 1410 minutes, shown as 23:30.
		assertEquals("23:30", text(a, R.id.start_time_text));
		tap(a.findViewById(R.id.btn_save));
		// Custom replaced General, which was selected by the preset save above.
		assertEquals("the mode it replaced", general.getId(), AppSettings.getSavedModeId());
		PowerMode saved = mode(4);
		TrafficAction traffic = (TrafficAction) saved.findActionByType(16);
		assertEquals("102400/30000", traffic.getRxThreshold() + "/" + traffic.getTxThreshold());
		SleepScheduleAction sleep = (SleepScheduleAction) saved.findActionByType(32);
		assertEquals(2 * 3600000, sleep.getIntervalMillis());
		assertEquals(300000, sleep.getDurationMillis());
		NightScheduleAction night = (NightScheduleAction) saved.findActionByType(8);
		assertEquals(4 * 3600000, night.getDelay());
		assertEquals(23 * 60 + 30, night.getStartMinutes());
		assertEquals(120000, ((TimeoutAction) group(saved).getSubAction(2)).getTimeout());

		AdvancedSettingActivity again = editor(advanced);
		for (int id : tabIds) {
			TabController tabs = (TabController) again.findViewById(id);
			// Reopening the editor selects the last tab again, so each saved value maps back to
			// the tab that produced it.
			assertEquals(tabs.getChildCount() - 1, tabs.getSelectedIndex());
		}
		assertEquals(47, ((SeekBar) again.findViewById(R.id.seek_bar_start_time)).getProgress());
	}
}
