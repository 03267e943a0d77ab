package com.torvilor.battery.ui;

import android.os.AsyncTask;

import com.torvilor.battery.core.ChargeRecords;
import com.torvilor.battery.util.DateUtils;

/**
 * Reads the charge history off the UI thread and shows it on the charge tab: the date of the
 * last recorded charge (today when there is none) and the counts of full, normal and over
 * charges.
 */
public class LoadChargeDataTask extends AsyncTask<Void, Void, long[]> {

	private final ChargeFragment fragment;

	public LoadChargeDataTask(ChargeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected long[] doInBackground(Void... params) {
		return new long[] { ChargeRecords.getLastTime(),
				ChargeRecords.getCount(ChargeRecords.FULL),
				ChargeRecords.getCount(ChargeRecords.NORMAL),
				ChargeRecords.getCount(ChargeRecords.OVER) };
	}

	@Override
	protected void onPostExecute(long[] data) {
		// The views are gone once the fragment's view is destroyed.
		if (fragment.monthText == null || fragment.fullCountText == null)
			return;
		long time = data[0] > 0 ? data[0] : System.currentTimeMillis();
		fragment.monthText.setText(DateUtils.formatTime(time, "MMM"));
		fragment.dayText.setText(DateUtils.formatTime(time, "d"));
		fragment.fullCountText.setText(String.valueOf(data[1]));
		fragment.normalCountText.setText(String.valueOf(data[2]));
		fragment.overCountText.setText(String.valueOf(data[3]));
	}
}
