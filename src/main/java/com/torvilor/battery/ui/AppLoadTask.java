/*
 * Runs in the background and turns each installed app that AppNameResolver does not exclude into
 * an AppInfo. The AppInfo carries the resolved name, or the package name when none resolves, and
 * is ticked when the package is in the whitelist. The list is then sorted by label. On the UI
 * thread, onPostExecute stores the list on the activity, sets a WhiteListAdapter over it and hides
 * the loading view.
 */
package com.torvilor.battery.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;

import com.torvilor.battery.core.AppNameResolver;
import com.torvilor.battery.model.AppInfo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Loads the installed apps that a clean may kill, ticked when whitelisted, into the whitelist
 * editor's list.
 */
class AppLoadTask extends AsyncTask<Void, Void, List<AppInfo>> {
	final WhiteListActivity activity;

	AppLoadTask(WhiteListActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List<AppInfo> doInBackground(Void... params) {
		AppNameResolver resolver = AppNameResolver.getInstance();
		Set<String> whiteList = resolver.getWhiteList();
		List<AppInfo> apps = new ArrayList<AppInfo>();
		PackageManager pm = activity.getPackageManager();
		for (ApplicationInfo info : pm.getInstalledApplications(0)) {
			// Cancelling stops the scan early. AsyncTask then calls onCancelled instead of
			// onPostExecute, so the partial list is never shown.
			if (isCancelled()) {
				break;
			}
			if (resolver.isExcluded(info.packageName)) {
				continue;
			}
			String label = resolver.getAppName(info.packageName);
			apps.add(new AppInfo(info.packageName, label == null ? info.packageName : label,
					whiteList.contains(info.packageName)));
		}
		// Collator orders labels by the default locale's rules rather than by raw character codes.
		final Collator collator = Collator.getInstance();
		Collections.sort(apps, new Comparator<AppInfo>() {
			@Override
			public int compare(AppInfo a, AppInfo b) {
				return collator.compare(a.label, b.label);
			}
		});
		return apps;
	}

	@Override
	protected void onPostExecute(List<AppInfo> apps) {
		activity.appList = apps;
		activity.listView.setAdapter(new WhiteListAdapter(activity, apps));
		activity.loadingInfo.setVisibility(View.GONE);
	}
}
