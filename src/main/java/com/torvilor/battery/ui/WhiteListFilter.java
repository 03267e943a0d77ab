package com.torvilor.battery.ui;

import com.torvilor.battery.model.AppInfo;

/**
 * Picks the apps the user ticked in the whitelist editor.
 */
class WhiteListFilter {
	WhiteListFilter(WhiteListActivity activity) {
	}

	boolean accept(AppInfo app) {
		return app != null && app.checked;
	}
}
