package com.torvilor.battery.ui;

import android.app.Activity;
import android.view.View;

import com.common.util.AppUtils;
import com.torvilor.battery.R;
import com.torvilor.battery.ui.dialog.CustomAlertDialog;

/**
 * The "rate this app" prompt.
 */
public class AdUtils {

	/**
	 * Asks the user to rate the app; "rate" opens the app's page in the market. anchor is the view
	 * the prompt was asked from.
	 */
	public static void showScoresDialog(final Activity activity, View anchor) {
		CustomAlertDialog dialog = new CustomAlertDialog(activity);
		dialog.setTitle(R.string.score_title);
		dialog.setMessageResId(R.string.score_message);
		dialog.setLeftButton(R.string.score_later, null);
		dialog.setRightButton(R.string.score_now, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.openMarket(activity, activity.getPackageName());
			}
		});
		dialog.show();
	}
}
