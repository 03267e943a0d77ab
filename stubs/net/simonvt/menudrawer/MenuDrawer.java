/*
 * Small working replacement of the net.simonvt.menudrawer library (a menu drawer view), holding just
 * what the app calls. The served releases keep createMenuDrawer private and lack
 * setInterceptTouchWhenOpen, and their attach() would replace the activity's content.
 *
 * A MenuDrawer is a view holding a content layout and a menu layout. The menu sits at the top,
 * behind the content (Position.TOP, Type.BEHIND); opening slides the content down by the menu's
 * height, so the menu shows above the content. toggleMenu() toggles it, a vertical drag moves it
 * (touch mode), and the listener hears states STATE_CLOSED (0), STATE_DRAGGING (2) and STATE_OPEN
 * (8) and every move.
 */
package net.simonvt.menudrawer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MenuDrawer extends ViewGroup {
	/**
	 * How the menu sits relative to the content. Only BEHIND is supported: the menu lies behind the
	 * content, which slides away to reveal it.
	 */
	public enum Type {
		BEHIND
	}

	/** Hears the drawer's state changes and moves. */
	public interface OnDrawerStateChangeListener {
		/** The drawer state changed, e.g. STATE_CLOSED (0) to STATE_OPEN (8). */
		void onDrawerStateChange(int oldState, int newState);

		/** The drawer moved: openRatio 0 (closed) to 1 (open), offsetPixels how far the content moved. */
		void onDrawerSlide(float openRatio, int offsetPixels);
	}

	public static final int TOUCH_MODE_FULLSCREEN = 2;

	public static final int STATE_CLOSED = 0;
	public static final int STATE_DRAGGING = 2;
	public static final int STATE_OPEN = 8;

	private final FrameLayout menuContainer;
	private final FrameLayout contentContainer;
	private final int touchSlop;

	private int touchMode;
	private boolean interceptTouchWhenOpen = true;
	private boolean offsetMenu = true;
	private OnDrawerStateChangeListener listener;

	private int state = STATE_CLOSED;
	private int offset;
	private float downY;
	private int downOffset;
	private boolean dragging;

	/**
	 * Creates a drawer for the activity; the caller adds it to its own layout. dragMode is
	 * accepted for the library's signature: the whole content always moves.
	 */
	public static MenuDrawer createMenuDrawer(Activity activity, int dragMode, Position position, Type type) {
		return new MenuDrawer(activity);
	}

	public MenuDrawer(Context context) {
		super(context);
		menuContainer = new FrameLayout(context);
		contentContainer = new FrameLayout(context);
		menuContainer.setVisibility(View.INVISIBLE);
		// Added first, so the content is drawn over it: the menu lies behind.
		addView(menuContainer);
		addView(contentContainer);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContentView(int layoutResId) {
		contentContainer.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, contentContainer, true);
	}

	public void setMenuView(int layoutResId) {
		menuContainer.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, menuContainer, true);
	}

	/** TOUCH_MODE_FULLSCREEN lets a drag start anywhere; the app sets no other mode, so any other drags nothing. */
	public void setTouchMode(int mode) {
		touchMode = mode;
	}

	/** When false, touches on the open drawer all go to its views, and only toggleMenu() closes it. */
	public void setInterceptTouchWhenOpen(boolean intercept) {
		interceptTouchWhenOpen = intercept;
	}

	/** When true, the menu slides in along with the content instead of being uncovered in place. */
	public void setOffsetMenuEnabled(boolean enabled) {
		offsetMenu = enabled;
		requestLayout();
	}

	public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
		this.listener = listener;
	}

	/** Toggles the menu: opens it when closed, closes it otherwise. */
	public void toggleMenu() {
		moveTo(state == STATE_OPEN ? 0 : menuContainer.getMeasuredHeight(), state == STATE_OPEN ? STATE_CLOSED : STATE_OPEN);
	}

	private void moveTo(int newOffset, int newState) {
		setOffset(newOffset);
		setState(newState);
	}

	private void setOffset(int newOffset) {
		int menuHeight = menuContainer.getMeasuredHeight();
		offset = Math.max(0, Math.min(menuHeight, newOffset));
		requestLayout();
		if (listener != null) {
			listener.onDrawerSlide(menuHeight > 0 ? (float) offset / menuHeight : 0f, offset);
		}
	}

	private void setState(int newState) {
		if (newState != state) {
			int oldState = state;
			state = newState;
			menuContainer.setVisibility(newState == STATE_CLOSED ? View.INVISIBLE : View.VISIBLE);
			if (listener != null) {
				listener.onDrawerStateChange(oldState, newState);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		contentContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		menuContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
		// An open drawer follows a menu whose height changed (or was unknown when opened).
		if (state == STATE_OPEN) {
			offset = menuContainer.getMeasuredHeight();
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		int menuHeight = menuContainer.getMeasuredHeight();
		int menuTop = offsetMenu ? (offset - menuHeight) / 2 : 0;
		menuContainer.layout(0, menuTop, width, menuTop + menuHeight);
		contentContainer.layout(0, offset, width, offset + height);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canDrag()) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			return false;
		case MotionEvent.ACTION_MOVE:
			return checkDragStart(ev);
		default:
			dragging = false;
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canDrag()) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging || checkDragStart(ev)) {
				setOffset(downOffset + (int) (ev.getY() - downY));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// Released past half way it opens, else it closes.
				int menuHeight = menuContainer.getMeasuredHeight();
				boolean open = offset > menuHeight / 2;
				moveTo(open ? menuHeight : 0, open ? STATE_OPEN : STATE_CLOSED);
			}
			return true;
		}
		return true;
	}

	private boolean canDrag() {
		return touchMode == TOUCH_MODE_FULLSCREEN && (state != STATE_OPEN || interceptTouchWhenOpen);
	}

	private void startTouch(MotionEvent ev) {
		downY = ev.getY();
		downOffset = offset;
		dragging = false;
	}

	/** Starts a drag once the finger has moved past the slop towards a place the drawer can go. */
	private boolean checkDragStart(MotionEvent ev) {
		if (!dragging) {
			float dy = ev.getY() - downY;
			if (Math.abs(dy) > touchSlop && (dy > 0 ? offset < menuContainer.getMeasuredHeight() : offset > 0)) {
				dragging = true;
				setState(STATE_DRAGGING);
			}
		}
		return dragging;
	}
}
