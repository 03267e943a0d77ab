/*
 * Supplies AppInfo2 rows for AppItem's embedded list, inflating rows through the owner's context
 * and caching an AppViewHolder in each row's tag so recycled rows are only rebound. The list is
 * held by reference, so in-place changes the owner makes appear after notifyDataSetChanged.
 */
package com.torvilor.battery.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torvilor.battery.R;
import com.torvilor.battery.model.AppInfo2;

import java.util.Collections;
import java.util.List;

class AppAdapter extends BaseAdapter {

    final AppItem owner;
    /**
     * Elements are cast to AppInfo2 in getAppInfo, so any other type fails there with
     * ClassCastException.
     */
    private List items;

    public AppAdapter(AppItem owner, List apps) {
        this.owner = owner;
        // A null list becomes an empty one, so getCount returns 0.
        this.items = apps == null ? Collections.emptyList() : apps;
    }

    public AppInfo2 getAppInfo(int position) {
        return (AppInfo2) items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getAppInfo(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no recycled row; attach is false so the parent
        // supplies layout params without adding the row.
        if(convertView == null) {
            convertView = LayoutInflater.from(owner.context).inflate(R.layout.optimize_kill_app_item, parent, false);
            convertView.setTag(new AppViewHolder(this, convertView));
        }
        AppViewHolder holder = (AppViewHolder) convertView.getTag();
        holder.bind(getAppInfo(position), position);
        return convertView;
    }

}
