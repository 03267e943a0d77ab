/*
 * A settings row with a title, a check box and an arrow that, when clicked, shows or hides a
 * separate tag view and can scroll a ScrollView to it. Styled attributes set the title, the
 * starting expanded state, whether the box can change, and the icons and backgrounds for each
 * state; expand and collapse apply them, and toggle reports the new state to a ToggleListener.
 * Check box changes go to an ItemCheckListener and then an EditModeListener, only while the row is
 * editable.
 */
package com.torvilor.battery.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torvilor.battery.R;
import com.torvilor.battery.util.BackgroundExecutor;

public class AdvancedSettingItemView extends RelativeLayout {

	public AdvancedSettingItemView(Context context) {
		this(context, null);
	}

	public AdvancedSettingItemView(final Context context,
			final AttributeSet attrs) {
		// initViews runs before the attributes are applied because it supplies titleView,
		// arrowView and checkBox; the instance initializer has already set the defaults the
		// attributes override.
		super(context, attrs);
		this.context = context;
		initViews();

		final TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.AdvancedSettingItemView);
		final String title = typedArray.getString(R.styleable.AdvancedSettingItemView_itemTitle);
		typedArray.getBoolean(R.styleable.AdvancedSettingItemView_itemChecked, false);
		expanded = typedArray.getBoolean(R.styleable.AdvancedSettingItemView_itemExpanded, false);
		editable = typedArray.getBoolean(R.styleable.AdvancedSettingItemView_itemEditable, true);
		collapsedIcon = typedArray.getDrawable(R.styleable.AdvancedSettingItemView_collapsedIcon);
		expandedIcon = typedArray.getDrawable(R.styleable.AdvancedSettingItemView_expandedIcon);
		expandedBackground = typedArray.getDrawable(R.styleable.AdvancedSettingItemView_expandedBackground);
		collapsedBackground = typedArray.getDrawable(R.styleable.AdvancedSettingItemView_collapsedBackground);
		typedArray.recycle();

		if (title != null) {
			titleView.setText(title);
		}
		checkBox.setChecked(true);
		checkBox.setEnabled(editable);

		// Backgrounds are swapped only when both are given; with one or none the row keeps its own
		// background.
		if (expandedBackground != null && collapsedBackground != null) {
			plainBackground = false;
		}

		if (expanded) {
			arrowView.setImageDrawable(expandedIcon);
			if (!plainBackground) {
				setBackgroundDrawable(expandedBackground);
			}
		} else {
			arrowView.setImageDrawable(collapsedIcon);
			if (!plainBackground) {
				setBackgroundDrawable(collapsedBackground);
			}
		}
	}

	private Context context;
	private Drawable collapsedBackground;

	private Drawable collapsedIcon;
	private CheckBox checkBox;
	ScrollView scrollView;
	private View tagView;
	boolean editable;
	private ImageView arrowView;
	private TextView titleView;
	private Drawable expandedBackground;
	private Drawable expandedIcon;
	private boolean plainBackground;
	private boolean toggling;
	private boolean expanded;
	private ToggleListener toggleListener;
	ItemCheckListener checkedChangeListener;
	private final CompoundButton.OnCheckedChangeListener checkListener;
	EditModeListener editModeListener;
	{
		this.plainBackground = true;
		this.toggling = false;
		this.expanded = false;
		this.editable = true;

		this.checkListener = new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Changes are dropped when not editable, so neither listener sees them.
				if (!AdvancedSettingItemView.this.editable)
					return;
				if (AdvancedSettingItemView.this.checkedChangeListener != null) {
					checkedChangeListener.onCheckedChanged(AdvancedSettingItemView.this, isChecked);
				}
				if (AdvancedSettingItemView.this.editModeListener != null) {
					AdvancedSettingItemView.this.editModeListener.onTrigger();
				}
			}
		};

	}

	private void initViews() {
		View.inflate(getContext(), R.layout.advanced_setting_item, this);
		this.titleView = ((TextView) findViewById(R.id.item_title));
		this.arrowView = ((ImageView) findViewById(R.id.list_arrow));
		this.checkBox = ((CheckBox) findViewById(R.id.item_check));
	}

	/**
	 * Flips the state and updates the visuals first, then notifies. The toggling flag stops a
	 * nested toggle, for example one caused by the listener clicking the row again, from notifying
	 * a second time, though its visual change still applies.
	 */
	private void toggle() {
		this.expanded = !this.expanded;
		if (this.expanded) {
			expand();
		} else {
			collapse();
		}
		if (!this.toggling) {
			this.toggling = true;
			if (this.toggleListener != null) {
				this.toggleListener.onToggle(this, this.expanded);
			}
			this.toggling = false;
		}
	}

	private void expand() {
		if (this.tagView != null) {
			this.tagView.setVisibility(View.VISIBLE);
		}
		this.arrowView.setImageDrawable(this.expandedIcon);
		if (!this.plainBackground) {
			setBackgroundDrawable(this.expandedBackground);
		}
		// The scroll is routed through BackgroundExecutor and then posted back to this view's
		// thread, so it runs after this call returns; both fields are checked again because they
		// can be changed in between.
		if (this.scrollView != null) {
			BackgroundExecutor.execute(new Runnable() {
				public void run() {
					AdvancedSettingItemView.this.post(new Runnable() {
						public void run() {
							if ((AdvancedSettingItemView.this.scrollView != null)
									&& (AdvancedSettingItemView.this.tagView != null)) {
								AdvancedSettingItemView.this.scrollView.smoothScrollTo(0,
										AdvancedSettingItemView.this.tagView.getBottom());
							}
						}
					});
				}
			});
		}
	}

	private void collapse() {
		if (this.tagView != null) {
			this.tagView.setVisibility(View.GONE);
		}
		this.arrowView.setImageDrawable(this.collapsedIcon);
		if (!this.plainBackground) {
			setBackgroundDrawable(this.collapsedBackground);
		}
	}

	@Override
	public boolean performClick() {
		// Toggles before super so any click listener already sees the new state.
		toggle();
		return super.performClick();
	}

	public void setChecked(boolean checked) {
		this.checkBox.setChecked(checked);
		// The listener is attached after the value is set, so this call itself notifies nobody;
		// until setChecked has been called once, no check changes are forwarded.
		this.checkBox.setOnCheckedChangeListener(this.checkListener);
	}

	public void setCheckedChangeListener(ItemCheckListener listener) {
		this.checkedChangeListener = listener;
	}

	public void setEditable(boolean editable) {
		// Gates the check listener, and the check box follows, so a box that cannot change
		// does not flip.
		this.editable = editable;
		this.checkBox.setEnabled(editable);
	}

	public void setOnToEditModeClickListener(EditModeListener listener) {
		this.editModeListener = listener;
	}

	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	public void setTagView(View tagView) {
		this.tagView = tagView;
		// Re-applies the current state so the new tag view starts with the matching visibility,
		// icon and background.
		if (this.expanded) {
			expand();
		} else {
			collapse();
		}
	}

	public void setTitle(int resId) {
		this.titleView.setText(resId);
	}

	public void setTitle(String title) {
		this.titleView.setText(title);
	}

	public void setToggleListener(ToggleListener listener) {
		this.toggleListener = listener;
	}
}
