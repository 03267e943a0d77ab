/*
 * Runs the activity's kill of marked apps off the UI thread. onPreExecute shows a busy label and
 * disables the clean button, doInBackground calls killMarkedNow, and onPostExecute re-enables the
 * button and refreshes the clean button, the list and the battery-level notifier.
 */
package com.torvilor.battery.ui;

import android.os.AsyncTask;

import com.torvilor.battery.R;
import com.torvilor.battery.core.BatteryLevelNotifier;

class CleanAppsTask extends AsyncTask<Void, Void, Void> {

	final OptimizeAppActivity activity;

	CleanAppsTask(OptimizeAppActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.cleanButton.setText(R.string.cleanning);
		activity.cleanButton.setEnabled(false);
	}

	@Override
	protected Void doInBackground(Void... params) {
		activity.appManager.killMarkedNow(false);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.cleanButton.setEnabled(true);
		activity.updateCleanButton();
		activity.adapter.notifyDataSetChanged();
		BatteryLevelNotifier.getInstance().refresh();
	}

}
