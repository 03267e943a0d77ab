package com.torvilor.battery.clean;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Debug;

import com.common.app.AppContextHolder;
import com.torvilor.battery.core.AppNameResolver;
import com.torvilor.battery.model.CleanResult;
import com.torvilor.battery.model.InstalledApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the running apps and kills them in the background, remembering when it last cleaned.
 */
public class CleanEngine {
	/** A one-tap clean is refused this soon after the last clean. */
	static final long MIN_CLEAN_INTERVAL = 30 * 1000L;
	private static final String PREFS_NAME = "clean_engine";
	private static final String KEY_LAST_CLEAN = "last_clean_time";
	private static CleanEngine instance;

	/** The application context, read on each use so a new Application is the one used. */
	private static Context context() {
		return AppContextHolder.getContext();
	}

	public static synchronized CleanEngine getInstance() {
		if (instance == null) {
			instance = new CleanEngine();
		}
		return instance;
	}

	private ActivityManager activityManager() {
		return (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
	}

	/**
	 * The running apps, one per package, with the memory (PSS) of their processes summed.
	 */
	public List<InstalledApp> getRunningApps() {
		ActivityManager am = activityManager();
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		Map<String, InstalledApp> apps = new LinkedHashMap<String, InstalledApp>();
		if (processes == null) {
			return new ArrayList<InstalledApp>();
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			String[] packages = process.pkgList;
			String pkg = packages != null && packages.length > 0 ? packages[0] : process.processName;
			if (pkg == null) {
				continue;
			}
			int colon = pkg.indexOf(':');
			if (colon > 0) {
				pkg = pkg.substring(0, colon);
			}
			InstalledApp app = apps.get(pkg);
			if (app == null) {
				app = new InstalledApp(pkg, process.uid);
				apps.put(pkg, app);
			}
			app.addMemory(readPss(am, process.pid));
		}
		return new ArrayList<InstalledApp>(apps.values());
	}

	/** Memory of the process in bytes; 0 when the system does not say. */
	private long readPss(ActivityManager am, int pid) {
		try {
			Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[] { pid });
			if (infos != null && infos.length > 0 && infos[0] != null) {
				return infos[0].getTotalPss() * 1024L;
			}
		} catch (RuntimeException e) {
			// the system refused to tell
		}
		return 0;
	}

	public void killApp(String packageName) {
		activityManager().killBackgroundProcesses(packageName);
	}

	private SharedPreferences prefs() {
		return context().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void setLastCleanTime(long time) {
		prefs().edit().putLong(KEY_LAST_CLEAN, time).commit();
	}

	private long getLastCleanTime() {
		return prefs().getLong(KEY_LAST_CLEAN, 0);
	}

	/** False while the last clean is less than MIN_CLEAN_INTERVAL ago. */
	public boolean canClean() {
		long since = System.currentTimeMillis() - getLastCleanTime();
		return since < 0 || since >= MIN_CLEAN_INTERVAL;
	}

	/**
	 * Kills every running app except the spared packages and those AppNameResolver excludes, and
	 * returns the memory they held.
	 */
	public CleanResult clean(List<String> spared) {
		AppNameResolver resolver = AppNameResolver.getInstance();
		long freed = 0;
		for (InstalledApp app : getRunningApps()) {
			if (spared.contains(app.getPackageName()) || resolver.isExcluded(app.getPackageName())) {
				continue;
			}
			killApp(app.getPackageName());
			freed += app.getMemory();
		}
		setLastCleanTime(System.currentTimeMillis());
		return new CleanResult(freed);
	}
}
