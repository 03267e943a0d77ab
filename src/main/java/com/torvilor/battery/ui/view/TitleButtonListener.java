package com.torvilor.battery.ui.view;

import android.view.View;

/**
 * Told when the left or right button of a title bar is clicked.
 */
public interface TitleButtonListener {
	void onLeftButtonClick(View button);

	void onRightButtonClick(View button);
}
