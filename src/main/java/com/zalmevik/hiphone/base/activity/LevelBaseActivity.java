/*
 * A generic second-level screen that hosts one fragment chosen by an integer type passed through
 * the intent. start packs the type, an optional title and a TabInfo into the intent. onCreate
 * reads them back, sets the collapsing toolbar title from the passed name or a per-type default
 * string, and builds a topic, category or ranking fragment. The resulting list of at most one
 * fragment always feeds a ViewPager through a state pager adapter. Unknown types finish the
 * activity.
 */
package com.zalmevik.hiphone.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.TabInfo;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.fragment.FragmentCategoryContainer;
import com.zalmevik.hiphone.base.activity.fragment.FragmentSort;
import com.zalmevik.hiphone.base.activity.fragment.FragmentTopic;
import com.zalmevik.hiphone.base.listener.FragmentScrollInterface;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级通用页，依赖Type打开具体的Fragment
 */

public class LevelBaseActivity extends Base2ndLevelActivity implements View.OnClickListener, FragmentScrollInterface {

    private final static String FRAGMENT_TYPE_INTENT = "FRAGMENT_TYPE_INTENT";
    private final static String TITLE_CUSTOME_INTENT = "TITLE_CUSTOME_INTENT";

    private MainPageViewPageAdapter mMainPageViewAdapter;
    private final List<Fragment> mFragments = new ArrayList<Fragment>();
    private ViewPager mVp;
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    TitleView mTitleView;
    ImageView mColorBackIv;

      /**
       * The three extra keys written here must match the keys onCreate reads. The tab info is read
       * back with getSerializableExtra, so it travels as a Serializable extra.
       */
      public static void start(Context context, int  type,String name,TabInfo tabInfo) {
        Intent starter = new Intent(context, LevelBaseActivity.class);
        starter.putExtra(FRAGMENT_TYPE_INTENT, type);
        starter.putExtra(TITLE_CUSTOME_INTENT, name);
        starter.putExtra("PARAME_TAB_INFO", tabInfo);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);
        mTitleView = (TitleView) findViewById(R.id.top_bar_layout);
        mTitleView.setVisibility(View.GONE);

        mColorBackIv = (ImageView) findViewById(R.id.iv_color_back);
        mColorBackIv.setOnClickListener(this);

        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.coll_toolbar_layout);
        // A missing type yields -1, which falls to the default branch and finishes the activity.
        int type = getIntent().getIntExtra(FRAGMENT_TYPE_INTENT, -1);
        String name =getIntent().getStringExtra(TITLE_CUSTOME_INTENT);


        String typeTitle = null;
        switch (type) {
            // Type 1 needs the TabInfo extra and always uses the passed name as title, without a
            // fallback string.
            case 1:
                TabInfo tabInfo = (TabInfo) getIntent().getSerializableExtra("PARAME_TAB_INFO");
                mCollapsingToolbarLayout.setTitle(name);
                FragmentTopic tmTopicFragment= FragmentTopic.newInstance(tabInfo,false);
                tmTopicFragment.setContentTopPadding(true);
                mFragments.add(tmTopicFragment);
                break;
            case 2:
            case 3:
            case 4:

                // Types 2 to 4 share one fragment class that receives the type itself, and differ
                // only in their default title. For example type 3 with an empty name shows the
                // software category heading string.
                switch (type) {
                    case 2:
                        if (TextUtils.isEmpty(name)) {
                            typeTitle = getResources().getString(R.string.main_tab_category);
                            mCollapsingToolbarLayout.setTitle(typeTitle);
                        } else {
                            mCollapsingToolbarLayout.setTitle(name);
                        }
                        break;
                    case 3:
                        if (TextUtils.isEmpty(name)) {
                            typeTitle = getResources().getString(R.string.category_head_soft);
                            mCollapsingToolbarLayout.setTitle(typeTitle);
                        } else {
                            mCollapsingToolbarLayout.setTitle(name);
                        }
                        break;
                    case 4:
                        if (TextUtils.isEmpty(name)) {
                            typeTitle = getResources().getString(R.string.catefory_head_game);
                            mCollapsingToolbarLayout.setTitle(typeTitle);
                        } else {
                            mCollapsingToolbarLayout.setTitle(name);
                        }
                        break;
                }
                FragmentCategoryContainer categoryContainer= FragmentCategoryContainer.getInstance(type, null);
                mFragments.add(categoryContainer);
                break;
            // Type 5 shows the ranking fragment, with the sort tab string as the default title.
            case 5:
                if (TextUtils.isEmpty(name)) {
                    typeTitle = getResources().getString(R.string.main_tab_sort);
                    mCollapsingToolbarLayout.setTitle(typeTitle);
                } else {
                    mCollapsingToolbarLayout.setTitle(name);
                }
                FragmentSort fmRank = FragmentSort.newStoreRanklist(null);
                mFragments.add(fmRank);
                break;
            default:
                // finish only schedules closing, so initViewPager still runs afterwards with an
                // empty fragment list and an adapter count of 0.
                finish();
                break;
        }

        initViewPager();
    }

    /**
     * No reload action exists for this screen; the hosted fragment handles its own loading.
     */
    @Override
    public void reloadData(View v) {
    }

    @Override
    public void autoShowOrHideHeader(boolean isShow) {

    }

    /**
     * Must run after the switch fills mFragments, because the adapter keeps that list reference
     * and reports its size as the page count.
     */
    private void initViewPager() {
        mVp = (ViewPager) findViewById(R.id.viewpager_content);
        mMainPageViewAdapter = new MainPageViewPageAdapter(getSupportFragmentManager(), mFragments);
        mVp.setAdapter(mMainPageViewAdapter);
    }

    class MainPageViewPageAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> mFragments;

        public MainPageViewPageAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.mFragments = fragments;
        }

        /**
         * Returns the fragment built in onCreate instead of creating a new one, so each position
         * always maps to that same instance.
         */
        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the color back icon is registered with this listener here. The action bar id is
        // also accepted so either back control closes the page the same way.
        if (id == R.id.actionbar_left || id == R.id.iv_color_back) {
            AppExitManager.getInstance().finishActivity(LevelBaseActivity.this);
        }
    }
}
