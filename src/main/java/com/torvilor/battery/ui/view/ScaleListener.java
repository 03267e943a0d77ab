package com.torvilor.battery.ui.view;

/**
 * Told when an AutoScaleXView starts and finishes growing.
 */
public interface ScaleListener {
	void onScaleStarted();

	void onScaleFinished();
}
