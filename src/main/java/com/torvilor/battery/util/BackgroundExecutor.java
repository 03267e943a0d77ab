/*
 * Static helpers that run tasks on a shared thread pool off the main thread, post tasks to a
 * Handler on the main looper (optionally replaced by attach), and convert display sizes, with dp
 * to pixels and the screen's width in pixels.
 */
package com.torvilor.battery.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.common.app.AppContextHolder;

/**
 * Runs work off the main thread (execute) and hands results back to it (post, postDelayed).
 */
public class BackgroundExecutor {

	/**
	 * A cached pool makes threads as tasks need them and reuses idle ones, so tasks given to
	 * execute can run at the same time, in no set order.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void execute(Runnable task) {
		executor.execute(task);
	}

	/** Binds the main-thread target to the given activity's looper. */
	public static void attach(Activity activity) {
		// From here on, post and postDelayed queue their tasks on a Handler built on the given
		// activity's main looper.
		mainHandler = new Handler(activity.getMainLooper());
	}

	public static void post(Runnable task) {
		mainHandler.post(task);
	}

	public static void postDelayed(Runnable task, long delayMillis) {
		mainHandler.postDelayed(task, delayMillis);
	}

	public static int dpToPx(int dp) {
		DisplayMetrics dm = AppContextHolder.getContext().getResources().getDisplayMetrics();
		// Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 1.5 gives 15.0
		// + 0.5, which truncates to 15.
		return (int) (dp * dm.density + 0.5f);
	}

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
