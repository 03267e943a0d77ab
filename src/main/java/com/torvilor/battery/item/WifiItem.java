/*
 * Presents the Wi-Fi entry of the optimizer list. It takes its title from a string resource,
 * reports Wi-Fi power drain only while the item is active, and supplies a lazily loaded icon.
 */
package com.torvilor.battery.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.torvilor.battery.R;
import com.torvilor.battery.optimizer.WifiOptimizer;
import com.torvilor.battery.stats.BatteryStats;

public class WifiItem extends OptimizeItem {
    public WifiItem(Context context, WifiOptimizer optimizer, Handler handler) {
        super(context, optimizer, handler);
        this.title = getString(R.string.wifi);
    }

    @Override
    public float estimatePower(int level, boolean plugged) {
        return this.isActive() ? BatteryStats.getWifiDrain(level, plugged) : 0F;
    }

    @Override
    public Drawable getIcon() {
        // The drawable is loaded on the first request and reused after that.
        if (this.icon == null) {
            this.icon = getDrawable(R.drawable.wifi_on);
        }
        return this.icon;
    }

}
