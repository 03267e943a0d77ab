/*
 * Shows a list of battery consumers fetched from a bound ConsumingService, with each session
 * driven by messages to a Handler. beginGetConsumingList clears the list, shows loading, arms a
 * 10-second END_GET_LIST timeout and binds the service. On connection the fragment registers its
 * callback and moves the end one second out. Each callback delivery replaces the list and
 * schedules a fresh session 15 minutes later. Rows get their labels and icons lazily through
 * fillSipperInfo, which reads a per-uid cache that resolveUidInfo fills.
 */
package com.torvilor.battery.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.common.log.Logger;
import com.torvilor.battery.R;
import com.torvilor.battery.ipc.BatterySipper;
import com.torvilor.battery.ipc.ConsumingConnection;
import com.torvilor.battery.ipc.ConsumingService;
import com.torvilor.battery.ipc.IConsumingCallback;
import com.torvilor.battery.loader.SipperLabelLoader;
import com.torvilor.battery.ui.view.TitleButtonListener;
import com.torvilor.battery.ui.view.TitleView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RankFragment extends BaseFragment{

	private static final String LOG_TAG = "RankFragment";

	/**
	 * DELAY_BEGIN_GET_LIST ends any running session before starting a new one, so both refresh and
	 * the periodic reload restart cleanly.
	 */
	private static final int REFRESH_UI = 1;
	private static final int BEGIN_GET_LIST = 4;
	private static final int END_GET_LIST = 5;
	private static final int DELAY_BEGIN_GET_LIST = 3;
	private static final int UNBIND_CONSUMING_SERVICE = 2;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_UI:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case UNBIND_CONSUMING_SERVICE:
				unbindConsumingService();
				break;
			case BEGIN_GET_LIST:
				beginGetConsumingList();
				break;
			case END_GET_LIST:
				endGetConsumingList();
				break;
			case DELAY_BEGIN_GET_LIST:
				endGetConsumingList();
				beginGetConsumingList();
				break;
			}
		}
	};

	private ListView listView;
	RankAdapter adapter;
	private View loadingLayout;
	private TextView emptyView;
	PackageManager packageManager;
	LayoutInflater inflater;
	/**
	 * Set by beginGetConsumingList and cleared by endGetConsumingList; both check it, so a
	 * repeated begin or end is a no-op.
	 */
	boolean consuming = false;
	private boolean firstLoad = true;

	/**
	 * Raw list of AppItem that RankAdapter reads by position; after any change the adapter must be
	 * notified.
	 */
	List sippers = new ArrayList();
	/**
	 * Maps uid strings to SoftReferences of CachedAppInfo and holds at most 50 entries; if the GC
	 * clears a referent, the lookup falls through to a fresh resolution.
	 */
	private final LruCache iconCache = new LruCache(50);
	private SipperLabelLoader labelLoader = new SipperLabelLoader();
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.log(LOG_TAG, "onServiceConnected()");
			connection = ConsumingConnection.Stub.asInterface(service);
			try {
				connection.registerConsumingCallback(listener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Removing every pending END_GET_LIST, including the 10-second timeout, leaves a
			// single end one second out, which gives the service time to deliver through the
			// callback.
			handler.removeMessages(END_GET_LIST);
			handler.sendEmptyMessageDelayed(END_GET_LIST, 1000);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.log(LOG_TAG, "onServiceDisconnected()");
			handler.removeMessages(END_GET_LIST);
			handler.sendEmptyMessage(END_GET_LIST);
		}
	};

	ConsumingConnection connection;

	IConsumingCallback listener = new IConsumingCallback.Stub() {
		@Override
		public void onNewBatterySippers(List sippers) throws RemoteException {
			// Each delivery replaces any pending reload with one 15 minutes (900,000 ms) later.
			applySippers(sippers);
			handler.removeMessages(DELAY_BEGIN_GET_LIST);
			handler.sendEmptyMessageDelayed(DELAY_BEGIN_GET_LIST, 1000 * 60 * 15);
		}
	};


	/**
	 * Handler messages can arrive after onDestroyView has nulled the views, which is why this
	 * method and showEmptyOrList check viewCreated.
	 */
	private void showLoading() {
		if (viewCreated) {
			loadingLayout.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	private void showEmptyOrList() {
		if (viewCreated) {
			loadingLayout.setVisibility(View.GONE);
			if (sippers.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	private void stopConsumingService() {
		Intent i = new Intent();
		i.setComponent(new ComponentName(getActivity().getPackageName(), ConsumingService.class.getName()));
		getActivity().stopService(i);
	}

	private void bindConsumingService() {
		Intent consumingService = new Intent();
		consumingService.setComponent(new ComponentName(getActivity().getPackageName(), ConsumingService.class.getName()));
		getActivity().bindService(consumingService, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Unbinding when nothing is bound throws IllegalArgumentException; catching it lets
	 * endGetConsumingList call this without checking.
	 */
	private void unbindConsumingService() {
		try {
			getActivity().unbindService(serviceConnection);
		} catch (Exception e) {
		}
	}

	final void beginGetConsumingList() {
		Logger.log(LOG_TAG, "beginGetConsumingList()");
		handler.removeMessages(BEGIN_GET_LIST);
		if (!consuming) {
			consuming = true;
			showLoading();
			// The list is emptied before binding, and the 10-second END_GET_LIST closes the
			// session if the service never connects or never answers.
			sippers.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			handler.sendEmptyMessageDelayed(END_GET_LIST, 10000);
			bindConsumingService();
		}
	}

	final void endGetConsumingList() {
		if (consuming) {
			Logger.log(LOG_TAG, "endGetConsumingList()");
			consuming = false;
			showEmptyOrList();
			unbindConsumingService();
			stopConsumingService();
		}
	}



	private void initTitle(View view) {
		TitleView titleView = (TitleView) view.findViewById(R.id.title_view);
		titleView.setTitle(R.string.rank_title);
		titleView.setRightIcon(R.drawable.ic_refresh);
		titleView.setTitleButtonClickListener(new TitleButtonListener() {
			@Override
			public void onLeftButtonClick(View button) {
			}

			@Override
			public void onRightButtonClick(View button) {
				// Refresh goes through DELAY_BEGIN_GET_LIST after 500 ms, so a running session is
				// ended first; repeated taps only reset the delay.
				handler.removeMessages(DELAY_BEGIN_GET_LIST);
				handler.sendEmptyMessageDelayed(DELAY_BEGIN_GET_LIST, 500);
				showLoading();
			}
		});
	}

	private void initList(View view) {
		listView = (ListView) view.findViewById(R.id.list);
		adapter = new RankAdapter(this);
		listView.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		super.onCreateView(inflater, parent, savedInstanceState);
		return inflater.inflate(R.layout.main_fragment_rank, parent, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.packageManager = getActivity().getPackageManager();
		this.inflater = LayoutInflater.from(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View fragmentView = getView();
		initTitle(fragmentView);
		initList(fragmentView);
		loadingLayout = fragmentView.findViewById(R.id.loading_layout);
		emptyView = (TextView) fragmentView.findViewById(R.id.empty);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		listView = null;
		adapter = null;
		loadingLayout = null;
		emptyView = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the first resume starts a load; later resumes just show loading or the list,
		// matching the current session.
		if (firstLoad) {
			handler.removeMessages(DELAY_BEGIN_GET_LIST);
			handler.sendEmptyMessageDelayed(DELAY_BEGIN_GET_LIST, 500);
			showLoading();
			firstLoad = false;
			return;
		}
		if (consuming) {
			showLoading();
		} else {
			showEmptyOrList();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		labelLoader.clear();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending messages are removed first so that no queued step runs after teardown;
		// endGetConsumingList then unbinds and stops a session that is still open.
		handler.removeMessages(DELAY_BEGIN_GET_LIST);
		handler.removeMessages(END_GET_LIST);
		handler.removeMessages(REFRESH_UI);
		handler.removeMessages(UNBIND_CONSUMING_SERVICE);
		handler.removeMessages(BEGIN_GET_LIST);
		labelLoader.clear();
		sippers.clear();
		iconCache.evictAll();
		endGetConsumingList();
	}

	/**
	 * A cache hit copies package name, label and icon and returns. Without one, a uid with no
	 * packages gets a fixed label ("Android OS" for uid 0, "Mediaserver" for the mediaserver
	 * sipper, otherwise the number, e.g. "1013") and the default icon; any other uid is handed to
	 * the label loader.
	 */
	void fillSipperInfo(AppItem sipper) {
		if (sipper == null) {
			return;
		}

		final int uid = sipper.batterySipper.uid;
		// use the cached info first
		String uidString = Integer.toString(uid);
		SoftReference reference = (SoftReference) this.iconCache.get(uidString);
		if (reference != null) {
			CachedAppInfo cached = (CachedAppInfo) reference.get();
			if (cached != null) {
				sipper.packageName = cached.packageName;
				sipper.label = cached.label;
				sipper.icon = cached.icon;
				return;
			}
		}

		String[] packages = this.packageManager.getPackagesForUid(uid);

		if (packages == null) {
			if (uid == 0) {
				sipper.label = "Android OS";
			} else if ("mediaserver".equals(sipper.batterySipper.name)) {
				sipper.label = "Mediaserver";
			} else {
				sipper.label = Integer.toString(uid);
			}
			sipper.icon = this.packageManager.getDefaultActivityIcon();
		} else {
			this.labelLoader.resolveLabel(sipper);
		}
	}

	/**
	 * Icon and package name come from the first package whose ApplicationInfo has a nonzero icon.
	 * Until that package is reached, each package's label replaces its entry in names, a copy that
	 * leaves packages intact.
	 */
	void resolveUidInfo(AppItem sipper) {
		final int uid = sipper.batterySipper.uid;
		final String[] packages = this.packageManager.getPackagesForUid(uid);
		if (packages != null) {
			String[] names = new String[packages.length];
			System.arraycopy(packages, 0, names, 0, packages.length);
			for (int i = 0; i < names.length; i++) {
				try {
					ApplicationInfo ai = this.packageManager.getApplicationInfo(names[i], 0);
					CharSequence appName = ai.loadLabel(this.packageManager);
					if (appName != null) {
						names[i] = appName.toString();
					}
					int icon = ai.icon;
					if (icon != 0) {
						sipper.packageName = packages[i];
						sipper.icon = ai.loadIcon(this.packageManager);
						break;
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			// A single-package uid takes that package's label, or its package name if the lookup
			// failed. A shared uid takes its label, and a nonzero icon, from the first package
			// whose sharedUserLabel resolves; if none resolves, label keeps its earlier value.
			if (names.length == 1) {
				sipper.label = names[0];
			} else {
				for (String pkgName : packages) {
					try {
						PackageInfo pi = this.packageManager.getPackageInfo(pkgName, 0);
						if (pi.sharedUserLabel != 0) {
							CharSequence nm = this.packageManager.getText(pkgName, pi.sharedUserLabel, pi.applicationInfo);
							if (nm != null) {
								sipper.label = nm.toString();
								if (pi.applicationInfo.icon != 0) {
									sipper.packageName = pkgName;
									sipper.icon = pi.applicationInfo.loadIcon(this.packageManager);
								}
								break;
							}
						}
					} catch (PackageManager.NameNotFoundException nnfe) {
					}
				}
			}
			String uidString = Integer.toString(uid);
			CachedAppInfo cached = new CachedAppInfo(this);
			cached.label = sipper.label;
			if (sipper.icon != null) {
				cached.icon = sipper.icon;
			}
			cached.packageName = sipper.packageName;
			this.iconCache.put(uidString, new SoftReference(cached));
			// REFRESH_UI makes the adapter rebind rows, which then find the cache entry just
			// stored.
			handler.sendMessage(handler.obtainMessage(REFRESH_UI, this));
		} else {
			sipper.label = Integer.toString(uid);
		}
	}



	/**
	 * A null delivery counts as empty and shows the empty view. Sippers are wrapped in AppItems in
	 * delivery order and are not sorted here, so the ranking follows the service's order.
	 */
	private void applySippers(List newSippers) {
		if (newSippers == null) {
			newSippers = new ArrayList();
		}
		Logger.log(LOG_TAG, "newBatterySippers(): " + (newSippers == null ? "null" : newSippers.toString()));
		sippers.clear();
		if (labelLoader != null) {
			labelLoader.clear();
		}
		for (Iterator iter = newSippers.iterator(); iter.hasNext();) {
			BatterySipper sipper = (BatterySipper) iter.next();
			sippers.add(new AppItem(this, sipper));
		}
		if (viewCreated) {
			if (sippers.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}
	}
}
