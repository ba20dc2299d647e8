/*
 * Shows the user's coupons in two tabs, available and expired, chosen through a radio group.
 * onCreate picks one of two layouts depending on whether the screen is an ink screen. It then
 * binds the shared views and the list adapter and calls reloadData to fetch the coupons from the
 * store service. The reply is split by expiry into two cached lists, and the adapter's list
 * mCouponList is refilled from one of them: first with the available coupons, later from whichever
 * tab the radio group selects, without another request. Either back control closes the screen
 * through AppExitManager.
 */
package com.zalmevik.hiphone.base.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.MobileCouponListReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCouponListInfo;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.cde.store.util.AndroidUtil;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.adapter.CouponAdapter;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.view.HmctLoadingView;
import com.zalmevik.hiphone.base.view.RadioButtonBottomLine;
import com.zalmevik.hiphone.base.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends Base2ndLevelActivity implements View.OnClickListener {
    /**
     * The list given to the adapter. It only ever holds the entries of one of the two lists below,
     * refilled by clear and then addAll.
     */
    private final List<MobileCouponListInfo> mCouponList = new ArrayList<>();
    /**
     * Coupons whose getExpired() is 0, rebuilt on each successful reply.
     */
    private final List<MobileCouponListInfo> mCouponEnableList = new ArrayList<>();
    /**
     * Coupons with any other getExpired() value.
     */
    private final List<MobileCouponListInfo> mCouponExpiredList = new ArrayList<>();
    /**
     * The back icon and the app bar views exist only in the non-ink layout, so they stay null on
     * ink screens.
     */
    ImageView mColorBackIv;
    RelativeLayout mBtnBackRl;
    TextView mTitleTv;
    TitleView mTitleView;
    RecyclerView mCouponRv;
    RelativeLayout mNodataRl;
    RelativeLayout mContentRl;
    RadioGroup mCouponRg;
    RadioButtonBottomLine mCouponEnableRb;
    RadioButtonBottomLine mCouponExpiredRb;
    CouponAdapter mCouponAdapter;
    HmctLoadingView mLoadingView;
    TextView mNoDataTv;
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    AppBarLayout mAppBarLayout;

    /**
     * Intent extra key. CouponDetailActivity reads the same "couponId" string as a literal.
     */
    public static final String COUPONID = "couponId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Non-ink screens use the collapsing-toolbar layout, with the title shown in the toolbar
        // and the plain title bar hidden. Ink screens put the title on a simple TextView instead.
        if (ResourceManager.getInstance().isNotInkScreen()) {
            setContentView(R.layout.activity_coupon_color);

            mTitleView = findViewById(R.id.top_bar_layout);
            mTitleView.setVisibility(View.GONE);

            mColorBackIv = findViewById(R.id.iv_color_back);
            mColorBackIv.setOnClickListener(this);
            mCollapsingToolbarLayout = findViewById(R.id.coll_toolbar_layout);
            mCollapsingToolbarLayout.setTitle(getResources().getString(R.string.coupon_mine_coupons));
            mAppBarLayout = findViewById(R.id.app_bar);

        } else {
            setContentView(R.layout.activity_coupon);
            mTitleTv = findViewById(R.id.tv_title);
            mTitleTv.setText(getResources().getString(R.string.coupon_mine_coupons));
        }

        // These lookups run against whichever layout was set above. The views are used afterwards
        // without null checks, so both layouts must provide these ids.
        mBtnBackRl = findViewById(R.id.actionbar_left);
        mCouponRv = findViewById(R.id.rv_coupon);
        mNodataRl = findViewById(R.id.rl_nodata);
        mContentRl = findViewById(R.id.rl_content);
        mCouponRg = findViewById(R.id.sort_radiogroup);
        mCouponEnableRb = findViewById(R.id.coupon_rb_enable);
        mCouponExpiredRb = findViewById(R.id.coupon_rb_expired);
        mLoadingView = findViewById(R.id.loading_progressbar);
        mNoDataTv = findViewById(R.id.tv_no_conpon);
        ResourceManager.getInstance().setCommonNoDataTextViewColor(mNoDataTv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mCouponRv.setLayoutManager(layoutManager);
        // The adapter is built on mCouponList. Later updates edit that list and then call
        // notifyDataSetChanged.
        mCouponAdapter
                = new CouponAdapter(CouponActivity.this, mCouponList);
        mCouponRv.setAdapter(mCouponAdapter);
        ResourceManager.getInstance().setBtnTabBgLeft(mCouponEnableRb);
        ResourceManager.getInstance().setBtnTabBgRight(mCouponExpiredRb);

        // getDimensionPixelSize already returns pixels, so COMPLEX_UNIT_PX keeps the size from
        // being scaled a second time.
        if (ResourceManager.getInstance().isInkA7Style()) {
            mCouponEnableRb.setTextSize(TypedValue.COMPLEX_UNIT_PX, HiAppBaseStore.mApp.getResources()
                    .getDimensionPixelSize(R.dimen.demen_12));
            mCouponExpiredRb.setTextSize(TypedValue.COMPLEX_UNIT_PX, HiAppBaseStore.mApp.getResources()
                    .getDimensionPixelSize(R.dimen.demen_12));
        }
        ResourceManager.getInstance().setRadioButtonColor(mCouponEnableRb);
        ResourceManager.getInstance().setRadioButtonColor(mCouponExpiredRb);
        ResourceManager.getInstance().setRadioButtonContainerHeight(mCouponRg);
        initListener();
        // Starts the first fetch. reloadData does not use its View argument.
        reloadData(null);
    }

    private void initListener() {
        mBtnBackRl.setOnClickListener(this);
        mCouponAdapter.setOnItemClickListener(new CouponAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MobileCouponListInfo info) {
            }
        });
        mCouponRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching tabs clears mCouponList and refills it from the cached split lists, so
                // no network request is made. When the chosen tab is empty, the list is hidden and
                // the no-data panel is shown instead of notifying the adapter.
                mCouponList.clear();
                if(checkedId == R.id.coupon_rb_enable) {
                    ResourceManager.getInstance().setRadioButtonColor(mCouponEnableRb);
                    ResourceManager.getInstance().setRadioButtonColor(mCouponExpiredRb);
                    mCouponList.addAll(mCouponEnableList);
                    if (mCouponList != null && mCouponList.size() > 0) {
                        mCouponAdapter.notifyDataSetChanged();
                        mCouponRv.setVisibility(View.VISIBLE);
                        mNodataRl.setVisibility(View.GONE);
                    } else {
                        mCouponRv.setVisibility(View.GONE);
                        mNodataRl.setVisibility(View.VISIBLE);
                    }
                } else {
                    ResourceManager.getInstance().setRadioButtonColor(mCouponEnableRb);
                    ResourceManager.getInstance().setRadioButtonColor(mCouponExpiredRb);
                    mCouponList.addAll(mCouponExpiredList);
                    if (mCouponList != null && mCouponList.size() > 0) {
                        mCouponAdapter.notifyDataSetChanged();
                        mCouponRv.setVisibility(View.VISIBLE);
                        mNodataRl.setVisibility(View.GONE);
                    } else {
                        mCouponRv.setVisibility(View.GONE);
                        mNodataRl.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void reloadData(View view) {
        PackageInfo packageInfo = AndroidUtil.getCurrentPackageInfo();
        AppStoreServiceHandler.getInstance(HiAppStore.mApp).getUserCoupon(packageInfo.versionCode+"", packageInfo.versionName,
                HiAppBaseStore.mApp.getToken(), new DataRetrieveListener() {
            @Override
            public void dataRetrieved(int tag, Object result) {
                // A null result leaves the screen untouched, so the loading view stays visible.
                if (result != null) {
                    // Both caches are cleared before refilling, so a repeated load does not
                    // duplicate entries.
                    mCouponEnableList.clear();
                    mCouponExpiredList.clear();
                    mLoadingView.setVisibility(View.GONE);
                    MobileCouponListReply reply = (MobileCouponListReply) result;
                    // Only a reply with no error data and result code 0 counts as success.
                    // Anything else hides the content and shows the no-data panel.
                    if (reply.getErrorData() == null && reply.getResultcode() == 0) {
                        List<MobileCouponListInfo> couponList = reply.getData();
                        if (couponList != null && couponList.size() > 0) {
                            // Example: three coupons with expired values 0, 1, 0 give two
                            // available and one expired. The tab labels are then formatted with 2
                            // and 1, and the list shows the two available ones.
                            for(MobileCouponListInfo info : couponList) {
                                if (info.getExpired() == 0) {
                                    mCouponEnableList.add(info);
                                } else {
                                    mCouponExpiredList.add(info);
                                }
                            }
                            mContentRl.setVisibility(View.VISIBLE);
                            mNodataRl.setVisibility(View.GONE);
                            // mCouponList is filled with the available coupons regardless of which
                            // radio button is currently checked.
                            mCouponList.clear();
                            mCouponList.addAll(mCouponEnableList);
                            mCouponEnableRb.setText(String.format(getString(R.string.coupon_enable), mCouponEnableList.size()));
                            mCouponExpiredRb.setText(String.format(getString(R.string.coupon_expired), mCouponExpiredList.size()));
                            mCouponAdapter.notifyDataSetChanged();
                        } else {
                            // With a null or empty coupon list, the tab labels keep whatever text
                            // they had before.
                            mContentRl.setVisibility(View.GONE);
                            mNodataRl.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mContentRl.setVisibility(View.GONE);
                        mNodataRl.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Only non-ink screens have an app bar. The guard keeps mAppBarLayout, which is null on ink
     * screens, from being read.
     */
    private void setTitleCanScroll(boolean isCanScroll) {
        if (ResourceManager.getInstance().isNotInkScreen()) {
            View openTaodayLayout = mAppBarLayout.getChildAt(0);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) openTaodayLayout.getLayoutParams();

            if (isCanScroll) {
                // SCROLL combined with EXIT_UNTIL_COLLAPSED lets the app bar's first child scroll
                // away until it reaches its collapsed height, while flags 0 pin it in place.
                // Setting the params back on the view makes the change take effect.
                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            } else {
                params.setScrollFlags(0);
            }

            openTaodayLayout.setLayoutParams(params);
        }
    }

    /**
     * Returns true when the visible extent plus the scroll offset reaches the total scroll range.
     * For example, range 1000, extent 400 and offset 600 give 1000 >= 1000, so true. A null view
     * gives false.
     */
    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        if (null == recyclerView) {
            return false;
        }
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >=
                recyclerView.computeVerticalScrollRange();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // actionbar_left is looked up for both layouts, while iv_color_back exists only in the
        // non-ink one. Either control finishes the activity.
        if (id == R.id.actionbar_left || id == R.id.iv_color_back) {
            AppExitManager.getInstance().finishActivity(this);
        }
    }
}
