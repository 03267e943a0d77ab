package com.torvilor.battery.optimize;

import java.util.List;

/**
 * Follows a kill run of RunningAppOptimizer, on the main thread: the apps about to be killed,
 * then per app a scroll to it and its removal, then the end of the run.
 */
public interface AppKillListener {
	void updateApps(List apps);

	void scrollToPosition(int position);

	void onItemRemoved(int position);

	void onKillFinished();
}
