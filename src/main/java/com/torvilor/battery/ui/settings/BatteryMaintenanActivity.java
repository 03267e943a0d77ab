/*
 * Shows battery-care tips from a bundled HTML asset in a WebView under a title bar with a back
 * button. onCreate binds the title, error text and WebView, then calls loadTips. loadTips uses
 * showContent so that only the page or only the error text is visible.
 */
package com.torvilor.battery.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvilor.battery.R;
import com.torvilor.battery.ui.BaseActivity;
import com.torvilor.battery.ui.view.TitleButtonListener;
import com.torvilor.battery.ui.view.TitleView;

public class BatteryMaintenanActivity extends BaseActivity implements TitleButtonListener {

    private TitleView titleView;
    private WebView webView;
    private TextView errorView;

    /**
     * loadUrl only starts an asynchronous load, so the catch covers exceptions thrown by the call
     * itself. A page that fails later still leaves mode 0, with the WebView shown.
     */
    private void loadTips() {
        try {
            webView.loadUrl("file:///android_asset/Battery_Tips.htm");
            showContent(0);
        } catch (Throwable e) {
            e.printStackTrace();
            showContent(1);
        }
    }

    /**
     * Mode 0 shows the WebView and hides the error text, and mode 1 does the reverse. Any other
     * value leaves both views as they are.
     */
    private void showContent(int mode) {
        switch (mode) {
            case 0:
                errorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                break;
            case 1:
                errorView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                break;
            default:
        }
    }

    /**
     * Closing by any path plays the scale-down pair after the activity finishes.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_scale_down_enter, R.anim.activity_scale_down_exit);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.battery_maintena_layout);

        titleView = (TitleView)findViewById(R.id.battery_maintena_title_view);
        errorView = (TextView)findViewById(R.id.battery_maintena_error_msg);
        webView = (WebView)findViewById(R.id.battery_maintena_info);

        titleView.setTitleButtonClickListener(this);
        webView.setVerticalScrollBarEnabled(false);

        titleView.setLeftIcon(R.drawable.title_back_normal);
        titleView.setTitle(getString(R.string.battery_maintenance));

        // Runs last because it needs webView and errorView, which are bound above.
        loadTips();
    }

    @Override
    public void onLeftButtonClick(View v) {
        // The left title icon is the back arrow, so it closes the screen.
        finish();
    }

    @Override
    public void onRightButtonClick(View v) {
    }
}
