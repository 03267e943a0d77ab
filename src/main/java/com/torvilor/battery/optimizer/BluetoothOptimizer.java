/*
 * Tracks whether Bluetooth is on and turns that into an optimization score for listeners. The
 * first listener to attach registers this controller with the shared Bluetooth monitor, and the
 * last one to detach unregisters it. refresh reads the current state, and onChange takes pushed
 * state once refresh has run; both go through applyState, which sets recommended and value.
 * optimize switches Bluetooth off and leaves rescoring to the resulting change event.
 */
package com.torvilor.battery.optimizer;

import com.common.app.AppContextHolder;
import com.common.log.Logger;
import com.torvilor.battery.R;
import com.torvilor.battery.monitor.BluetoothManager;
import com.torvilor.battery.monitor.ChangeEvent;
import com.torvilor.battery.optimize.OptimizeController;
import com.torvilor.battery.optimize.OptimizerListener;

import java.util.Map;

public class BluetoothOptimizer extends OptimizeController {
    private boolean enabled;
    private BluetoothManager bluetoothMonitor;

    public BluetoothOptimizer() {
        bluetoothMonitor = BluetoothManager.getInstance();
        enabled = bluetoothMonitor.isEnabled();
        // range[0] is the score while Bluetooth is on, and range[1] is the score while it is off.
        range[0] = -106.0F;
        range[1] = 0;
        value = range[1];

        this.label = AppContextHolder.getContext().getString(R.string.bluetooth);
    }

    @Override
    public synchronized void onAttach(OptimizerListener listener) {
        super.onAttach(listener);
        if (this.getListenerCount() == 1) {
            // this item is the first to be attached, register listener
            bluetoothMonitor.addListener(this);
        }
    }

    @Override
    public void refresh(boolean notify) {
        applyState(bluetoothMonitor.isEnabled(), notify);
        // The flag is set only after applyState, so the first refresh always applies the state,
        // even when it matches the one read in the constructor.
        if (!initialized) {
            initialized = true;
        }
    }

    @Override
    public void optimize() {
        Logger.info("dodo", "bluetooth optimize 开始");
        optimizing = true;
        bluetoothMonitor.setEnabled(false);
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
            // this item is the last one to be detached, unregister listener
            bluetoothMonitor.removeListener(this);
        }
    }

    private void applyState(boolean state, boolean notify) {
        // Before initialization every call counts as a change. After it, only a differing state
        // does, so repeated events with the same state neither rescore nor notify.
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
        if (optimizing) {
            optimizing = false;
        }
    }
}
