/*
 * Wi-Fi on/off toggle over WifiController, with 1 for enabled and 0 for disabled. In theme mode 2,
 * the off state switches to a white icon and a white label; every other case uses ToggleManager's
 * shared helpers. updateRemoteViews pushes the same icon, label and color into a RemoteViews.
 */
package com.torvilor.battery.ui.toggle;

import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.torvilor.battery.R;
import com.torvilor.battery.monitor.WifiController;

/**
 * WIFI Toggle implementation
 *
 */
public class WifiToggle extends ToggleItem {

    public WifiToggle(View parent) {
        super(parent);
        iconView = (ImageView) parent.findViewById(R.id.toggle_wifi_icon);
        labelView = (TextView) parent.findViewById(R.id.toggle_wifi_label);

        manager = WifiController.getInstance();
    }

    @Override
    public int getState() {
        // The cast holds because the constructor sets manager to the WifiController singleton.
        return ((WifiController)manager).isEnabled() ? 1 : 0;
    }

    @Override
    public int getStateLevel(int state) {
        return ToggleManager.getStateIndex(state);
    }

    public void updateRemoteViews(RemoteViews remoteViews) {
        // Uses the same view ids as the constructor, so the RemoteViews layout must contain
        // toggle_wifi_icon and toggle_wifi_label.
        remoteViews.setImageViewResource(R.id.toggle_wifi_icon, getIconRes(getState()));
        remoteViews.setTextViewText(R.id.toggle_wifi_label, getLabelText(getState()));
        remoteViews.setTextColor(R.id.toggle_wifi_label, getLabelColor(getState()));
    }

    @Override
    int getIconRes(int state) {
        // themeMode 2 is the widget theme that setMode sets. Only the off state changes there, and
        // on keeps the regular icon.
        if (themeMode == 2 && state == 0) {
            return R.drawable.wifi_white_off;
        } else {
            return ToggleManager.getWifiIcon(state);
        }
    }

    @Override
    CharSequence getLabelText(int state) {
        return getText(R.string.wifi);
    }

    @Override
    int getLabelColor(int state) {
        // Mirrors getIconRes: a white label for off in mode 2, otherwise light when on and grey
        // when off.
        if (themeMode == 2 && state == 0) {
            return context.getResources().getColor(R.color.toggle_title_white);
        } else {
            return ToggleManager.getActiveTitleColor(context, state);
        }
    }

    @Override
    public boolean onToggle(int state) {
        // Any state other than 1 turns Wi-Fi off. The method returns true either way.
        if (state == 1) {
            ((WifiController)manager).setEnabled(true);
        } else {
            ((WifiController)manager).setEnabled(false);
        }

        return true;
    }
}
