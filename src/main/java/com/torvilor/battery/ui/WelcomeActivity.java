/*
 * Starts InitTask with the application context while the user pages through the welcome views, and
 * opens MainActivity only once the last page has been reached and the task has finished, in either
 * order. startMainPending records the page condition. A null initTask records the task condition,
 * because onTaskFinished clears it.
 */
package com.torvilor.battery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.torvilor.battery.R;

import java.util.ArrayList;

/**
 * Shows a two-page welcome pager while InitTask runs in the background. The task reports back
 * through onTaskFinished.
 */
public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener, TaskCallback {

    /**
     * Set on reaching the last page and never cleared, so a task that finishes later still opens
     * the main screen.
     */
    private boolean startMainPending = false;
    private ViewPager viewPager;
    private View firstPage;
    private View secondPage;
    private ArrayList pages;
    private PageAdapter pagerAdapter;
    private InitTask initTask;

    private void initViewPager() {
        LayoutInflater inflater = LayoutInflater.from(this);
        firstPage = inflater.inflate(R.layout.welocome_view01, null);
        secondPage = inflater.inflate(R.layout.welocome_view02, null);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Its size picks out the last page index, which is 1 for these two pages.
        pages = new ArrayList();

        pages.add(firstPage);
        pages.add(secondPage);

        pagerAdapter = new PageAdapter(this,pages);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initTask = new InitTask(getApplicationContext());
        initTask.setCallback(this);
        // The task starts before the pager exists, so it may finish before the user swipes at all.
        initTask.execute(new Void[0]);

        initViewPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the callback stops a task that finishes after destruction from calling
        // onTaskFinished on a dead activity.
        if (initTask != null) {
            initTask.setCallback(null);
            initTask = null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Reaching the last page asks for the main screen, which opens once the task is done.
        if (position == pages.size() - 1) {
            startMainPending = true;
            // A null task means onTaskFinished already ran, so nobody else will start the main
            // screen. Otherwise onTaskFinished starts it when the task reports done.
            if (initTask == null) {
                startMainActivity();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTaskFinished() {
        // Clearing the task marks it done, which lets a later onPageSelected on the last page open
        // the main screen right away.
        if (initTask != null) {
            initTask.setCallback(null);
            initTask = null;
        }
        if (startMainPending) {
            startMainActivity();
        }
    }

    private void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the welcome screen, so pressing back in MainActivity does not return
        // to it.
        finish();
    }
}
