/*
 * Plays sounds and opens a low-battery screen in response to battery events. A sound plays when
 * onChargingStateChanged reports AC charging. Another plays when the level first reaches 100,
 * during daytime hours only. LowBatteryNotifyActivity opens when the level drops onto the
 * configured threshold while BatteryMonitor reports status 0. Each action is switched on or off by
 * its own FeatureState setting, and getInstance lazily creates one shared instance.
 */
package com.torvilor.battery.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;

import com.common.log.Logger;
import com.common.app.AppContextHolder;
import com.torvilor.battery.R;
import com.torvilor.battery.model.BatteryInfo;
import com.torvilor.battery.config.FeatureState;
import com.torvilor.battery.ui.settings.LowBatteryNotifyActivity;
import com.torvilor.battery.util.NotifyGuard;

import java.util.Calendar;

public class BatteryAlertManager implements BatteryChangeListener,
		Notifier, ServiceEventListener {

	private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener =
			new SharedPreferences.OnSharedPreferenceChangeListener() {

				@Override
				public void onSharedPreferenceChanged(SharedPreferences prefs,
						String key) {
				}
			};

	/** The pool of the last sound played; it is released when the next sound needs a pool. */
	private SoundPool pool;

	/**
	 * A new one-stream pool on the ring stream is made for each sound. The previous pool is
	 * released first, so at most one pool is held at a time.
	 */
	private void playSound(int resId) {
		final Context context = AppContextHolder.getContext();
		if (pool != null)
			pool.release();
		pool = new SoundPool(1, AudioManager.STREAM_RING, 0);
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// The volume is the ring stream's volume as a fraction of its maximum. For example, 5 of 7
		// gives about 0.71. Math.max keeps the divisor at least 1, so a maximum of 0 cannot divide
		// by zero.
		final float volume = am.getStreamVolume(AudioManager.STREAM_RING)
				/ (float) Math.max(1, am.getStreamMaxVolume(AudioManager.STREAM_RING));
		// Loading is asynchronous, so play is only called once the pool reports the sample as
		// loaded.
		pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool pool, int id, int status) {
				try {
					pool.play(id, volume, volume, 1, 0, 1f);
				} catch (Throwable e) {
					Logger.e("BatteryNotifier", "play sound error", e);
				}
			}

		});
		pool.load(context, resId, 1);
	}

	public BatteryAlertManager() {
		super();
		FeatureState.getPrefs().registerOnSharedPreferenceChangeListener(
				prefsListener);
	}

	private static BatteryAlertManager instance;

	public static BatteryAlertManager getInstance() {
		if (instance == null) {
			instance = new BatteryAlertManager();
		}
		return instance;
	}

	@Override
	public void onStop() {
	}

	/**
	 * Called only for AC charging, because onChargingStateChanged passes chargeOnAc through and
	 * ignores false.
	 */
	private void playChargeSound() {
		if (FeatureState.isBeginChargingSoundEnabled())
			playSound(R.raw.charge);
	}

	private void playChargeFullSound() {
		if (FeatureState.isFinishChargingSoundEnabled()) {
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			// Quiet hours by local clock: the hour runs 0 to 23, so 8:00 to 21:59 plays and 22:00
			// to 7:59 stays silent.
			if (hour >= 8 && hour < 22)
				playSound(R.raw.charge_over);
		}
	}

	private void showLowBatteryNotify() {
		//检测服务开关是否打开
		if ((FeatureState.isLowBatteryNotifyEnabled())&&!NotifyGuard.isBlocked()) {
			Intent intent = new Intent(AppContextHolder.getContext(),
					LowBatteryNotifyActivity.class);
			// The activity is started from the application context rather than an activity, which
			// Android only allows with FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppContextHolder.getContext().startActivity(intent);
		}
	}

	//充电满声音播放；低电量提醒显示
	@Override
	public void onBatteryChanged(BatteryInfo info) {
		//上一次电量
		int lastLevel = BatteryMonitor.getInstance().getLastLevel();
		Logger.d("DodoCenter", "lastLevel=" + lastLevel);

		//当前电量为100，上一次电量小于100，播放充电满声音
		if (info.level == 100 && lastLevel < 100) {
			playChargeFullSound();
		}
		int status = BatteryMonitor.getInstance().getStatus();
		// The low alert needs an exact landing on the threshold from above. With threshold 20, a
		// move from 21 to 20 alerts, 20 to 20 does not, and a jump from 22 to 19 does not.
		int threshold = FeatureState.getLowBatteryThreshold();
		//低电提醒。上次电量 与 当前电量 在临界值时候触发
		if (info.level == threshold
				&& lastLevel > threshold) {
			//未充电
			if (status == 0) {
				showLowBatteryNotify();
			}
		}
	}

	@Override
	public void onChargingStateChanged(boolean chargeOnAc) {
		if (chargeOnAc)
			playChargeSound();
	}

	@Override
	public void onReset() {
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public void killForegroundApp() {
		// The kill is handed to BatteryService as a start command carrying ACTION_KILL_APP in
		// EXTRA_ACTION. Nothing is sent when the auto-kill setting is off.
		if (FeatureState.isAutoKillEnabled()) {
			Intent i = new Intent(AppContextHolder.getContext(),
					BatteryService.class);
			i.putExtra(BatteryService.EXTRA_ACTION, BatteryService.ACTION_KILL_APP);
			AppContextHolder.getContext().startService(i);
		}
	}

}
