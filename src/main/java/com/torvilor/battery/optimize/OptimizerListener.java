package com.torvilor.battery.optimize;

/**
 * Told when an optimizer's state changes. Registered with OptimizeController.onAttach and removed
 * with onDetach; calls arrive on the main thread.
 */
public interface OptimizerListener {
	void onOptimizerChanged(OptimizeController sender);

	/** A clean pass over the running apps has finished. */
	void onCleanFinished();
}
