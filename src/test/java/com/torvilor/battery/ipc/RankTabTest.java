package com.torvilor.battery.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilor.battery.R;
import com.torvilor.battery.ui.AppItem;
import com.torvilor.battery.ui.MainActivity;

/**
 * The rank tab and ConsumingService. The test does the host's part: it answers the tab's bindService with the
 * binder of a real ConsumingService (destroyed after the tab unbinds, as Android does for a bound-only service)
 * and sets the running processes, all with the pid of one real process whose /proc/pid/stat no longer changes (it
 * spent some CPU time, then sleeps). Process counts per uid set the shares: one read of the same pid per process.
 */
@RunWith(RobolectricTestRunner.class)
public class RankTabTest {

	static Process idle;
	static int PID;

	@BeforeClass
	public static void startIdleProcess() throws Exception {
		idle = new ProcessBuilder("sh", "-c", "i=0; while [ $i -lt 100000 ]; do i=$((i+1)); done; exec sleep 600").start();
		PID = (int) idle.pid();
		while (!new String(Files.readAllBytes(Paths.get("/proc/" + PID + "/stat"))).contains("(sleep)"))
			Thread.sleep(20);
	}

	@AfterClass
	public static void stopIdleProcess() {
		idle.destroy();
	}

	Application app;
	ComponentName component;
	ServiceController<ConsumingService> service;
	boolean bound;
	int unbinds;
	final Locale locale = Locale.getDefault();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		component = new ComponentName(app, ConsumingService.class);
		install("com.example.big", 10050, "Big Drain");
		install("com.example.os", 2000, "os"); // runs as uid 0, which no package has
		install("com.example.gone", 3000, "gone"); // runs as uid 10077, which no package has
		install("com.example.tiny", 10001, "Tiny");
		shadowOf(app.getPackageManager()).setPackagesForUid(10010, app.getPackageName());
		serve();
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	@Test
	public void rankTabShowsTheAppsThatDrainMostFirstAndItsRefreshFetchesAgain() throws Exception {
		Locale.setDefault(Locale.GERMANY); // a decimal comma, as many phones have
		processes(0, "com.example.os", 100, 10001, "com.example.tiny", 1, 10010, app.getPackageName(), 400,
				10050, "com.example.big", 1500, 10077, "com.example.gone", 5);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = openRankTab(main);
		ListView list = (ListView) tab.findViewById(R.id.list);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.loading_layout).getVisibility());

		fetch(list, 4);
		String appLabel = app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString();
		List<String> expected = Arrays.asList("Big Drain", appLabel, "Android OS", "10077");
		assertEquals(expected, rows(list, new double[] {74.8, 19.9, 5.0, 0.25}));
		assertEquals(View.GONE, tab.findViewById(R.id.loading_layout).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.empty).getVisibility());
		ImageView icon = (ImageView) list.getChildAt(1).findViewById(R.id.appIcon);
		assertEquals(app.getApplicationInfo().icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
		for (int i = 0; i < 4; i++) {
			assertTrue(((ImageView) list.getChildAt(i).findViewById(R.id.appIcon)).getDrawable() != null);
		}

		processes(10050, "com.example.big", 300, 10010, app.getPackageName(), 100);
		tab.findViewById(R.id.title_right_btn).performClick();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.loading_layout).getVisibility());
		fetch(list, 2);
		assertEquals(Arrays.asList("Big Drain", appLabel), rows(list, new double[] {75, 25}));
		assertEquals(2, unbinds);
	}

	@Test
	public void rankTabShowsTheEmptyViewWhenNoAppRuns() throws Exception {
		processes();
		View tab = openRankTab(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.loading_layout).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.empty).getVisibility());
		idleFor(500);
		idleFor(1000);
		assertEquals(1, unbinds);
		assertEquals(View.GONE, tab.findViewById(R.id.loading_layout).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.empty).getVisibility());
		assertEquals(0, ((ListView) tab.findViewById(R.id.list)).getAdapter().getCount());
	}

	/** RankFragment:55: a label resolved while the tab's view is up must not reach the adapter once the view is gone. */
	@Test
	public void aLabelResolvedAfterTheTabsViewIsGoneIsDropped() throws Exception {
		processes(10050, "com.example.big", 3);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) openRankTab(main).findViewById(R.id.list);
		main.findViewById(R.id.tab_radio_save).performClick(); // the rank tab fetches while hidden
		idleFor(500);
		waitFor(() -> list.getAdapter().getCount() == 1, false);
		assertEquals(0, list.getChildCount());
		main.findViewById(R.id.tab_radio_rank).performClick();
		FragmentManager fm = main.getSupportFragmentManager();
		fm.executePendingTransactions();
		View root = list.getRootView(); // the next frame binds the row; its label is resolved on the loader thread
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		assertEquals(1, list.getChildCount());
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("SipperLabelLoader")) {
				t.join(5000);
			}
		}
		Fragment rank = fm.findFragmentByTag("rank");
		fm.beginTransaction().detach(rank).commit();
		fm.executePendingTransactions();
		assertTrue(rank.getView() == null);
		idleFor(100); // the resolved label's refresh arrives
	}

	/** Shares of the total, the 0.1 % cut and the order, as delivered; one dead callback ends no broadcast. */
	@Test
	public void loadSharesTheTotalDropsUnderATenthAndOutlivesADeadCallback() throws Exception {
		processes(0, "com.example.os", 100, 10001, "com.example.tiny", 1, 10010, app.getPackageName(), 400,
				10050, "com.example.big", 1500, 10077, "com.example.gone", 5);
		ConsumingConnection connection = ConsumingConnection.Stub.asInterface(service.get().onBind(new Intent()));
		final Thread mainThread = Thread.currentThread();
		final boolean[] deadCalledByLoad = new boolean[1];
		connection.registerConsumingCallback(new Collector() {
			@Override
			public void onDataReceived(byte[] data) throws android.os.RemoteException {
				deadCalledByLoad[0] |= Thread.currentThread() != mainThread;
				throw new android.os.DeadObjectException();
			}

			@Override
			public void onCompleted(boolean asEmpty) throws android.os.RemoteException {
				onDataReceived(null);
			}
		});
		waitFor(() -> deadCalledByLoad[0], false);
		Collector live = new Collector();
		connection.registerConsumingCallback(live); // begins a broadcast on the main thread at once
		waitFor(() -> live.last() != null, false);

		List<BatterySipper> got = live.last();
		List<String> names = new ArrayList<String>();
		double sum = 0;
		double total = got.get(0).value * 100 / got.get(0).percent;
		for (int i = 0; i < got.size(); i++) {
			BatterySipper s = got.get(i);
			names.add(s.name);
			sum += s.value;
			assertTrue(i == 0 || got.get(i - 1).value >= s.value);
			assertEquals(total, s.value * 100 / s.percent, total * 1e-9);
			assertEquals(s.value * 100 / got.get(0).value, s.relativePercent, 1e-9);
		}
		assertEquals(Arrays.asList("com.example.big", app.getPackageName(), "com.example.os", "com.example.gone"), names);
		double dropped = (total - sum) * 100 / total;
		assertTrue("dropped share " + dropped, dropped > 0.02 && dropped < 0.1);
		assertEquals(74.8, got.get(0).percent, 0.3);
		assertEquals(0.25, got.get(3).percent, 0.05);
	}

	/** The cross-process path: both interfaces reached through their proxies, each sipper rebuilt whole. */
	@Test
	public void aRemoteClientGetsEachSipperBackWhole() throws Exception {
		processes(10050, "com.example.big", 3, 10010, app.getPackageName(), 1);
		Collector stub = new Collector();
		IConsumingCallback callback = IConsumingCallback.Stub.asInterface(remote(stub));
		assertTrue(callback instanceof ConsumingCallbackProxy);
		BatterySipper sent = new BatterySipper("com.example.big", DrainType.APP, 10050, 12.5);
		sent.percent = 62.5;
		sent.relativePercent = 100;
		sent.cpuTime = 7;
		sent.gpsTime = 8;
		sent.cpuFgTime = 9;
		android.os.Parcel p = android.os.Parcel.obtain();
		sent.writeToParcel(p, 0);
		callback.onDataReceived(p.marshall());
		callback.onCompleted(false);
		assertTrue(stub.lists.isEmpty()); // handed over on the main thread
		idleFor(0);
		assertEquals(1, stub.lists.size());
		BatterySipper back = stub.last().get(0);
		assertEquals(Arrays.asList(sent.name, sent.drainType, sent.uid, sent.value, sent.percent, sent.relativePercent,
				sent.cpuTime, sent.gpsTime, sent.cpuFgTime), Arrays.asList(back.name, back.drainType, back.uid,
				back.value, back.percent, back.relativePercent, back.cpuTime, back.gpsTime, back.cpuFgTime));

		ConsumingConnection connection = ConsumingConnection.Stub.asInterface(remote(service.get().onBind(new Intent())));
		assertTrue(!(connection instanceof ConsumingServiceStub));
		connection.registerConsumingCallback(callback);
		waitFor(() -> stub.last() != null && stub.last().size() == 2, false);
		assertEquals(10050, stub.last().get(0).uid);
		assertEquals(75, stub.last().get(0).percent, 1);
	}

	static class Collector extends IConsumingCallback.Stub {
		final List<List<BatterySipper>> lists = new ArrayList<List<BatterySipper>>();

		@SuppressWarnings("unchecked")
		@Override
		public void onNewBatterySippers(List sippers) {
			lists.add(sippers);
		}

		List<BatterySipper> last() {
			return lists.isEmpty() || lists.get(lists.size() - 1).isEmpty() ? null : lists.get(lists.size() - 1);
		}
	}

	/** The binder driver's part: another process's binder, reached only through transact. */
	static android.os.IBinder remote(final android.os.IBinder target) {
		return new android.os.Binder() {
			@Override
			protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
					throws android.os.RemoteException {
				return target.transact(code, data, reply, flags);
			}
		};
	}

	private View openRankTab(MainActivity main) {
		main.findViewById(R.id.tab_radio_rank).performClick();
		idleFor(0);
		return main.getSupportFragmentManager().findFragmentByTag("rank").getView();
	}

	/** The tab's fetch: it binds after 500 ms, the load runs, the tab ends 1 s after connecting. */
	private void fetch(ListView list, int rows) throws Exception {
		idleFor(500);
		waitFor(() -> list.getAdapter().getCount() == rows, false);
		idleFor(1000);
		waitFor(() -> {
			for (int i = 0; i < rows; i++) {
				if (list.getChildAt(i) == null || ((TextView) list.getChildAt(i).findViewById(R.id.title)).length() == 0) {
					return false;
				}
			}
			return true;
		}, true);
	}

	/** The titles shown; checks each percentage shown against the share delivered and the one expected. */
	private List<String> rows(ListView list, double[] shares) {
		List<String> titles = new ArrayList<String>();
		assertEquals(shares.length, list.getAdapter().getCount());
		for (int i = 0; i < shares.length; i++) {
			View row = list.getChildAt(i);
			AppItem item = (AppItem) list.getAdapter().getItem(i);
			assertEquals(shares[i], item.batterySipper.percent, 0.3);
			assertEquals(String.format("%.1f", (float) item.batterySipper.percent) + "%",
					((TextView) row.findViewById(R.id.percentage)).getText().toString());
			titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	/** Host: answers bindService with a fresh ConsumingService's binder. */
	private void serve() {
		service = Robolectric.buildService(ConsumingService.class).create();
		Intent intent = new Intent().setComponent(component);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.get().onBind(intent));
	}

	/** Runs the main looper; once its client unbinds, the service is destroyed, as Android does, and a fresh one waits. */
	private void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		boolean now = !shadowOf(app).getBoundServiceConnections().isEmpty();
		if (bound && !now) {
			unbinds++;
			service.destroy();
			serve();
		}
		bound = now;
	}

	/** Real time for the load and label threads, bounded; the clock moves only when frames are wanted. */
	private void waitFor(BooleanSupplier done, boolean frames) throws Exception {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idleFor(frames ? 20 : 0);
		}
		assertTrue(done.getAsBoolean());
	}

	private void processes(Object... uidNameCount) {
		List<RunningAppProcessInfo> list = new ArrayList<RunningAppProcessInfo>();
		for (int i = 0; i < uidNameCount.length; i += 3) {
			for (int n = 0; n < (Integer) uidNameCount[i + 2]; n++) {
				RunningAppProcessInfo p = new RunningAppProcessInfo((String) uidNameCount[i + 1], PID, null);
				p.uid = (Integer) uidNameCount[i];
				list.add(p);
			}
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(list);
	}

	private void install(String pkg, int uid, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.uid = uid;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
	}
}
