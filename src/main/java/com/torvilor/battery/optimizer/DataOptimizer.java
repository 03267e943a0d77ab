/*
 * Tracks whether mobile data is on and scores it for listeners: on scores range[0] and off scores
 * 0. Monitor registration follows the listener count. refresh and post-initialization change
 * events both go through applyState. optimize turns data off and leaves the score to the resulting
 * change event.
 */
package com.torvilor.battery.optimizer;

import com.common.app.AppContextHolder;
import com.torvilor.battery.R;
import com.torvilor.battery.monitor.ChangeEvent;
import com.torvilor.battery.monitor.DataManager;
import com.torvilor.battery.optimize.OptimizeController;
import com.torvilor.battery.optimize.OptimizerListener;

import java.util.Map;

public class DataOptimizer extends OptimizeController {
    private boolean enabled;
    private DataManager dataMonitor;

    public DataOptimizer() {
        dataMonitor = DataManager.getInstance();
        enabled = dataMonitor.isEnabled();
        range[0] = -110.0F;
        range[1] = 0;
        value = range[1];
        this.label = AppContextHolder.getContext().getString(R.string.data);
    }

    @Override
    public synchronized void onAttach(OptimizerListener listener) {
        super.onAttach(listener);
        if (this.getListenerCount() == 1) {
            dataMonitor.addListener(this);
        }
    }

    @Override
    public void refresh(boolean notify) {
        // On the first refresh, initialized is still false, so applyState applies and can notify
        // even when the state matches the constructor's reading.
        applyState(dataMonitor.isEnabled(), notify);
        if (!initialized) {
            initialized = true;
        }
    }

    @Override
    public void optimize() {
        optimizing = true;
        dataMonitor.setEnabled(false);
    }

    @Override
    public void onChange(ChangeEvent event, Map args) {
        if (initialized) {
            // The event map carries the new state under the key "enabled".
            applyState((Boolean) args.get("enabled"), true);
        }
    }

    @Override
    public synchronized void onDetach(OptimizerListener listener) {
        super.onDetach(listener);
        if (this.getListenerCount() == 0) {
            dataMonitor.removeListener(this);
        }
    }

    private void applyState(boolean state, boolean notify) {
        boolean change = true;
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
        if (change && notify)
            notifyListeners();
        // The optimizing flag set by optimize is cleared by the next applyState call, whether or
        // not the state changed.
        if (optimizing) {
            optimizing = false;
        }
    }

}
