/*
 * A Robolectric test that plays the host from a cold start: it posts a sticky battery-changed
 * broadcast, resolves the one launcher activity from the manifest and starts it, then keeps
 * starting whichever activity the current one asks for. Each screen is drawn to a PNG and its
 * visible texts printed, and the chain ends when no activity is asked for within the wait. The
 * last screen must be MainActivity showing the level. settle drives the main looper and starts any
 * services asked for, so code that starts services on the way also runs.
 */
package com.torvilor.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvilor.battery.ui.MainActivity;

/**
 * The start: does the host's part as Android would. It posts the sticky battery broadcast, starts the launcher
 * activity from the manifest, runs the services it starts, follows the activities it opens to MainActivity, and
 * leaves a PNG of each screen in target/screens/ with the texts shown on it printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	/**
	 * The level in the broadcast; the final screen must show it as "64%" or as "64".
	 */
	static final int LEVEL = 64;

	@Test
	public void startsFromTheLauncherToMainActivity() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Sticky, so a receiver registered after this point still receives the last battery state,
		// as on a device.
		app.sendStickyBroadcast(batteryChanged(LEVEL, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
		// The manifest must declare exactly one launcher activity for this package; the test
		// starts that one.
		assertEquals(1, found.size());
		launch.setClassName(app, found.get(0).activityInfo.name);

		Activity activity = start(launch);
		List<String> path = new ArrayList<String>();
		while (true) {
			path.add(activity.getClass().getSimpleName());
			show(activity);
			Intent next = null;
			// Up to 50 rounds of settle(200), each four 50 ms looper steps with 20 ms of real
			// sleep, give up to 10 s of looper time and about 4 s of real time for the next start.
			for (int i = 0; i < 50 && next == null; i++) {
				settle(200);
				next = shadowOf(activity).getNextStartedActivity();
			}
			// Nothing was started in the window, so the current activity is taken as the last
			// screen.
			if (next == null) {
				break;
			}
			activity = start(next);
		}
		System.out.println("screens: " + path);
		assertTrue(activity instanceof MainActivity);
		List<String> texts = texts(activity.getWindow().getDecorView(), new ArrayList<String>());
		// The assertion message lists every text found, so a failure shows what the screen held
		// instead.
		assertTrue(texts.toString(), texts.contains(LEVEL + "%") || texts.contains(String.valueOf(LEVEL)));
	}

	/**
	 * Scale 100 makes the level a percentage; temperature and voltage follow BatteryManager's
	 * units, tenths of a degree Celsius and millivolts, so 300 is 30.0 degrees and 4000 is 4 V.
	 */
	public static Intent batteryChanged(int level, int status, int plugged) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 4000)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
	}

	@SuppressWarnings("unchecked")
	static Activity start(Intent intent) throws Exception {
		// The intent must name a component; its class is loaded by name and cast to an Activity
		// type.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start, resume and making it visible.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Gives work posted during startup, and services it asks for, a first 100 ms to run.
		settle(100);
		return activity;
	}

	/** Lets the main looper and background work run, and starts the services that were asked for, as Android does. */
	@SuppressWarnings("unchecked")
	static void settle(long millis) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Steps of 50 ms: settle(200) runs four steps, each starting pending services, sleeping,
		// then moving the looper.
		for (long t = 0; t < millis; t += 50) {
			Intent service;
			// Drains every pending start, including ones a service asks for while it is being
			// created.
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
				Robolectric.buildService(type, service).create().startCommand(0, 1);
			}
			// Real sleep lets background threads post their results before the looper's clock
			// moves.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	static void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A decor view never laid out has zero width; it is measured and laid out as 480 by 800 so
		// there is something to draw.
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		}
		// With NATIVE graphics mode the draw produces real pixels in this bitmap.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Named by the activity's simple name, so an activity shown twice overwrites its own PNG.
		FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println(activity.getClass().getSimpleName() + " shows: " + texts(root, new ArrayList<String>()));
	}

	static List<String> texts(View view, List<String> into) {
		// A view not shown is skipped with its whole subtree, so only texts the user could see are
		// listed.
		if (!view.isShown()) {
			return into;
		}
		// Empty texts are left out; the list keeps depth-first order of the view tree.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			into.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
		return into;
	}
}
