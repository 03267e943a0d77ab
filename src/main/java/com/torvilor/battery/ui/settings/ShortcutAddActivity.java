/*
 * Answers a launcher's request to create the app's shortcut, first removing an earlier shortcut
 * saved under a different name.
 */
package com.torvilor.battery.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.log.Logger;
import com.torvilor.battery.AppSettings;
import com.torvilor.battery.R;

public class ShortcutAddActivity extends Activity {

	/**
	 * Returns true only when a shortcut titled name exists and a different, non-empty name was
	 * saved, in which case that old one is removed; e.g. name Optimize present and saved Clean
	 * removes Clean. In every other case nothing happens.
	 */
	public static boolean removeStaleShortcut(Context context, String name) {
		boolean hasShortcut = ShortcutHelper.hasShortcut(context, name);
		if (hasShortcut) {
			String savedShortcutName = AppSettings.getLastShortcutName();
			if (!TextUtils.isEmpty(savedShortcutName) && !savedShortcutName.equals(name)) {
				ShortcutHelper.removeShortcut(context, savedShortcutName);
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log("ShortcutAddActivity", "add short cut");
		if (getIntent().getAction().equals(Intent.ACTION_CREATE_SHORTCUT)) {
			String name = getString(R.string.optimize_now);
			removeStaleShortcut(this, name);
			Intent result = ShortcutHelper.createShortcutIntent(this, name);
			setResult(RESULT_OK, result);
			finish();
		}
	}

}
