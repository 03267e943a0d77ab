/*
 * A settings row that inflates setting_button_item into itself and shows a name, a summary and a
 * value text. Each setter finds its TextView in the row, shows it if it was hidden, and sets the
 * text. A field therefore keeps the visibility its layout gives it until its setter is first
 * called.
 */
package com.torvilor.battery.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvilor.battery.R;

public class SettingButtonItem extends LinearLayout {
    /**
     * No layout is inflated here, so each setter finds no TextView and does nothing.
     */
    public SettingButtonItem(Context context) {
        super(context);
    }

    public SettingButtonItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.setting_button_item, this);
    }

    /**
     * Runs after XML inflation and makes the whole row one focusable, clickable target.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        setFocusable(true);
        setClickable(true);
    }

    public void setButtonName(CharSequence title) {
        TextView t = (TextView) findViewById(R.id.button_name);

        if (t != null) {
            if (t.getVisibility() != View.VISIBLE) {
                t.setVisibility(View.VISIBLE);
            }

            t.setText(title);
        }
    }

    public void setButtonSummery(CharSequence summary) {
        TextView t = (TextView) findViewById(R.id.button_summary);

        if (t != null) {
            if (t.getVisibility() != View.VISIBLE) {
                t.setVisibility(View.VISIBLE);
            }

            t.setText(summary);
        }
    }

    public void setButtonValue(CharSequence value) {
        TextView t = (TextView) findViewById(R.id.button_value);

        if (t != null) {
            if (t.getVisibility() != View.VISIBLE) {
                t.setVisibility(View.VISIBLE);
            }

            t.setText(value);
        }
    }
}
