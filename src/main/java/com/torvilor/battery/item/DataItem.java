/*
 * Mobile-data row with a cached icon and a BatteryStats power estimate only while active.
 */
package com.torvilor.battery.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.torvilor.battery.R;
import com.torvilor.battery.optimizer.DataOptimizer;
import com.torvilor.battery.stats.BatteryStats;

public class DataItem extends OptimizeItem {

    public DataItem(Context context, DataOptimizer optimizer, Handler handler) {
        super(context, optimizer, handler);
        title = getString(R.string.data);
    }

    @Override
    public float estimatePower(int currentLevel, boolean onCharging) {
        // Returns 0 unless checked, enabled and available.
        return this.isActive() ? BatteryStats.dataPower(currentLevel, onCharging) : 0;
    }

    @Override
    public Drawable getIcon() {
        // Loaded once and cached in the inherited field.
        if(icon == null) {
            icon = getDrawable(R.drawable.data_on);
        }
        return icon;
    }
}
