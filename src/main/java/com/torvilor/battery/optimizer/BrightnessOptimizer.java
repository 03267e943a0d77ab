/*
 * Scores the screen brightness setting and can switch it to an automatic, dimmer level. Listeners
 * attach through onAttach and onDetach, which register with the shared brightness monitor for the
 * first listener and unregister after the last. refresh and monitor change events both feed
 * applyBrightness, which keeps the last seen mode and brightness and derives recommended and value
 * from them.
 */
package com.torvilor.battery.optimizer;

import android.provider.Settings;

import com.common.app.AppContextHolder;
import com.torvilor.battery.R;
import com.torvilor.battery.core.BrightnessSettings;
import com.torvilor.battery.monitor.BrightnessManager;
import com.torvilor.battery.monitor.ChangeEvent;
import com.torvilor.battery.optimize.OptimizeController;
import com.torvilor.battery.optimize.OptimizerListener;

import java.util.Map;

public class BrightnessOptimizer extends OptimizeController {
    private int mode, savedBrightness, maxBrightness;
    private BrightnessManager brightnessMonitor;

    public BrightnessOptimizer() {
        brightnessMonitor = BrightnessManager.getInstance();
        savedBrightness = brightnessMonitor.getBrightness(77);
        mode = brightnessMonitor.getMode();
        maxBrightness = BrightnessSettings.getMaxBrightness(AppContextHolder.getContext(), 255);
        range[0] = -200.0F;
        range[1] = 200.0F;
        value = range[1];
        supported = true;
        this.label = AppContextHolder.getContext().getString(R.string.brightness);
    }

    @Override
    public synchronized void onAttach(OptimizerListener listener) {
        super.onAttach(listener);
        if (this.getListenerCount() == 1) {
            brightnessMonitor.addListener(this);
        }
    }

    @Override
    public void refresh(boolean notify) {
        applyBrightness(brightnessMonitor.getMode(),
                brightnessMonitor.getBrightness(77), notify);
        if (!initialized) {
            initialized = true;
        }
    }

    @Override
    public void optimize() {
        optimizing = true;
        brightnessMonitor.setMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // Sets 20% of the maximum, for example 51 when the maximum is 255.
        brightnessMonitor.setBrightness((int) (maxBrightness * 0.2F));
    }

    @Override
    public void onChange(ChangeEvent event, Map args) {
        if (initialized) {
            applyBrightness((Integer) args.get("mode"),
                    (Integer) args.get("brightness"), true);
        }
    }

    @Override
    public synchronized void onDetach(OptimizerListener listener) {
        super.onDetach(listener);
        if (this.getListenerCount() == 0) {
            brightnessMonitor.removeListener(this);
        }
    }

    private void applyBrightness(int m, int b, boolean notify) {
        boolean change = false;
        // A mode switch is always a change. A brightness difference counts only in manual mode,
        // since in automatic mode the level is replaced by 28 below.
        if (this.mode != m) {
            change = true;
        } else if (m == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL && savedBrightness != b) {
            change = true;
        }
        if (!initialized || change) {
            savedBrightness = b;
            mode = m;
            if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                // in auto mode assume a fixed brightness of 28
                b = 28;
            }
            // The setting is recommended only above half the maximum. With a maximum of 255, a
            // manual 204 gives p = 0.8 and value = (0.5 - 0.8) * 400 = -120. Automatic mode's 28
            // is below 127.5, so it scores range[1].
            if (b > maxBrightness * 0.5F) {
                recommended = true;
            } else {
                recommended = false;
            }
            float p = (float) b / maxBrightness;
            if (recommended) {
                value = (0.5F - p) * (range[1] - range[0]);
            } else {
                value = range[1];
            }
        }
        // Unlike the on/off optimizers, listeners are notified whenever notify is true, even when
        // nothing changed.
        if (notify)
            notifyListeners();
        if (optimizing) {
            optimizing = false;
        }
    }

}
