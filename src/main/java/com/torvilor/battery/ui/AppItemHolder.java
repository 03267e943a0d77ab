/*
 * Keeps the icon, name, summary and check views of one list row and fills them from an AppInfo.
 * WhiteListAdapter makes one for each newly inflated row, keeps it as the row's tag and calls bind
 * on every getView, so a reused row is refilled each time. The summary view is hidden once here,
 * and bind never shows it again.
 */
package com.torvilor.battery.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.battery.R;
import com.torvilor.battery.model.AppInfo;

class AppItemHolder {
    final WhiteListAdapter adapter;
    /**
     * Set by bind to the row's current position, which changes when a row is reused.
     */
    int position;
    private ImageView checkView;
    private ImageView icon;
    private TextView appName;
    private TextView summary;

    public AppItemHolder(final WhiteListAdapter adapter, final View view) {
            super();
            this.adapter = adapter;
            this.icon = (ImageView)view.findViewById(R.id.icon);
            this.appName = (TextView)view.findViewById(R.id.app_name);
            this.summary = (TextView)view.findViewById(R.id.summary);
            this.checkView = (ImageView)view.findViewById(R.id.check_view);
            this.summary.setVisibility(View.GONE);
    }

   public void bind(final AppInfo appInfo, final int position) {
        // A null icon falls back to the launcher drawable, so a reused row never keeps the
        // previous app's icon.
        Drawable drawable = appInfo.loadIcon(this.adapter.activity);
        if (drawable == null) {
            drawable = this.adapter.activity.getResources().getDrawable(R.drawable.ic_launcher);
        }
        this.icon.setImageDrawable(drawable);
        this.appName.setText(appInfo.label);
        int resId;
        if (appInfo.checked) {
            resId = R.drawable.item_checked;
        }
        else {
            resId = R.drawable.item_unchecked;
        }
        this.checkView.setImageResource(resId);
        this.position = position;
    }
}
