/*
 * A title bar that inflates title_view into itself and shows a title text with optional left and
 * right buttons. Clicks on either button go through this view's onClick to one
 * TitleButtonListener. That listener can be set or replaced at any time, and a null listener makes
 * clicks do nothing. Setting an icon also makes its button visible, so a button the layout starts
 * hidden appears only once its icon is set.
 */
package com.torvilor.battery.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvilor.battery.R;

public class TitleView extends LinearLayout implements View.OnClickListener {
    private TitleButtonListener listener;

    /**
     * Passes null attributes, so both constructors inflate the same layout and apply the same
     * background.
     */
    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.title_view, this);

        setFocusable(true);
        setClickable(true);
        setBackgroundResource(R.drawable.title_bg);
    }

    @Override
    public void onClick(View v) {
        // Any other id is ignored, so only the two title buttons reach the listener.
        switch (v.getId()) {
            case R.id.title_left_btn:
                if (listener != null) {
                    listener.onLeftButtonClick(v);
                }

                break;
            case R.id.title_right_btn:
                if (listener != null) {
                    listener.onRightButtonClick(v);
                }

                break;
        }
    }

    /**
     * Android calls this only when the view itself is inflated from XML. A TitleView built in code
     * therefore gets no button click wiring from here.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();

        View view = findViewById(R.id.title_left_btn);

        if (view != null) {
            view.setOnClickListener(this);
        }

        view = findViewById(R.id.title_right_btn);

        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    public void setLeftIcon(int resId) {
        setLeftIcon(getContext().getResources().getDrawable(resId));
    }

    /**
     * The icon goes on the ImageView inside the button, not on the button view itself.
     */
    public void setLeftIcon(Drawable icon) {
        View v = findViewById(R.id.title_left_btn);

        if (v != null) {
            if (v.getVisibility() != View.VISIBLE) {
                v.setVisibility(View.VISIBLE);
            }

            ImageView btn = (ImageView) v.findViewById(R.id.title_left_img);

            if (btn != null) {
                btn.setImageDrawable(icon);
            }
        }
    }

    public void setRightIcon(int resId) {
        setRightIcon(getContext().getResources().getDrawable(resId));
    }

    public void setRightIcon(Drawable icon) {
        View v = findViewById(R.id.title_right_btn);

        if (v != null) {
            if (v.getVisibility() != View.VISIBLE) {
                v.setVisibility(View.VISIBLE);
            }

            ImageView btn = (ImageView) v.findViewById(R.id.title_right_img);

            if (btn != null) {
                btn.setImageDrawable(icon);
            }
        }
    }

    /**
     * TextView.setText resolves the resource id to its string.
     */
    public void setTitle(int resId) {
        TextView t = (TextView) findViewById(R.id.title_txt);

        if (t != null) {
            t.setText(resId);
        }
    }

    public void setTitle(CharSequence title) {
        TextView t = (TextView) findViewById(R.id.title_txt);

        if (t != null) {
            t.setText(title);
        }
    }

    public void setTitleButtonClickListener(TitleButtonListener listener) {
        this.listener = listener;
    }
}
