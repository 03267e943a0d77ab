/*
 * Shows a low-battery alert as a dialog over this activity's layout and closes the activity once
 * the dialog is answered. The message puts the threshold from FeatureState into the
 * setting_low_battery_notify format string. Canceling, tapping outside or choosing Ignore only
 * finish. The save-power button also shows a maintenance tip and opens MainActivity.
 */
package com.torvilor.battery.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.common.app.AppContextHolder;
import com.torvilor.battery.R;
import com.torvilor.battery.config.FeatureState;
import com.torvilor.battery.ui.BaseActivity;
import com.torvilor.battery.ui.MainActivity;
import com.torvilor.battery.ui.dialog.CustomAlertDialog;

public class LowBatteryNotifyActivity extends BaseActivity {

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setting_low_battery_notify);
		super.onCreate(savedInstanceState);	
		
		showLowBatteryDialog();
	}
	
	private void showLowBatteryDialog() {
		final Context appContext =  AppContextHolder.getContext();		
		CustomAlertDialog customAlertDialog = new CustomAlertDialog(this);
		customAlertDialog.setTitle(R.string.app_name);
		customAlertDialog.setLeftIcon(R.drawable.ic_launcher);
		String messageFormat = appContext.getResources()
				.getString(R.string.setting_low_battery_notify);
		// The threshold gets a percent sign before formatting, e.g. 20 becomes "20%".
		customAlertDialog.setMessage(String.format(messageFormat,
				String.valueOf(FeatureState.getLowBatteryThreshold()) + "%"));
		customAlertDialog.setCancelable(true);
		customAlertDialog.setCanceledOnTouchOutside(true);
		// Cancel covers the back press and taps outside the dialog, so every way out of it ends
		// the activity.
		customAlertDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(final DialogInterface dialog) {
				LowBatteryNotifyActivity.this.finish();
			}
		});
		customAlertDialog.setLeftButton(R.string.ignore,
				new OnClickListener() {
					public void onClick(View view) {
						LowBatteryNotifyActivity.this.finish();						
					}
				});
		customAlertDialog.setRightButton(R.string.Save_power,
				new OnClickListener() {
			public void onClick(View view) {							
				LowBatteryNotifyActivity.this.finish();				
				Toast.makeText(
						LowBatteryNotifyActivity.this, appContext
								.getResources().getString(R.string.battery_maintenis_tip),
						Toast.LENGTH_LONG).show();
				// Started from the application context, which is not an activity, so
				// FLAG_ACTIVITY_NEW_TASK is required.
				appContext.startActivity(new Intent(appContext,MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});		
		customAlertDialog.show();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
