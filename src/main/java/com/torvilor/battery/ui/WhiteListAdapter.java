/*
 * Shows a list of AppInfo as rows inflated with the activity's inflater and reuses rows through
 * the AppItemHolder kept in each row's tag. The list is held by reference, so checked flags
 * changed by the activity show up after notifyDataSetChanged. Row backgrounds alternate by
 * position.
 */
package com.torvilor.battery.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torvilor.battery.R;
import com.torvilor.battery.model.AppInfo;

import java.util.Collections;
import java.util.List;

class WhiteListAdapter extends BaseAdapter {
    final WhiteListActivity activity;
    private List items;

    public WhiteListAdapter(WhiteListActivity activity, List appList) {
        super();
        this.activity = activity;
        // A null list becomes an empty one, so getCount returns 0 and no row is requested.
        if (appList == null) {
            appList = Collections.emptyList();
        }
        this.items = appList;
    }

    public AppInfo getAppInfo(int position) {
        return (AppInfo) this.items.get(position);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return getAppInfo(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView,  ViewGroup parent) {
        int backgroundId = R.drawable.optimize_item_oven_selector;
        AppItemHolder viewHolder = null;
        View returnView = convertView;

        if (returnView == null) {
            returnView = this.activity.inflater.inflate(R.layout.app_list_item, parent, false);
            viewHolder = new AppItemHolder(this, returnView);
            returnView.setTag(viewHolder);
        }
        ((AppItemHolder) returnView.getTag()).bind(getAppInfo(position), position);
        View listLayout = returnView.findViewById(R.id.white_list_layout);
        // Position 0 gets the single selector. An odd position gets the odd selector: for position
        // 3, (3+1)%2 is 0. An even position from 2 up keeps the default selector.
        if (position == 0) {
            backgroundId = R.drawable.optimize_item_single_selector;
        } else {
            if ((position + 1) % 2 == 0) {
                backgroundId = R.drawable.optimize_item_odd_selector;
            }
        }

        listLayout.setBackgroundResource(backgroundId);
        return returnView;
    }
}
