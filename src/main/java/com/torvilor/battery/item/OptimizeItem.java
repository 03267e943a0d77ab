/*
 * Base for toggle rows in the optimization screen. The row is built once in createView, then
 * refresh maps the optimizer's checked state and availability onto the icon, title, tip and check
 * image. Taps flip the checked state, and changes go to the shared Handler as message 1, with the
 * change type in arg1, or as message 2 for a refresh, only after the view exists. Subclasses
 * supply the icon and may replace the title, tips, view or power estimate.
 */
package com.torvilor.battery.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.log.Logger;
import com.torvilor.battery.R;
import com.torvilor.battery.optimize.OptimizeController;
import com.torvilor.battery.optimize.OptimizeItemBase;
import com.torvilor.battery.util.BackgroundExecutor;

public abstract class OptimizeItem extends OptimizeItemBase implements View.OnClickListener {
    protected ImageView iconView;
    protected ImageView checkView;

    protected TextView titleView;

    protected TextView tipsView;
    protected ProgressBar progressBar;

    /**
     * Set by each subclass constructor from a string resource.
     */
    protected CharSequence title;

    protected Drawable icon;

    public OptimizeItem(Context context, OptimizeController controller, Handler handler) {
        super(context, controller, handler);
    }

    public abstract Drawable getIcon();

    /**
     * setChecked sends type 0 and onOptimizerChanged sends type 1; nothing is sent before
     * createView.
     */
    protected void postUpdate(int type) {
        Logger.log("dodo", getClass().getName() + " 状态变化");
        if (rootView != null) {
            Message msg = handler.obtainMessage(1);
            msg.arg1 = type;
            msg.sendToTarget();
        }
    }

    @Override
    public boolean isActive() {
        return optimizer.isChecked() && isEnabled() && isAvailable();
    }

    /**
     * Checked and available gives the toggle tip, unchecked and available gives empty text, and
     * unavailable gives the preferences-off text whatever the checked state.
     */
    public CharSequence getTips() {
        boolean available = isAvailable();
        if (optimizer.isChecked() && available) {
            return getString(R.string.optimize_toggle_tips);
        }
        return available ? "" : getString(R.string.preferences_off);
    }

    /**
     * 刷新列表
     */
    protected void sendRefresh() {
        if (rootView != null) {
            handler.obtainMessage(2).sendToTarget();
        }
    }

    /**
     * Uses views that createView assigns, hence the guard.
     */
    public void refresh() {
        if (rootView != null) {
            iconView.setImageDrawable(getIcon());
            titleView.setText(getTitle());
            tipsView.setText(getTips());
            updateCheckState();
        }
    }

    protected void updateCheckState() {
        boolean available = isAvailable();
        boolean checked = optimizer.isChecked();
        if(checked && available) {// 正常状态
            checkView.setImageResource(R.drawable.item_checked);
        } else if(!checked && available){
            checkView.setImageResource(R.drawable.item_unchecked);
        } else {// 关闭状态
            checkView.setImageResource(R.drawable.opt_item_ok);
            progressBar.setVisibility(View.GONE);
        }
    }

    public CharSequence getTitle() {
        return title;
    }

    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        if (rootView == null) {
            // Attach is false so the list owner adds the row itself.
            View view = layoutInflater.inflate(R.layout.optimize_item, viewGroup, false);

            this.iconView = ((ImageView) view.findViewById(R.id.icon));
            this.titleView = ((TextView) view.findViewById(R.id.title));
            this.tipsView = ((TextView) view.findViewById(R.id.tips));
            this.checkView = (ImageView) view.findViewById(R.id.checked);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            this.checkView.setVisibility(View.VISIBLE);

            this.checkView.setOnClickListener(this);
            view.setOnClickListener(this);

            rootView = view;
        }
        refresh();
        return rootView;
    }

    @Override
    public void onOptimizerChanged(OptimizeController controller) {
        if (rootView != null) {
            refresh();
        }
        postUpdate(1);
    }

    public void setChecked(boolean checked) {
        // Acts only on a real change, so repeated calls with the same value send no message.
        if (optimizer.isChecked() != checked) {
            optimizer.setChecked(checked);
            postUpdate(0);
        }
    }

    @Override
    public void onStart() {
        // Runs the base start on the calling thread and again through BackgroundExecutor; inside
        // the anonymous Runnable, plain super would mean Object, hence OptimizeItem.super.
        super.onStart();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                OptimizeItem.super.onStart();
            }
        });
    }

    @Override
    public void onResume() {
        if (rootView != null) {
            refresh();
        }
        // Refreshes directly and also queues message 2 for the handler.
        sendRefresh();
    }

    @Override
    public void onClick(View v) {
        if (disabled) {
            return;
        }
        // Taps on an unavailable item are ignored; otherwise the state flips and the row redraws
        // at once.
        if (v == checkView || v == rootView) {
            boolean available = isAvailable();
            if (available) {
                setChecked(!optimizer.isChecked());
                refresh();
            }
        }
    }

}
