package com.torvilor.battery.ui.toggle;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.battery.monitor.ChangeEvent;
import com.torvilor.battery.monitor.DeviceMonitor;
import com.torvilor.battery.monitor.TrackerChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One quick toggle: reads its device's state through manager, draws it into iconView and labelView
 * and switches the device on click. The subclasses map states to icon, label and colour and the
 * home-screen widget's ones also draw into RemoteViews. themeMode is 1 in the app, 2 in the
 * widget and 3 in the widget's panel. While listeners are bound the item follows its device's
 * changes and tells them after each change.
 */
public abstract class ToggleItem implements View.OnClickListener, TrackerChangeListener {
	protected Context context;
	protected ImageView iconView;
	protected TextView labelView;
	/** The device class; null for a toggle without a device (EbsToggle). */
	protected DeviceMonitor manager;
	protected int themeMode = 1;
	/** Clicks are ignored while false. */
	protected boolean enabled = true;
	/** Set by toggles that tell a single click from a quick repeat. */
	protected boolean isSingleClick;
	/** The state the views show. */
	protected int state;
	private int targetState;
	private boolean changing;
	private final List<BatteryListener> listeners = new ArrayList<BatteryListener>();

	public ToggleItem(View rootView) {
		context = rootView.getContext();
		rootView.setOnClickListener(this);
	}

	/** The device's current state, read now. */
	abstract int getState();

	abstract int getIconRes(int state);

	abstract CharSequence getLabelText(int state);

	/** A colour value, not a resource id. */
	abstract int getLabelColor(int state);

	/** The level to ask onToggle for when the device is in state. */
	public abstract int getStateLevel(int state);

	/**
	 * Switches the device to level. Returns true when switched here, false when the change is
	 * handed to a system screen.
	 */
	public abstract boolean onToggle(int level);

	CharSequence getText(int resId) {
		return context.getText(resId);
	}

	@Override
	public void onClick(View v) {
		if (!enabled || changing) {
			return;
		}
		applyState(getState());
		if (onToggle(getTargetState())) {
			refresh();
			notifyEvent();
		}
	}

	/** The device reported a change. */
	@Override
	public void onChange(ChangeEvent event, Map args) {
		refresh();
		notifyEvent();
	}

	/** Reads the state again and redraws. */
	public void refresh() {
		state = getState();
		updateViews();
	}

	/** Redraws, reading the state again unless a change is under way. */
	public void update() {
		if (!changing) {
			state = getState();
		}
		updateViews();
	}

	public void sync() {
		state = getState();
	}

	/** Readies a one-shot change without views: the widget's buttons. */
	public void prepare() {
		applyState(getState());
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setMode(int mode) {
		themeMode = mode;
	}

	public void bind(BatteryListener listener) {
		if (listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
		if (manager != null) {
			manager.addListener(this);
		}
		// Airplane and GPS start disabled: a bound listener enables the items.
		if (!enabled) {
			listener.onBatteryRefresh();
		}
	}

	public void unbind(BatteryListener listener) {
		if (!listeners.remove(listener)) {
			return;
		}
		if (enabled) {
			listener.onBatteryStop();
		}
		if (manager != null && listeners.isEmpty() && !changing) {
			manager.removeListener(this);
		}
	}

	/**
	 * Marks a change in progress. Meanwhile the item follows its device even when nothing is bound;
	 * the end of a change is told to the listeners.
	 */
	void setChanging(boolean changing) {
		boolean finished = this.changing && !changing;
		this.changing = changing;
		if (manager != null) {
			if (changing) {
				manager.addListener(this);
			} else if (listeners.isEmpty()) {
				manager.removeListener(this);
			}
		}
		if (finished) {
			notifyEvent();
		}
	}

	boolean isChanging() {
		return changing;
	}

	/** Shows state and records the state a click from there asks for. */
	void applyState(int state) {
		this.state = state;
		targetState = getStateLevel(state);
	}

	int getTargetState() {
		return targetState;
	}

	/** The icon's blink while a change is under way. */
	Animation createAnimation() {
		Animation animation = new AlphaAnimation(1.0f, 0.2f);
		animation.setDuration(400);
		animation.setRepeatCount(1);
		animation.setRepeatMode(Animation.REVERSE);
		return animation;
	}

	void updateViews() {
		if (iconView != null) {
			iconView.setImageResource(getIconRes(state));
		}
		if (labelView != null) {
			labelView.setText(getLabelText(state));
			labelView.setTextColor(getLabelColor(state));
		}
	}

	/**
	 * A broadcast to receiverClass of this package with action, whose data's scheme-specific part
	 * is viewId, so each button gets its own PendingIntent.
	 */
	public PendingIntent buildClickIntent(Context ctx, String receiverClass, String action, int viewId) {
		Intent intent = new Intent(action, Uri.parse("toggle:" + viewId));
		intent.setClassName(ctx, receiverClass);
		return PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private void notifyEvent() {
		for (BatteryListener listener : new ArrayList<BatteryListener>(listeners)) {
			if (!listener.isCharging()) {
				listener.onBatteryEvent(this);
			}
		}
	}
}
