package com.torvilor.battery.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.torvilor.battery.database.ModeRepository;
import com.torvilor.battery.stats.BatteryStats;

/**
 * Start-up work done off the UI thread while the launch screen shows: reads the battery's rated
 * capacity and opens the mode database (creating its default modes on first run). The callback,
 * if still set, is told on the UI thread when done.
 */
public class InitTask extends AsyncTask<Void, Void, Void> {
	private final Context context;
	private TaskCallback callback;

	public InitTask(Context context) {
		this.context = context;
	}

	public void setCallback(TaskCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Void doInBackground(Void... params) {
		BatteryStats.init(context);
		ModeRepository.getInstance().getAll();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (callback != null) {
			callback.onTaskFinished();
		}
	}
}
