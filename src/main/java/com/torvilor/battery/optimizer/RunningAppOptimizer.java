/*
 * Keeps a list of running apps that can be killed, scores how many there are, and kills the
 * selected ones. The first refresh loads the running apps minus excluded packages, sorts them, and
 * preselects all but whitelisted ones; later refreshes only rescore from the list size. optimize
 * and killMarkedNow kill the selected apps under the list's lock, remove them and record the clean
 * time. Completion is then reported to the kill listener through BackgroundExecutor, and per-app
 * progress is posted the same way.
 */
package com.torvilor.battery.optimizer;

import android.net.TrafficStats;
import android.os.Build;

import com.common.app.AppContextHolder;
import com.common.app.SystemInfo;
import com.common.log.Logger;
import com.torvilor.battery.R;
import com.torvilor.battery.clean.CleanEngine;
import com.torvilor.battery.core.AppNameResolver;
import com.torvilor.battery.model.AppInfo2;
import com.torvilor.battery.model.InstalledApp;
import com.torvilor.battery.monitor.ChangeEvent;
import com.torvilor.battery.optimize.AppKillListener;
import com.torvilor.battery.optimize.OptimizeController;
import com.torvilor.battery.util.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("rawtypes")
public class RunningAppOptimizer extends OptimizeController {
    /**
     * Raw list of AppInfo2 entries. It is also the object that markSelected, countMarked and both
     * kill paths synchronize on.
     */
    private LinkedList apps;
    private boolean loaded; // has scanned if set
    /**
     * Receives progress, report and completion callbacks. It may be null, and then those callbacks
     * are skipped.
     */
    AppKillListener listener;

    public RunningAppOptimizer() {
        apps = new LinkedList();
        loaded = false;
        range[0] = 0.0F;
        range[1] = 100.0F;
        // default to full
        value = range[1];
        supported = true;
        this.label = AppContextHolder.getContext().getString(R.string.apps);
    }

    public void setListener(AppKillListener listener) {
        this.listener = listener;
    }

    @Override
    public void onChange(ChangeEvent event, Map map) {
        // no monitor state to track
    }

    @Override
    public boolean isActive() {
        // Active only while recommended and at least one app is still selected.
        return recommended && countMarked() != 0;
    }

    @Override
    public void refresh(boolean notify) {
        if (!initialized) {
            List runningApps = CleanEngine.getInstance().getRunningApps();
            // If the first scan finds nothing, the list stays empty. Since initialized is still
            // set below, no later refresh scans again.
            if (runningApps.size() != 0) {
                loadApps(runningApps);
                AppInfo2.sort(apps);
                markSelected(false);
                loaded = true;
            }
        }
        if (apps.size() > 0) {
            recommended = true;
            // Ten or more apps score range[0] (0), and fewer apps score proportionally higher: for
            // example, 3 apps give 100 * 7 * 0.1 = 70. An empty list scores 100 with recommended
            // false.
            if (apps.size() >= 10) {
                value = range[0];
            } else {
                value = (range[1] - range[0]) * (10 - apps.size()) * 0.1f;
            }
        } else {
            recommended = false;
            value = range[1];
        }
        if (notify)
            notifyListeners();
        if (!initialized) {
            initialized = true;
        }
    }

    @Override
    public boolean isSupported() {
        return supported;
    }

    @Override
    public void optimize() {
        synchronized (apps) {
            AppInfo2 info;
            final List toKill = new ArrayList();
            for (Iterator it = apps.iterator(); it.hasNext();) {
                info = (AppInfo2) it.next();
                if (info.selected) {
                    toKill.add(info);
                }
            }
            // 上报
            BackgroundExecutor.post(new Runnable() {
				
				@Override
				public void run() {
					reportApps(toKill);
				}
			});

            try {
				// The 500 ms pause runs while holding the apps lock, so selection changes and
				// counting wait for it.
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				Logger.debug("RunningAppOptimizer", "kill(1) app :" + e);
			}
            
            if (toKill.size() > 0) {
                killApps(toKill, true);
                // removeAll drops the killed entries, which killApps has already unselected.
                apps.removeAll(toKill);
                CleanEngine.getInstance().setLastCleanTime(System.currentTimeMillis());
            }
        }
        // Completion is posted even when nothing was selected.
        BackgroundExecutor.post(new Runnable() {
			
			@Override
			public void run() {
				notifyDone();
			}
		});
    }

    public void markSelected(boolean needNotify) {
        AppInfo2 info;
        // Whitelisted packages are unselected and every other app is selected, replacing any
        // earlier manual choice. The apps lock keeps a kill from changing the list meanwhile.
        Set set = AppNameResolver.getInstance().getWhiteList();
        synchronized (apps) {
        for (Iterator it = apps.iterator(); it.hasNext();) {
            info = (AppInfo2) it.next();
            if (set.contains(info.packageName)) {
                info.selected = false;
            } else {
                info.selected = true;
            }
        }
        }
        // With needNotify true, completion is posted to the listener the same way as after a kill.
        if (needNotify) {
        	 BackgroundExecutor.post(new Runnable() {
    			
    			@Override
    			public void run() {
    				notifyDone();
    			}
    		});
        }
    }

    /**
     * With showProgress false, no progress callbacks are posted and there are no pauses. Apps are
     * still killed and removed.
     */
    public void killMarkedNow(boolean showProgress) {
        synchronized (apps) {
            AppInfo2 info;
            List toKill = new ArrayList();
            for (Iterator it = apps.iterator(); it.hasNext();) {
                info = (AppInfo2) it.next();
                if (info.selected) {
                    toKill.add(info);
                }
            }

            if (toKill.size() > 0) {
                killApps(toKill, showProgress);
                apps.removeAll(toKill);
                CleanEngine.getInstance().setLastCleanTime(System.currentTimeMillis());
            }
        }
        BackgroundExecutor.post(new Runnable() {
			
			@Override
			public void run() {
				notifyDone();
			}
		});
    }

    /**
     * Counts selected entries under the apps lock, so it waits out any kill in progress.
     */
    public int countMarked() {
        int sum = 0;
        synchronized (apps) {
        for (Iterator it = apps.iterator(); it.hasNext();) {
            if (((AppInfo2) it.next()).selected)
                sum++;
        }
        }
        return sum;
    }

    /**
     * Returns the internal list itself rather than a copy, so kills and reloads show through it.
     */
    public List getApps() {
        return apps;
    }
    
    /**
     * Exceptions thrown by the listener are caught and ignored, as in reportApps.
     */
    final void notifyDone() {
    	if (listener != null) {
    		try {
    			listener.onKillFinished();
    		} catch (Exception e) {
    			
    		}
    	}
    }
    
	private void reportApps(List apps) {
		if (listener != null) {
			try {
				listener.updateApps(apps);
			} catch (Exception e) {
				
			}
		}
	}

    /**
     * Rebuilds the list from scratch, dropping packages the resolver excludes. Traffic counters
     * are read only on API level 8 (FROYO) or later; otherwise they keep their defaults.
     */
    private void loadApps(List runningApps) {
        InstalledApp app;
        AppInfo2 info;
        apps.clear();
        for (Iterator it = runningApps.iterator(); it.hasNext();) {
            app = (InstalledApp) it.next();
            if (!AppNameResolver.getInstance().isExcluded(app.getPackageName())) {
                info = new AppInfo2();
                info.packageName = app.getPackageName();
                info.uid = app.uid;
                info.memory = app.getMemory();
                info.name = AppNameResolver.getInstance().getAppName(app.getPackageName());
                if (SystemInfo.getSdkVersion() >= Build.VERSION_CODES.FROYO) {
                    info.rxBytes = TrafficStats.getUidRxBytes(info.uid);
                    info.txBytes = TrafficStats.getUidTxBytes(info.uid);
                }
                apps.add(info);
            }
        }

    }
    
    public void clearListener() {
        listener = null;
    }

    private void killApps(List toKill, boolean showProgress) {
        AppInfo2 info;
        // i is the position within toKill, and that is what postProgress and postFinished pass to
        // the listener. With progress on, each app adds about 200 ms of sleep.
        for (int i = 0; i < toKill.size(); i++) {
            info = (AppInfo2) toKill.get(i);
            CleanEngine.getInstance().killApp(info.packageName);
            info.selected = false;
            if (showProgress) {
                postProgress(i);
                try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					Logger.debug("RunningAppOptimizer", "kill(1) app :" + e);
				}
                postFinished(i);
                try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					Logger.debug("RunningAppOptimizer", "kill(2) app :" + e);
				}
            }
        }
    }

    /**
     * Posts a scroll request for the app at index on BackgroundExecutor.
     */
    private void postProgress(final int index) {
    	if (listener != null) {
    		BackgroundExecutor.post(new Runnable() {
				
				@Override
				public void run() {
		           listener.scrollToPosition(index);
				}
			});
    	}
    }

    private void postFinished(final int index) {
    	if (listener != null) {
    		BackgroundExecutor.post(new Runnable() {
				
				@Override
				public void run() {
		            listener.onItemRemoved(index);
				}
			});
    	}
    }
}
