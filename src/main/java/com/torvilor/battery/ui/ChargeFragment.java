/*
 * Drives the charging screen: the battery percentage, a wave view filled to the level, charge
 * status and remaining time, and a three-stage charging bar with step icons and tips. While the
 * fragment is resumed it listens to BatteryMonitor. Each update first refreshes the status texts
 * and the charging bar, then redraws the wave and the percentage only if the level changed. A
 * change of status reloads data through LoadChargeDataTask and switches the ViewFlipper between
 * child 0 (not charging) and child 1 (charging). lastLevel and lastStatus are reset to -1 on
 * resume, so the first update after resuming redraws everything and switches the flipper without
 * animation.
 */
package com.torvilor.battery.ui;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torvilor.battery.R;
import com.torvilor.battery.core.BatteryChangeListener;
import com.torvilor.battery.core.BatteryMonitor;
import com.torvilor.battery.model.BatteryInfo;
import com.torvilor.battery.stats.BatteryStats;
import com.torvilor.battery.ui.font.FontManager;
import com.torvilor.battery.ui.view.BillowView;
import com.torvilor.battery.ui.view.TitleButtonListener;
import com.torvilor.battery.ui.view.TitleView;
import com.torvilor.battery.util.BackgroundExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 自定义充电信息Fragment
 *
 */
public class ChargeFragment extends BaseFragment implements View.OnClickListener {

	
	private ImageView leftIcon;
	private ImageView midIcon;
	private ImageView rightIcon;
	
	private View leftIconView;
	private View midIconView;
	private View rightIconView;
	
	private ProgressBar chargeProgress;
	private ProgressBar rotateProgress;

	private TextView levelText;
	BillowView billowView;

	private TextView statusText;
	private TextView suggestText;
	private LinearLayout remainHourView;
	private TextView remainHourText;
	private TextView remainMinuteText;
	
	private TextView speedText;
	private TextView continuousText;
	private TextView trickleText;
	
	private ViewFlipper recordFlipper;
	
	private TextView tipsText1;
	private TextView tipsText2;
	
	private LinearLayout remainView;	// 充电剩余时间
	private TitleView titleView;
	
	/**
	 * Last level drawn on the wave and text; -1 means nothing drawn yet, so the next update always
	 * redraws.
	 */
	int lastLevel = -1;
	/**
	 * Last status seen from BatteryInfo; -1 marks the first update after resume, which switches
	 * the flipper without animation.
	 */
	private int lastStatus = -1;
	/**
	 * Charging stage last drawn on the bar (0, 1 or 2); set back to -1 when power is plugged in.
	 */
	private int lastStep = -1;
	
	TextView monthText;
	TextView dayText;
	
	TextView fullCountText;
	TextView normalCountText;
	TextView overCountText;
	
	private BatteryChangeListener batteryListener = new BatteryChangeListener(){

		@Override
		public void onBatteryChanged(BatteryInfo info) {
			// Status texts and the bar are refreshed on every notification, even when the level is
			// unchanged, because status alone can change them.
			updateStatusViews(info);
			updateChargeProgress(info);
			if (lastLevel != info.level) {
				lastLevel = info.level;
				updateBillow(info);
				updateLevelText(info);
			}
		}
	};

	/**
	 * Inflates the layout and gives the wave view top and bottom margins equal to the padding of
	 * the wave_cover drawable, so the wave sits inside the cover's padded area.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View layout = inflater.inflate(R.layout.main_fragment_charge, null);
		BillowView bv = (BillowView)layout.findViewById(R.id.billow_view);
		Drawable wave = getResources().getDrawable(R.drawable.wave_cover);
		Rect rect = new Rect();
		wave.getPadding(rect);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bv.getLayoutParams();
		lp.topMargin = rect.top;
		lp.bottomMargin = rect.bottom;
		bv.setLayoutParams(lp);
		return layout;
	}

	/**
	 * Views are looked up here because getView() returns the layout only after onCreateView; the
	 * first data load starts once the views exist.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initTitle(getView());
		initViews();
		startDataLoad();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		titleView = null;
		billowView = null;
		levelText = null;
		statusText = null;
		suggestText = null;
		remainHourText = null;
		remainMinuteText = null;
		recordFlipper = null;
		remainView = null;
		
		leftIcon = null;
		midIcon = null;
		rightIcon = null;
		
		chargeProgress = null;
		rotateProgress = null;
		
		dayText = null;
		monthText = null;
		fullCountText = null;
		normalCountText = null;
		overCountText = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resetting both markers forces the next battery update to redraw the level and to treat
		// the status as new, switching the flipper without animation.
		lastLevel = -1;
		lastStatus = -1;
		// The listener is registered here and removed in onPause, so updates arrive only while the
		// fragment is resumed.
		BatteryMonitor.getInstance().addListener(batteryListener);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		BatteryMonitor.getInstance().removeListener(batteryListener);
		// Stops the wave animation while hidden; billowView is only set in initViews, so this
		// relies on the views having been initialized.
		billowView.stop();
	}
	
	
	/**
	 * Sets the title; the left title button calls AdUtils.showScoresDialog with the activity and
	 * the title view, and the right button does nothing.
	 */
	private void initTitle(View parent){
		titleView = (TitleView) parent.findViewById(R.id.title_view);
		titleView.setTitle(R.string.charge);
		titleView.setTitleButtonClickListener(new TitleButtonListener() {
			
			@Override
			public void onLeftButtonClick(View button) {
				AdUtils.showScoresDialog(getActivity(), titleView);
			}

			@Override
			public void onRightButtonClick(View button) {
			}
		});
	}
	

	/**
	 * Looks up every view used by the update methods; the step icons and both progress bars are
	 * searched inside recordFlipper, not the root.
	 */
	private void initViews() {
		
		ViewGroup parent = (ViewGroup)getView();
		
		remainView =(LinearLayout) parent.findViewById(R.id.remainview);
		// 涟漪
		billowView  = (BillowView) parent.findViewById(R.id.billow_view);
		levelText = (TextView) parent.findViewById(R.id.level_tv);
		FontManager.getInstance().applyFont(levelText, "Gotham-Medium.ttf");
		statusText = (TextView) parent.findViewById(R.id.status_tv);
		remainHourView = (LinearLayout) parent.findViewById(R.id.remain_hour_view);
		suggestText = (TextView) parent.findViewById(R.id.suggest_tv);
		remainHourText = (TextView) parent.findViewById(R.id.remain_hour_tv);
		remainMinuteText = (TextView) parent.findViewById(R.id.remain_minute_tv);
		
		monthText = (TextView) parent.findViewById(R.id.month);
		dayText = (TextView) parent.findViewById(R.id.day);

		fullCountText = (TextView) parent.findViewById(R.id.charge_full_count);
		normalCountText = (TextView) parent.findViewById(R.id.charge_normal_count);
		overCountText = (TextView) parent.findViewById(R.id.charge_over_count);
		
		speedText = (TextView) parent.findViewById(R.id.charge_speed_txt);
		continuousText = (TextView) parent.findViewById(R.id.charge_continuous_txt);
		trickleText = (TextView) parent.findViewById(R.id.charge_trickle_txt);
		
		tipsText1 = (TextView) parent.findViewById(R.id.charge_tips_txt1);
		tipsText2 = (TextView) parent.findViewById(R.id.charge_tips_txt2);
		
		recordFlipper = (ViewFlipper) parent.findViewById(R.id.chage_record_flipper);
		leftIcon = (ImageView) recordFlipper.findViewById(R.id.charge_left_icon);
		midIcon = (ImageView) recordFlipper.findViewById(R.id.charge_mid_icon);
		rightIcon = (ImageView) recordFlipper.findViewById(R.id.charge_right_icon);
		leftIconView = recordFlipper.findViewById(R.id.charge_left_icon_view);
		midIconView = recordFlipper.findViewById(R.id.charge_mid_icon_view);
		rightIconView = recordFlipper.findViewById(R.id.charge_right_icon_view);
		
		chargeProgress = (ProgressBar) recordFlipper.findViewById(R.id.charge_progress);
		rotateProgress = (ProgressBar) recordFlipper.findViewById(R.id.chage_rotate_progress);
		
		// This fragment handles clicks on the three count texts and the three icon containers; see
		// onClick for the tips each one shows.
		fullCountText.setOnClickListener(this);
		normalCountText.setOnClickListener(this);
		overCountText.setOnClickListener(this);
		leftIconView.setOnClickListener(this);
		midIconView.setOnClickListener(this);
		rightIconView.setOnClickListener(this);
		// Before any charging stage is drawn, the tips show the full-charge text.
		tipsText1.setText(R.string.full_charge);
		tipsText2.setText(R.string.full_charge_tips);
		
	}
	
	/**
	 * 更新转轮(进度条)
	 */
	private void updateRotateProgress(int stepProgressW, int interval, int step){
		
		// Steps 0 to 2 move the spinner over the matching marker: left margin = step × (marker
		// width + gap), e.g. marker 40 and gap 440 give 0, 480 and 960. Step 3 or higher hides the
		// spinner. Visibility is only changed when it differs from the wanted state.
		if (step<3) {
			if (rotateProgress.getVisibility()!= View.VISIBLE) {
				rotateProgress.setVisibility(View.VISIBLE);
			}
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rotateProgress.getLayoutParams();
			// 计算leftmargin
			int leftMargin = 0;
			switch (step) {
			case 0:
				leftMargin = 0;
				break;
			case 1:
				leftMargin = stepProgressW+interval;
				break;
			case 2:
				leftMargin = (stepProgressW+interval)*2;
				break;
			default:
				break;
			}
			lp.leftMargin = leftMargin;
			rotateProgress.setLayoutParams(lp);
		}else {
			if (rotateProgress.getVisibility()!= View.GONE) {
				rotateProgress.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 更新充电过程中快充，连续充电，涓流充电的状态
	 * @param level
	 * @param isTrickleChargingComplete(是否已经涓流充到100%)
	 */
	private void updateChargeSteps(int level, boolean isTrickleChargingComplete){
		
		// Below 80 only the fast icon shows, without a circle; from 80 to 99 it gets a green
		// circle and the continuous icon appears; at 100 or above all three show with the first
		// two circled. INVISIBLE keeps the hidden icons' layout space.
		if (level<80) {
			// add all fast charging icons
			if (leftIcon.getVisibility() != View.VISIBLE ) {
				leftIcon.setVisibility(View.VISIBLE);
			}
			if (midIcon.getVisibility() != View.INVISIBLE) {
				midIcon.setVisibility(View.INVISIBLE);
			}
			if (rightIcon.getVisibility() != View.INVISIBLE) {
				rightIcon.setVisibility(View.INVISIBLE);
			}
			leftIcon.setBackgroundResource(R.drawable.transparent);
			leftIcon.setImageResource(R.drawable.charge_step_left_icon);
			
		}else if (level<100) {
			// add fast charging icon
			if (leftIcon.getVisibility() != View.VISIBLE ) {
				leftIcon.setVisibility(View.VISIBLE);
			}
			// add continous charing icon
			if (midIcon.getVisibility() != View.VISIBLE) {
				midIcon.setVisibility(View.VISIBLE);
			}
			// remove le trickle charging icons
			if (rightIcon.getVisibility() != View.INVISIBLE) {
				rightIcon.setVisibility(View.INVISIBLE);
			}
			leftIcon.setBackgroundResource(R.drawable.charge_step_green_circle);
			leftIcon.setImageResource(R.drawable.charge_step_left_icon);
			midIcon.setBackgroundResource(R.drawable.transparent);
			midIcon.setImageResource(R.drawable.charge_step_mid_icon);
			
		}else {
			
			if (leftIcon.getVisibility() != View.VISIBLE ) {
				leftIcon.setVisibility(View.VISIBLE);
			}
			// add continous charing icon
			if (midIcon.getVisibility() != View.VISIBLE) {
				midIcon.setVisibility(View.VISIBLE);
			}
			// add trickle charging icons
			if (rightIcon.getVisibility() != View.VISIBLE) {
				rightIcon.setVisibility(View.VISIBLE);
			}
			leftIcon.setBackgroundResource(R.drawable.charge_step_green_circle);
			leftIcon.setImageResource(R.drawable.charge_step_left_icon);
			midIcon.setBackgroundResource(R.drawable.charge_step_green_circle);
			midIcon.setImageResource(R.drawable.charge_step_mid_icon);
			// The trickle icon gets its green circle only once trickle charging is reported
			// complete; until then it shows on a transparent background.
			rightIcon.setBackgroundResource(isTrickleChargingComplete?R.drawable.charge_step_green_circle:R.drawable.transparent);
			rightIcon.setImageResource(R.drawable.charge_step_right_icon);
		}
	}

	/**
	 * Fills the wave to the level and keeps it animating except at exactly 100. Levels of 20 or
	 * below use the low colour array, higher levels use the normal one.
	 */
	private void updateBillow(BatteryInfo info) {
		int level = info.level;
		billowView.setProgress(level);
		if (level==100) {
			billowView.stop();
		}else {
			billowView.start();
		}
		if (level<=20) {
			int[] colors = getResources().getIntArray(R.array.billow_fg_colors_low);
			billowView.setFgColors(colors);
		}else {
			int[] colors = getResources().getIntArray(R.array.billow_fg_colors);
			billowView.setFgColors(colors);
		}
	}
	
	/**
	 * The percent sign is drawn at half size. "100" is drawn at 80% size, while every other level
	 * is drawn at full size from its plain number.
	 */
	private void updateLevelText(BatteryInfo info){
		SpannableString percentSign = new SpannableString("%");
		percentSign.setSpan(new RelativeSizeSpan(0.5f), 0, 1, 0);
		if (info.level==100) {
			SpannableString hundred = new SpannableString("100");
			hundred.setSpan(new RelativeSizeSpan(0.8f), 0, 3, 0);
			levelText.setText(TextUtils.concat(hundred,percentSign));
		}else {
			levelText.setText(TextUtils.concat(info.level+"", percentSign));
		}
	}
	
	/**
	 * Each stage shows its own tips and colours its label and those of all earlier stages. This
	 * method never restores the other colour, and step values other than 0, 1 and 2 change
	 * nothing.
	 */
	private void updateStepTexts(int step){
		if (step==0) {
			tipsText1.setText(R.string.speed_charging);
			tipsText2.setText(R.string.speed_charging_tips);
			speedText.setTextColor(getResources().getColor(R.color.charge_setp_txt_color));
		}else if (step==1) {
			tipsText1.setText(R.string.continuous_charging);
			tipsText2.setText(R.string.continuous_charging_tips);
			speedText.setTextColor(getResources().getColor(R.color.charge_setp_txt_color));
			continuousText.setTextColor(getResources().getColor(R.color.charge_setp_txt_color));
		}else if (step==2) {
			tipsText1.setText(R.string.trickle_charging);
			tipsText2.setText(R.string.trickle_charging_tips);
			speedText.setTextColor(getResources().getColor(R.color.charge_setp_txt_color));
			continuousText.setTextColor(getResources().getColor(R.color.charge_setp_txt_color));
			trickleText.setTextColor(getResources().getColor(R.color.charge_setp_txt_color));
		}
	}
	
	private void updateStatusViews(BatteryInfo info){
		// While charging below 100, the remaining-time block is shown from an estimate in minutes.
		// At exactly 100 it is hidden and the complete texts are shown. A charging level above 100
		// matches neither branch and leaves the views as they were.
		if(info.isCharging()){		// 充电状态
			if (statusText.getVisibility() != View.VISIBLE) {
				statusText.setVisibility(View.VISIBLE);
			}
			if (info.level<100) {
				int remain = BatteryStats.estimate(info.level, info.status);
				// The estimate is split into hours and minutes, e.g. 135 gives 2 and 15; with 45
				// the hour is 0, so the hour part is hidden and only 45 minutes show.
				int hour = remain / 60;
				int minutes = remain % 60;
				
				SpannableString SpSH = new SpannableString("h");
				SpannableString SpSM = new SpannableString("m");
				SpSH.setSpan(new RelativeSizeSpan(0.4f), 0, 1, 0);
				SpSM.setSpan(new RelativeSizeSpan(0.4f), 0, 1, 0);
				suggestText.setText(R.string.charge_remaining);
				
				// set show or gone
				if (remainView.getVisibility()!=View.VISIBLE) {
					remainView.setVisibility(View.VISIBLE);
				}
				if (hour>0) {
					remainHourView.setVisibility(View.VISIBLE);
				}else {
					remainHourView.setVisibility(View.GONE);
				}
				remainHourText.setText(hour + "");
				remainMinuteText.setText(minutes+"");
				statusText.setText(R.string.charging);
			}else if (info.level==100) {
				suggestText.setText(R.string.charging_complete_suggest);
				if (remainView.getVisibility() != View.GONE) {
					remainView.setVisibility(View.GONE);
				}
				statusText.setText(R.string.charging_complete);
			}
			
		}else{
			// When not charging, the suggestion depends on the level: 30 or below uses the low
			// text, 31 to 49 the normal text, and 50 or above the high text.
			if (info.level <= 30) {
				suggestText.setText(R.string.charging_suggest_low);
			}else if (info.level < 50) {
				suggestText.setText(R.string.charging_suggest_normal);
			}else {
				suggestText.setText(R.string.charging_suggest_high);
			}
			if (remainView.getVisibility()!=View.GONE) {
				remainView.setVisibility(View.GONE);
			}
			if (statusText.getVisibility() != View.GONE) {
				statusText.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * 更新充电过程中的icons和progress
	 */
	private void updateChargeProgress(BatteryInfo info){
		
		// 拔下电源的动画效果
		if (lastStatus != info.status) {
			// Runs only on a status change, so the data is reloaded and the flipper animated once
			// per change. After resume (lastStatus -1) no animation is used. Plugging in slides in
			// from the right and resets lastStep. Unplugging restores the full-charge tips and
			// slides the other way.
			startDataLoad();
			if (lastStatus == -1) {
				recordFlipper.setInAnimation(null);
				recordFlipper.setOutAnimation(null);
			} else {
				if (info.isCharging()) { // 插入电线后充电
					lastStep = -1;
					
					String source = info.isUsbCharge() ? "usb"
							: "electric power";
					// Levels of 10 or more are rounded down to the tens, e.g. 87 gives 80; levels
					// below 10 are kept as they are, e.g. 7 stays 7.
					int battery = info.level >= 10 ? (info.level / 10) * 10
							: info.level;
					Map<String, String> params = new HashMap<String, String>();
					params.put("type", source);
					params.put("battery", battery + "");
					
					recordFlipper.setInAnimation(getActivity(), R.anim.slide_right_in);
					recordFlipper.setOutAnimation(getActivity(), R.anim.slide_left_out);
				} else { // 充电结束，然后直接拔掉电源
					tipsText1.setText(R.string.full_charge);
					tipsText2.setText(R.string.full_charge_tips);
				
					recordFlipper.setInAnimation(getActivity(), R.anim.slide_left_in);
					recordFlipper.setOutAnimation(getActivity(), R.anim.slide_right_out);
				}
				
			}
			// Child 1 is the charging panel and child 0 the idle one; the flipper only moves when
			// it is not already on the right child.
			if (info.isCharging()) {
				if (recordFlipper.getDisplayedChild() != 1) {
					recordFlipper.showNext();
				}
			} else {
				if (recordFlipper.getDisplayedChild() != 0) {
					recordFlipper.showPrevious();
				}
			}
		}
		// 记录当前充点状态
		lastStatus = info.status;
		
		// The bar, icons, spinner and step texts are only updated while charging; when not
		// charging they keep their last state.
		if (info.isCharging()) {
			
			Resources res = getResources();
			// get first, second  or third step
			int level = info.level;
			int stepProgressH = res.getDimensionPixelSize(R.dimen.charge_step_progress_height);
			int marginW = res.getDimensionPixelSize(R.dimen.charge_progress_hor_margin);
			// The bar width is the screen width from BackgroundExecutor.getScreenWidth minus the
			// horizontal margin on each side.
			int progressW = BackgroundExecutor.getScreenWidth(getActivity())-2*marginW;
			// The bar spans the screen width minus both margins and holds three markers with two
			// equal gaps. With width 1000 and marker 40, interval = (1000 - 120) / 2 = 440,
			// markerPercent = 0.04 and gapPercent = 0.44.
			float markerPercent = (float)stepProgressH /(float) progressW ;
			
			int interval = (int) ((float)(progressW-3*stepProgressH)*0.5f);
			float gapPercent = (float)interval /(float) progressW ;
			
			if (level<80) {
				updateChargeSteps(level, false);
				// The bar covers the first marker plus level/80 of the first gap, rounded. With
				// marker 4% and gap 44%, level 40 gives 4 + 22 + 0.5 = 26.5, so progress is 26.
				int progress = (int) (markerPercent*100+gapPercent*100*(float)level/80f+0.5f);
				chargeProgress.setProgress(progress);
				updateRotateProgress(stepProgressH, interval,0);
				updateStepTexts(0);
				lastStep = 0;
			}else if (level<100) {
				updateChargeSteps(level, false);
				// The bar covers two markers plus one gap, plus (level−80)/20 of the second gap.
				// With the same numbers, level 90 gives 66 + 8 + 0.5 = 74.5, so progress is 74;
				// level 80 gives 52.
				int progress = (int)(gapPercent*100*(1f+(level-80)/20f)+markerPercent*100*2f+0.5f);
				chargeProgress.setProgress(progress);
				updateRotateProgress(stepProgressH, interval,1);
				updateStepTexts(1);
				lastStep = 1;
			}else {	// trickle charging step
				updateStepTexts(2);
				// When BatteryMonitor's status equals 3, the code treats trickle charging as
				// complete: all icons are circled and the spinner is hidden through step 3.
				int status = BatteryMonitor.getInstance().getStatus();
				if (status==3) {
					// set all green and finish rotating
					trickleText.setTextColor(getResources().getColor(R.color.charge_setp_txt_color));
					updateChargeSteps(level, true);
					updateRotateProgress(stepProgressH, interval,3);
					// The bar stops half a marker before the end, e.g. 100 − (int)(0.04 × 0.5 ×
					// 100) = 98.
					int progress = 100 - (int)(markerPercent*0.5f*100);
					chargeProgress.setProgress(progress);
				}else {
					updateChargeSteps(level, false);
					updateRotateProgress(stepProgressH, interval,2);
					// While trickle charging is in progress, the bar covers two gaps and two and a
					// half markers, e.g. (int)(88 + 10) = 98.
					int progress = (int)(gapPercent*100*2f+2.5f*markerPercent*100);
					chargeProgress.setProgress(progress);
				}
				
				lastStep = 2;
			}
		}
	}
	
	/**
	 * Each call starts a new LoadChargeDataTask for this fragment; calls happen when the activity
	 * is created and on every status change.
	 */
	private void startDataLoad(){
		new LoadChargeDataTask(this).execute();
	}
	
	@Override
	public void onClick(View v) {
		// Picks the tips pair for the clicked view; a view not listed below sets both tips to
		// empty strings.
		String tips1 = "";
		String tips2 = "";
		switch (v.getId()) {
		case R.id.charge_left_icon_view :
			tips1 = getString(R.string.speed_charging);
			tips2 = getString(R.string.speed_charging_tips);
			break;
		case R.id.charge_mid_icon_view :
			tips1 = getString(R.string.continuous_charging);
			tips2 = getString(R.string.continuous_charging_tips);
			break;
		case R.id.charge_right_icon_view :
			tips1 = getString(R.string.trickle_charging);
			tips2 = getString(R.string.trickle_charging_tips);
			break;
		case R.id.charge_full_count :
			tips1 = getString(R.string.full_charge);
			tips2 = getString(R.string.full_charge_tips);
			break;
		case R.id.charge_normal_count:
			tips1 = getString(R.string.normal_charge);
			tips2 = getString(R.string.normal_charge_tips);
			break;
		case R.id.charge_over_count:
			tips1 = getString(R.string.over_charge);
			tips2 = getString(R.string.over_charge_tips);
			break;
		default:
			break;
		}
		
		tipsText1.setText(tips1);
		tipsText2.setText(tips2);
	}

}
