package com.torvilor.battery.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tabs: the children at even indexes are the tabs, the odd ones the dividers between
 * them. A tap selects the tab and tells the TabChangeListener. While the row is disabled a tap
 * selects nothing: the TabChangeListener hears of it (and can see isEnabled() is false), then the
 * EditModeListener is told.
 */
public class TabController extends LinearLayout implements View.OnClickListener {
	private TabChangeListener tabChangeListener;
	private EditModeListener editModeListener;
	private int selectedIndex = -1;

	public TabController(Context context) {
		super(context);
	}

	public TabController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i += 2) {
			getChildAt(i).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int index = indexOfChild(v);
		setSelectedIndex(index);
		if (tabChangeListener != null) {
			tabChangeListener.onTabChanged(this, index);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While disabled the whole gesture comes to onTouchEvent, not to the tabs.
		return !isEnabled();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled()) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int index = tabAt((int) event.getX(), (int) event.getY());
			if (index >= 0 && tabChangeListener != null) {
				tabChangeListener.onTabChanged(this, index);
			}
			if (editModeListener != null) {
				editModeListener.onTrigger();
			}
		}
		return true;
	}

	private int tabAt(int x, int y) {
		for (int i = 0; i < getChildCount(); i += 2) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
					&& y < child.getBottom()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setEnabled(enabled);
		}
	}

	/**
	 * Marks the tab at the child index as selected; an index that is odd or out of range (such as
	 * -2 for a value with no tab) selects nothing.
	 */
	public void setSelectedIndex(int index) {
		if (index < 0 || index >= getChildCount() || index % 2 != 0) {
			return;
		}
		selectedIndex = index;
		for (int i = 0; i < getChildCount(); i += 2) {
			getChildAt(i).setSelected(i == index);
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setOnTabChangeListener(TabChangeListener listener) {
		this.tabChangeListener = listener;
	}

	public void setOnToEditModeClickListener(EditModeListener listener) {
		this.editModeListener = listener;
	}
}
