package com.torvilor.battery.ui;

import com.torvilor.battery.SessionState;
import com.torvilor.battery.database.ModeRepository;
import com.torvilor.battery.save.PowerMode;
import com.torvilor.battery.save.action.ActionGroup;
import com.torvilor.battery.save.action.ActionItem;
import com.torvilor.battery.save.subaction.SubAction;
import com.torvilor.battery.ui.view.EditModeListener;

/**
 * A change was tried in the editor: in a mode that cannot be edited it offers to switch to the
 * advanced mode. The static helpers note the change the user tried, for that mode's editor.
 */
public class EditModeHandler implements EditModeListener {
	private final AdvancedSettingActivity activity;

	public EditModeHandler(AdvancedSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTrigger() {
		if (!activity.editable) {
			activity.showModeChangeDialog();
		}
	}

	/**
	 * Notes the changed copy of an action, enabled, as the pending change.
	 */
	static void setPending(ActionItem change) {
		change.setEnabled(true);
		SessionState.pendingAction = change;
	}

	/**
	 * Notes a changed device setting as the advanced mode's group with that one setting replaced,
	 * so the group's other settings are kept when it replaces the advanced mode's group.
	 */
	static void setPending(SubAction change) {
		change.setEnabled(true);
		PowerMode advanced = ModeRepository.getInstance().getAdvancedMode();
		ActionItem current = advanced == null ? null : advanced.findActionByType(4);
		ActionGroup group = current == null ? new ActionGroup() : (ActionGroup) current;
		group.setEnabled(true);
		group.putSubAction(change);
		SessionState.pendingAction = group;
	}
}
