/*
 * Settings screen for the low-battery reminder: one on/off switch plus five mutually exclusive
 * threshold items of 10, 15, 20, 25 and 30 percent. The state lives in FeatureState. loadSettings
 * reads it once, and each click writes back at once, so there is no save step. onCreate must call
 * initViews first because every later step reads the fields and the valueItems list it fills.
 * onClick keeps the selection exclusive by clearing all five items before marking the tapped one.
 */
package com.torvilor.battery.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.torvilor.battery.R;
import com.torvilor.battery.config.FeatureState;
import com.torvilor.battery.ui.BaseActivity;
import com.torvilor.battery.ui.view.SettingSwitchItem;
import com.torvilor.battery.ui.view.TitleButtonListener;
import com.torvilor.battery.ui.view.TitleView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LowBatteryRemindActivity extends BaseActivity implements
		OnClickListener, TitleButtonListener {
	private SettingSwitchItem batterySwitch;
	private TitleView titleView;
	private SettingSwitchItem value10Item;
	private SettingSwitchItem value15Item;
	private SettingSwitchItem value20Item;
	private SettingSwitchItem value25Item;
	private SettingSwitchItem value30Item;
	/**
	 * Raw list of the five threshold items, built once in initViews; clearSelection and
	 * showLowBatteryNotify walk it and cast each entry back.
	 */
	private List valueItems;
	/**
	 * Threshold in percent; read from FeatureState in loadSettings and replaced on each threshold
	 * click.
	 */
	private int selectedValue;

	private List collectValueItems() {
		List valueItems = new ArrayList();		
		valueItems.add(value10Item);
		valueItems.add(value15Item);
		valueItems.add(value20Item);
		valueItems.add(value25Item);
		valueItems.add(value30Item);
		return valueItems;
	}

	/**
	 * Marks the item whose value equals selectedValue; any other stored value, e.g. 12, marks
	 * none. It only sets the flag, so refreshState must follow to redraw.
	 */
	private void refreshSelection() {
		switch (this.selectedValue) {
		case 10:
			this.value10Item.setSelected(1);
			break;
		case 15:
			this.value15Item.setSelected(1);
			break;
		case 20:
			this.value20Item.setSelected(1);
			break;
		case 25:
			this.value25Item.setSelected(1);
			break;
		case 30:
			this.value30Item.setSelected(1);
			break;
		default:
			break;
		}
	}

	private void refreshItems() {
		this.batterySwitch.updateSwitchIcon();
		this.value10Item.refreshState();
		this.value15Item.refreshState();
		this.value20Item.refreshState();
		this.value25Item.refreshState();
		this.value30Item.refreshState();
	}

	

	/**
	 * Unselects and redraws all five items; onClick calls it first on every click, including the
	 * switch and unknown views.
	 */
	private void clearSelection() {
		for (Object obj : valueItems) {
			SettingSwitchItem item = (SettingSwitchItem) obj;
			item.setSelected(0);
			item.refreshState();
		}
	}

	public void initViews() {
		this.titleView = (TitleView) findViewById(R.id.low_batter_remind_title);
		this.batterySwitch = (SettingSwitchItem) findViewById(R.id.low_battery_switchbtn);
		this.value10Item = (SettingSwitchItem) findViewById(R.id.low_battery_switch_value10);
		this.value15Item = (SettingSwitchItem) findViewById(R.id.low_battery_switch_value15);
		this.value20Item = (SettingSwitchItem) findViewById(R.id.low_battery_switch_value20);
		this.value25Item = (SettingSwitchItem) findViewById(R.id.low_battery_switch_value25);
		this.value30Item = (SettingSwitchItem) findViewById(R.id.low_battery_switch_value30);
		this.valueItems = collectValueItems();
	}

	/**
	 * The selection is marked before refreshItems so that the redraw shows it.
	 */
	public void loadSettings() {
		batterySwitch.setChecked(FeatureState.isLowBatteryNotifyEnabled());
		this.selectedValue = FeatureState.getLowBatteryThreshold();
		refreshSelection();
		refreshItems();
	}

	public void applyTitles() {
		this.titleView.setTitle(getString(R.string.preferences_lowpower_notice_title));
		this.titleView.setLeftIcon(R.drawable.title_back_normal);
		
		this.batterySwitch.setSwitchTitleName(getString(R.string.preferences_lowpower_notice_switch_title));
		this.value10Item.setSwitchTitleName(getString(R.string.preferences_lowpower_notice_value10));
		this.value15Item.setSwitchTitleName(getString(R.string.preferences_lowpower_notice_value15));
		this.value20Item.setSwitchTitleName(getString(R.string.preferences_lowpower_notice_value20));
		this.value25Item.setSwitchTitleName(getString(R.string.preferences_lowpower_notice_value25));
		this.value30Item.setSwitchTitleName(getString(R.string.preferences_lowpower_notice_value30));
	}

	public void bindListeners() {
		this.titleView.setTitleButtonClickListener(this);
		this.batterySwitch.setOnClickListener(this);
		this.value10Item.setOnClickListener(this);
		this.value15Item.setOnClickListener(this);
		this.value20Item.setOnClickListener(this);
		this.value25Item.setOnClickListener(this);
		this.value30Item.setOnClickListener(this);
	}

	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_scale_down_enter,
				R.anim.activity_scale_down_exit);
	}

	

	/**
	 * For a threshold item, the new value is stored at once, then only that item is re-selected
	 * and redrawn, since the others were cleared just above.
	 */
	public void onClick(View view) {
		this.clearSelection();
		switch (view.getId()) {
		default:
			return;
		case R.id.low_battery_switchbtn:
			this.batterySwitch.toggle();
			FeatureState.setLowBatteryNotifyEnabled(batterySwitch.isChecked());
			// The switch click also went through clearSelection, so the stored threshold is marked
			// again here to restore the selected item.
			refreshSelection();
			refreshItems();
			return;
		case R.id.low_battery_switch_value10:
			this.selectedValue = 10;
			FeatureState.setLowBatteryThreshold(this.selectedValue);
			this.value10Item.setSelected(1);
			this.value10Item.refreshState();
			return;
		case R.id.low_battery_switch_value15:
			this.selectedValue = 15;
			FeatureState.setLowBatteryThreshold(this.selectedValue);
			this.value15Item.setSelected(1);
			this.value15Item.refreshState();
			return;
		case R.id.low_battery_switch_value20:
			this.selectedValue = 20;
			FeatureState.setLowBatteryThreshold(this.selectedValue);
			this.value20Item.setSelected(1);
			this.value20Item.refreshState();
			return;
		case R.id.low_battery_switch_value25:
			this.selectedValue = 25;
			FeatureState.setLowBatteryThreshold(this.selectedValue);
			this.value25Item.setSelected(1);
			this.value25Item.refreshState();
			return;
		case R.id.low_battery_switch_value30:
			this.selectedValue = 30;
			FeatureState.setLowBatteryThreshold(this.selectedValue);
			this.value30Item.setSelected(1);
			this.value30Item.refreshState();
			return;

		}
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView(R.layout.activity_low_battery_remind);
		this.initViews();
		this.loadSettings();
		this.applyTitles();
		this.bindListeners();
		showLowBatteryNotify();
	}

	public void onLeftButtonClick(View view) {
		this.finish();
	}

	public void onRightButtonClick(View view) {
	}

	/**
	 * Runs once, from onCreate. If the reminder is off at that moment, the threshold items stop
	 * taking clicks; the switch itself stays clickable.
	 */
	private void showLowBatteryNotify() {
		if (!FeatureState.isLowBatteryNotifyEnabled()) {
			Iterator it = this.valueItems.iterator();
			while (it.hasNext()) {
				SettingSwitchItem switchItem = (SettingSwitchItem)it.next();
				switchItem.setClickable(false);				
			}			
		}		
	}
	
	
}
