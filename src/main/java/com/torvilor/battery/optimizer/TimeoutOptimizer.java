/*
 * Scores the screen timeout against a 30-second reference and can set it to 30 seconds.
 * Registration with the shared timeout monitor follows the listener count. refresh and change
 * events both re-read the monitor's timeout and pass it to applyTimeout, which updates recommended
 * and value only when the timeout differs or before initialization.
 */
package com.torvilor.battery.optimizer;

import com.common.app.AppContextHolder;
import com.torvilor.battery.R;
import com.torvilor.battery.monitor.ChangeEvent;
import com.torvilor.battery.monitor.TimeoutManager;
import com.torvilor.battery.optimize.OptimizeController;
import com.torvilor.battery.optimize.OptimizerListener;

import java.util.Map;

public class TimeoutOptimizer extends OptimizeController {
    private TimeoutManager timeoutMonitor;
    private int timeout;

    public TimeoutOptimizer() {
        timeoutMonitor = TimeoutManager.getInstance();
        timeout = timeoutMonitor.getTimeout();

        range[0] = -180.0F;
        range[1] = 60.0F;
        value = range[1];
        supported = true;
        this.label = AppContextHolder.getContext().getString(R.string.timeout);
    }

    @Override
    public synchronized void onAttach(OptimizerListener listener) {
        super.onAttach(listener);
        if (this.getListenerCount() == 1) {
            timeoutMonitor.addListener(this);
        }
    }

    @Override
    public void refresh(boolean notify) {
        applyTimeout(timeoutMonitor.getTimeout(), notify);
        if (!initialized) {
            initialized = true;
        }
    }

    @Override
    public void optimize() {
        optimizing = true;
        timeoutMonitor.setTimeout(30000);
    }

    @Override
    public void onChange(ChangeEvent event, Map args) {
        if (initialized) {
            // The event arguments are not used; the current timeout is read from the monitor
            // instead.
            applyTimeout(timeoutMonitor.getTimeout(), true);
        }
    }

    @Override
    public synchronized void onDetach(OptimizerListener listener) {
        super.onDetach(listener);
        if (this.getListenerCount() == 0) {
            timeoutMonitor.removeListener(this);
        }
    }

    private void applyTimeout(int t, boolean notify) {
        boolean change = true;
        if (initialized) {
            if (timeout == t) {
                change = false;
            }
        }
        if (change) {
            timeout = t;
            if (timeout > 30000) {
                recommended = true;
            } else {
                recommended = false;
            }
            // (default value - timeout) in seconds, scaled by the max difference
            int diff = (30000 - timeout) / 1000;
            // Timeouts of 30 s or less score the full range[1] of 60.
            if (diff >= 0) {
                value = range[1];
            } else {
                value = (float) Math
                        .min(0, Math.max(-1770, diff))
                        / -1770 * range[0];
            }
        }
        if (change && notify)
            notifyListeners();
        if (optimizing) {
            optimizing = false;
        }
    }
}
