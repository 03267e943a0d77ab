/*
 * Shows the outcome of a clean once the cleanBack scale animation finishes, then asks the shortcut
 * screen to close; it works through the views and handler of the activity held by its ScanTask.
 */
package com.torvilor.battery.ui.settings;

import android.text.format.Formatter;
import android.view.View;

import com.common.app.AppContextHolder;
import com.torvilor.battery.R;
import com.torvilor.battery.model.CleanResult;
import com.torvilor.battery.ui.view.ScaleListener;

class CleanResultScaleListener implements ScaleListener {
	final ScanTask task;
	
	private final CleanResult result;

	CleanResultScaleListener(final ScanTask task, final CleanResult result) {
		this.task = task;
		this.result = result;
	}
	
	@Override
	public void onScaleFinished() {
		task.activity.messageText.setVisibility(View.VISIBLE);
		// Null comes from ScanTask when CleanEngine refuses to clean now.
		if (result == null) {
			task.activity.messageText.setText(task.activity.getString(R.string.tips_kill_too_frequency));
		} else {
			task.activity.messageText.setText(task.activity.getString(R.string.tips_kill_result, 
					Formatter.formatFileSize(AppContextHolder.getContext(),result.getCleanedSize() )));
		}
		// Message 0 makes ShortCutHandler finish the activity with a fade two seconds later.
		task.activity.handler.sendEmptyMessageDelayed(0, 2000L);
				
	}

	@Override
	public void onScaleStarted() {
	}
}
