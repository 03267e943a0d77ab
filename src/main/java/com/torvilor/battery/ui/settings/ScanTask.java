/*
 * Runs one process clean off the UI thread and shows the result: onPreExecute spins rotateIcon,
 * doInBackground asks CleanEngine to clean, and onPostExecute hands the result, possibly null, to
 * a CleanResultScaleListener and sets cleanBack's target width.
 */
package com.torvilor.battery.ui.settings;

import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torvilor.battery.R;
import com.torvilor.battery.clean.CleanEngine;
import com.torvilor.battery.core.AppNameResolver;
import com.torvilor.battery.model.CleanResult;

import java.util.ArrayList;

class ScanTask extends AsyncTask<Void, Void, CleanResult> {

	ScanTask(final ShortCutActivity activity) {
		this.activity = activity;
	}
	
	final ShortCutActivity activity;
	
	/**
	 * Returns null when CleanEngine says it cannot clean now; otherwise passes a fresh copy of the
	 * resolver's process names.
	 */
	protected CleanResult cleanProcesses(final Void... args) {
		if (CleanEngine.getInstance().canClean()) {
			return CleanEngine.getInstance().clean(new ArrayList<>(
					AppNameResolver.getInstance().getProcessNames()));
		}
		return null;
	}
	
	protected void showResult(CleanResult cleanResult) {
        activity.cleanBack.setScaleListener(new CleanResultScaleListener(this, cleanResult));
        
        int screenWith = activity.getWindowManager().getDefaultDisplay().getWidth();
        // The listener is registered before this call. Example: a 1080 px wide screen gives a
        // target width of 864.
        activity.cleanBack.setTargetWidth((int)(screenWith * 0.8));
    } 
	
    @Override
    protected CleanResult doInBackground(Void... voids) {
        return cleanProcesses(voids);
    }

    @Override
    protected void onPostExecute(CleanResult result) {
        showResult(result);
    }
    
    @Override
    protected void onPreExecute() {
    	Animation anim = AnimationUtils.loadAnimation(activity.getBaseContext(), R.anim.rotate_anim);
		activity.rotateIcon.startAnimation(anim);
    }
}
