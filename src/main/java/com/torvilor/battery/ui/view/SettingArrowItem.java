/*
 * A clickable settings row that inflates a layout with name, summary and value labels; each setter
 * makes its label visible before setting the text, and the checked flag is shown as an on or off
 * value only when refreshValue is called.
 */
package com.torvilor.battery.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvilor.battery.R;

public class SettingArrowItem extends LinearLayout {

	public SettingArrowItem(Context context) {
		this(context, null);
	}

	public SettingArrowItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.setting_arrow_item, this);
	}

	protected boolean checked;

	/**
	 * Writes the on or off string into the value label from the flag set by setChecked.
	 */
	public void refreshValue() {
		if (checked) {
			setValue(R.string.preferences_on);
		} else {
			setValue(R.string.preferences_off);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Set after inflation so the whole row takes focus and clicks.
		setFocusable(true);
		setClickable(true);
	}

	/**
	 * Only stores the flag; the shown value changes on the next refreshValue.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setTitleName(CharSequence name) {
		TextView nameLabel = (TextView) findViewById(R.id.name);
		if (nameLabel.getVisibility() != VISIBLE) {
			nameLabel.setVisibility(VISIBLE);
		}
		if (nameLabel != null) {
			nameLabel.setText(name);
		}
	}

	public void setTitleSummary(CharSequence summary) {
		TextView summaryLabel = (TextView) findViewById(R.id.summary);
		if (summaryLabel.getVisibility() != VISIBLE) {
			summaryLabel.setVisibility(VISIBLE);
		}
		if (summaryLabel != null) {
			summaryLabel.setText(summary);
		}
	}

	public void setValue(int valueRes) {
		TextView valueLabel = (TextView) findViewById(R.id.value);
		if (valueLabel.getVisibility() != VISIBLE) {
			valueLabel.setVisibility(VISIBLE);
		}
		if (valueLabel != null) {
			valueLabel.setText(valueRes);
		}
	}
}
