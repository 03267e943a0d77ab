/*
 * Hosts the four main tabs and the back-key exit tip. setupTabs registers the tab fragments in a
 * fixed order and picks the opening tab, while tabIndexForRadio and radioForTabIndex keep the
 * bottom RadioGroup and the tab host on matching indices, so both mappings must follow the order
 * in which tabs are added. On back, shouldShowExitTip consults ExitTipPrefs (launch count and exit
 * day) and, when it agrees, showExitDialog takes over the press. onResume also refreshes the
 * battery service and stamps first and last open times in AppSettings.
 */
package com.torvilor.battery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.common.log.Logger;
import com.torvilor.battery.AppSettings;
import com.torvilor.battery.ExitTipPrefs;
import com.torvilor.battery.R;
import com.torvilor.battery.core.AppNameResolver;
import com.torvilor.battery.core.BatteryChangeListener;
import com.torvilor.battery.core.BatteryMonitor;
import com.torvilor.battery.core.BatteryService;
import com.torvilor.battery.model.BatteryInfo;
import com.torvilor.battery.ui.dialog.CustomAlertDialog;
import com.torvilor.battery.ui.view.AnimFragmentTabHost;
import com.torvilor.battery.util.TimeUtils;

public class MainActivity extends BaseFragmentActivity {
	/**
	 * Set by shouldShowExitTip to "nextday_" or "third_", depending on which rule made the tip
	 * show.
	 */
	private String tipKeyPrefix;
	AnimFragmentTabHost tabHost;
	RadioGroup tabRadioGroup;
	boolean exitTipShown = false;

	private final RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			tabHost.setCurrentTab(tabIndexForRadio(checkedId));
		}
	};
	private BatteryChangeListener batteryListener = new BatteryChangeListener() {
		@Override
		public void onBatteryChanged(BatteryInfo info) {
		}

		@Override
		public boolean isListening() {
			return true;
		}
	};

	/**
	 * Inverse of radioForTabIndex: charge, mode and rank give 1, 2 and 3, while tab_radio_save and
	 * any unknown id fall through to 0.
	 */
	private int tabIndexForRadio(int radioId) {
		int index = 0;
		switch (radioId) {
		case R.id.tab_radio_charge:
			index = 1;
			break;
		case R.id.tab_radio_mode:
			index = 2;
			break;
		case R.id.tab_radio_rank:
			index = 3;
			break;
		}
		return index;
	}
	
	/**
	 * A savedIndex of -1 means there is no tab to restore. Tabs are added as save, charge, mode,
	 * rank, so their indices 0 to 3 match both radio mappings.
	 */
	private void setupTabs(View view, int savedIndex) {
		tabHost = (AnimFragmentTabHost) view.findViewById(android.R.id.tabhost);
		tabHost.init(this, getTabFragmentManager(), android.R.id.tabcontent);
		tabHost.addAnimTab(tabHost.newTabSpec("save").setIndicator(getString(R.string.save)), SaveFragment.class, null, 0);
		tabHost.addAnimTab(tabHost.newTabSpec("charge").setIndicator(getString(R.string.charge)), ChargeFragment.class, null,
				1);
		tabHost.addAnimTab(tabHost.newTabSpec("mode").setIndicator(getString(R.string.mode)), PowerModeFragment.class, null, 2);
		tabHost.addAnimTab(tabHost.newTabSpec("rank").setIndicator(getString(R.string.rank)), RankFragment.class, null, 3);
		tabRadioGroup = (RadioGroup) view.findViewById(R.id.tab_radiogroup);
		int tabIndex;
		if (savedIndex == -1) {
			// Without a saved tab, open the charge tab while charging
			int status = BatteryMonitor.getInstance().getStatus();
			// Status values 1 and 2 select tab 1; every other value opens tab 0.
			switch (status) {
				case 1:
				case 2:
					tabIndex = 1;
					break;
				default:
					tabIndex = 0;
					break;
			}
		} else {
			tabIndex = savedIndex;
		}
		Logger.log("MainActivity", "restore index: %d, index: %d",
				savedIndex, tabIndex);
		tabRadioGroup.check(radioForTabIndex(tabIndex));
		tabHost.setCurrentTab(tabIndex);
		// The listener is attached after the initial check, so that check does not call
		// setCurrentTab a second time through tabCheckListener.
		tabRadioGroup.setOnCheckedChangeListener(tabCheckListener);
	}

	/**
	 * Any index outside 1 to 3, including -1, maps to the save radio.
	 */
	final int radioForTabIndex(int tabIndex) {
		int radio = R.id.tab_radio_save;
		switch (tabIndex) {
		case 1:
			radio = R.id.tab_radio_charge;
			break;
		case 2:
			radio = R.id.tab_radio_mode;
			break;
		case 3:
			radio = R.id.tab_radio_rank;
			break;
		}
		return radio;
	}

	private void onLaunch() {
	}

	/**
	 * The dialog is not cancelable, so back cannot close it; both buttons finish the activity. The
	 * checkbox writes through to ExitTipPrefs at once, so ticking it makes shouldShowExitTip
	 * return false on later back presses.
	 */
	private void showExitDialog() {
		CustomAlertDialog dialog = new CustomAlertDialog(this);
		dialog.setTitle(R.string.tip_title);
		dialog.setMessageResId(R.string.tip_p_content);
		dialog.setCancelable(false);
		dialog.setCheckBoxVisible(true);
		dialog.setLeftButton(R.string.tip_button_left, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.this.finish();
			}
		});
		dialog.setRightButton(R.string.tip_button_right, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.this.finish();
			}
		});
		dialog.setCheckListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ExitTipPrefs.setTipDismissed(isChecked);
			}
		});
		dialog.show();
	}

	/**
	 * The tip shows only while it is enabled and not dismissed. today is the yyyyMMdd date read as
	 * an int and compared with the stored exit day, where 0 means no day is stored. A differing
	 * day wins over the launch rule, which needs more than two recorded launches, i.e. the third
	 * launch onward.
	 */
	private boolean shouldShowExitTip() {
		boolean shouldShow = false;
		if ((ExitTipPrefs.isTipEnabled()) && (!ExitTipPrefs.isTipDismissed())) {
			int today = Integer.parseInt(TimeUtils.formatNow("yyyyMMdd"));
			int exitedDay = ExitTipPrefs.getExitDay();
			if ((exitedDay != 0) && (today != exitedDay)) {
				shouldShow = true;
				this.tipKeyPrefix = "nextday_";
			} else if (ExitTipPrefs.getLaunchCount() > 2) {
				shouldShow = true;
				this.tipKeyPrefix = "third_";
			}
		}
		return shouldShow;
	}

	@Override
	protected void initContentView() {
		// The layout is inflated without a parent, so its own root size is dropped and
		// MATCH_PARENT is given when it is added. Passing -1 lets the battery status choose the
		// first tab.
		ViewGroup container = (ViewGroup) findViewById(android.R.id.content);
		View view = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
		setupTabs(view, -1);
		container.removeAllViews();
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onLaunch();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.log("MainActivity", "---------------onDestroy()------------------");
		// Drops cached app names when the main screen goes away. System.gc() is only a request,
		// and any exception it throws is ignored.
		AppNameResolver.getInstance().clearCache();
		try {
			System.gc();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean process = false;
		// A repeat count of 0 keeps a held key from reopening the dialog.
		// Returning true consumes the press so the activity stays open behind the dialog.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && (shouldShowExitTip())) {
			showExitDialog();
			process = true;
		} else {
			process = super.onKeyDown(keyCode, event);
		}
		return process;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		onLaunch();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.log("MainActivity", "----------------onPause()----------------");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.log("MainActivity", "----------------onResume()----------------");
		BatteryService.refresh(this);
		// A stored 0 means no first-open time yet, so the first resume writes the current Unix
		// time in seconds and later resumes rewrite the same value. The last-open time is
		// overwritten on every resume.
		int firstOpenTime = AppSettings.getFirstOpenTime();
		firstOpenTime = firstOpenTime == 0 ? (int) (System.currentTimeMillis() / 1000L) : firstOpenTime;
		AppSettings.setFirstOpenTime(firstOpenTime);
		AppSettings.setLastOpenTime((int) (System.currentTimeMillis() / 1000L));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The value is -1 when the tab host was never built, matching the no-saved-tab value that
		// setupTabs accepts.
		int tabIndex = this.tabHost != null ? this.tabHost.getCurrentTab() : -1;
		outState.putInt("tab_index", tabIndex);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Logger.log("MainActivity", "onTrimMemory: %d", level);
	}
}
