package com.torvilor.battery.ui;

import com.torvilor.battery.ui.view.TabChangeListener;
import com.torvilor.battery.ui.view.TabController;

/**
 * Base of the editor's tab listeners. The tab's child index is the value index * 2. A chosen tab
 * writes its value into the loaded action; a tap on the disabled tabs of a mode that cannot be
 * edited notes the change as pending (the tabs then tell the EditModeListener, which offers the
 * switch).
 */
abstract class SettingTabListener implements TabChangeListener {
	final AdvancedSettingActivity activity;

	SettingTabListener(AdvancedSettingActivity activity) {
		this.activity = activity;
	}

	/** Writes the value at valueIndex into the loaded action, if the mode has it. */
	abstract void store(int valueIndex);

	/** Notes a changed copy of the action as pending, if the mode has it. */
	abstract void setPending(int valueIndex);

	@Override
	public void onTabChanged(TabController tab, int index) {
		if (tab.isEnabled()) {
			store(index / 2);
		} else if (!activity.editable) {
			setPending(index / 2);
		}
	}
}
