/*
 * Start screen. It shows the publish guide in a pager backed by one TaskInfo loaded from disk, and
 * a left menu that the action bar's home button shows and hides. On each resume it refreshes the
 * menu's login state and reports the screen to Umeng analytics.
 */
package com.elrotro.freight.shipper.activity.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.elrotro.freight.dic.TruckModel;
import com.elrotro.freight.shipper.R;
import com.elrotro.freight.shipper.activity.main.leftMenu.LeftMenuView;
import com.elrotro.freight.shipper.activity.pubGuide.PubGuideSectionsPagerAdapter;
import com.elrotro.freight.shipper.activity.pubGuide.TaskInfo;

/**
 * The start screen: the publish guide, and the left menu that the action bar's home button shows
 * and hides.
 */
public class MainActivity extends Activity {

    private LeftMenuView mLeftMenuView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getActionBar().setHomeButtonEnabled(true);

        mLeftMenuView = (LeftMenuView) findViewById(R.id.left_menu);
        // init runs once, right after the view is found; checkState on each resume keeps it
        // current later.
        mLeftMenuView.init();

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // One TaskInfo, loaded from disk here, is handed to the adapter for all guide pages.
        viewPager.setAdapter(new PubGuideSectionsPagerAdapter(getFragmentManager(), new TaskInfo(this)));

        // Called only for its effect on the shared TruckModel; the returned instance is not kept.
        TruckModel.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login state may have changed on another screen.
        mLeftMenuView.checkState();
        // Session and page tracking both start on resume and end in onPause, so time on this
        // screen is counted only while it is in front.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("MainActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("MainActivity");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Hides the menu when it is visible and shows it otherwise, with no animation.
            mLeftMenuView.setVisibility(mLeftMenuView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
