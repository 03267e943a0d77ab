/*
 * Vibrate on/off toggle backed by VibrateController. Its state is 1 when the controller reports
 * enabled and 0 otherwise, and toggling to 1 enables vibration while any other state disables it.
 * Icon, level and label color come from ToggleManager's shared two-state helpers.
 */
package com.torvilor.battery.ui.toggle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.battery.R;
import com.torvilor.battery.monitor.VibrateController;

public class VibrateToggle extends ToggleItem {
    public VibrateToggle(View parent) {
        super(parent);
        iconView = (ImageView) parent.findViewById(R.id.toggle_vibrate_icon);
        labelView = (TextView) parent.findViewById(R.id.toggle_vibrate_label);
        manager = VibrateController.getInstance();
    }

    @Override
    int getState() {
        // The cast holds because the constructor always sets manager to the VibrateController
        // singleton.
        return ((VibrateController) manager).isEnabled() ? 1 : 0;
    }

    /** {@inheritDoc} */
    @Override
    public int getStateLevel(int state) {
        // State 1 gives level 0 and state 0 gives level 1.
        return ToggleManager.getStateIndex(state);
    }


    @Override
    int getIconRes(int state) {
        return ToggleManager.getVibrateIcon(state);
    }

    @Override
    CharSequence getLabelText(int state) {
        return getText(R.string.vibration);
    }

    @Override
    int getLabelColor(int state) {
        // Light label when on and grey otherwise.
        return ToggleManager.getActiveTitleColor(context, state);
    }

    @Override
    public boolean onToggle(int state) {
        if (state == 1) {
            ((VibrateController)manager).setEnabled(true);

        } else {
            ((VibrateController)manager).setEnabled(false);
        }

        // Returns true for every state.
        return true;
    }

}
