/*
 * Shows an about screen whose three social buttons each open a fixed web page through an app
 * chooser. onCreate inflates the layout and then initViews binds the title bar and buttons to this
 * activity as their click listener. Opening a page and closing the screen each apply a paired
 * scale animation.
 */
package com.torvilor.battery.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.torvilor.battery.R;
import com.torvilor.battery.ui.BaseActivity;
import com.torvilor.battery.ui.view.TitleButtonListener;
import com.torvilor.battery.ui.view.TitleView;

public class AboutActivity extends BaseActivity implements View.OnClickListener,
        TitleButtonListener {

    private TitleView titleView;

    private View facebookButton;
    private View googleButton;
    private View twitterButton;

    /**
     * Must run after setContentView, because every findViewById here searches the inflated layout.
     * A missing id would return null and the listener calls below would throw.
     */
    private void initViews() {
        titleView = (TitleView)findViewById(R.id.about_title);
        facebookButton = findViewById(R.id.facebook);
        googleButton = findViewById(R.id.google);
        twitterButton = findViewById(R.id.twitter);

        titleView.setTitleButtonClickListener(this);
        facebookButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);

        titleView.setLeftIcon(R.drawable.title_back_normal);
        titleView.setTitle(R.string.about_title);
    }

    private void openLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // The chooser, titled with the app name, makes the system ask which app opens the page
        // instead of going straight to a saved default.
        Intent chooser = Intent.createChooser(intent, getString(R.string.app_name));
        startActivity(chooser);
        // Called right after startActivity so the scale-up pair replaces the default transition
        // into the opened app.
        overridePendingTransition(R.anim.activity_scale_up_enter, R.anim.activity_scale_up_exit);
    }

    public void finish() {
        // The override must follow super.finish() to swap the default exit transition for the
        // scale-down pair; every close path goes through here.
        super.finish();
        overridePendingTransition(R.anim.activity_scale_down_enter, R.anim.activity_scale_down_exit);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.facebook:
                openLink("https://www.facebook.com/pages/exampleapp/100000000000000");
                break;
            case R.id.google:
                openLink("https://plus.google.com/+exampleapp/posts#+exampleapp/posts");
                break;
            case R.id.twitter:
                openLink("https://twitter.com/exampleapp");
                break;
            // Clicks from any other view are ignored.
            default:
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.setting_about);
        initViews();
    }

    @Override
    public void onLeftButtonClick(View v) {
        // The title's left icon is the back arrow set in initViews; it closes the screen with the
        // scale-down animation from finish().
        finish();
    }

    @Override
    public void onRightButtonClick(View v) {
    }
}
