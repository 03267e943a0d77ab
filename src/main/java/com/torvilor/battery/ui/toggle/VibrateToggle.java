package com.torvilor.battery.ui.toggle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.battery.R;
import com.torvilor.battery.controller.VibrateController;

/**
 * Two-state toggle: state 1 when the vibrate controller reports enabled, 0 otherwise.
 */
public class VibrateToggle extends ToggleItem {
    public VibrateToggle(View parent) {
        super(parent);
        icon = (ImageView) parent.findViewById(R.id.toggle_vibrate_icon);
        label = (TextView) parent.findViewById(R.id.toggle_vibrate_label);
        controller = VibrateController.getInstance();
    }

    @Override
    int getState() {
        return ((VibrateController) controller).isEnabled() ? 1 : 0;
    }

    /** {@inheritDoc} */
    @Override
    public int toSlot(int state) {
        // Gives slot 0 for on, 1 for off and -1 for anything else.
        return ToggleManager.getStateIndex(state);
    }


    @Override
    int getIcon(int state) {
        return ToggleManager.getVibrateIcon(state);
    }

    @Override
    CharSequence getTitle(int state) {
        return getString(R.string.vibration);
    }

    @Override
    int getTitleColor(int state) {
        return ToggleManager.getActiveTitleColor(context, state);
    }

    @Override
    public boolean onToggle(int state) {
        // Any state other than 1 turns vibration off. The method always returns true.
        if (state == 1) {
            ((VibrateController)controller).setEnabled(true);

        } else {
            ((VibrateController)controller).setEnabled(false);
        }

        return true;
    }

}
