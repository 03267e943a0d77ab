/*
 * Holds one app row's title and check views and binds an AppInfo2 into them.
 */
package com.torvilor.battery.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.battery.R;
import com.torvilor.battery.model.AppInfo2;

class AppViewHolder {

    final AppAdapter adapter;
    private TextView titleView;
    private ImageView checkView;

    public AppViewHolder(AppAdapter adapter, View itemView) {
        this.adapter = adapter;
        this.titleView = (TextView) itemView.findViewById(R.id.title);
        this.checkView = (ImageView) itemView.findViewById(R.id.checked);
    }

    public void bind(AppInfo2 appInfo, int position) {
        titleView.setText(appInfo.name);
        // Both branches set visibility because a recycled row keeps the previous app's state;
        // whitelisted apps lose the check entirely.
        if(appInfo.whitelisted) {
            checkView.setVisibility(View.GONE);
        } else {
            checkView.setVisibility(View.VISIBLE);
        }
    }

}
