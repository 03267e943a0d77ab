package com.torvilor.battery.stats;

import android.content.Context;
import android.os.BatteryManager;
import android.os.SystemClock;

import com.torvilor.battery.monitor.BluetoothManager;
import com.torvilor.battery.monitor.BrightnessManager;
import com.torvilor.battery.monitor.WifiController;

/**
 * Battery-time estimates from the level and the rated capacity. The drain model is a typical
 * phone in use: a base current plus what the screen, Wi-Fi, Bluetooth, mobile data and
 * background apps add. Times are minutes.
 */
public class BatteryStats {

	/** Used when the rated capacity cannot be read. */
	private static final int DEFAULT_CAPACITY = 2000;
	/** mA drawn by a phone in use with the radios and screen at their usual share. */
	private static final float TYPICAL_MA = 220f;
	/** mA with the screen, Wi-Fi and Bluetooth off. */
	private static final float BASE_MA = 90f;
	private static final float SCREEN_MA = 180f;
	private static final float WIFI_MA = 30f;
	private static final float BLUETOOTH_MA = 12f;
	private static final float DATA_MA = 25f;
	private static final float APP_MA = 4f;
	/** Share of the time the screen is on. */
	private static final float SCREEN_ON_SHARE = 0.3f;
	/** Times an hour the user leaves the screen to time out. */
	private static final int SCREEN_WAKES_PER_HOUR = 6;
	private static final int SHORT_TIMEOUT_MS = 30000;
	/** Charge current in mA for each power source. */
	private static final float AC_MA = 1000f;
	private static final float USB_MA = 450f;
	private static final float WIRELESS_MA = 700f;
	/** Length of the trickle phase at 100 %. */
	public static final int TRICKLE_MINUTES = 10;

	private static int ratedCapacity;
	private static final Snapshot snapshot = new Snapshot();

	/**
	 * The clock of the charge in progress: when the level reached 100 % on the charger.
	 */
	public static class Snapshot {
		private long fullSince = -1;

		/** Marks the moment the level reached 100 % while plugged, unless already marked. */
		public void markFull(long now) {
			if (fullSince < 0)
				fullSince = now;
		}

		public void clear() {
			fullSince = -1;
		}

		/** SystemClock.elapsedRealtime() at 100 %, or -1 when the charge is not full. */
		public long getFullSince() {
			return fullSince;
		}

		/** Minutes spent at 100 % on the charger; 0 when not there. */
		public float getElapsed() {
			return fullSince < 0 ? 0F : (SystemClock.elapsedRealtime() - fullSince) / 60000F;
		}
	}

	public static Snapshot getSnapshot() {
		return snapshot;
	}

	/** Reads the rated capacity (mAh) from the platform power profile, once. */
	public static void init(Context context) {
		if (ratedCapacity > 0)
			return;
		try {
			Class<?> c = Class.forName("com.android.internal.os.PowerProfile");
			Object profile = c.getConstructor(Context.class).newInstance(context);
			double mah = (Double) c.getMethod("getAveragePower", String.class).invoke(profile,
					"battery.capacity");
			ratedCapacity = (int) mah;
		} catch (Throwable e) {
			ratedCapacity = 0;
		}
	}

	/** The rated capacity in mAh; 0 when unknown. */
	public static int getCapacity() {
		return ratedCapacity;
	}

	private static int capacity() {
		return ratedCapacity > 0 ? ratedCapacity : DEFAULT_CAPACITY;
	}

	private static float minutesAt(int level, float ma) {
		return capacity() * Math.max(0, level) / 100F / ma * 60F;
	}

	/**
	 * Minutes the battery lasts from this level. With deviceState the draw follows the
	 * screen brightness and the Wi-Fi and Bluetooth switches as they are now; otherwise a
	 * typical draw is assumed.
	 */
	public static float estimateRemaining(int level, boolean deviceState) {
		return minutesAt(level, deviceState ? currentDrain() : TYPICAL_MA);
	}

	/** Minutes to reach 100 % on the given power source (BatteryManager.BATTERY_PLUGGED_*). */
	public static float estimateRemaining(int level, int plugged) {
		float ma = plugged == BatteryManager.BATTERY_PLUGGED_USB ? USB_MA
				: plugged == BatteryManager.BATTERY_PLUGGED_AC ? AC_MA : WIRELESS_MA;
		return capacity() * (100 - Math.min(100, level)) / 100F / ma * 60F + TRICKLE_MINUTES;
	}

	/**
	 * Minutes until the charge is complete for the charge state of BatteryMonitor (1 charging,
	 * 2 trickle, 3 full), at the AC rate.
	 */
	public static int estimate(int level, int status) {
		if (status == 3)
			return 0;
		if (status == 2)
			return (int) Math.ceil(Math.max(0F, TRICKLE_MINUTES - snapshot.getElapsed()));
		return (int) Math.ceil(estimateRemaining(level, BatteryManager.BATTERY_PLUGGED_AC));
	}

	/**
	 * The charge left at this level in mAh (the available-time table is written for 1500 mAh);
	 * a charging battery counts as full.
	 */
	public static float estimateHours(int level, boolean charging) {
		return capacity() * (charging ? 100 : level) / 100F;
	}

	private static float currentDrain() {
		float ma = BASE_MA;
		int brightness = BrightnessManager.getInstance().getBrightness(128);
		ma += SCREEN_ON_SHARE * SCREEN_MA * (0.3f + 0.7f * brightness / 255f);
		try {
			if (WifiController.getInstance().isEnabled())
				ma += WIFI_MA;
			if (BluetoothManager.getInstance().isEnabled())
				ma += BLUETOOTH_MA;
		} catch (SecurityException e) {
			ma += WIFI_MA;
		}
		return ma;
	}

	/**
	 * Minutes gained by no longer drawing extraMa. While charging the gain counts from a full
	 * battery, which is what the user leaves with.
	 */
	private static float saved(int level, boolean charging, float extraMa) {
		int from = charging ? 100 : level;
		extraMa = Math.min(extraMa, TYPICAL_MA - BASE_MA);
		return minutesAt(from, TYPICAL_MA - extraMa) - minutesAt(from, TYPICAL_MA);
	}

	/** Minutes gained by turning Wi-Fi off. */
	public static float getWifiDrain(int level, boolean plugged) {
		return saved(level, plugged, WIFI_MA);
	}

	/** Minutes gained by closing appCount background apps. */
	public static float appsPower(int level, boolean charging, int appCount) {
		return saved(level, charging, APP_MA * appCount);
	}

	public static float bluetoothPower(int level, boolean charging) {
		return saved(level, charging, BLUETOOTH_MA);
	}

	public static float dataPower(int level, boolean charging) {
		return saved(level, charging, DATA_MA);
	}

	/**
	 * Minutes gained by setting the screen to 20 % brightness, from automatic mode (autoMode,
	 * taken as about half) or from percent.
	 */
	public static float brightnessPower(int level, boolean autoMode, int percent) {
		int from = autoMode ? 50 : percent;
		return saved(level, false, SCREEN_ON_SHARE * SCREEN_MA * Math.max(0, from - 20) / 100F);
	}

	/** Minutes gained by a 30 s screen timeout instead of timeoutMs. */
	public static float timeoutPower(int level, int timeoutMs) {
		float extraSeconds = Math.min(3600F,
				SCREEN_WAKES_PER_HOUR * Math.max(0, timeoutMs - SHORT_TIMEOUT_MS) / 1000F);
		return saved(level, false, SCREEN_MA * extraSeconds / 3600F);
	}
}
