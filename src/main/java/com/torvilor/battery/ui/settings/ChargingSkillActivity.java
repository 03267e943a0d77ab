/*
 * Shows charging tips from a bundled HTML asset in a WebView, with a back button in the title bar.
 * After binding its views, onCreate calls loadTips, which toggles visibility so that either the
 * page or the error message is visible, never both.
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

public class ChargingSkillActivity extends BaseActivity implements TitleButtonListener {

    private TitleView titleView;
    private WebView webView;
    private TextView errorView;

    /**
     * The catch only sees exceptions thrown synchronously by loadUrl, because loading continues in
     * the background. A later load failure keeps the WebView visible.
     */
    private void loadTips() {
        try {
            webView.loadUrl("file:///android_asset/Charging_Tips.htm");
            showContent(0);
        } catch (Throwable e) {
            e.printStackTrace();
            showContent(1);
        }
    }

    /**
     * Mode 0 means the page is shown and the error hidden, and mode 1 means the opposite. Other
     * values change nothing.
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
        }
    }

    /**
     * The scale-down transition is set after super.finish() so it replaces the default exit
     * animation.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_scale_down_enter, R.anim.activity_scale_down_exit);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.charging_skill_layout);

        titleView = (TitleView)findViewById(R.id.charging_skill_title_view);
        errorView = (TextView)findViewById(R.id.error_msg);
        webView = (WebView)findViewById(R.id.charg_skill_info);

        titleView.setTitleButtonClickListener(this);
        webView.setVerticalScrollBarEnabled(false);

        titleView.setLeftIcon(R.drawable.title_back_normal);
        titleView.setTitle(getString(R.string.charging_skill));

        // Needs the three views bound above, so it must stay at the end of onCreate.
        loadTips();
    }

    @Override
    public void onLeftButtonClick(View v) {
        // Back arrow in the title bar finishes the screen.
        finish();
    }

    @Override
    public void onRightButtonClick(View v) {
    }
}
