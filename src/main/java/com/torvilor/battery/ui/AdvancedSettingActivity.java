/*
 * Lets the user view and edit the actions of one power mode, then save it and apply it as the
 * current mode. onCreate looks up the mode by the id in the intent and binds the views. It then
 * copies each action or sub-action out of the mode into typed fields and pushes their values into
 * checkboxes, seek bars and tab controls. The items and tab controls follow the mode's editable
 * flag. Checkbox changes go through onCheckedChanged straight into those same action objects,
 * while seek bar, tab, edit-mode and title events are handed to listener objects built with this
 * activity. Saving writes the mode back, makes it current and returns result code 10.
 */
package com.torvilor.battery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvilor.battery.AppSettings;
import com.torvilor.battery.R;
import com.torvilor.battery.SessionState;
import com.torvilor.battery.database.ModeRepository;
import com.torvilor.battery.util.TimeUtils;
import com.torvilor.battery.save.ModeStore;
import com.torvilor.battery.save.PowerMode;
import com.torvilor.battery.save.action.ActionGroup;
import com.torvilor.battery.save.action.ActionItem;
import com.torvilor.battery.save.action.LowBatteryAction;
import com.torvilor.battery.save.action.NightScheduleAction;
import com.torvilor.battery.save.action.ScreenOffAction;
import com.torvilor.battery.save.action.SleepScheduleAction;
import com.torvilor.battery.save.action.TrafficAction;
import com.torvilor.battery.save.subaction.AutoSyncAction;
import com.torvilor.battery.save.subaction.BluetoothAction;
import com.torvilor.battery.save.subaction.BrightnessAction;
import com.torvilor.battery.save.subaction.MobileDataAction;
import com.torvilor.battery.save.subaction.SubAction;
import com.torvilor.battery.save.subaction.TimeoutAction;
import com.torvilor.battery.save.subaction.WifiAction;
import com.torvilor.battery.ui.dialog.CustomAlertDialog;
import com.torvilor.battery.ui.view.AdvancedSettingItemView;
import com.torvilor.battery.ui.view.EditModeListener;
import com.torvilor.battery.ui.view.ItemCheckListener;
import com.torvilor.battery.ui.view.TabChangeListener;
import com.torvilor.battery.ui.view.TabController;
import com.torvilor.battery.ui.view.TitleButtonListener;
import com.torvilor.battery.ui.view.TitleView;

public class AdvancedSettingActivity extends BaseActivity 
	implements View.OnClickListener, ItemCheckListener {

	/**
	 * Screen timeout choices in milliseconds, from 15 seconds to 2 minutes. A stored timeout is
	 * matched by exact equality, and its array position picks the tab.
	 */
	static int[] timeoutValues = new int[] {
		15 * 1000, 30 * 1000, 60 * 1000, 2 * 60 * 1000
	};
	/**
	 * Sleep schedule intervals from 5 minutes to 2 hours, in milliseconds, matched exactly against
	 * the stored interval.
	 */
	static long[] scheduleIntervals = new long[] {
		TimeUtils.MINUTE_MILLIS * 5, TimeUtils.MINUTE_MILLIS * 15, TimeUtils.MINUTE_MILLIS * 30,
		TimeUtils.HOUR_MILLIS, TimeUtils.HOUR_MILLIS * 2
	};
	/**
	 * Sleep schedule durations from 15 seconds to 5 minutes, in milliseconds.
	 */
	static long[] scheduleDurations = new long[] {
		15 * 1000, 30 * 1000, TimeUtils.MINUTE_MILLIS, TimeUtils.MINUTE_MILLIS * 2, TimeUtils.MINUTE_MILLIS * 5
	};
	/**
	 * Night schedule delays of one to four hours, in milliseconds.
	 */
	static long[] nightDelayValues = new long[] {
		TimeUtils.HOUR_MILLIS, TimeUtils.HOUR_MILLIS * 2,
		TimeUtils.HOUR_MILLIS * 3, TimeUtils.HOUR_MILLIS * 4
	};
	/**
	 * Traffic tab labels in the form rx/tx. applyModeSettings rebuilds this same string from the
	 * stored rx and tx thresholds to find the selected position, so a pair that is not listed
	 * matches none of them.
	 */
	static String[] thresholdLabels = 
			new String[]{"1024/5000", "10240/15000", "102400/30000"};
	/**
	 * Mode being edited, loaded in onCreate. It is package-visible like the other unmarked fields,
	 * so classes in this package that are given this activity can reach it.
	 */
	PowerMode currentMode;
	private TitleView titleView;
	private ImageView titleLeftImage;
	private ScrollView scrollView;
	/**
	 * Each action field stays null when the mode lacks that action, and every use of these fields
	 * below checks for null first.
	 */
	private ScreenOffAction screenActionSetting;
	LowBatteryAction lowBatterySetting;
	TrafficAction trafficSetting;
	private WifiAction wifiSetting;
	private MobileDataAction mobileDataSetting;
	private BluetoothAction bluetoothSetting;
	private AutoSyncAction autoSyncSetting;
	BrightnessAction brightnessSetting;
	TimeoutAction timeoutSetting;
	SleepScheduleAction sleepScheduleSetting;
	NightScheduleAction nightScheduleSetting;
	/**
	 * Copied from the mode in applyModeSettings.
	 */
	boolean editable;
	
	private AdvancedSettingItemView screenActionItem;
	private AdvancedSettingItemView lowBatteryItem;
	private AdvancedSettingItemView trafficItem;
	private AdvancedSettingItemView brightnessItem;
	private AdvancedSettingItemView timeoutItem;
	private AdvancedSettingItemView wifiItem;
	private AdvancedSettingItemView mobileDataItem;
	private AdvancedSettingItemView bluetoothItem;
	private AdvancedSettingItemView autoSyncItem;
	private AdvancedSettingItemView sleepScheduleItem;
	private AdvancedSettingItemView nightScheduleItem;
	
	private View screenActionDetail;
	private View lowBatteryDetail;
	private View trafficDetail;
	private View brightnessDetail;
	private View timeoutDetail;
	private View wifiDetail;
	private View mobileDataDetail;
	private View bluetoothDetail;
	private View autoSyncDetail;
	private View sleepScheduleDetail;
	private View nightScheduleDetail;
	
	private SeekBar lowBatterySeekBar;
	TextView batteryThresholdText;
	
	private TabController trafficThresholdTab;
	
	private SeekBar brightnessSeekBar;
	TextView brightnessThresholdText;
	
	private TabController timeoutTab;
	
	private TabController scheduleIntervalTab;
	private TabController scheduleDurationTab;
	
	private SeekBar startTimeSeekBar;
	TextView startTimeText;
	
	private SeekBar endTimeSeekBar;
	TextView endTimeText;
	
	private TabController nightDelayTab;
	
	/**
	 * Linear scan that returns the position of the first equal element, or -1 when none matches.
	 * indexOfLong and indexOfString follow the same pattern.
	 */
	private int indexOfInt(int[] sourceArray, int item) {
		int index = -1;
		for (int i = 0; i < sourceArray.length; i++) {
			if (item == sourceArray[i]) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	private int indexOfLong(long[] sourceArray, long item) {
		int index = -1;
		for (int i = 0; i < sourceArray.length; i++) {
			if (item == sourceArray[i]) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	private int indexOfString(String[] sourceArray, String item) {
		int index = -1;
		for (int i = 0; i < sourceArray.length; i++) {
			// Calls equals on the array element, so a null item simply never matches.
			if (sourceArray[i].equals(item)) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * These listener objects are built with this activity during field initialization, before
	 * onCreate runs, and are attached to their views in bindViews.
	 */
	private final SeekBar.OnSeekBarChangeListener lowBatteryChangeListener = new LowBatteryChangeListener(this);
	
	private SeekBar.OnSeekBarChangeListener brightnessChangeListener = new BrightnessChangeListener(this);
			
	private SeekBar.OnSeekBarChangeListener startTimeChangeListener = new StartTimeChangeListener(this);
	
	private SeekBar.OnSeekBarChangeListener endTimeChangeListener = new EndTimeChangeListener(this);
	
	private TabChangeListener trafficTabListener = new TrafficTabListener(this);
	
	private TabChangeListener timeoutTabListener = new TimeoutTabListener(this);
	
	/**
	 * One edit-mode listener instance is shared by every item and tab that offers a switch to edit
	 * mode.
	 */
	private EditModeListener editModeListener = new EditModeHandler(this);
	
	private TabChangeListener scheduleIntervalTabListener = new ScheduleIntervalTabListener(this);
	
	private TabChangeListener scheduleDurationTabListener = new ScheduleDurationTabListener(this);
	
	private TabChangeListener nightDelayTabListener = new NightDelayTabListener(this);
	
	private TitleButtonListener titleButtonListener = new TitleButtonHandler(this);
	
	/**
	 * Sets the title from the mode name, makes the left title button visible with the back icon,
	 * and routes title button clicks to titleButtonListener.
	 */
	private void initTitleBar(PowerMode mode) {
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setTitle(mode.getName());
		titleView.setTitleButtonClickListener(titleButtonListener);
		View leftLayout = titleView.findViewById(R.id.title_left_btn);
		leftLayout.setVisibility(View.VISIBLE);
		titleLeftImage = (ImageView)titleView.findViewById(R.id.title_left_img);
		titleLeftImage.setImageResource(R.drawable.title_back_normal);
	}
	/**
	 * Stores typed references to the mode's actions by looking each one up by its type code and
	 * casting it to the matching class. A code the mode lacks leaves its field unchanged, and a
	 * null mode changes nothing.
	 */
	private void loadModeSettings(PowerMode mode) {
		if (mode != null) {
			//屏幕动作
			ActionItem screenAction = mode.findActionByType(1);
			if (screenAction != null) {
				screenActionSetting = (ScreenOffAction)screenAction;
			}
			//低电量动作
			ActionItem lowBattery = mode.findActionByType(2);
			if (lowBattery != null ) {
				lowBatterySetting = (LowBatteryAction)lowBattery;
			}
			//流量动作
			ActionItem trafficAction = mode.findActionByType(16);
			if (trafficAction != null) {
				trafficSetting = (TrafficAction)trafficAction;
			}
			//wifi等设置
			ActionItem actionGroup = mode.findActionByType(4);
			if (actionGroup != null) {
				ActionGroup wirelessGroup = (ActionGroup) actionGroup;
				SubAction wifiAction = wirelessGroup.getSubAction(8);
				if (wifiAction != null) {
					wifiSetting = (WifiAction)wifiAction;
				}
				SubAction mobileData = wirelessGroup.getSubAction(4);
				if (mobileData != null) {
					mobileDataSetting = (MobileDataAction)mobileData;
				}
				SubAction bluetooth = wirelessGroup.getSubAction(16);
				if (bluetooth != null) {
					bluetoothSetting = (BluetoothAction) bluetooth;
				}
				SubAction autoSync = wirelessGroup.getSubAction(32);
				if (autoSync != null) {
					autoSyncSetting = (AutoSyncAction) autoSync;
				}
				SubAction brightness = wirelessGroup.getSubAction(1);
				if (brightness != null) {
					brightnessSetting = (BrightnessAction) brightness;
				}
				SubAction timeout = wirelessGroup.getSubAction(2);
				if (timeout != null) {
					timeoutSetting = (TimeoutAction) timeout;
				}
			}
			//休眠
			ActionItem sleepAction = mode.findActionByType(32);
			if (sleepAction != null) {
				sleepScheduleSetting = (SleepScheduleAction) sleepAction;
			}
			//夜间
			ActionItem nightAction = mode.findActionByType(8);
			if (nightAction != null) {
				nightScheduleSetting = (NightScheduleAction) nightAction;
			}
		}
	}
	/**
	 * Pushes the loaded fields into the views. It must run after bindViews and loadModeSettings,
	 * because it dereferences every bound view and reads the action fields.
	 */
	private void applyModeSettings(PowerMode mode) {
		if (mode != null) {
			//设置界面为是否可编辑模式
			editable = mode.isEditable();
			//屏幕动作
			screenActionItem.setEditable(editable);
			if (screenActionSetting != null) {
				screenActionItem.setChecked(screenActionSetting.isEnabled());
			}
			//低电量
			lowBatteryItem.setEditable(editable);
			lowBatterySeekBar.setEnabled(true);
			if (lowBatterySetting != null) {
				lowBatteryItem.setChecked(lowBatterySetting.isEnabled());
				// The threshold drives both the label and the seek bar, whose range is 0 to 100
				// from bindViews. For example, a threshold of 20 shows 20% and sets progress 20.
				batteryThresholdText.setText(lowBatterySetting.getThreshold()
										+ "%");
				lowBatterySeekBar.setProgress(lowBatterySetting.getThreshold());
			}
			//流量
			trafficItem.setEditable(editable);
			trafficThresholdTab.setEnabled(editable);
			if (trafficSetting != null) {
				trafficItem.setChecked(trafficSetting.isEnabled());
				// Rebuilds the rx/tx label to find its position. For rx 10240 and tx 15000 the tag
				// is 10240/15000, which is found at index 1.
				String selectedTag = trafficSetting.getRxThreshold() + 
				"/" + trafficSetting.getTxThreshold();
				int trafficThresholdIndex = indexOfString(thresholdLabels,selectedTag);
				// The array position is doubled before it is given to the tab controller, so
				// position 1 selects tab index 2. Every tab below uses the same doubling.
				trafficThresholdTab.setSelectedIndex(trafficThresholdIndex * 2);
			}
			//wifi
			wifiItem.setEditable(editable);
			if (wifiSetting != null) {
				wifiItem.setChecked(wifiSetting.isEnabled());
			}
			//数据网络
			mobileDataItem.setEditable(editable);
			if (mobileDataSetting != null) {
				mobileDataItem.setChecked(mobileDataSetting.isEnabled());
			}
			//蓝牙
			bluetoothItem.setEditable(editable);
			if (bluetoothSetting != null) {
				bluetoothItem.setChecked(bluetoothSetting.isEnabled());
			}
			//自动同步
			autoSyncItem.setEditable(editable);
			if (autoSyncSetting != null) {
				autoSyncItem.setChecked(autoSyncSetting.isEnabled());
			}
			//屏幕亮度
			brightnessItem.setEditable(editable);
			brightnessSeekBar.setEnabled(true);
			if (brightnessSetting != null) {
				brightnessItem.setChecked(brightnessSetting.isEnabled());
				brightnessThresholdText.setText(brightnessSetting.getThreshold() + "%");
				brightnessSeekBar.setProgress(brightnessSetting.getThreshold());
			}
			//屏幕超时
			timeoutItem.setEditable(editable);
			timeoutTab.setEnabled(editable);
			if (timeoutSetting != null) {
				timeoutItem.setChecked(timeoutSetting.isEnabled());
				// For a stored timeout of 60000 the match is index 2, so tab index 4 is selected.
				int timeoutIndex = indexOfInt(timeoutValues, timeoutSetting.getTimeout());
				timeoutTab.setSelectedIndex(timeoutIndex * 2);
			}
			//休眠计划
			sleepScheduleItem.setEditable(editable);
			scheduleIntervalTab.setEnabled(editable);
			scheduleDurationTab.setEnabled(editable);
			if (sleepScheduleSetting != null) {
				sleepScheduleItem.setChecked(sleepScheduleSetting.isEnabled());
				// A 30 minute interval is at position 2 of scheduleIntervals and selects tab index
				// 4.
				int intervalIndex = indexOfLong(scheduleIntervals, 
						sleepScheduleSetting.getIntervalMillis());
				scheduleIntervalTab.setSelectedIndex(intervalIndex * 2);
				
				int durationIndex = indexOfLong(scheduleDurations, 
						sleepScheduleSetting.getDurationMillis());
				scheduleDurationTab.setSelectedIndex(durationIndex * 2);
			}
			//夜间计划
			nightScheduleItem.setEditable(editable);
			startTimeSeekBar.setEnabled(true);
			endTimeSeekBar.setEnabled(true);
			nightDelayTab.setEnabled(editable);
			if (nightScheduleSetting != null) {
				nightScheduleItem.setChecked(nightScheduleSetting.isEnabled());
				//开始时间
				int startMinutes = nightScheduleSetting.getStartMinutes();
				startTimeText.setText(TimeUtils.formatMillis(startMinutes * TimeUtils.MINUTE_MILLIS));
				startTimeSeekBar.setProgress(startMinutes/30);
				
				//结束时间
				int endMinutes = nightScheduleSetting.getEndMinutes();
				endTimeText.setText(TimeUtils.formatMillis(endMinutes * TimeUtils.MINUTE_MILLIS));
				endTimeSeekBar.setProgress(endMinutes/30);
				
				// A two-hour delay matches position 1 and selects tab index 2.
				int nightDelayIndex = indexOfLong(nightDelayValues, 
						nightScheduleSetting.getDelay());
				nightDelayTab.setSelectedIndex(nightDelayIndex * 2);
				
			}
		}
	}
	
	/**
	 * For each setting, looks up the item, its detail panel and any controls, and links the panel
	 * to the item as its tag view. It registers this activity as the check listener along with the
	 * shared edit-mode listener. The seek bar maxima are set here, and setProgress in
	 * applyModeSettings is measured against them.
	 */
	private void bindViews() {
		screenActionItem = (AdvancedSettingItemView)findViewById(R.id.screen_action);
		screenActionDetail = findViewById(R.id.screen_action_detail);
		screenActionItem.setTagView(screenActionDetail);
		screenActionItem.setCheckedChangeListener(this);
		screenActionItem.setOnToEditModeClickListener(editModeListener);
		
		timeoutItem = (AdvancedSettingItemView)findViewById(R.id.timeout);
		timeoutDetail = findViewById(R.id.timeout_detail);
		timeoutItem.setTagView(timeoutDetail);
		timeoutItem.setCheckedChangeListener(this);
		timeoutItem.setOnToEditModeClickListener(editModeListener);
		timeoutTab = (TabController)findViewById(R.id.timeout_tab);
		timeoutTab.setOnTabChangeListener(timeoutTabListener);
		timeoutTab.setOnToEditModeClickListener(editModeListener);
		
		lowBatteryItem = (AdvancedSettingItemView)findViewById(R.id.low_battery);
		lowBatteryDetail = findViewById(R.id.low_battery_detail);
		lowBatteryItem.setTagView(lowBatteryDetail);
		lowBatteryItem.setCheckedChangeListener(this);
		lowBatteryItem.setOnToEditModeClickListener(editModeListener);
		lowBatterySeekBar = (SeekBar)findViewById(R.id.low_battery_seekbar);
		lowBatterySeekBar.setMax(100);
		lowBatterySeekBar.setOnSeekBarChangeListener(lowBatteryChangeListener);	
		
		batteryThresholdText = (TextView)findViewById(R.id.battery_threshold_text);
		
		trafficItem = (AdvancedSettingItemView)findViewById(R.id.traffic);
		trafficDetail = findViewById(R.id.traffic_detail);
		trafficItem.setTagView(trafficDetail);
		trafficItem.setCheckedChangeListener(this);
		trafficItem.setOnToEditModeClickListener(editModeListener);
		trafficThresholdTab = (TabController)findViewById(R.id.traffic_threshold_tab);
		trafficThresholdTab.setOnTabChangeListener(trafficTabListener);
		trafficThresholdTab.setOnToEditModeClickListener(editModeListener);
		
		wifiItem = (AdvancedSettingItemView)findViewById(R.id.wifi);
		wifiDetail = findViewById(R.id.wifi_detail);
		wifiItem.setTagView(wifiDetail);
		wifiItem.setCheckedChangeListener(this);
		wifiItem.setOnToEditModeClickListener(editModeListener);
		
		mobileDataItem = (AdvancedSettingItemView)findViewById(R.id.mobiledata);
		mobileDataDetail = findViewById(R.id.mobiledata_detail);
		mobileDataItem.setTagView(mobileDataDetail);
		mobileDataItem.setCheckedChangeListener(this);
		mobileDataItem.setOnToEditModeClickListener(editModeListener);
		
		autoSyncItem = (AdvancedSettingItemView)findViewById(R.id.autosync);
		autoSyncDetail = findViewById(R.id.autosync_detail);
		autoSyncItem.setTagView(autoSyncDetail);
		autoSyncItem.setCheckedChangeListener(this);
		autoSyncItem.setOnToEditModeClickListener(editModeListener);
		
		bluetoothItem = (AdvancedSettingItemView)findViewById(R.id.bluetooth);
		bluetoothDetail = findViewById(R.id.bluetooth_detail);
		bluetoothItem.setTagView(bluetoothDetail);
		bluetoothItem.setCheckedChangeListener(this);
		bluetoothItem.setOnToEditModeClickListener(editModeListener);
		
		sleepScheduleItem = (AdvancedSettingItemView)findViewById(R.id.sleepschedule);
		sleepScheduleDetail = findViewById(R.id.sleepschedule_detail);
		sleepScheduleItem.setTagView(sleepScheduleDetail);
		sleepScheduleItem.setCheckedChangeListener(this);
		sleepScheduleItem.setOnToEditModeClickListener(editModeListener);
		
		scheduleIntervalTab = (TabController)findViewById(R.id.schedule_interval_tab);
		scheduleIntervalTab.setOnTabChangeListener(scheduleIntervalTabListener);
		scheduleIntervalTab.setOnToEditModeClickListener(editModeListener);
		
		scheduleDurationTab = (TabController)findViewById(R.id.schedule_duraiton_tab);
		scheduleDurationTab.setOnTabChangeListener(scheduleDurationTabListener);
		scheduleDurationTab.setOnToEditModeClickListener(editModeListener);
		
		nightScheduleItem = (AdvancedSettingItemView)findViewById(R.id.nightschedule);
		nightScheduleDetail = findViewById(R.id.nightschedule_detail);
		nightScheduleItem.setTagView(nightScheduleDetail);
		nightScheduleItem.setCheckedChangeListener(this);
		// Relies on onCreate having found scrollView before calling bindViews; otherwise null
		// would be passed here.
		nightScheduleItem.setScrollView(scrollView);
		nightScheduleItem.setOnToEditModeClickListener(editModeListener);
		
		// progress is minutes / 30, so 48 half-hour steps cover a day
		startTimeSeekBar = (SeekBar)findViewById(R.id.seek_bar_start_time);
		startTimeText = (TextView)findViewById(R.id.start_time_text);
		// A maximum of 47 with half-hour steps makes 23:30 the last selectable time.
		startTimeSeekBar.setMax(47);
		startTimeSeekBar.setOnSeekBarChangeListener(startTimeChangeListener);
		endTimeSeekBar = (SeekBar)findViewById(R.id.seek_bar_end_time);
		endTimeText = (TextView)findViewById(R.id.end_time_text);
		endTimeSeekBar.setMax(47);
		endTimeSeekBar.setOnSeekBarChangeListener(endTimeChangeListener);
		
		nightDelayTab = (TabController)findViewById(R.id.night_schedule_delay_time_tab);
		nightDelayTab.setOnTabChangeListener(nightDelayTabListener);
		nightDelayTab.setOnToEditModeClickListener(editModeListener);
		
		brightnessItem = (AdvancedSettingItemView)findViewById(R.id.brightness);
		brightnessDetail = findViewById(R.id.brightness_detail);
		brightnessItem.setTagView(brightnessDetail);
		brightnessItem.setCheckedChangeListener(this);
		brightnessItem.setOnToEditModeClickListener(editModeListener);
		brightnessSeekBar = (SeekBar)findViewById(R.id.brightness_seekbar);
		brightnessSeekBar.setMax(100);
		brightnessSeekBar.setOnSeekBarChangeListener(brightnessChangeListener);	
		
		brightnessThresholdText = (TextView)findViewById(R.id.brightness_threshold_text);
	}
	/**
	 * 显示切换模式对话框
	 */
	public void showModeChangeDialog() {
		//显示对话框
		CustomAlertDialog alertDialog  = new CustomAlertDialog(this);
		alertDialog.setTitle(R.string.change_advanced_mode_title);
		alertDialog.setMessageResId(R.string.change_advanced_mode_content);
		// Cancel and confirm each get their own ModeChangeClickListener bound to this activity.
		alertDialog.setLeftButton(R.string.btn_cancel, new ModeChangeClickListener(this));
		alertDialog.setRightButton(R.string.btn_confirm,new ModeChangeClickListener(this));
		alertDialog.show();
	}
	
	/**
	 * Dispatches on the id of the item that changed. It enables or disables that item's detail
	 * panel and any controls in it, then writes the same flag into the matching action if one was
	 * loaded. The panel is toggled even when no action exists, and ids not listed are ignored.
	 */
	@Override
	public void onCheckedChanged(AdvancedSettingItemView source, boolean checked) {
		switch (source.getId()) {
		case R.id.screen_action:
			screenActionDetail.setEnabled(checked);
			if (screenActionSetting != null) {
				screenActionSetting.setEnabled(checked);
			}
			break;
		case R.id.low_battery:
			lowBatteryDetail.setEnabled(checked);
			lowBatterySeekBar.setEnabled(checked);
			if (lowBatterySetting != null) {
				lowBatterySetting.setEnabled(checked);
			}
			break;
		case R.id.traffic:
			trafficDetail.setEnabled(checked);
			trafficThresholdTab.setEnabled(checked);
			if (trafficSetting != null) {
				trafficSetting.setEnabled(checked);
			}
			break;
		case R.id.wifi:
			wifiDetail.setEnabled(checked);
			if (wifiSetting != null) {
				wifiSetting.setEnabled(checked);
			}
			break;
		case R.id.mobiledata:
			mobileDataDetail.setEnabled(checked);
			if (mobileDataSetting != null) {
				mobileDataSetting.setEnabled(checked);
			}
			break;
		case R.id.bluetooth:
			bluetoothDetail.setEnabled(checked);
			if (bluetoothSetting != null) {
				bluetoothSetting.setEnabled(checked);
			}
			break;
		case R.id.autosync:
			autoSyncDetail.setEnabled(checked);
			if (autoSyncSetting != null) {
				autoSyncSetting.setEnabled(checked);
			}
			break;
		case R.id.brightness:
			brightnessDetail.setEnabled(checked);
			brightnessSeekBar.setEnabled(checked);
			if (brightnessSetting != null) {
				brightnessSetting.setEnabled(checked);
			}
			break;
		case R.id.timeout:
			timeoutDetail.setEnabled(checked);
			timeoutTab.setEnabled(checked);
			if (timeoutSetting != null) {
				timeoutSetting.setEnabled(checked);
			}
			break;
		case R.id.sleepschedule:
			sleepScheduleDetail.setEnabled(checked);
			scheduleIntervalTab.setEnabled(checked);
			scheduleDurationTab.setEnabled(checked);
			if (sleepScheduleSetting != null) {
				sleepScheduleSetting.setEnabled(checked);
			}
			break;
		case R.id.nightschedule:
			// Turning the night schedule on or off toggles both time seek bars and the delay tab
			// together.
			nightScheduleDetail.setEnabled(checked);
			endTimeSeekBar.setEnabled(checked);
			startTimeSeekBar.setEnabled(checked);
			nightDelayTab.setEnabled(checked);
			if (nightScheduleSetting != null) {
				nightScheduleSetting.setEnabled(checked);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Closes this screen when a started activity returns code 10, the same code this activity
	 * returns after saving. A caller that handles results this way therefore also closes after a
	 * save.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(resultCode == 10){
			finish();
			return;
		}
		
	}

	/**
	 * Handles the cancel and save buttons. Cancel finishes without setting a result.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_save:
			if (currentMode != null) {
				// Only editable modes are written back to the repository; a non-editable mode is
				// still applied below.
				if (currentMode.isEditable()) { // SAVE MODE FIRST
					ModeRepository.getInstance().update(currentMode);
				}
				// Records the selected mode id as the saved one before the store is flushed and
				// the edited mode becomes current.
				AppSettings.setSavedModeId(AppSettings.getSelectedModeId());
				
				ModeStore.getInstance().flush();
				
				// APPLY MODE
				AppSettings.setCurrentModeId(currentMode.getId());
				ModeStore.getInstance().save(currentMode, true);
			}
			// Result code 10 is set even when currentMode is null, so the caller sees the same
			// result either way.
			setResult(10);
			finish();
			break;
		}
		
	}

	/**
	 * The order of steps matters. The scroll view is found before bindViews so the night schedule
	 * item receives it. Views are bound before applyModeSettings uses them. The pending action is
	 * added before loadModeSettings reads the mode's actions.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advanced_setting);
		scrollView = (ScrollView) findViewById(R.id.scroll);	
		bindViews();
		
		// TAKE OUT ARGUMENTS FROM INTENT
		int modeId = getIntent().getIntExtra("mode_id", 0);
		boolean changeSetting = getIntent().getBooleanExtra("changesetting", false);
		
		// FIND MODE
		currentMode = ModeRepository.getInstance().getMode(modeId);
		
		// A missing mode_id extra defaults to 0. When no mode is found, the activity finishes and
		// returns before any code dereferences currentMode.
		if (currentMode == null) {
			finish();
			return;
		}
		
		// APPLY CHANGED SETTINGS
		if (SessionState.pendingAction != null && changeSetting) {
			// The shared pending action is added only when the intent sets changesetting and an
			// action is waiting. It is not cleared here.
			currentMode.addAction(SessionState.pendingAction);
		}
		
		// Stores the mode's type in the shared static SessionState.
		SessionState.currentType = currentMode.getType();
		
		initTitleBar(currentMode);
		this.loadModeSettings(currentMode);
		this.applyModeSettings(currentMode);
	}
}
