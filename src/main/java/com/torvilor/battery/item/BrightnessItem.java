/*
 * Brightness row whose icon and power estimate come from the same brightness buckets. Automatic
 * mode is its own bucket; otherwise the current level is compared with 10, 20 and 50 percent of
 * the maximum. Tips keep showing the brightness hint even when the item is unavailable.
 */
package com.torvilor.battery.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.Settings;

import com.torvilor.battery.R;
import com.torvilor.battery.core.BrightnessSettings;
import com.torvilor.battery.optimizer.BrightnessOptimizer;
import com.torvilor.battery.stats.BatteryStats;
import com.torvilor.battery.monitor.BrightnessManager;

public class BrightnessItem extends OptimizeItem {
    public BrightnessItem(Context context, BrightnessOptimizer optimizer, Handler handler) {
        super(context, optimizer, handler);
        title = getString(R.string.brightness);
    }

    @Override
    public float estimatePower(int currentLevel, boolean onCharging) {
        float estimatePower = 0;
        if (isActive()) {
            BrightnessManager bm = BrightnessManager.getInstance();
            int mode = bm.getMode();
            int level = bm.getBrightness(77);
            int max = BrightnessSettings.getMaxBrightness(context, 255);
            // With a maximum of 255, the thresholds round to 26, 51 and 128, so level 100 falls in
            // the 50 bucket and level 200 in the 100 bucket.
            estimatePower = mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC ? BatteryStats.brightnessPower(currentLevel, true, 0) :
                level <= Math.round(max * 0.1f) ? BatteryStats.brightnessPower(currentLevel, false, 10) :
                level <= Math.round(max * 0.2f) ? BatteryStats.brightnessPower(currentLevel, false, 20) :
                level <= Math.round(max * 0.5f) ? BatteryStats.brightnessPower(currentLevel, false, 50) : BatteryStats.brightnessPower(currentLevel, false, 100);
        }
        return estimatePower;
    }

    @Override
    public Drawable getIcon() {
        BrightnessManager bm = BrightnessManager.getInstance();
        int mode = bm.getMode();
        int level = bm.getBrightness(77);
        int max = BrightnessSettings.getMaxBrightness(context, 255);
        // The icon is recomputed on every call rather than cached, so each refresh reflects the
        // current mode and level.
        return mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC ? getDrawable(R.drawable.brightness_auto)
                : level <= Math.round(max * 0.1f) ? getDrawable(R.drawable.brightness_10)
                : level <= Math.round(max * 0.2f) ? getDrawable(R.drawable.brightness_20)
                : level <= Math.round(max * 0.5f) ? getDrawable(R.drawable.brightness_50) : getDrawable(R.drawable.brightness_100);
    }

    @Override
    public CharSequence getTips() {
        // Checked and available gives the hint, available but unchecked gives empty text, and
        // unavailable gives the same hint instead of the base class's preferences-off text.
        boolean available = isAvailable();
        if (optimizer.isChecked() && available) {
            return getString(R.string.optimize_brightness_tips);
        }
        return available ? "" : getString(R.string.optimize_brightness_tips);
    }

}
