package com.zalmevik.hiphone.base.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zalmevik.hiphone.base.activity.MainPageActivity;

import java.util.List;

/**
 * The main page's tab pages: page i is the fragment of tab item i. The list is the activity's
 * own, so a cleared or rebuilt tab list shows after notifyDataSetChanged.
 */
public class MainPageViewPageAdapter extends FragmentStatePagerAdapter {
    private final List<MainPageActivity.TabItem> mTabItems;

    public MainPageViewPageAdapter(FragmentManager fm, List<MainPageActivity.TabItem> tabItems) {
        super(fm);
        this.mTabItems = tabItems;
    }

    @Override
    public Fragment getItem(int position) {
        return mTabItems.get(position).getFragmentClass();
    }

    @Override
    public int getCount() {
        return mTabItems.size();
    }

    /**
     * Tabs are rebuilt from the server's list, so a page kept from an earlier list is never reused
     * at its old position.
     */
    @Override
    public int getItemPosition(Object object) {
        for (int i = 0; i < mTabItems.size(); i++) {
            if (mTabItems.get(i).getFragmentClass() == object) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabItems.get(position).getTitleString();
    }
}
