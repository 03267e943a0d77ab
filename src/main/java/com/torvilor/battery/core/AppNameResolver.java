package com.torvilor.battery.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.common.app.AppContextHolder;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * App names by package (cached), the user's whitelist of apps never to kill, and which packages a
 * clean leaves alone.
 */
public class AppNameResolver {
	private static final String PREFS_NAME = "white_list";
	private static final String KEY_WHITE_LIST = "white_list_packages";
	private static AppNameResolver instance;

	private final Map<String, String> names = new HashMap<String, String>();

	/** The application context, read on each use so a new Application is the one used. */
	private static Context context() {
		return AppContextHolder.getContext();
	}

	public static synchronized AppNameResolver getInstance() {
		if (instance == null) {
			instance = new AppNameResolver();
		}
		return instance;
	}

	/** The app's label, or null when the package is not installed. */
	public String getAppName(String packageName) {
		synchronized (names) {
			if (names.containsKey(packageName)) {
				return names.get(packageName);
			}
		}
		String name = null;
		try {
			PackageManager pm = context().getPackageManager();
			CharSequence label = pm.getApplicationInfo(packageName, 0).loadLabel(pm);
			name = label == null ? packageName : label.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		synchronized (names) {
			names.put(packageName, name);
		}
		return name;
	}

	public void clearCache() {
		synchronized (names) {
			names.clear();
		}
	}

	private SharedPreferences prefs() {
		return context().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** The whitelisted packages (a copy). */
	public Set<String> getWhiteList() {
		return new HashSet<String>(prefs().getStringSet(KEY_WHITE_LIST, new HashSet<String>()));
	}

	/** Replaces the whitelist with these packages. */
	public void saveWhiteList(List<String> packages) {
		prefs().edit().putStringSet(KEY_WHITE_LIST, new HashSet<String>(packages)).commit();
	}

	/** On the whitelist and still installed. */
	public boolean isWhiteListed(String packageName) {
		return getWhiteList().contains(packageName) && isInstalled(packageName);
	}

	/** The packages a clean must spare: the whitelist and this app. */
	public Collection<String> getProcessNames() {
		Set<String> keep = getWhiteList();
		keep.add(context().getPackageName());
		return keep;
	}

	/**
	 * Never offered for killing: this app, packages that are not installed, system apps and home
	 * screens.
	 */
	public boolean isExcluded(String packageName) {
		if (packageName == null || packageName.equals(context().getPackageName())) {
			return true;
		}
		PackageManager pm = context().getPackageManager();
		try {
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return true;
		}
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		for (ResolveInfo ri : pm.queryIntentActivities(home, 0)) {
			if (ri.activityInfo != null && packageName.equals(ri.activityInfo.packageName)) {
				return true;
			}
		}
		return false;
	}

	private boolean isInstalled(String packageName) {
		try {
			context().getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
