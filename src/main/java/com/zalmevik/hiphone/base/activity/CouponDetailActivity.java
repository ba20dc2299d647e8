/*
 * Shows the details of one coupon activity whose id arrives in the "couponId" intent extra.
 * onCreate binds the views and a three-column grid of apps, then calls reloadData to fetch the
 * detail from the store service. It also registers a login status listener, which onDestroy
 * removes. The reply fills the date range, name, description, picture, a tip that depends on login
 * status, and the apps shown in the grid; a null result or a failed reply shows the no-data panel.
 * Tapping login inside the grid starts login, and later login or logout events redraw the grid
 * through a main-looper handler.
 */
package com.zalmevik.hiphone.base.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.MobileCouponDetailReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.TabInfo;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.common.LoginStatusManager;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.cde.store.util.AndroidUtil;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.adapter.CouponAppAdapter;
import com.zalmevik.hiphone.base.common.LoginUtils;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hiphone.base.util.TimeUtil;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.HmctLoadingView;
import com.zalmevik.hiphone.base.view.SpaceItemDecoration;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CouponDetailActivity extends Base2ndLevelActivity implements View.OnClickListener {

    RelativeLayout mBtnBackRl;
    LinearLayout mAppTitleLl;
    TextView mTitleTv;
    RecyclerView mAppRv;
    TextView mAppNameTv;
    TextView mDateTv;
    TextView mJoinTv;
    TextView mAwardsTv;
    TextView mLoadFailedTv;
    AppCompatImageView mPicIv;
    TextView mActivityTv;
    RelativeLayout mNodataRl;
    ScrollView mContentSv;
    CouponAppAdapter mCouponAppAdapter;
    HmctLoadingView mLoadingView;
    TextView mActivityTipTv;
    String mCouponId;
    /**
     * Caller context read from the intent and passed unchanged to the app list view report.
     */
    private String mParentType;
    private String mParentMsg;
    /**
     * Stays null when the caller supplies no PARAME_TAB_INFO extra, and the report then receives
     * null.
     */
    private TabInfo mTabInfo;

    /**
     * Backing list for the grid adapter. It is cleared at the start of each reload and refilled
     * from the reply.
     */
    private final List<MobileAppInfo> mAppInfoList = new ArrayList<>();

    /**
     * Bound to the main looper, with a handleMessage that does nothing. It is used only to post
     * the login refresh runnables, so adapter updates run on the main thread whichever thread
     * delivers the login callback.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);
        // Same key as CouponActivity.COUPONID. A missing extra leaves mCouponId null, and it is
        // passed to the detail request as it is.
        mCouponId = getIntent().getStringExtra("couponId");
        mParentType = getIntent().getStringExtra("parent_type");
        mParentMsg = getIntent().getStringExtra("parent_msg");
        // The cast to TabInfo runs only when the extra is present.
        Serializable mTabInfoSerializabl = getIntent().getSerializableExtra("PARAME_TAB_INFO");
        if (mTabInfoSerializabl != null) {
            mTabInfo = (TabInfo) mTabInfoSerializabl;
        }
        mAppNameTv = findViewById(R.id.tv_name);
        mDateTv = findViewById(R.id.tv_date);
        mJoinTv = findViewById(R.id.tv_join);
        mAwardsTv = findViewById(R.id.tv_awards);
        mPicIv = findViewById(R.id.iv_pic);
        mActivityTv = findViewById(R.id.tv_activity);
        mTitleTv = findViewById(R.id.tv_title);
        mBtnBackRl = findViewById(R.id.actionbar_left);
        mNodataRl = findViewById(R.id.rl_nodata);
        mContentSv = findViewById(R.id.sv_detail);
        mLoadingView = findViewById(R.id.loading_progressbar);
        mAppTitleLl = findViewById(R.id.ll_app_titile);
        mAppRv = findViewById(R.id.rv_app);
        mLoadFailedTv = findViewById(R.id.tv_load_failed);
        ResourceManager.getInstance().setCommonNoDataTextViewColor(mLoadFailedTv);
        mActivityTipTv = findViewById(R.id.tv_activtiy_tip);

        mAppRv.addItemDecoration(new SpaceItemDecoration(3));
        // Apps are laid out three per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mAppRv.setLayoutManager(layoutManager);
        mCouponAppAdapter
                = new CouponAppAdapter(mAppInfoList, CouponDetailActivity.this);
        // The same "55" is passed as the page type in the view report inside reloadData, so the
        // grid items and that report carry the same value.
        mCouponAppAdapter.setParentType("55");
        mAppRv.setAdapter(mCouponAppAdapter);
        mTitleTv.setText(getResources().getString(R.string.coupon_detail));
        initListener();
        reloadData(null);
        // Registration here pairs with the removal in onDestroy. The listener is a field
        // initializer, so it is already set by the time onCreate runs.
        LoginStatusManager.registerLoginStatusChangedListener(mLoginStatusListener);
    }

    @Override
    public void reloadData(View view) {
        // Clearing first keeps a repeat load from appending the reply a second time. The grid is
        // only notified once the new data arrives.
        mAppInfoList.clear();
        PackageInfo packageInfo = AndroidUtil.getCurrentPackageInfo();
        AppStoreServiceHandler.getInstance(HiAppStore.mApp)
                .getCouponActivityDetail(mCouponId, packageInfo.versionCode + "", packageInfo.versionName,
                        HiAppBaseStore.mApp.getToken(), new DataRetrieveListener() {
                    @Override
                    public void dataRetrieved(int tag, Object result) {
                        // A non-null result first switches from loading to content. The branches
                        // below switch back to the no-data panel when the reply has error data or
                        // no data object.
                        if (result != null) {
                            mLoadingView.setVisibility(View.GONE);
                            mContentSv.setVisibility(View.VISIBLE);
                            mNodataRl.setVisibility(View.GONE);
                            MobileCouponDetailReply reply = (MobileCouponDetailReply) result;
                            // With error data present, the no-data panel is shown in place of
                            // the content.
                            if (reply != null && reply.getErrorData() == null) {
                                if (reply.getData() != null) {
                                    // The date line joins the start and expiry times, each
                                    // formatted by TimeUtil.getHourMinute, with " - ".
                                    mDateTv.setText(TimeUtil.getHourMinute(reply.getData().getStarttime()) + " - "
                                            + TimeUtil.getHourMinute(reply.getData().getExpiretime()));

                                    if (!TextUtils.isEmpty(reply.getData().getObjectname())) {
                                        mAppNameTv.setText(reply.getData().getObjectname());

                                        // msg joins the coupon id and the name with a comma; for
                                        // example, id "12" and name "Spring Sale" give "12,Spring
                                        // Sale". The view report is sent only when a name is
                                        // present, and msg stays null if the adapter is missing.
                                        String msg = null;
                                        if (mCouponAppAdapter != null) {
                                            msg = mCouponId + "," + reply.getData().getObjectname();
                                            mCouponAppAdapter.setParentMsg(msg);
                                        }
                                        BusinessLogReport.reportAppListView(mTabInfo, mParentType, mParentMsg, "55", msg);
                                    }
                                    if (!TextUtils.isEmpty(reply.getData().getObjectdesc())) {
                                        mActivityTv.setText(UtilTools.stringCovert(reply.getData().getObjectdesc()));
                                    }

                                    ImageDownloadHandler.getInstance(getApplicationContext())
                                            .downloadTopicIcon(reply.getData().getPictureurl(), mPicIv);
                                    // A non-zero login status shows the login prompt text. Status
                                    // 0 shows the activity's remaining time, formatted by
                                    // UtilTools.formatLeftTime.
                                    if(HiAppBaseStore.mApp.getLoginStatus() != 0){
                                        mActivityTipTv.setText(getResources().getString(R.string.coupon_app_login));
                                    } else {
                                        mActivityTipTv.setText(UtilTools.formatLeftTime(reply.getData()
                                                .getActivitylefttime(), CouponDetailActivity.this, false));
                                    }

                                    if (reply.getData().getObjectlists() != null) {
                                        List<MobileAppInfo> appList = reply.getData().getObjectlists();
                                        // The app title row shows only when there is more than one
                                        // app: a single app hides it, while two or more show it.
                                        mAppTitleLl.setVisibility(appList.size() > 1 ? View.VISIBLE : View.GONE);

                                        mAppInfoList.addAll(appList);
                                        // The adapter receives the remaining activity time along
                                        // with the new list before it is notified.
                                        mCouponAppAdapter.setAfterTime(reply.getData().getActivitylefttime());
                                        mCouponAppAdapter.notifyDataSetChanged();
                                    }

                                } else {
                                    // A reply without a data object replaces the content that was
                                    // just made visible with the no-data panel.
                                    mLoadingView.setVisibility(View.GONE);
                                    mNodataRl.setVisibility(View.VISIBLE);
                                    mContentSv.setVisibility(View.GONE);
                                }
                            } else {
                                mContentSv.setVisibility(View.GONE);
                                mNodataRl.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A null result also ends loading, in this case by showing the no-data
                            // panel.
                            mLoadingView.setVisibility(View.GONE);
                            mContentSv.setVisibility(View.GONE);
                            mNodataRl.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void initListener() {
        mBtnBackRl.setOnClickListener(this);
        // Login taps inside the grid start the login flow. The resulting status change reaches
        // mLoginStatusListener, which redraws the grid.
        mCouponAppAdapter.setOnItemLoginClickListener(new CouponAppAdapter.OnItemLoginListener() {
            @Override
            public void onLoginClick() {
                LoginUtils.getInstance().startLogin();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the back control is handled here.
        if (id == R.id.actionbar_left) {
            AppExitManager.getInstance().finishActivity(this);
        }
    }

    /**
     * Login and logout both post a full adapter refresh, so the grid items are rebound under the
     * new login state.
     */
    private final LoginStatusManager.OnLoginStatusChangedListener mLoginStatusListener =
            new LoginStatusManager.OnLoginStatusChangedListener() {
                @Override
                public void onLogined() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCouponAppAdapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onLoginOut() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCouponAppAdapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onAccountChange(CustomerInfo customerInfo) {//do nothing
                }
            };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener after destroy means later login events no longer post refreshes
        // for this activity's adapter.
        LoginStatusManager.unRegisterLoginStatusChangedListener(mLoginStatusListener);
    }
}
