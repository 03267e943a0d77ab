package com.torvilor.battery.optimize;

import android.os.Looper;

import com.torvilor.battery.monitor.TrackerChangeListener;
import com.torvilor.battery.util.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * One power-saving optimization: reads a device state (refresh), says whether changing it helps
 * (recommended, value within range) and applies the change (optimize). Listeners attached with
 * onAttach are told of changes on the main thread.
 */
public abstract class OptimizeController implements TrackerChangeListener {
	/** [0] worst score, [1] best score. */
	protected float[] range = new float[2];
	protected float value;
	protected boolean supported;
	protected String label;
	/** Set when optimizing would save power. */
	protected boolean recommended;
	protected boolean initialized;
	protected boolean optimizing;
	private boolean checked = true;
	private final List<OptimizerListener> listeners = new ArrayList<OptimizerListener>();

	public abstract void refresh(boolean notify);

	public abstract void optimize();

	public synchronized void onAttach(OptimizerListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void onDetach(OptimizerListener listener) {
		listeners.remove(listener);
	}

	public synchronized int getListenerCount() {
		return listeners.size();
	}

	/**
	 * Calls every listener's onOptimizerChanged with this controller, on the main thread (posted there
	 * when called from another thread).
	 */
	public void notifyListeners() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dispatchChange();
		} else {
			BackgroundExecutor.post(new Runnable() {
				@Override
				public void run() {
					dispatchChange();
				}
			});
		}
	}

	private void dispatchChange() {
		List<OptimizerListener> copy;
		synchronized (this) {
			copy = new ArrayList<OptimizerListener>(listeners);
		}
		for (OptimizerListener listener : copy) {
			listener.onOptimizerChanged(this);
		}
	}

	/** Something is left to optimize. */
	public boolean isActive() {
		return recommended;
	}

	/** The device has this feature; a switch that is on counts as present. */
	public boolean isSupported() {
		return supported || recommended;
	}

	/** The user's tick: whether "optimize now" applies this optimization. */
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
