/*
 * Lets the user pick white-listed apps from a list filled by AppLoadTask. Tapping a row flips that
 * AppInfo's checked flag and redraws it through WhiteListAdapter, which inflates rows with this
 * activity's inflater. Save hands the package names of every app that WhiteListFilter accepts to
 * AppNameResolver and returns their number as a result extra. Cancel, or a null appList at save
 * time, returns RESULT_CANCELED. Every way out goes through the finish override below.
 */
package com.torvilor.battery.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilor.battery.R;
import com.torvilor.battery.core.AppNameResolver;
import com.torvilor.battery.model.AppInfo;
import com.torvilor.battery.ui.view.TitleButtonListener;
import com.torvilor.battery.ui.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class WhiteListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private TitleView titleView;
    private ImageView backIcon;
    ListView listView;
    AppLoadTask loadTask;
    View infoButton;
    View loadingInfo;
    List appList;
    LayoutInflater inflater;
    /**
     * The left title button acts as back. The right one does nothing here.
     */
    private TitleButtonListener titleClickListener = new TitleButtonListener() {
        @Override
        public void onLeftButtonClick(View v) {
            finish();
        }

        @Override
        public void onRightButtonClick(View v) {
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Because this runs inside finish, the save, cancel and title-button exits all get the
        // same scale-down animation.
        overridePendingTransition(R.anim.activity_scale_down_enter, R.anim.activity_scale_down_exit);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_save) {
            WhiteListFilter whiteFilter = new WhiteListFilter(this);
            if (appList != null) {
                List packageNames = new ArrayList();
                // The names are collected in appList order. Which apps pass depends on
                // WhiteListFilter.accept, so checked alone does not decide.
                for (Object item : appList) {
                    AppInfo app = (AppInfo) item;
                    if (whiteFilter.accept(app)) {
                        packageNames.add(app.packageName);
                    }
                }
                int count = packageNames.size();
                if (count >= 5) {
                    count = (count / 5) * 5;
                }
                AppNameResolver.getInstance().saveWhiteList(packageNames);
                Intent intent = new Intent();
                if (intent != null) {
                    // The extra carries the full number of saved names. For example, 12 accepted
                    // apps give 12.
                    intent.putExtra("extra_white_list_count", packageNames.size());
                }
                setResult(Activity.RESULT_OK, intent);
            } else {
                setResult(Activity.RESULT_CANCELED);
            }
            finish();
        } else if (id == R.id.btn_cancel) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_list);
        this.titleView = (TitleView) findViewById(R.id.title_view);
        this.titleView.setTitleButtonClickListener(this.titleClickListener);
        // The left title button is shown with a back image so the user has a visible way to close
        // the screen.
        titleView.findViewById(R.id.title_left_btn).setVisibility(View.VISIBLE);
        this.backIcon = ((ImageView) this.titleView.findViewById(R.id.title_left_img));
        this.backIcon.setImageResource(R.drawable.title_back_normal);
        ((TextView)this.findViewById(R.id.title_txt)).setText(R.string.white_apps);

        this.inflater = LayoutInflater.from(this);
        this.listView = ((ListView) this.findViewById(R.id.list_view));
        loadingInfo = findViewById(R.id.loading_info);
        infoButton = findViewById(R.id.btn_info);


        // The load runs off the UI thread. The list stays empty until it delivers its results.
        loadTask = new AppLoadTask(this);
        loadTask.execute(new Void[0]);
        listView.setOnItemClickListener(this);

    }

    @Override
    protected void onDestroy() {
        // The loader is cancelled with interruption allowed and the reference is dropped, so it
        // does not go on working for a destroyed screen.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        Adapter adapter = parent.getAdapter();
        // The click is ignored unless the list's adapter is a WhiteListAdapter and the position is
        // inside it, for example when no adapter has been set yet.
        if (adapter != null && adapter instanceof WhiteListAdapter) {
            WhiteListAdapter listAdapter = (WhiteListAdapter) adapter;
            if (position >= 0 && position < listAdapter.getCount()) {
                AppInfo info = listAdapter.getAppInfo(position);
                // The flip lives in the AppInfo object itself. notifyDataSetChanged reruns
                // getView, so bind swaps the check image.
                info.checked = !info.checked;
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
