/*
 * Supplies the pages of a tabbed pager, each a TaskIndexFragment built with an integer argument
 * chosen by position. The page count comes from the menus_array string resource, while titles and
 * fragment arguments come from fixed switches.
 */
package com.elrotro.freight.shipper.activity.taskIndex;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.support.v13.app.FragmentPagerAdapter;

import com.elrotro.freight.shipper.R;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private Context mContext;
    private String[] mTabTitles;

    public SectionsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;

        Resources res = context.getResources();
        mTabTitles = res.getStringArray(R.array.menus_array);
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        Fragment fragment;
        // Positions 1 and 2 pass -1 and 1; position 0 and any position past 2 pass 0, matching the
        // "全部" title below.
        switch (position) {
            case 0:
                fragment = TaskIndexFragment.newInstance(mContext, 0);
                break;
            case 1:
                fragment = TaskIndexFragment.newInstance(mContext, -1);
                break;
            case 2:
                fragment = TaskIndexFragment.newInstance(mContext, 1);
                break;
            default:
                fragment = TaskIndexFragment.newInstance(mContext, 0);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // One page per tab title.
        return mTabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        // Titles ignore mTabTitles, so if the resource array has more than three entries the extra
        // pages are titled "全部" and load with argument 0.
        switch (position) {
            case 0:
                title = "全部";
                break;
            case 1:
                title = "未完成";
                break;
            case 2:
                title = "已完成";
                break;
            default:
                title = "全部";
                break;
        }
        return title;
    }
}
