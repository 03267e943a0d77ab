/*
 * A settings row that inflates setting_switch_item and shows a title, a summary and one status
 * icon. The icon reflects one of two states. The first is checked, an on/off flag that toggle
 * flips and updateSwitchIcon draws. The second is selected, an int that refreshState draws as
 * selected when it equals 1. refreshState also reads FeatureState.isLowBatteryNotifyEnabled():
 * when that is false it greys the title and stops clicks. The setters only store state; the icon
 * changes only when toggle, updateSwitchIcon or refreshState runs.
 */
package com.torvilor.battery.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvilor.battery.R;
import com.torvilor.battery.config.FeatureState;

public class SettingSwitchItem extends LinearLayout {

    /**
     * Starts false, so onFinishInflate draws the off icon.
     */
    protected boolean checked;
    protected int selected = 0;

    public SettingSwitchItem(Context context) {
        super(context);
    }

    public SettingSwitchItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.setting_switch_item, this);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The flipped flag is stored first, so updateSwitchIcon draws the new state.
     */
    public void toggle() {
        setChecked(!checked);
        updateSwitchIcon();
    }

    public void updateSwitchIcon() {
        if (checked) {
            setSwitchIcon(R.drawable.setting_on);
        } else {
            setSwitchIcon(R.drawable.setting_off);
        }
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Example: selected 1 shows setting_selected, while 0, 2 or any other value shows
     * setting_not_selected.
     */
    public void refreshState() {
    	if (selected == 1) {
            setSwitchIcon(R.drawable.setting_selected);
        } else {
        	setSwitchIcon(R.drawable.setting_not_selected);
        }

        TextView t = (TextView) findViewById(R.id.swith_name);

        if (!FeatureState.isLowBatteryNotifyEnabled()) {
            setClickable(false);
            t.setTextColor(getResources().getColor(R.color.toggle_title_grey));
        } else {
            setClickable(true);
            t.setTextColor(getResources().getColor(R.color.toggle_title_nomal));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateSwitchIcon();
        setFocusable(true);
        setClickable(true);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSelected(int selected) {
    	this.selected = selected;
    }

    /**
     * Both icon paths use this method, and it shows the icon view if it was hidden.
     */
    public void setSwitchIcon(int resId) {
        ImageView v = (ImageView) findViewById(R.id.swith_value);

        if (v != null) {
            if (v.getVisibility() != View.VISIBLE) {
                v.setVisibility(View.VISIBLE);
            }

            v.setImageResource(resId);
        }
    }

    public void setSwitchSummary(CharSequence summary) {
        TextView t = (TextView) findViewById(R.id.swith_summary);

        if (t != null) {
            if (t.getVisibility() != View.VISIBLE) {
                t.setVisibility(View.VISIBLE);
            }

            t.setText(summary);
        }
    }

    public void setSwitchTitleName(CharSequence name) {
        TextView t = (TextView) findViewById(R.id.swith_name);

        if (t != null) {
            if (t.getVisibility() != View.VISIBLE) {
                t.setVisibility(View.VISIBLE);
            }

            t.setText(name);
        }
    }
}
