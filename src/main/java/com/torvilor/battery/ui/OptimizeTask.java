package com.torvilor.battery.ui;

import com.torvilor.battery.optimize.OptimizeItemBase;

/**
 * Runs on the optimize screen's worker thread: applies every queued item, counting its saving
 * before it changes anything, then finishes on the UI thread.
 */
class OptimizeTask implements Runnable {
	final OptimizeActivity activity;

	OptimizeTask(OptimizeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		OptimizeItemBase item;
		while ((item = activity.pendingQueue.poll()) != null) {
			// The estimate drops to 0 once the item is optimized, so it is counted first.
			activity.accumulateSavings(item);
			item.onStart();
		}
		activity.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!activity.isFinishing()) {
					activity.finishOptimize();
				}
			}
		});
	}
}
