package com.torvilor.battery.ui.view;

/**
 * Told when a tab of a TabController is chosen; index is the tab's child index (value index * 2).
 */
public interface TabChangeListener {
	void onTabChanged(TabController tab, int index);
}
