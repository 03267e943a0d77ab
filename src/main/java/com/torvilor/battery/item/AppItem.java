/*
 * Running-apps optimization row: shows a title with the marked-app count and an embedded list that
 * animates open when updateApps delivers apps and closed when onKillFinished fires. The item
 * registers itself with the optimizer in the constructor and clears that registration in onPause.
 * The apps list is shared with AppAdapter, so it is refilled in place. Its power estimate scales
 * with the number of marked apps, and tapping the row opens OptimizeAppActivity.
 */
package com.torvilor.battery.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.log.Logger;
import com.torvilor.battery.R;
import com.torvilor.battery.optimize.AppKillListener;
import com.torvilor.battery.optimizer.RunningAppOptimizer;
import com.torvilor.battery.stats.BatteryStats;
import com.torvilor.battery.ui.OptimizeAppActivity;

import java.util.ArrayList;
import java.util.List;

public class AppItem extends OptimizeItem implements AppKillListener {

    private ListView appList;
    /**
     * The same instance is handed to the adapter, so it must be changed with clear/addAll, never
     * reassigned.
     */
    private List apps;
    private AppAdapter adapter;
    /**
     * Expanded height from the last updateApps, reused by collapseList so the collapse starts
     * where the expand ended.
     */
    private int listHeight;

    public AppItem(Context context, RunningAppOptimizer optimizer, Handler handler) {
        super(context, optimizer, handler);
        apps = new ArrayList();
        optimizer.setListener(this);
        title = getString(R.string.running_apps);
    }

    // height of at most four rows plus their dividers
    private int measureListHeight(ListView view) {
        int height = 0;
        ListAdapter listAdapter = view.getAdapter();
        // No adapter or no rows gives height 0.
        if (listAdapter == null || listAdapter.getCount() == 0) {
            return height;
        }
        // Only the first row is measured, and every row is assumed to share its height; with 48px
        // rows and 2px dividers, 3 rows give 148 and 6 rows give 198.
        if (listAdapter.getCount() <= 4) {
            View itemView = listAdapter.getView(0, null, view);
            itemView.measure(0, 0);
            height = itemView.getMeasuredHeight() * listAdapter.getCount();
            int dividerHeight = view.getDividerHeight();
            height += dividerHeight * (listAdapter.getCount() - 1);
        } else {
            View itemView = listAdapter.getView(0, null, view);
            itemView.measure(0, 0);
            height = itemView.getMeasuredHeight() * 4;
            int dividerHeight = view.getDividerHeight();
            height += dividerHeight * 3;
        }
        return height;
    }

    final void setListHeight(ListView view, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Takes an explicit app count instead of the optimizer's marked count.
     */
    public float estimatePowerAtLevel(int level, boolean onCharging, int appsCount) {
        return BatteryStats.appsPower(level, onCharging, appsCount);
    }

    @Override
    public float estimatePower(int currentLevel, boolean onCharging) {
        // Contributes only while active with at least one marked app; otherwise 0.
        return isActive() && ((RunningAppOptimizer) getOptimizer()).countMarked() != 0 ?
                BatteryStats.appsPower(currentLevel, onCharging, ((RunningAppOptimizer) optimizer).countMarked())
                : 0;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Uses its own layout with a list instead of the base row layout; it is built once and
        // later calls only refresh.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.optimize_kill_app_layout, container, false);
            iconView = (ImageView) rootView.findViewById(R.id.icon);
            titleView = (TextView) rootView.findViewById(R.id.title);
            tipsView = (TextView) rootView.findViewById(R.id.tips);
            checkView = (ImageView) rootView.findViewById(R.id.checked);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
            checkView.setVisibility(View.VISIBLE);

            appList = (ListView) rootView.findViewById(R.id.list_view);
            adapter = new AppAdapter(this, apps);
            // The list and adapter exist only from here on, so the list callbacks below need
            // createView to have run first.
            appList.setAdapter(adapter);

            checkView.setOnClickListener(this);
            rootView.setOnClickListener(this);
        }
        refresh();
        return rootView;
    }

    /**
     * Skips OptimizeItem's start sequence and calls the optimizer's optimize() directly on the
     * calling thread.
     */
    @Override
    public void onStart() {
        ((RunningAppOptimizer)optimizer).optimize();
    }

    @Override
    public void onPause() {
        // After the base pause, the listener is detached so kill callbacks stop reaching this
        // item.
        super.onPause();
        ((RunningAppOptimizer) optimizer).clearListener();
    }

    /**
     * Shows the view, then sets its height each frame to height times interpolatedTime over 500
     * ms; for a target of 198, time 0.5 gives 99.
     */
    public void expandList(final ListView view, final int height) {
        view.setVisibility(View.VISIBLE);
        Animation appearAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int curHeight = (int) (height * interpolatedTime);
                setListHeight(view, curHeight);
            }
        };
        appearAnim.setDuration(500);
        view.startAnimation(appearAnim);
    }

    @Override
    public void updateApps(List apps) {
        this.apps.clear();
        this.apps.addAll(apps);
        adapter.notifyDataSetChanged();
        // Measures after notifying so the adapter reports the new count.
        listHeight = measureListHeight(appList);

        // Starts from one pixel so the list is not drawn at a stale height before the first frame.
        setListHeight(appList, 1);
        expandList(appList, listHeight);
    }

    /**
     * Shrinks height toward 0 over 500 ms; when it ends, the list is hidden and reset to one
     * pixel, ready for the next expand.
     */
    public void collapseList(final ListView view, final int height) {
        Animation goneAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // For a height of 198, time 0.25 gives 198 times 0.75, which is 148.5, truncated
                // to 148.
                int curHeight = (int) (height * (1 - interpolatedTime));
                setListHeight(view, curHeight);
            }
        };
        goneAnim.setDuration(500);
        goneAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                appList.setVisibility(View.GONE);
                setListHeight(appList, 1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(goneAnim);
    }

    @Override
    public void onItemRemoved(int position) {
        // Rebinds the rows from the shared apps list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Collapses using the height measured in the last updateApps.
     */
    @Override
    public void onKillFinished() {
        collapseList(appList, listHeight);
        Logger.log("dodo", "app kill 结束");
    }

    @Override
    public void scrollToPosition(int position) {
        // With at most four rows visible, positions 0–3 are already in view; for later positions
        // the selection lands two rows earlier, so position 6 selects 4.
        if (position >= 4) {
            appList.setSelection(position - 2);
        }
    }

    @Override
    public Drawable getIcon() {
        if(icon == null) {
            icon = getDrawable(R.drawable.icon_opt_normal_software);
        }
        return icon;
    }

    @Override
    public CharSequence getTitle() {
        RunningAppOptimizer appOptimizer = ((RunningAppOptimizer) optimizer);
        // The count is appended only when checked and at least one app is marked; 3 marked apps
        // gives "title(3)".
        if (appOptimizer.isChecked()) {
            int num = appOptimizer.countMarked();
            if (num > 0) {
                return String.format("%s(%d)", title, num);
            }
        }
        return title;
    }

    @Override
    public void onClick(View v) {
        if(disabled) {
            return;
        }
        // The check icon toggles through the base class; a tap elsewhere opens the detail screen
        // for result code 2001, but only when the optimizer has apps.
        if(v == checkView) {
            super.onClick(v);
        } else if(v == rootView && ((RunningAppOptimizer) optimizer).getApps().size() > 0) {
            Context context = v.getContext();
            Intent intent = new Intent(context, OptimizeAppActivity.class);
            ((Activity) context).startActivityForResult(intent, 2001);
            ((Activity) context).overridePendingTransition(R.anim.activity_scale_up_enter, R.anim.activity_scale_up_exit);
        }
    }

    @Override
    public CharSequence getTips() {
        // This row never shows tip text, whatever its state.
        return "";
    }
}
