/*
 * Bluetooth row in the optimization list, with a cached icon and a power estimate taken from
 * BatteryStats only while the item is active.
 */
package com.torvilor.battery.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.torvilor.battery.R;
import com.torvilor.battery.optimizer.BluetoothOptimizer;
import com.torvilor.battery.stats.BatteryStats;

public class BluetoothItem extends OptimizeItem {
    public BluetoothItem(Context context, BluetoothOptimizer optimizer, Handler handler) {
        super(context, optimizer, handler);
        this.title = getString(R.string.bluetooth);
    }

    @Override
    public Drawable getIcon() {
        if(icon == null) {
            // Loaded once and kept in the inherited icon field.
            icon = getDrawable(R.drawable.bluetooth_on);
        }
        return icon;
    }

    @Override
    public float estimatePower(int currentLevel, boolean onCharging) {
        // Active requires checked, enabled and available, as defined in OptimizeItem.
        return isActive() ? BatteryStats.bluetoothPower(currentLevel, onCharging) : 0;
    }
}
