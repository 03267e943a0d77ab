/*
 * Bound service that estimates how much power each app has used and streams the results to
 * registered IConsumingCallback clients. A MSG_SYSTEM request starts a worker thread that builds
 * BatterySipper entries from the system battery statistics and PowerProfile. If that throws or
 * yields nothing, it falls back to CPU time of running processes read from /proc. The worker then
 * sorts the list, drops entries under 0.1 percent of the total, fills in percentages, and sends
 * each entry as a marshalled parcel followed by onCompleted. sippers, maxPower and totalPower are
 * shared between the worker and the handler, and both hold the callbacks lock while they
 * broadcast.
 */
package com.torvilor.battery.ipc;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.os.BatteryStats;
import android.os.BatteryStats.Uid;
import android.os.BatteryStats.Uid.Proc;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.util.SparseArray;

import com.common.log.Logger;
import com.android.internal.app.IBatteryStats;
import com.android.internal.os.BatteryStatsImpl;
import com.android.internal.os.PowerProfile;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class ConsumingService extends Service {
	private static final String tag = "ConsumingService";
	private static final int MSG_SYSTEM = 0;      //加载系统

	private IBatteryStats batteryStatsService;
	/**
	 * Cached after the first successful load. buildConsumption reuses it on later requests rather
	 * than fetching fresh statistics.
	 */
	private BatteryStatsImpl batteryStats;
	private PowerProfile powerProfile;
	private List<BatterySipper> sippers = new ArrayList<BatterySipper>();
	private double maxPower = 1F;
	private double totalPower;
	RemoteCallbackList<IConsumingCallback> callbacks = new RemoteCallbackList<IConsumingCallback>();

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// One broadcast at a time: the load thread broadcasts on the same list.
			synchronized (callbacks) {
			int n = callbacks.beginBroadcast();
			for (int j = 0; j < n; j++) {
				IConsumingCallback cb = callbacks.getBroadcastItem(j);
				switch (msg.what) {
					case MSG_SYSTEM:
						// Each entry goes in its own parcel, recycled after sending. A callback
						// that throws is logged, and the loop moves on to the next entry and
						// callback.
						for (BatterySipper sp : sippers) {
							Parcel w = Parcel.obtain();
							sp.writeToParcel(w, 0);
							// 序列化到 二级制中
							try {
								cb.onDataReceived(w.marshall());
							} catch (Throwable e) {
								e.printStackTrace();
							}
							w.recycle();
						}
						boolean empty = (sippers.size() == 0);
						try {
							cb.onCompleted(empty);
						} catch (Throwable e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
				}
			}
			callbacks.finishBroadcast();
			}
		}
	};

	final void startConsumingThread() {
		// The load runs off the calling thread because it makes binder calls and reads files under
		// /proc.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					loadConsumption();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	final void loadConsumption() throws RemoteException {
		// 获取列表，然后 发回页面中
		Logger.d(tag, "getConsuming()");
		// Any Throwable triggers the fallback, including the deliberate exception for an empty
		// list. The running-process data therefore replaces sippers whenever the system path
		// yields nothing.
		try {
			buildConsumption();
			if (sippers.size() == 0)
				throw new Exception("load system consumption size = 0!");
		} catch (Throwable e) { // also NoSuchMethodError: the 4.x statistics API is gone on newer Android
			Logger.e(tag, "getSystemConsuming error:%s",
					e.getMessage());
			loadRunningAppConsumption();
		}
		// The handler's broadcast reads the same list, so it waits while the list is sorted,
		// trimmed and sent.
		synchronized (callbacks) {
		Collections.sort(sippers);
		// 正在运行的，计算 电池百分比
		List<BatterySipper> small = new ArrayList<BatterySipper>();
		int count = 0;
		for (BatterySipper sipper : sippers) {
			// p is the share of the total, and q is relative to the largest consumer. With
			// totalPower 200, maxPower 60 and value 30, p is 15 and q is 50. A value of 0.1 out of
			// 200 gives 0.05, so it is dropped.
			double p = sipper.value / totalPower * 100D;
			if (p < 0.1) {
				small.add(sipper);
				continue;
			}
			double q = sipper.value * 100 / maxPower;
			sipper.percent = p;
			sipper.relativePercent = q;
			//打印显示
			Logger.d(tag,
					"running app usage: %s, %f, %f", sipper.name,
					sipper.value, sipper.percent);
			count++;
		}
		// Removed after the loop, because removing from the list while the for-each is walking it
		// would throw ConcurrentModificationException.
		sippers.removeAll(small);
		//回调
		boolean asEmpty = sippers.size() == 0;
		int num = callbacks.beginBroadcast();
		for (int i = 0; i < num; i++) {
			IConsumingCallback cb = callbacks.getBroadcastItem(i);
			// A dead callback is skipped, so the others still get the list and the broadcast ends.
			try {
			for (BatterySipper ss : sippers) {
				Parcel w = Parcel.obtain();
				ss.writeToParcel(w, 0);
				// 序列化到 二级制中
				try {
					cb.onDataReceived(w.marshall());
				} finally {
					w.recycle();
				}
			}
			cb.onCompleted(asEmpty);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		callbacks.finishBroadcast();
		}
	}

	private void buildConsumption() throws Exception {
		// 获取数据
		if (batteryStats == null)
			loadBatteryStatistics();

		if (batteryStats == null)
			throw new Exception("load system consumption failed!");

		List<BatterySipper> list = new ArrayList<BatterySipper>();
		// Reset here because buildSysAppUsage accumulates into both totals.
		maxPower = 0D;
		totalPower = 0D;

		list.addAll(buildSysAppUsage());
		// sippers is replaced by a new list rather than filled in place.
		sippers = list;
	}

	private List<BatterySipper> buildSysAppUsage() {
		List<BatterySipper> list = new ArrayList<BatterySipper>();
		final SensorManager sensorManager = (SensorManager)
				getSystemService(SENSOR_SERVICE);

		final int speedSteps = powerProfile.getNumSpeedSteps();
		// cpuSpeedStepTimes is reused for each process. Every slot is overwritten before it is
		// read.
		final double[] powerCpuNormal = new double[speedSteps];
		final long[] cpuSpeedStepTimes = new long[speedSteps];
		for (int p = 0; p < speedSteps; p++) {
			powerCpuNormal[p] = powerProfile.getAveragePower("cpu.active", p);
		}
		double averageCostPerByte = computeNetworkPower();
		long uSecTime = batteryStats.computeBatteryRealtime(
				SystemClock.elapsedRealtime() * 1000, 0);
		SparseArray<? extends Uid> uidStats = batteryStats.getUidStats();
		final int NU = uidStats.size();
		Logger.d(tag,
				"buildSysAppUsage(), get UID count = %d", NU);

		for (int iu = 0; iu < NU; iu++) {
			Uid u = uidStats.valueAt(iu);
			Map<String, ? extends Proc> processStats = u.getProcessStats();
			String appName = null;
			double value = 0;
			double topValue = 0;
			long ticks = 0;
			long cpuTime = 0;
			long fgTime = 0;
			Logger.d(tag, "%d, proc = %d", u.getUid(),
					processStats.size());
			//获取到应用进程信息，计算应用进程功耗，最大功耗的作为命名进程名
			for (Map.Entry<String, ? extends Proc> ent : processStats.entrySet()) {
				Proc ps = ent.getValue();
				final long userTime = ps.getUserTime(0);
				final long systemTime = ps.getSystemTime(0);
				final long foregroundTime = ps.getForegroundTime(0);
				fgTime += foregroundTime * 10;
				// ticks is the process's user plus system time scaled by 10. fgTime is scaled the
				// same way.
				ticks = (userTime + systemTime);
				ticks *= 10;
				int totalTimeAtSpeeds = 0;
				for (int step = 0; step < speedSteps; step++) {
					cpuSpeedStepTimes[step] = ps.getTimeAtCpuSpeedStep(step, 0);
					totalTimeAtSpeeds += cpuSpeedStepTimes[step];
				}
				// With no speed-step time recorded, the divisor becomes 1 to avoid dividing by
				// zero. Every step's share is then 0, so such a process adds no CPU power.
				if (totalTimeAtSpeeds == 0) totalTimeAtSpeeds = 1;
				double timeProcessing = 0d;
				// Each step gets a share of ticks in proportion to the time spent at that step,
				// weighted by the step's average power. For example, times 30 and 10 give shares
				// 0.75 and 0.25. With ticks 100 and powers 100 and 200, that is 7500 + 5000 =
				// 12500, which later becomes 12.5 after dividing by 1000.
				for (int step = 0; step < speedSteps; step++) {
					timeProcessing += ((double) cpuSpeedStepTimes[step]
							/ totalTimeAtSpeeds) * ticks * powerCpuNormal[step];
				}
				cpuTime += ticks;
				value += timeProcessing;
				// The app is named after its most power-hungry process. appName stays null when no
				// process yields a positive CPU term.
				if (topValue < timeProcessing) {
					topValue = timeProcessing;
					appName = ent.getKey();
				}
			}
			if (fgTime > cpuTime)
				cpuTime = fgTime;
			value /= 1000.0F;
			// 获取到网络基数进行操作
			long tcpBytesReceived = u.getTcpBytesReceived(0);
			long tcpBytesSent = u.getTcpBytesSent(0);
			// Network cost is the UID's TCP bytes times the blended per-byte cost from
			// computeNetworkPower.
			value += (tcpBytesReceived + tcpBytesSent) * averageCostPerByte;

			long gpsTime = 0;
			Map<Integer, ? extends Uid.Sensor> sensorStats = u.getSensorStats();
			for (Map.Entry<Integer, ? extends Uid.Sensor> ent : sensorStats.entrySet()) {
				Uid.Sensor sensor = ent.getValue();
				int sensorHandle = sensor.getHandle();
				BatteryStats.Timer timer = sensor.getSensorTime();
				// Sensor time is converted to milliseconds and then weighted by power. GPS uses
				// PowerProfile's gps.on value, and its time is also kept as gpsTime. Other sensors
				// use the power the SensorManager reports, or 0 when it knows no sensor for that
				// handle.
				long sensorTime = timer.getTotalTimeLocked(uSecTime, 0) / 1000;
				double multiplier = 0;
				switch (sensorHandle) {
					case BatteryStats.Uid.Sensor.GPS:
						multiplier = powerProfile.getAveragePower("gps.on");
						gpsTime = sensorTime;
						break;
					default:
						android.hardware.Sensor sensorData =
								sensorManager.getDefaultSensor(sensorHandle);
						if (sensorData != null)
							multiplier = sensorData.getPower();
						break;
				}
				value += (sensorTime * multiplier) / 1000;
			}
			Logger.d(tag, "%d, %s, power = %f", u.getUid(),
					appName, value);
			// Only UIDs with nonzero usage become entries. The totals still take every UID's
			// value.
			if (value != 0) {
				BatterySipper app = new BatterySipper(appName,
						DrainType.APP, u.getUid(), value);
				app.cpuTime = cpuTime;
				app.gpsTime = gpsTime;
				app.cpuFgTime = fgTime;
				list.add(app);
			}
			if (value > maxPower) maxPower = value;
			totalPower += value;
		}

		Logger.d(tag,
				"buildSysAppUsage(), size = %d, maxPower = %f, totalPower = %f",
				list.size(), maxPower, totalPower);
		return list;
	}

	private double computeNetworkPower() {
		final double averagePowerPerMs =
				(powerProfile.getAveragePower("wifi.active") / (3600));
		final double averageRadioPowerPerMs =
				(powerProfile.getAveragePower("radio.active") / (3600));
		long cellularRx = batteryStats.getMobileTcpBytesReceived(0);
		long cellularTx = batteryStats.getMobileTcpBytesSent(0);
		long cellularData = cellularRx + cellularTx;
		long wifiData = batteryStats.getTotalTcpBytesReceived(0) +
				batteryStats.getTotalTcpBytesSent(0) - cellularData;
		long radioDataUptimeMs = batteryStats.getRadioDataUptime() / 1000;
		// 移动网络每秒比特数，无在线时长时按默认值
		final long mobileData = radioDataUptimeMs != 0 ?
				cellularData * 8 * 1000 / radioDataUptimeMs : 200000;
		// Each per-byte cost is the component's average power divided by 3600, then by its
		// throughput in bytes per second. mobileData / 8 is the mobile rate, and 125000 is the
		// Wi-Fi rate.
		final double averageCostPerByte =
				(averageRadioPowerPerMs) / (mobileData / 8);
		final double averageCostPerByteWifi =
				(averagePowerPerMs) / 125000.0;
		// The blended cost averages the mobile and Wi-Fi per-byte costs, weighted by the bytes
		// sent over each. With no traffic at all it returns 0, so the network adds nothing.
		return cellularData + wifiData != 0 ?
				(cellularData * averageCostPerByte +
						(wifiData) * averageCostPerByteWifi)
						/ (double) (cellularData + wifiData)
				: 0D;
	}

	// 加载电池统计信息
	private void loadBatteryStatistics() throws RemoteException {
		// The service returns the statistics as marshalled bytes. They are unmarshalled into a
		// parcel and rewound to position 0 so CREATOR reads from the start instead of from the end
		// of the written data.
		byte[] data = batteryStatsService.getStatistics();
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(data, 0, data.length);
		parcel.setDataPosition(0);
		batteryStats = BatteryStatsImpl.CREATOR
				.createFromParcel(parcel);
		parcel.recycle();
	}

	// 加载正在运行的应用消耗
	private void loadRunningAppConsumption() {
		Logger.d(tag, "getRuningAppConsuming");
		// The fallback's values are CPU seconds rather than power units. The totals are reset so
		// that percentages are computed on that same scale.
		maxPower = 0;
		totalPower = 0;
		PackageManager packageManager = getPackageManager();
		ActivityManager activityManager =
				(ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ApplicationInfo> applicationInfos =
				packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		List<RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
		TreeMap<Integer, Double> cpuTimes = new TreeMap<Integer, Double>();
		TreeMap<Integer, String> pkgMap = new TreeMap<Integer, String>();
		// Only processes whose name equals an installed package name are counted. Their CPU times
		// are summed per UID. When several packages share a UID, the last matched package name is
		// the one kept.
		if (list != null && applicationInfos != null) {
			for (Iterator<ApplicationInfo> iterator = applicationInfos.iterator();
				 iterator.hasNext(); ) {
				ApplicationInfo applicationInfo = iterator.next();
				String packageName = applicationInfo.packageName;
				if (packageName != null) {
					Iterator<RunningAppProcessInfo> processIterator = list.iterator();
					while (processIterator.hasNext()) {
						RunningAppProcessInfo runningAppProcessInfo = processIterator
								.next();
						String processName = runningAppProcessInfo.processName;
						if (processName != null && processName.equals(packageName)) {
							int uid = runningAppProcessInfo.uid;
							double useTime = readProcessCpuTime(
									runningAppProcessInfo.pid);
							Double cpuTime = cpuTimes.get(uid);
							if (cpuTime != null) useTime += cpuTime;
							pkgMap.put(uid, packageName);
							cpuTimes.put(uid, useTime);
						}
					}
				}
			}
		}
		List<BatterySipper> backupList = new ArrayList<BatterySipper>();
		// pkgMap is a TreeMap, so entries are built in ascending UID order before loadConsumption
		// sorts them.
		for (Iterator<Integer> uidIterator = pkgMap.keySet().iterator();
			 uidIterator.hasNext(); ) {
			int uid = uidIterator.next();
			String pkg = pkgMap.get(uid);
			double cpuTime = cpuTimes.get(uid);
			BatterySipper batterySipper = new BatterySipper(pkg, DrainType.APP, uid, cpuTime);
			backupList.add(batterySipper);
			totalPower += cpuTime;
			if (cpuTime > maxPower)
				maxPower = cpuTime;
		}
		cpuTimes.clear();
		pkgMap.clear();
		sippers = backupList;
	}

	// 读取 /proc/<pid>/stat 计算 CPU时间
	private static float readProcessCpuTime(int pid) {
		FileReader fileReader = null;
		float singleCallAppCpuTime = 0.0f;
		try {
			fileReader = new FileReader("/proc/" + pid + "/stat");
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			// Tokens 13 to 16 are utime, stime, cutime and cstime, in ticks of 1/100 s. For example,
			// 5, 3, 0, 0 gives 8, shown as 0.08. Any read or parse failure returns 0.
			String statLine = bufferedReader.readLine().trim();
			String[] tokens = statLine.split("\\s+");
			long utime = Long.parseLong(tokens[13]);
			long stime = Long.parseLong(tokens[14]);
			long childrenUtime = Long.parseLong(tokens[15]);
			long childrenStime = Long.parseLong(tokens[16]);
			long sumTime = utime + stime + childrenUtime + childrenStime;
			// A fixed '.' separator, so that Float.valueOf reads the text back in any locale.
			DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
			singleCallAppCpuTime = Float.valueOf(df.format(sumTime / 100.0));
		} catch (Exception e) {
			Logger.d(tag, "getAppVlaue", e);
		} finally {
			// Closing the file also releases it for the buffered reader over it.
			try {
				if (fileReader != null) fileReader.close();
			} catch (Exception e) {
			}
		}

		return singleCallAppCpuTime;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.d(tag, "onCreate()");
		// Looks up the system batteryinfo service and wraps it as IBatteryStats. PowerProfile
		// supplies the average power figures that buildSysAppUsage and computeNetworkPower use.
		batteryStatsService = IBatteryStats.Stub.asInterface(ServiceManager
				.getService("batteryinfo"));
		powerProfile = new PowerProfile(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d(tag, "onDestroy()");
		// kill unregisters every callback and stops the list from accepting new ones.
		callbacks.kill();
	}

	private final ConsumingServiceStub binder = new ConsumingServiceStub() {
		@Override
		protected void sendMessage(int msg) {
			switch (msg) {
				case MSG_SYSTEM:  // 系统
					startConsumingThread();
					break;
				default:
					break;
			}
			handler.sendEmptyMessage(msg);
		}

		@Override
		public void registerCallback(IConsumingCallback callback)
				throws RemoteException {
			// 回调保存起来
			callbacks.register(callback);
		}

		@Override
		protected void removeCallback(IConsumingCallback callback)
				throws RemoteException {
			// 注销服务接口
			callbacks.unregister(callback);
		}

	};

}
