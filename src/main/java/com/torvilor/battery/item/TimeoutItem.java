/*
 * Screen-timeout row whose icon reflects the current timeout in steps, with a power estimate from
 * BatteryStats based on that timeout while active.
 */
package com.torvilor.battery.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.torvilor.battery.R;
import com.torvilor.battery.optimizer.TimeoutOptimizer;
import com.torvilor.battery.stats.BatteryStats;
import com.torvilor.battery.monitor.TimeoutManager;

public class TimeoutItem extends OptimizeItem {

    public TimeoutItem(Context context, TimeoutOptimizer optimizer, Handler handler) {
        super(context, optimizer, handler);
        title = getString(R.string.timeout);
    }

    @Override
    public Drawable getIcon() {
        return getTimeoutIcon();
    }

    @Override
    public float estimatePower(int currentLevel, boolean onCharging) {
        return isActive() ? BatteryStats.timeoutPower(currentLevel, TimeoutManager.getInstance().getTimeout()) : 0;
    }

    @Override
    public CharSequence getTips() {
        boolean available = isAvailable();
        // The timeout tip appears when active or unavailable; when available but inactive, the tip
        // is empty.
        if (isActive() && available) {
            return getString(R.string.optimize_timeout_tips);
        }
        return available ? "" : getString(R.string.optimize_timeout_tips);
    }

    private Drawable getTimeoutIcon() {
        int timeout = TimeoutManager.getInstance().getTimeout();
        // Timeouts are in milliseconds: up to 15000 gives the 15s icon, then steps at 30000,
        // 60000, 120000 and 600000, with anything above that giving 30m; 45000 gives the 1m icon.
        return (timeout > 15000) ? ((timeout > 30000) ? ((timeout > 60000) ? ((timeout > 120000) ? ((timeout > 600000) ? getDrawable(R.drawable.timeout_30m) : getDrawable(R.drawable.timeout_10m)) : getDrawable(R.drawable.timeout_2m)) : getDrawable(R.drawable.timeout_1m)) : getDrawable(R.drawable.timeout_30s)) : getDrawable(R.drawable.timeout_15s);
    }

}
