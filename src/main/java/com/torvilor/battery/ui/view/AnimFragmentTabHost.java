package com.torvilor.battery.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import com.torvilor.battery.R;

import java.util.ArrayList;

/**
 * A TabHost whose tabs are fragments. Each tab's fragment is added (tagged with the tab's tag) the
 * first time its tab is chosen; later switches hide the old fragment and show the new one, sliding
 * in the direction of the tabs' index order. Fragments are switched only while the host is
 * attached to a window, so tabs chosen while building the screen create only the fragment that is
 * finally current. Fragments restored by the activity are found again by their tags.
 */
public class AnimFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

	private static final class TabInfo {
		final String tag;
		final Class<?> fragmentClass;
		final Bundle args;
		final int index;
		Fragment fragment;

		TabInfo(String tag, Class<?> fragmentClass, Bundle args, int index) {
			this.tag = tag;
			this.fragmentClass = fragmentClass;
			this.args = args;
			this.index = index;
		}
	}

	/** Gives every tab an empty content view; the fragments hold the real content. */
	private static final class EmptyContent implements TabContentFactory {
		private final Context context;

		EmptyContent(Context context) {
			this.context = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(context);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
	private Context context;
	private FragmentManager fragmentManager;
	private int containerId;
	private TabInfo currentTab;
	private boolean attached;

	public AnimFragmentTabHost(Context context) {
		super(context);
	}

	public AnimFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must be called before any tab is added. containerId is the view the fragments go into.
	 */
	public void init(FragmentActivity activity, FragmentManager manager, int containerId) {
		setup();
		this.context = activity;
		this.fragmentManager = manager;
		this.containerId = containerId;
		setOnTabChangedListener(this);
	}

	/**
	 * Adds a tab showing a fragment of fragmentClass, created with args. index orders the tabs for
	 * the slide direction.
	 */
	public void addAnimTab(TabSpec spec, Class<? extends Fragment> fragmentClass, Bundle args, int index) {
		spec.setContent(new EmptyContent(context));
		TabInfo info = new TabInfo(spec.getTag(), fragmentClass, args, index);
		if (attached) {
			info.fragment = fragmentManager.findFragmentByTag(info.tag);
		}
		tabs.add(info);
		addTab(spec);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		String currentTag = getCurrentTabTag();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Fragments restored with the activity come back shown; all but the current one are hidden.
		for (TabInfo tab : tabs) {
			tab.fragment = fragmentManager.findFragmentByTag(tab.tag);
			if (tab.fragment != null && !tab.tag.equals(currentTag) && !tab.fragment.isHidden()) {
				ft.hide(tab.fragment);
			}
		}
		switchTab(currentTag, ft);
		ft.commit();
		fragmentManager.executePendingTransactions();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
	}

	@Override
	public void onTabChanged(String tabId) {
		if (attached) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			switchTab(tabId, ft);
			ft.commit();
		}
	}

	private void switchTab(String tag, FragmentTransaction ft) {
		TabInfo newTab = null;
		for (TabInfo tab : tabs) {
			if (tab.tag.equals(tag)) {
				newTab = tab;
			}
		}
		if (newTab == null || (newTab == currentTab && newTab.fragment != null)) {
			return;
		}
		if (currentTab != null && currentTab != newTab) {
			// Moving to a tab further right slides the content to the left, and the other way round.
			if (newTab.index > currentTab.index) {
				ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			} else {
				ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
			}
			if (currentTab.fragment != null) {
				ft.hide(currentTab.fragment);
			}
		}
		if (newTab.fragment == null) {
			newTab.fragment = Fragment.instantiate(context, newTab.fragmentClass.getName(), newTab.args);
			ft.add(containerId, newTab.fragment, newTab.tag);
		} else if (newTab.fragment.isHidden()) {
			ft.show(newTab.fragment);
		}
		currentTab = newTab;
	}
}
