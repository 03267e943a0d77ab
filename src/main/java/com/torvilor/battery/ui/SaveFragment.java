/*
 * Main battery screen: a header with a battery gauge, the level and the estimated remaining time,
 * plus a top MenuDrawer that holds toggles run by a ToggleManager and a list of battery details.
 * The drawer is built in onCreateView and found again by id in onActivityCreated. There the title,
 * drawer and header are set up in that order, because the header reads views from the drawer
 * content. While the fragment is resumed it listens to BatteryMonitor and binds itself to the
 * toggle manager; onPause removes both.
 */
package com.torvilor.battery.ui;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.common.log.Logger;
import com.torvilor.battery.R;
import com.torvilor.battery.core.BatteryChangeListener;
import com.torvilor.battery.core.BatteryLevelNotifier;
import com.torvilor.battery.core.BatteryMonitor;
import com.torvilor.battery.model.BatteryInfo;
import com.torvilor.battery.stats.BatteryStats;
import com.torvilor.battery.ui.font.FontManager;
import com.torvilor.battery.ui.settings.SettingActivity;
import com.torvilor.battery.ui.toggle.BatteryListener;
import com.torvilor.battery.ui.toggle.ToggleItem;
import com.torvilor.battery.ui.toggle.ToggleManager;
import com.torvilor.battery.ui.view.BatteryView;
import com.torvilor.battery.ui.view.TitleButtonListener;
import com.torvilor.battery.ui.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.simonvt.menudrawer.MenuDrawer;

public class SaveFragment extends BaseFragment implements View.OnClickListener, BatteryChangeListener, BatteryListener {

	private static final String LOG_TAG = "SaveFragment";

	private ToggleManager presenter;
	private MenuDrawer menuDrawer;
	private ViewGroup drawerContent;
	ImageView toggleArrow;
	private BatteryView batteryView;
	private TextView tipsView;
	private TextView levelText;
	private ListView infoList;
	/**
	 * Last level drawn in the header; onResume sets it to -1 so that the next battery update
	 * redraws level and time even if the level has not changed.
	 */
	private int lastLevel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		super.onCreateView(inflater, parent, savedInstanceState);
		Logger.log(LOG_TAG, "#onCreateView()");
		View fragmentView = inflater.inflate(R.layout.main_fragment_save, parent, false);
		LinearLayout bottomContainer = (LinearLayout) fragmentView.findViewById(R.id.bottom_container);
		// The drawer is created in code and given R.id.menu_drawer so that initMenuDrawer can find
		// it; its layouts supply the drawer_content group that initMenuDrawer and initHeader read.
		MenuDrawer menuDrawer = MenuDrawer.createMenuDrawer(getActivity(), 0, net.simonvt.menudrawer.Position.TOP, MenuDrawer.Type.BEHIND);
		menuDrawer.setId(R.id.menu_drawer);
		menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
		menuDrawer.setContentView(R.layout.main_fragment_save_content);
		menuDrawer.setMenuView(R.layout.toggle_layout_bottom);
		menuDrawer.setInterceptTouchWhenOpen(false);
		menuDrawer.setOffsetMenuEnabled(false);
		bottomContainer.addView(menuDrawer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View fragmentView = getView();
		initTitle(fragmentView);
		initMenuDrawer(fragmentView);
		initHeader(fragmentView);
		presenter = new ToggleManager(fragmentView);
		presenter.setAllStates(1);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		menuDrawer = null;
		drawerContent = null;
		toggleArrow = null;
		batteryView = null;
		tipsView = null;
		levelText = null;
		infoList = null;
		presenter = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.log(LOG_TAG, "#onResume()");
		lastLevel = -1;
		BatteryMonitor.getInstance().addListener(this);
		presenter.release();
		presenter.refresh();
		// The listener is bound here and unbound in onPause(). Keep the two paired so the presenter does
		// not keep a stale fragment.
		presenter.bindListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BatteryMonitor.getInstance().removeListener(this);
		presenter.syncStates();
		presenter.unbindListener(this);
	}

	private void initMenuDrawer(View fragmentView) {
		menuDrawer = (MenuDrawer) fragmentView.findViewById(R.id.menu_drawer);
		menuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
			@Override
			public void onDrawerStateChange(int oldState, int newState) {
				// The arrow can already be null if the drawer reports after onDestroyView. It
				// points up when the drawer is open and down when closed; opening and closing
				// states leave it as it is.
				if (toggleArrow != null) {
					if (newState == MenuDrawer.STATE_OPEN) {
						toggleArrow.setImageResource(R.drawable.arrow_up);
					} else if (newState == MenuDrawer.STATE_CLOSED) {
						toggleArrow.setImageResource(R.drawable.arrow_bottom);
					}
				}
			}

			@Override
			public void onDrawerSlide(float openRatio, int offsetPixels) {
			}
		});
		drawerContent = (ViewGroup) menuDrawer.findViewById(R.id.drawer_content);
	}

	private void initTitle(View fragmentView) {
		TitleView titleView = (TitleView) fragmentView.findViewById(R.id.title_view);
		titleView.setTitle(R.string.app_name);
		titleView.setRightIcon(R.drawable.ic_settings);
		titleView.setTitleButtonClickListener(new TitleButtonListener() {
			@Override
			public void onLeftButtonClick(View button) {
			}

			@Override
			public void onRightButtonClick(View button) {
				Intent intent = new Intent(getActivity(), SettingActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_scale_up_enter, R.anim.activity_scale_up_exit);
			}
		});
	}

	private void initHeader(View fragmentView) {
		LinearLayout headerView = (LinearLayout) fragmentView.findViewById(R.id.header_battery_layout);
		headerView.setBackgroundResource(R.drawable.theme_deep_color);
		headerView.findViewById(R.id.header_battery_btn).setOnClickListener(this);
		batteryView = (BatteryView) headerView.findViewById(R.id.battery_view);
		batteryView.setBatteryFrame(getResources().getDrawable(R.drawable.battery_frame_save));
		tipsView = (TextView) headerView.findViewById(R.id.header_battery_tips);
		tipsView.setOnClickListener(this);
		levelText = (TextView) headerView.findViewById(R.id.battery_level);
		FontManager.getInstance().applyFont(levelText, "Gotham-Medium.ttf");
		toggleArrow = (ImageView) drawerContent.findViewById(R.id.toggle_arrow);
		infoList = (ListView) drawerContent.findViewById(R.id.battery_info_list);
		drawerContent.findViewById(R.id.toggle_handle).setOnClickListener(this);
		batteryView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The header button opens OptimizeActivity, the gauge and the tips text open the battery
		// detail, and the handle opens or closes the drawer.
		switch (view.getId()) {
		case R.id.header_battery_btn:
			Intent intent = new Intent(getActivity(), OptimizeActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_scale_up_enter, R.anim.activity_scale_up_exit);
			break;
		case R.id.battery_view:
		case R.id.header_battery_tips:
			openBatteryDetail();
			break;
		case R.id.toggle_handle:
			menuDrawer.toggleMenu();
			break;
		}
	}

	private void openBatteryDetail() {
		Intent intent = new Intent(getActivity(), BatteryAvailableActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.activity_scale_up_enter, R.anim.activity_scale_up_exit);
	}

	/**
	 * Toggles are enabled when battery tracking restarts, which also refreshes the level notifier,
	 * and disabled when tracking stops.
	 */
	@Override
	public void onBatteryRefresh() {
		presenter.setAllEnabled(true);
		BatteryLevelNotifier.getInstance().refresh();
	}

	@Override
	public void onBatteryStop() {
		presenter.setAllEnabled(false);
	}

	private void showInfoList(BatteryInfo info) {
		// The from keys must match the map keys in buildInfoItems, and the to ids must match views
		// in battery_info_item.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), buildInfoItems(info), R.layout.battery_info_item, new String[] { "icon", "title", "result" },
				new int[] { R.id.icon, R.id.title, R.id.result });
		infoList.setAdapter(adapter);
		fitListHeight(infoList);
	}

	/**
	 * With a known rated capacity, capacity shows in mAh and the current charge as rated × level /
	 * 100, e.g. 3000 at 57% gives "1710mAh"; otherwise capacity shows "100%" and the charge shows
	 * the level. Temperature is scaled by 0.1 and voltage by 0.001, so 312 shows "31.2°C" and 4123
	 * shows "4.1V".
	 */
	private List buildInfoItems(BatteryInfo info) {
		int[] icons = new int[] { R.drawable.ic_health, R.drawable.ic_power, R.drawable.ic_current_power, R.drawable.ic_temperature, R.drawable.ic_voltage };
		int[] titles = { R.string.battery_info_health, R.string.battery_info_capacity, R.string.battery_info_level, R.string.battery_info_temperature, R.string.battery_info_voltage };
		BatteryStats.init(getActivity());
		int rated = BatteryStats.getCapacity();
		CharSequence[] texts = new CharSequence[icons.length];
		texts[0] = healthText(info);
		if (rated > 0) {
			texts[1] = String.format("%d%s", rated, "mAh");
			texts[2] = String.format("%d%s", (int) (rated * info.level * 0.01F), "mAh");
		} else {
			texts[1] = "100%";
			texts[2] = info.level + "%";
		}
		texts[3] = String.format("%.1f%s", info.temperature * 0.1F, "°C");
		texts[4] = String.format("%.1f%s", info.voltage * 0.001F, "V");
		List items = new ArrayList(icons.length);
		for (int i = 0; i < icons.length; i++) {
			Map m = new HashMap(3);
			m.put("icon", icons[i]);
			m.put("title", getText(titles[i]));
			m.put("result", texts[i]);
			items.add(m);
		}
		return items;
	}

	/**
	 * Any health code not listed maps to the unknown string.
	 */
	private CharSequence healthText(BatteryInfo info) {
		int health = info.health;
		int resId = R.string.battery_health_unknown;
		switch (health) {
		case BatteryManager.BATTERY_HEALTH_COLD:
			resId = R.string.battery_health_cold;
			break;
		case BatteryManager.BATTERY_HEALTH_DEAD:
			resId = R.string.battery_health_dead;
			break;
		case BatteryManager.BATTERY_HEALTH_GOOD:
			resId = R.string.battery_health_good;
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			resId = R.string.battery_health_overheat;
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			resId = R.string.battery_health_over_voltage;
			break;
		}
		return getText(resId);
	}

	@Override
	public void onBatteryChanged(BatteryInfo info) {
		// Level and time are redrawn only when the level changes, but the detail list and the
		// notifier update on every event, since the other values can change at the same level.
		if (lastLevel != info.level) {
			showLevel(info);
			showTimeRemaining(info.level, true);
			lastLevel = info.level;
		}
		showInfoList(info);
		BatteryLevelNotifier.getInstance().refresh();
	}

	private void showLevel(BatteryInfo info) {
		batteryView.setProgress(info.level);
		SpannableString pctSign = new SpannableString("%");
		pctSign.setSpan(new RelativeSizeSpan(0.5F), 0, 1, 0);
		// At 100 the digits are drawn at 0.8 of the text size, other levels at full size; the %
		// sign is always half size.
		if (info.level == 100) {
			SpannableString pct100 = new SpannableString("100");
			pct100.setSpan(new RelativeSizeSpan(0.8F), 0, 3, 0);
			levelText.setText(TextUtils.concat(pct100, pctSign));
		} else {
			levelText.setText(TextUtils.concat(info.level + "", pctSign));
		}
	}

	@Override
	public void onBatteryEvent(ToggleItem item) {
		// Recomputes the time from lastLevel, which is still -1 when no battery update has arrived
		// since resume.
		showTimeRemaining(lastLevel, true);
	}

	@Override
	public boolean isCharging() {
		return false;
	}

	/**
	 * Remaining minutes are rounded up and then split, e.g. 125.3 becomes 126, shown as 2 and 6
	 * with the hour and minute units. Only the first character of each unit gets the half-size and
	 * colour spans.
	 */
	private void showTimeRemaining(int level, boolean isCharging) {
		float remaining = BatteryStats.estimateRemaining(level, isCharging);
		int hour = (int) (Math.ceil(remaining) / 60.0D);
		int min = (int) (Math.ceil(remaining) % 60.0D);
		SpannableString hourUnit = new SpannableString(getString(R.string.short_hour));
		hourUnit.setSpan(new RelativeSizeSpan(0.5F), 0, 1, 0);
		hourUnit.setSpan(new ForegroundColorSpan(-10658467), 0, 1, 0);
		CharSequence hourTxt = TextUtils.concat("", hour + "", hourUnit);
		SpannableString minUnit = new SpannableString(getString(R.string.short_min));
		minUnit.setSpan(new RelativeSizeSpan(0.5F), 0, 1, 0);
		minUnit.setSpan(new ForegroundColorSpan(-10658467), 0, 1, 0);
		CharSequence minTxt = TextUtils.concat(hourTxt, " ", min + "", minUnit);
		tipsView.setText(minTxt);
	}

	/**
	 * Sets the list's height to the sum of its rows plus a divider between each pair, e.g. five 48
	 * px rows with 1 px dividers give 244, so all rows take space in the drawer at once.
	 */
	private void fitListHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int count = listAdapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			View view = listAdapter.getView(i, null, listView);
			// Passing 0 for both specs means UNSPECIFIED, so each row reports its natural height.
			view.measure(0, 0);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams lp = listView.getLayoutParams();
		lp.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
		listView.setLayoutParams(lp);
	}

}
