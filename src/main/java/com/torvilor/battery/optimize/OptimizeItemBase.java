package com.torvilor.battery.optimize;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of the optimize screen over one OptimizeController. It listens to the controller from
 * construction until release().
 */
public abstract class OptimizeItemBase implements OptimizerListener {
	public Context context;
	protected OptimizeController optimizer;
	/** The screen's UI handler. */
	protected Handler handler;
	/** The row, null until createView. */
	protected View rootView;
	protected boolean disabled;

	public OptimizeItemBase(Context context, OptimizeController controller, Handler handler) {
		this.context = context;
		this.optimizer = controller;
		this.handler = handler;
		controller.onAttach(this);
	}

	/** Minutes of battery life the optimization would save at this level. */
	public abstract float estimatePower(int level, boolean charging);

	public abstract View createView(LayoutInflater inflater, ViewGroup parent);

	public OptimizeController getOptimizer() {
		return optimizer;
	}

	public String getString(int resId) {
		return context.getString(resId);
	}

	public Drawable getDrawable(int resId) {
		return context.getResources().getDrawable(resId);
	}

	public boolean isEnabled() {
		return !disabled;
	}

	/** There is something to optimize. */
	public boolean isAvailable() {
		return optimizer.isActive();
	}

	public boolean isActive() {
		return isEnabled() && isAvailable();
	}

	public boolean needsOptimize() {
		return optimizer.isActive();
	}

	public boolean isSupported() {
		return optimizer.isSupported();
	}

	public boolean isSelected() {
		return optimizer.isChecked();
	}

	/** Reads the device state again. */
	public void refreshState(boolean notify) {
		optimizer.refresh(notify);
	}

	public float estimateSavedMinutes(int level, boolean charging) {
		return estimatePower(level, charging);
	}

	/** Applies the optimization when the row is active. */
	public void onStart() {
		if (isActive()) {
			optimizer.optimize();
		}
	}

	public void onResume() {
		refreshState(true);
	}

	/** Hook for rows that hold listeners while shown. */
	public void onPause() {
	}

	@Override
	public void onCleanFinished() {
		onOptimizerChanged(optimizer);
	}

	public void release() {
		optimizer.onDetach(this);
	}
}
