/*
 * Builds the quick-settings toggles under a parent view and passes batch calls (update, listener
 * binding, state, sync, enable, theme mode) to each toggle in list order. Its static helpers map
 * an integer state to an icon or a title color and give the next state in a toggle's cycle, so
 * toggle classes share one table. For the two-state toggles, 1 means on and 0 means off.
 */
package com.torvilor.battery.ui.toggle;

import android.content.Context;
import android.view.View;

import com.torvilor.battery.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ToggleManager {
    /**
     * Holds ToggleItem objects without a type parameter, so every loop below casts. Subclass
     * constructors append to it after this constructor has added the ten base toggles.
     */
    protected List toggles = new ArrayList(10);

    /**
     * Each toggle finds its container by id under parent. The order added here is the order every
     * batch method visits.
     */
    public ToggleManager(View parent) {
        // WIFI
        toggles.add(new WifiToggle(parent.findViewById(R.id.toggle_wifi_parent)));
        // BRIGHT
        toggles.add(new BrightnessToggle(parent.findViewById(R.id.toggle_brightness_parent)));
        // DATA
        toggles.add(new DataToggle(parent.findViewById(R.id.toggle_data_parent)));
        // VOLUME
        toggles.add(new VolumeToggle(parent.findViewById(R.id.toggle_volume_parent)));
        // BT
        toggles.add(new BluetoothToggle(parent.findViewById(R.id.toggle_bluetooth_parent)));
        // GPS
        toggles.add(new GpsToggle(parent.findViewById(R.id.toggle_gps_parent)));
        // VIBRATE
        toggles.add(new VibrateToggle(parent.findViewById(R.id.toggle_vibrate_parent)));
        // SYNC
        toggles.add(new SyncToggle(parent.findViewById(R.id.toggle_sync_parent)));
        // airplane
        toggles.add(new AirplaneToggle(parent.findViewById(R.id.toggle_airplane_parent)));
        // TIMEOUT
        toggles.add(new TimeoutToggle(parent.findViewById(R.id.toggle_timeout_parent)));
    }

    /**
     * Maps on (1) to index 0 and off (0) to index 1. Any other state gives -1.
     */
    public static int getStateIndex(int state) {
        int index = -1;
        switch (state) {
            case 1:
                index = 0;
                break;
            case 0:
                index = 1;
                break;
        }
        return index;
    }

    /**
     * Light title only for state 1; every other value, including unknown ones, is grey.
     */
    public static int getActiveTitleColor(Context context, int state) {
        int colorId = R.color.toggle_title_grey;
        if (state == 1) {
            colorId = R.color.toggle_title_light;
        }

        return context.getResources().getColor(colorId);
    }

    /**
     * Inverse of getActiveTitleColor: grey for state 1 and light for everything else.
     */
    public static int getInactiveTitleColor(Context context, int state) {
        int colorId = R.color.toggle_title_light;
        if (state == 1) {
            colorId = R.color.toggle_title_grey;
        }

        return context.getResources().getColor(colorId);
    }

    /** WIFI ***/
    public static int getWifiIcon(int state) {
        // Only state 1 picks the on icon, and unknown values fall back to off. The other two-state
        // icon helpers below follow the same rule.
        int iconId = R.drawable.wifi_off;
        if (state == 1) {
            iconId = R.drawable.wifi_on;
        } else if (state == 0) {
            iconId = R.drawable.wifi_off;
        }
        return iconId;
    }

    /** DATA */
    public static int getDataIcon(int state) {
        int iconId = R.drawable.data_off;
        if (state == 1) {
            iconId = R.drawable.data_on;
        } else if (state == 0) {
            iconId = R.drawable.data_off;
        }
        return iconId;
    }

    /**
     * Grey only for state 0, so unknown values stay light. getActiveTitleColor differs here,
     * because it is grey for everything except 1.
     */
    public static int getDataTitleColor(Context context, int state) {
        int colorId = R.color.toggle_title_light;
        if (state == 0) {
            colorId = R.color.toggle_title_grey;
        }
        return context.getResources().getColor(colorId);
    }

    /** BRIGHTNESS **/
    public static int getBrightnessIcon(int state) {
        // Per the case comments, states 0 to 4 are auto, 10%, 20%, 50% and 100%. An unknown state
        // shows the 50% icon.
        int iconId = R.drawable.brightness_50;
        switch (state) {
            case 0: // AUTO
                iconId = R.drawable.brightness_auto;
                break;
            case 3: // 50%
                iconId = R.drawable.brightness_50;
                break;
            case 4: // 100%
                iconId = R.drawable.brightness_100;
                break;
            case 1: // 10%
                iconId = R.drawable.brightness_10;
                break;
            case 2: // 20%
                iconId = R.drawable.brightness_20;
                break;
        }
        return iconId;
    }

    /**
     * Brightness cycles 1 to 2 to 3 to 4 to 0 and back to 1, that is 10%, 20%, 50%, 100%, auto,
     * 10%. An unknown state jumps to 3 (50%).
     */
    public static int getNextState(int state) {
        int nextState = 3;
        switch (state) {
            case 1:
                nextState = 2;
                break;
            case 2:
                nextState = 3;
                break;
            case 3:
                nextState = 4;
                break;
            case 4:
                nextState = 0;
                break;
            case 0:
                nextState = 1;
                break;
        }
        return nextState;
    }


    /** volume ***/
    public static int getVolumeIcon(int state) {
        // States 0 to 3 map to the 0, 30, 60 and 100 volume icons. An unknown state shows 60.
        int iconId = R.drawable.volume_60;
        switch (state) {
            case 1:
                iconId = R.drawable.volume_30;
                break;
            case 2:
                iconId = R.drawable.volume_60;
                break;
            case 3:
                iconId = R.drawable.volume_100;
                break;
            case 0:
                iconId = R.drawable.volume_0;
                break;
        }
        return iconId;
    }

    /**
     * Cycles 0 to 1 to 2 to 3 and wraps back to 0. An unknown state gives 2.
     */
    public static int getVolumeNextState(int state) {
        int nextState = 2;
        switch (state) {
            case 0:
                nextState = 1;
                break;
            case 1:
                nextState = 2;
                break;
            case 2:
                nextState = 3;
                break;
            case 3:
                nextState = 0;
                break;
        }
        return nextState;
    }

    /**
     * The title is grey only when muted (state 0).
     */
    public static int getVolumeTitleColor(Context context, int state) {
        int colorId = R.color.toggle_title_light;
        if (state == 0) {
            colorId = R.color.toggle_title_grey;
        } else {
            colorId = R.color.toggle_title_light;
        }
        return context.getResources().getColor(colorId);
    }

    /** BLUETOOTH */
    public static int getBluetoothIcon(int state) {
        int iconId = R.drawable.bluetooth_off;
        if (state == 1) {
            iconId = R.drawable.bluetooth_on;
        } else if (state == 0) {
            iconId = R.drawable.bluetooth_off;
        }
        return iconId;
    }

    /** GPS */
    public static int getGpsIcon(int state) {
        int iconId = R.drawable.gps_off;
        if (state == 1) {
            iconId = R.drawable.gps_on;
        } else if (state == 0) {
            iconId = R.drawable.gps_off;
        }

        return iconId;
    }

    /** VIBRATE */
    public static int getVibrateIcon(int state) {
        int iconId = R.drawable.vibrate_off;
        if (state == 1) {
            iconId = R.drawable.vibrate_on;
        } else if (state == 0) {
            iconId = R.drawable.vibrate_off;
        }
        return iconId;
    }

    /** SYNC */
    public static int getSyncIcon(int state) {
        int iconId = R.drawable.sync_off;
        if (state == 1) {
            iconId = R.drawable.sync_on;
        } else if (state == 0) {
            iconId = R.drawable.sync_off;
        }
        return iconId;
    }

    /** airplane */
    public static int getAirplaneIcon(int state) {
        int iconId = R.drawable.airplane_off;
        if (state == 1) {
            iconId = R.drawable.airplane_on;
        } else if (state == 0) {
            iconId = R.drawable.airplane_off;
        }
        return iconId;
    }

    /** TIMEOUT */
    public static int getNextLevel(int level) {
        // Levels 0 to 5 advance by one and wrap from 5 to 0. An unknown level gives 2.
        int nextLevel = 2;
        switch (level) {
            case 0:
                nextLevel = 1;
                break;
            case 1:
                nextLevel = 2;
                break;
            case 2:
                nextLevel = 3;
                break;
            case 3:
                nextLevel = 4;
                break;
            case 4:
                nextLevel = 5;
                break;
            case 5:
                nextLevel = 0;
                break;
        }
        return nextLevel;
    }

    public static int getTimeoutIcon(int level) {
        // Levels 0 to 5 map to the 15s, 30s, 1m, 2m, 10m and 30m icons. Unknown levels show 1m,
        // which is level 2, the same fallback getNextLevel uses.
        int iconId = R.drawable.timeout_1m;
        switch (level) {
            case 0:
                iconId = R.drawable.timeout_15s;
                break;
            case 1:
                iconId = R.drawable.timeout_30s;
                break;
            case 2:
                iconId = R.drawable.timeout_1m;
                break;
            case 3:
                iconId = R.drawable.timeout_2m;
                break;
            case 4:
                iconId = R.drawable.timeout_10m;
                break;
            case 5:
                iconId = R.drawable.timeout_30m;
                break;
        }

        return iconId;
    }

    /**
     * Update the view state
     */
    public void refresh() {
        Iterator iterator = toggles.iterator();
        while (iterator.hasNext()) {
            ((ToggleItem) iterator.next()).update();
        }
    }

    /**
     * Gives every toggle the same listener. Call unbindListener with that same instance to detach
     * it from each one.
     */
    public void bindListener(BatteryListener listener) {
        for (Iterator iterator = toggles.iterator(); iterator.hasNext();) {
            ((ToggleItem)iterator.next()).bind(listener);
        }

    }

    public void unbindListener(BatteryListener listener) {
        for (Iterator iterator = toggles.iterator(); iterator.hasNext();) {
            ((ToggleItem)iterator.next()).unbind(listener);
        }

    }

    /**
     * Sends one raw value to every toggle. The helpers above read it differently by toggle: 0 is
     * off for two-state toggles, auto for brightness and 15s for timeout.
     */
    public void setAllStates(int state) {
        for (Iterator iterator = toggles.iterator(); iterator.hasNext();) {
            ((ToggleItem)iterator.next()).setState(state);
        }

    }

    /** sync all toggle states. */
    public void syncStates() {
        for (Iterator iterator = toggles.iterator(); iterator.hasNext();) {
            ((ToggleItem)iterator.next()).sync();
        }
    }

    /** set all toggles enabled or disabled. */
    public void setAllEnabled(boolean enabled) {
        for (Iterator iterator = toggles.iterator(); iterator.hasNext();) {
            ((ToggleItem)iterator.next()).setEnabled(enabled);
        }
    }

    /** set the theme mode of all toggles: 2 widget, 3 widget panel. */
    public void setMode(int mode) {
        for (Iterator iterator = toggles.iterator(); iterator.hasNext();) {
            ((ToggleItem)iterator.next()).setMode(mode);
        }
    }

    public void release() {
        for (Iterator iterator = toggles.iterator(); iterator.hasNext();) {
            ((ToggleItem)iterator.next()).refresh();
        }
    }

}
