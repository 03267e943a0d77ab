/*
 * Tracks whether Wi-Fi is on and scores it: on scores range[0] and makes the item recommended, and
 * off scores 0. The shared Wi-Fi monitor is registered while at least one listener is attached.
 * refresh reads its state directly, and change events push it once refresh has run.
 */
package com.torvilor.battery.optimizer;

import com.common.app.AppContextHolder;
import com.common.log.Logger;
import com.torvilor.battery.R;
import com.torvilor.battery.monitor.ChangeEvent;
import com.torvilor.battery.monitor.WifiController;
import com.torvilor.battery.optimize.OptimizeController;
import com.torvilor.battery.optimize.OptimizerListener;

import java.util.Map;

public class WifiOptimizer extends OptimizeController {

    private boolean enabled;
    private WifiController wifiMonitor;

    public WifiOptimizer() {
        wifiMonitor = WifiController.getInstance();
        enabled = wifiMonitor.isEnabled();
        range[0] = -113.0F;
        range[1] = 0;
        value = range[1];
        this.label = AppContextHolder.getContext().getString(R.string.wifi);
    }

    @Override
    public synchronized void onAttach(OptimizerListener listener) {
        super.onAttach(listener);
        if (this.getListenerCount() == 1) {
            wifiMonitor.addListener(this);
        }
    }

    @Override
    public void refresh(boolean notify) {
        applyState(wifiMonitor.isEnabled(), notify);
        if (!initialized) {
            initialized = true;
        }
    }

    @Override
    public void optimize() {
        Logger.info("dodo", "wifi optimize 开始");
        optimizing = true;
        // Only the request to turn Wi-Fi off is made here; recommended and value update when the
        // monitor reports the change.
        wifiMonitor.setEnabled(false);
    }

    @Override
    public void onChange(ChangeEvent event, Map args) {
        if (initialized) {
            applyState((Boolean) args.get("enabled"), true);
        }
    }

    @Override
    public synchronized void onDetach(OptimizerListener listener) {
        super.onDetach(listener);
        if (this.getListenerCount() == 0) {
            wifiMonitor.removeListener(this);
        }
    }

    private void applyState(boolean state, boolean notify) {
        boolean change = true;
        // Before initialization any state counts as a change, so the first refresh always sets
        // enabled, recommended and value.
        if (initialized) {
            if (enabled == state) {
                change = false;
            }
        }
        if (change) {
            enabled = state;
            if (enabled) {
                recommended = true;
                value = range[0];
            } else {
                recommended = false;
                value = range[1];
            }
        }
        // Listeners hear only about real changes, and only when notify is true.
        if (change && notify)
            notifyListeners();
        if (optimizing) {
            optimizing = false;
        }
    }
}
