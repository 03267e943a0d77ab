package com.torvilor.battery.ui;

/**
 * Told on the UI thread when InitTask has finished its start-up work.
 */
public interface TaskCallback {
	void onTaskFinished();
}
