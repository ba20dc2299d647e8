/*
 * Pager adapter with one page per MobileAppListReply, where each page is a RecommandFragment.
 * Pages are built on first request and then cached by position in a list that is padded with
 * nulls.
 */
package com.zalmevik.hiphone.base.ui.recommand;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;

import java.util.ArrayList;

class RecoFragmentAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> mFragmentList = new ArrayList<>();
    /**
     * The list is held by reference, so changes to it change getCount. A null list gives zero
     * pages.
     */
    private final ArrayList<MobileAppListReply> mMobleReplyList;

    public RecoFragmentAdapter(FragmentManager fm, ArrayList<MobileAppListReply> list) {
        super(fm);
        mMobleReplyList = list;
    }

    @Override
    public Fragment getItem(int position) {
        // Reuses a fragment already held at this index. Otherwise it creates one and stores it at that index.
        if (mFragmentList.size()>position && mFragmentList.get(position) != null)
            return mFragmentList.get(position);

        // The position must be below the reply list's size, because get throws otherwise.
        final RecommandFragment frag = RecommandFragment.newInstance(position, mMobleReplyList.get(position));
        // Pads with nulls so that set works at any index. For example, with a size of 1 and a
        // position of 3, nulls are added at indexes 1, 2 and 3, and then index 3 is replaced.
        while (mFragmentList.size() <= position)
            mFragmentList.add(null);
        mFragmentList.set(position, frag);
        return frag;
    }

    @Override
    public int getCount() {
        if (mMobleReplyList != null) {
            return mMobleReplyList.size();
        }
        return 0;
    }
}
