/*
 * A home-screen widget provider with Wi-Fi, mobile data, brightness and Bluetooth toggles, plus a
 * button that opens the BatteryWidgetMore panel. buildViews draws each toggle's state into
 * RemoteViews and gives each button a broadcast that returns to onReceive carrying the button id.
 * handleClick then flips the matching setting. refreshWidget redraws the widget on state
 * broadcasts, on tracked manager changes through onChange, and shortly after a mobile data toggle.
 * onEnabled and onUpdate start tracking and store widget state 1; onDisabled stops tracking and
 * stores 0.
 */
package com.torvilor.battery.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;

import com.common.app.AppContextHolder;
import com.common.log.Logger;
import com.torvilor.battery.AppSettings;
import com.torvilor.battery.R;
import com.torvilor.battery.monitor.BrightnessManager;
import com.torvilor.battery.monitor.ChangeEvent;
import com.torvilor.battery.monitor.DataManager;
import com.torvilor.battery.monitor.TrackerChangeListener;
import com.torvilor.battery.util.BackgroundExecutor;
import com.torvilor.battery.ui.toggle.BluetoothToggle;
import com.torvilor.battery.ui.toggle.BrightnessToggle;
import com.torvilor.battery.ui.toggle.DataToggle;
import com.torvilor.battery.ui.toggle.WifiToggle;

import java.util.Map;

public class BatteryWidget extends AppWidgetProvider implements TrackerChangeListener {
    /**
     * Static because the system creates a new provider object for each broadcast. A non-null
     * manager marks that this process has already registered a listener with it.
     */
    private static BrightnessManager brightnessManager;
    private static DataManager dataManager;
    /**
     * Holds the instance that was actually registered, so stopTracking can remove that same object
     * even when called on a later, different instance.
     */
    private static TrackerChangeListener trackingListener;
    /**
     * An instance field, so it starts at 0 for each new provider object.
     */
    private long lastBrightnessClick = 0l;

    /**
     * toggle mobile data.
     */
    private void toggleMobileData(final Context context) {
        // Inflates a throwaway copy of the widget layout only to give the toggle a view. Nothing
        // here draws the home-screen widget.
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflate.inflate(R.layout.battery_widget, null);
        final DataToggle toggle = new DataToggle(rootView.findViewById(
                    R.id.battery_widget_btn_mobiledata));
        toggle.prepare();
        // Flips the setting by passing the level of the current state to onToggle, after prepare.
        toggle.onToggle(toggle.getStateLevel(toggle.getState()));
        // Redraws after 500 ms so the widget shows the new data state. The other toggles schedule
        // no refresh here and rely on onReceive or onChange instead.
        BackgroundExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshWidget(context);
            }
        }, 500);
    }
    /**
     * handle event.
     */
    private void handleClick(Context context, Intent intent, int id) {
        switch (id) {
        case R.id.battery_widget_btn_wifi:
            toggleWifi(context);
            break;
        case R.id.battery_widget_btn_mobiledata:
            toggleMobileData(context);
            break;
        case R.id.battery_widget_btn_brightness:
            toggleBrightness(context);
            // Stores the time only when more than 10000 ms have passed since the last stored
            // click. With lastBrightnessClick at 0, any click stores it.
            if (System.currentTimeMillis() - lastBrightnessClick > 10000) {
            	lastBrightnessClick = System.currentTimeMillis();
            }
            break;
        case R.id.battery_widget_btn_bluetooth:
            toggleBluetooth(context);
            break;

        default:
            break;
        }
    }
    /**
     * Brightness Toggle.
     */
    private void toggleBrightness(Context context) {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflate.inflate(R.layout.battery_widget, null);
        final BrightnessToggle toggle = new BrightnessToggle(rootView.findViewById(
                    R.id.battery_widget_btn_brightness));
        toggle.prepare();
        toggle.onToggle(toggle.getStateLevel(toggle.getState()));
    }

    /**
     * Bluetooth Toggle.
     */
    private void toggleBluetooth(Context context) {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflate.inflate(R.layout.battery_widget, null);
        final BluetoothToggle toggle = new BluetoothToggle(rootView.findViewById(
                    R.id.battery_widget_btn_bluetooth));
        toggle.prepare();
        toggle.onToggle(toggle.getStateLevel(toggle.getState()));
    }

    /**
     * Wifi Toggle.
     */
    private void toggleWifi(Context context) {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflate.inflate(R.layout.battery_widget, null);
        // Unlike the other toggles here, this one is given the whole layout root rather than its
        // button view.
        final WifiToggle toggle = new WifiToggle(rootView);
        toggle.prepare();
        toggle.onToggle(toggle.getStateLevel(toggle.getState()));
    }

    /**
     * refresh widget.
     */
     final void refreshWidget(Context context) {
        // Updates every placed instance of this provider with one fresh RemoteViews. If none are
        // placed, nothing is built.
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
         ComponentName cn = new ComponentName(context.getPackageName(),
                 BatteryWidget.class.getName());
         int[] ids = mgr.getAppWidgetIds(cn);

         if (ids != null && ids.length > 0) {
             mgr.updateAppWidget(ids, buildViews(context));
         }
    }

     /**
      * build views.
      */
    private RemoteViews buildViews(Context context) {
        // A new RemoteViews is made on each call. The inflated rootView only hosts the toggle
        // objects, which write their state into views through updateRemoteViews.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.battery_widget);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflate.inflate(views.getLayoutId(), null);
        final WifiToggle wifiBtn = new WifiToggle(rootView);
        wifiBtn.setMode(2);
        wifiBtn.updateRemoteViews(views);
        // onReceive reads the button id from the scheme-specific part of the click intent's data,
        // so each click intent must carry its id there.
        views.setOnClickPendingIntent(R.id.battery_widget_btn_wifi, wifiBtn.buildClickIntent(context,
                    BatteryWidget.class.getName(), "com.easy.battery.saver.ACTION_WIDGET_CLICK",
                    R.id.battery_widget_btn_wifi));
        final DataToggle mobiledataBtn = new DataToggle(rootView);
        mobiledataBtn.setMode(2);
        mobiledataBtn.updateRemoteViews(views);
        views.setOnClickPendingIntent(R.id.battery_widget_btn_mobiledata, mobiledataBtn.buildClickIntent(context,
                    BatteryWidget.class.getName(), "com.easy.battery.saver.ACTION_WIDGET_CLICK",
                    R.id.battery_widget_btn_mobiledata));
        final BrightnessToggle brightnessBtn = new BrightnessToggle(rootView);
        brightnessBtn.setMode(2);
        brightnessBtn.updateRemoteViews(views);
        views.setOnClickPendingIntent(R.id.battery_widget_btn_brightness,
                brightnessBtn.buildClickIntent(context,
                    BatteryWidget.class.getName(), "com.easy.battery.saver.ACTION_WIDGET_CLICK",
                    R.id.battery_widget_btn_brightness));
        final BluetoothToggle bluetoothBtn = new BluetoothToggle(rootView);
        bluetoothBtn.setMode(2);
        bluetoothBtn.updateRemoteViews(views);
        views.setOnClickPendingIntent(R.id.battery_widget_btn_bluetooth, bluetoothBtn.buildClickIntent(context,
                BatteryWidget.class.getName(), "com.easy.battery.saver.ACTION_WIDGET_CLICK",
                R.id.battery_widget_btn_bluetooth));

        // all sub toggle
        Intent allToggleIntent = new Intent();
        allToggleIntent.setComponent(new ComponentName(context.getPackageName(),
                BatteryWidgetMore.class.getName()));
        // Needed because the activity is started from the home screen rather than from an existing
        // activity task.
        allToggleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setOnClickPendingIntent(R.id.battery_widget_btn_more,
            PendingIntent.getActivity(context, 0, allToggleIntent, 0));

        return views;
    }

    /**
     * Each manager is registered at most once per process, because the static field is set on
     * first registration. Later calls from other instances skip it.
     */
    private void startTracking(Context context) {
        if (brightnessManager == null) {
            brightnessManager = BrightnessManager.getInstance();
            brightnessManager.addListener(trackingListener = this);
        }

        if (dataManager == null) {
            dataManager = DataManager.getInstance();
            dataManager.addListener(trackingListener = this);
        }
    }

    /**
     * Removes the stored listener and clears the fields, so a later startTracking registers again.
     */
    private void stopTracking(Context context) {
        if (brightnessManager != null) {
            brightnessManager.removeListener(trackingListener);
            brightnessManager = null;
        }

        if (dataManager != null) {
            dataManager.removeListener(trackingListener);
            dataManager = null;
        }
    }

    @Override
    public void onChange(ChangeEvent event, Map changeData) {
        Logger.debug("BatteryWidget", "widget onTrackerChange");
        refreshWidget(AppContextHolder.getContext());
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Logger.debug("BatteryWidget", "widget onDeleted");
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last widget instance is removed from the home screen.
        Logger.debug("BatteryWidget", "widget onDisabled");
        AppSettings.setWidgetState(0);
        stopTracking(context);
    }

    @Override
    public void onEnabled(Context context) {
        Logger.debug("BatteryWidget", "widget onEnabled");
        AppSettings.setWidgetState(1);
        startTracking(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive first sends the standard widget broadcasts to onUpdate, onEnabled,
        // onDisabled and onDeleted, before the checks below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Logger.debug("BatteryWidget", "widget onReceive action " + action);

        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action) ||
                ConnectivityManager.CONNECTIVITY_ACTION.equals(action) ||
                AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action) ||
                BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) ||
                DataManager.ACTION_MOBILE_DATA_CHANGE.equals(action)) {
        	refreshWidget(AppContextHolder.getContext());
        } else if ("com.easy.battery.saver.ACTION_WIDGET_CLICK".equals(action)) {
        	// A missing data Uri or a non-numeric id throws, and the error is only printed. For
        	// example, the part "12345" gives id 12345, while "abc" throws NumberFormatException
        	// and no toggle runs.
        	try {
                String uri = intent.getData().getSchemeSpecificPart();
                int id = Integer.parseInt(uri);
                handleClick(context, intent, id);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.debug("BatteryWidget", "widget onUpdate");
        AppSettings.setWidgetState(1);
        startTracking(context);

        // One RemoteViews is built and reused for every id. An empty id array updates nothing.
        RemoteViews views = buildViews(context);

        for (int i = 0; i < appWidgetIds.length; i++) {
            appWidgetManager.updateAppWidget(appWidgetIds[i], views);
        }
    }

}
