/*
 * Main settings screen listing feature switches, links to sub-screens and action buttons. onCreate
 * calls bindViews, loadSwitchStates, setItemTexts and bindClickListeners in that order, since each
 * later step reads fields the earlier one set. It then creates the Handler used for the delayed
 * update check. Each switch toggle is written to FeatureState at once, and arrow items open other
 * activities with a scale-up animation. Button items add launcher shortcuts, open the market page
 * or start an update check. onResume rereads the white-list count and the low-battery state, which
 * the screens opened from here can change.
 */
package com.torvilor.battery.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.common.util.AppUtils;
import com.common.util.NetworkUtils;
import com.torvilor.battery.R;
import com.torvilor.battery.core.AppNameResolver;
import com.torvilor.battery.config.FeatureState;
import com.torvilor.battery.ui.BaseActivity;
import com.torvilor.battery.ui.WhiteListActivity;
import com.torvilor.battery.ui.dialog.CustomAlertDialog;
import com.torvilor.battery.ui.view.SettingArrowItem;
import com.torvilor.battery.ui.view.SettingButtonItem;
import com.torvilor.battery.ui.view.SettingSwitchItem;
import com.torvilor.battery.ui.view.TitleButtonListener;
import com.torvilor.battery.ui.view.TitleView;

import java.util.Random;
import java.util.Set;

/**
 * 软件设置主页面 
 * 
 */
public class SettingActivity extends BaseActivity implements
		OnClickListener, TitleButtonListener {
	private TitleView titleView;
	private SettingArrowItem whiteListItem;// 白名单设置	
	private SettingSwitchItem autoKillItem;//自动杀进程
	private SettingArrowItem lowBatteryItem;// 省电提醒
	private SettingArrowItem maintenanceItem;// 电池养护
	private SettingSwitchItem beginChargingSoundItem;// 开始充电提示音
	private SettingSwitchItem finishChargingSoundItem;// 充电完毕提示音
	private SettingArrowItem chargingSkillItem;	//充电技巧
	private SettingSwitchItem autoStartupItem;// 开机自动运行
	private SettingSwitchItem notificationIconItem;// 状态栏电池图标
	private SettingButtonItem addShortcutItem;// 桌面快捷方式
	private SettingButtonItem addOnekeyItem;// 一键优化
	private SettingButtonItem checkUpdateItem;// 手动更新
	private SettingArrowItem praiseItem;// 赞一个
	private SettingArrowItem aboutItem;// 关于
	private SettingArrowItem feedbackItem;	//意见反馈
	/**
	 * Created in onCreate on the main thread and used only to post the delayed update check, so
	 * the posted code runs on the UI thread.
	 */
	private Handler handler;

	/**
	 * 统计白名单条数
	 * 
	 * @return 条数统计
	 */
	public static int countWhiteList() {
		// Counts only the names in the resolver's white-list set that isWhiteListed still accepts.
		// For example, three names of which one fails the check give 2, and an empty set gives 0.
		AppNameResolver resolver = AppNameResolver.getInstance();
		Set<String> whiteList = resolver.getWhiteList();
		int count = 0;
		for (String packageName: whiteList) {
			if (resolver.isWhiteListed(packageName)) {
				count ++;
			}
		}
		return count;
	}

	/**
	 * 绑定视图
	 */
	private void bindViews() {
		titleView = (TitleView) findViewById(R.id.main_setting_title_view);
		whiteListItem = (SettingArrowItem) findViewById(R.id.white_list_setting);
		autoKillItem = (SettingSwitchItem) findViewById(R.id.auto_kill_apps);
		lowBatteryItem = (SettingArrowItem) findViewById(R.id.battery_low_noti_setting);
		maintenanceItem = (SettingArrowItem) findViewById(R.id.battery_maintenance);		
		beginChargingSoundItem = (SettingSwitchItem) findViewById(R.id.begin_charging_sound_setting);
		finishChargingSoundItem = (SettingSwitchItem) findViewById(R.id.finish_charging_sound_setting);
		chargingSkillItem = (SettingArrowItem) findViewById(R.id.charging_skill);
		autoStartupItem = (SettingSwitchItem) findViewById(R.id.auto_startup_setting);
		notificationIconItem = (SettingSwitchItem) findViewById(R.id.show_notification_icon_setting);
		addShortcutItem = (SettingButtonItem) findViewById(R.id.add_switch);
		addOnekeyItem = (SettingButtonItem) findViewById(R.id.add_onekey);
		checkUpdateItem = (SettingButtonItem) findViewById(R.id.check_update);
		praiseItem = (SettingArrowItem) findViewById(R.id.praise);
		aboutItem = (SettingArrowItem) findViewById(R.id.about);
		feedbackItem = (SettingArrowItem) findViewById(R.id.feedback);
	}

	/**
	 * setItemTexts later calls updateSwitchIcon on these same items, so the checked flags must be
	 * in place first.
	 */
	private void loadSwitchStates() {
		// 开启或关闭开关		
		autoKillItem.setChecked(FeatureState.isAutoKillEnabled());
		lowBatteryItem.setChecked(FeatureState.isLowBatteryNotifyEnabled());
		beginChargingSoundItem.setChecked(FeatureState.isBeginChargingSoundEnabled());
		finishChargingSoundItem.setChecked(FeatureState.isFinishChargingSoundEnabled());

		autoStartupItem.setChecked(FeatureState.isAutoStartupEnabled());
		notificationIconItem.setChecked(FeatureState.isNotificationIconEnabled());
	}

	private void setItemTexts() {
		titleView.setLeftIcon(R.drawable.title_back_normal);
		titleView.setTitle(getString(R.string.soft_setting));

		whiteListItem.setTitleName(getString(R.string.setting_white_list_seting_init));
		// The count fills the summary format string; onResume repeats this so the number follows
		// changes made on the white-list screen.
		whiteListItem.setTitleSummary(getString(R.string.setting_white_list_seting_init_sum,
				countWhiteList()));

		autoKillItem.setSwitchTitleName(getString(R.string.optimize_item_screen_lock_clean));
		autoKillItem.setSwitchSummary(getString(R.string.optimize_item_screen_lock_clean_tip));
		autoKillItem.updateSwitchIcon();
		
		lowBatteryItem.setTitleName(getString(R.string.preferences_lowpower_notice_title));
		lowBatteryItem.refreshValue();		
		
		maintenanceItem.setTitleName(getString(R.string.battery_maintenance));		
		
		beginChargingSoundItem.setSwitchTitleName(getString(R.string.charging_notification_title));
		beginChargingSoundItem.updateSwitchIcon();
		
		finishChargingSoundItem.setSwitchTitleName(getString(R.string.changing_done_notification_title));
		finishChargingSoundItem.setSwitchSummary(getString(R.string.changing_done_notification_desc));
		finishChargingSoundItem.updateSwitchIcon();
		
		chargingSkillItem.setTitleName(getString(R.string.setting_charg_init));

		autoStartupItem.setSwitchTitleName(getString(R.string.preferences_auto_startup_title));
		autoStartupItem.updateSwitchIcon();

		notificationIconItem.setSwitchTitleName(getString(R.string.notificationbar_show_battery_icon_title));
		notificationIconItem.updateSwitchIcon();

		addShortcutItem.setButtonName(getString(R.string.preferences_create_shortcut));
		addShortcutItem.setButtonValue(getString(R.string.btn_add));	
		
		addOnekeyItem.setButtonName(getString(R.string.preferences_create_onekey));
		addOnekeyItem.setButtonValue(getString(R.string.btn_add));
		
		// The version name from AppUtils is prefixed with "V" and placed into the check-update
		// label.
		checkUpdateItem.setButtonName(getString(R.string.preferences_check_update, "V"
				+ AppUtils.getVersionName(SettingActivity.this)));
		checkUpdateItem.setButtonValue(getString(R.string.tools_check_update));		
		
		praiseItem.setTitleName(getString(R.string.preferences_praise));
		aboutItem.setTitleName(getString(R.string.about));
		feedbackItem.setTitleName(getString(R.string.tools_feedback));
	}

	/**
	 * 绑定单击事件
	 */
	private void bindClickListeners() {
		titleView.setTitleButtonClickListener(this);
		whiteListItem.setOnClickListener(this);
		autoKillItem.setOnClickListener(this);
		lowBatteryItem.setOnClickListener(this);
		maintenanceItem.setOnClickListener(this);
		beginChargingSoundItem.setOnClickListener(this);
		finishChargingSoundItem.setOnClickListener(this);
		chargingSkillItem.setOnClickListener(this);
		autoStartupItem.setOnClickListener(this);
		notificationIconItem.setOnClickListener(this);
		addShortcutItem.setOnClickListener(this);
		addOnekeyItem.setOnClickListener(this);
		checkUpdateItem.setOnClickListener(this);
		praiseItem.setOnClickListener(this);
		aboutItem.setOnClickListener(this);
		feedbackItem.setOnClickListener(this);
	}


	/**
	 * First re-enables the check-update button that onClick disabled. Status 0 then shows the
	 * network-failure toast, 1 a dialog with the setting_version message and a dismiss button, and
	 * 2 the server-busy toast. Any other value only re-enables the button.
	 */
	public void handleUpdateResult(int status) {
		checkUpdateItem.setClickable(true);
		switch(status) {
		case 0:
			// 网络问题
			Toast.makeText(getApplicationContext(),
					R.string.setting_network_failure, Toast.LENGTH_SHORT)
					.show();
			break;
		case 1:
			final CustomAlertDialog alertDialog = new CustomAlertDialog(
					SettingActivity.this);
			alertDialog.setTitle(R.string.app_name);
			alertDialog.setMessage(getString(R.string.setting_version));
			alertDialog.setCancelable(true);
			// The button only dismisses; setCancelable(true) also lets the back press close the
			// dialog.
			alertDialog.setRightButton(R.string.setting_version_ok,
					new OnClickListener() {
								public void onClick(View view) {
									alertDialog.dismiss();
								}
							});
			alertDialog.show();
			break;
		case 2:
			Toast.makeText(getApplicationContext(),
					R.string.setting_server_busy, Toast.LENGTH_SHORT)
					.show();
		default :
			break;
		}
	}
	
	/**
	 * Gives the scale-down exit on every close, including the title back button, matching the
	 * scale-up used when screens open from here.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_scale_down_enter,
				R.anim.activity_scale_down_exit);
	}

	public void onClick(View view) {
		switch (view.getId()) {	
		case R.id.white_list_setting:
			startActivity(new Intent(this, WhiteListActivity.class));
			overridePendingTransition(R.anim.activity_scale_up_enter, R.anim.activity_scale_up_exit);
			break;		
		case R.id.auto_kill_apps:
			// The item is toggled before the read, so isChecked returns the new state and that is
			// what gets stored.
			autoKillItem.toggle();			
			FeatureState.setAutoKillEnabled(autoKillItem.isChecked());
			break;
		case R.id.battery_low_noti_setting:
			startActivity(new Intent(this.getBaseContext(),LowBatteryRemindActivity.class));
			overridePendingTransition(R.anim.activity_scale_up_enter, R.anim.activity_scale_up_exit);
			break;			
		case R.id.battery_maintenance:
			startActivity(new Intent(this.getBaseContext(),BatteryMaintenanActivity.class));
			overridePendingTransition(R.anim.activity_scale_up_enter, R.anim.activity_scale_up_exit);
			break;		
		case R.id.begin_charging_sound_setting:
			beginChargingSoundItem.toggle();
			FeatureState.setBeginChargingSoundEnabled(beginChargingSoundItem.isChecked());
			break;
		case R.id.finish_charging_sound_setting:
			finishChargingSoundItem.toggle();
			FeatureState.setFinishChargingSoundEnabled(finishChargingSoundItem.isChecked());
			break;
		case R.id.charging_skill:
			startActivity(new Intent(this.getBaseContext(),ChargingSkillActivity.class));
			break;
		case R.id.auto_startup_setting:
			autoStartupItem.toggle();
			FeatureState.setAutoStartupEnabled(autoStartupItem.isChecked());
			break;
		case R.id.show_notification_icon_setting:
			notificationIconItem.toggle();
			FeatureState.setNotificationIconEnabled(notificationIconItem.isChecked());
			break;
		case R.id.add_switch:
			// The launcher's shortcut to this app, named and drawn as its launcher entry.
			Intent shortcut = ShortcutHelper.createShortcutIntent(this, getString(R.string.app_name));
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
					getPackageManager().getLaunchIntentForPackage(getPackageName()));
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher));
			// Sends the shortcut intent built by ShortcutHelper as a broadcast to whichever
			// receiver matches it.
			sendBroadcast(shortcut);
			break;
		case R.id.add_onekey:
			ShortcutHelper.addShortcut(this, getString(R.string.optimize_now));
			break;
		case R.id.check_update:
			// Clicks stay off until handleUpdateResult runs; the offline branch below calls it at
			// once.
			checkUpdateItem.setClickable(false);
			// nextInt(5) yields 0 to 4, so the delay is 1000 to 5000 ms; e.g. 2 gives 3000 ms.
			long delay = (new Random().nextInt(5) + 1) * 1000;
			if (NetworkUtils.isNetworkAvailable(this)) {
				// The network is checked before the wait, not when the delayed quickUpdate runs.
				handler.postDelayed(new Runnable() {					
					@Override
					public void run() {
						ServiceRequestor.getInstance().quickUpdate(SettingActivity.this);						
					}
				}, delay);
			} else {
				// When offline, status 0 is reported at once, which shows the network toast and
				// re-enables the button.
				handleUpdateResult(0);
			}						
			break;
		case R.id.praise:
			AppUtils.openMarket(SettingActivity.this,
					this.getPackageName());
			overridePendingTransition(R.anim.activity_scale_up_enter,
					R.anim.activity_scale_up_exit);
			break;		
		case R.id.about:
			startActivity(new Intent(this.getBaseContext(),AboutActivity.class));
			overridePendingTransition(R.anim.activity_scale_up_enter,
					R.anim.activity_scale_up_exit);
			break;
		case R.id.feedback:
			startActivity(new Intent(this.getBaseContext(),FeedBackActivity.class));
			overridePendingTransition(R.anim.activity_scale_up_enter,
					R.anim.activity_scale_up_exit);
		default :
			break;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_setting);
		bindViews();
		loadSwitchStates();
		setItemTexts();
		bindClickListeners();
		handler = new Handler();
	}

	public void onLeftButtonClick(View view) {
		this.finish();
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		whiteListItem.setTitleSummary(getString(R.string.setting_white_list_seting_init_sum,
				countWhiteList()));
		// Rereads the low-battery flag because LowBatteryRemindActivity, opened from this screen,
		// writes it straight to FeatureState.
		lowBatteryItem.setChecked(FeatureState.isLowBatteryNotifyEnabled());
		lowBatteryItem.refreshValue();
	}

	public void onRightButtonClick(View view) {
	}
}
