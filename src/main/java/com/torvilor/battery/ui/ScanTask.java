package com.torvilor.battery.ui;

import com.torvilor.battery.optimize.OptimizeItemBase;

import java.util.Iterator;

/**
 * Runs on the optimize screen's worker thread: reads each item's state, hands each item to the
 * screen on the UI thread, then ends the scan there.
 */
class ScanTask implements Runnable {
	final OptimizeActivity activity;

	ScanTask(OptimizeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Iterator it = activity.scannerIterator();
		while (it.hasNext()) {
			final OptimizeItemBase item = (OptimizeItemBase) it.next();
			item.refreshState(false);
			activity.uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!activity.isFinishing()) {
						activity.addScanner(item);
					}
				}
			});
		}
		activity.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!activity.isFinishing()) {
					activity.onUserRescan();
				}
			}
		});
	}
}
