package com.zalmevik.hiphone.base.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.cde.store.common.LoginStatusManager;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.util.AndroidUtil;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.ButtonBottomLine;
import com.zalmevik.hiphone.base.view.FrameLayoutBottomLine;
import com.zalmevik.hiphone.base.view.ImageViewBottomLine;
import com.zalmevik.hiphone.base.view.InverseColorProgressBar;
import com.zalmevik.hiphone.base.view.MyRatingBar;
import com.zalmevik.hiphone.base.view.NoScrollViewPager;
import com.zalmevik.hiphone.base.view.TextViewDelLine;
import com.zalmevik.hitv.download.bean.DownloadListener;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.logging.HiLog;
import com.media.videoplayer.player.VideoView;
import com.media.videoplayer.player.VideoViewManager;
import java.util.ArrayList;
import java.util.List;

public class AppDetailActivity extends BaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener, UtilTools.CPDListener {

    private View mLayoutTopBar;

    private View mBtnBackRl;
    private ImageView mViewAppIcon;
    private TextView mTvAppName;
    private TextView tvTitle;
    private TextView mTvDownloadCount;
    private MyRatingBar mMrbStar;

    private View mLayoutLoadingProgressbar;
    private View mLayoutLoadFailed;
    private View mLayoutNetworkDisconnectedPrompt;
    private View mLayoutContainer;
    private View mLayoutHead;
    private View mLayoutBottom;

    private boolean isLoadingData = false;
    private boolean isGestureOnScroll = false;
    private boolean isGetFavoriteData = false;

    private GestureDetector mGestureDetector;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final MySimpleOnGestureListener mMySimpleOnGestureListener = new MySimpleOnGestureListener();
    private final List<MobileAppInfo> mAppCouponList = new ArrayList<MobileAppInfo>();

    private AppStoreServiceHandler mAppStoreServiceHandler;

    private String mPackagename;
    private String mParentType;
    private String mParentMsg;
    private long mAppId;

    private AppCompatImageView mBtnBottomCollection;
    private AppCompatImageView mBtnBottomComment;

    private TextViewDelLine mTvnBottomDownloadOld;
    private TextView mTvnBottomDownloadNew;
    private InverseColorProgressBar mPbBottomDownload;
    private FrameLayout mFlBottomDownload;

    private TextView mTvVirusDetection;
    private LinearLayout mTvVirusDetectionForum;
    private AppCompatImageView mForumIv;
    private RelativeLayout mRlVirusDetectionContainerAll;

    private NoScrollViewPager mViewPager;
    private View mTabsContainer;
    private ButtonBottomLine mBtnTabDetail, mBtnTabComment, mBtnTabRecommend;

    private LayoutHandleComment mLayoutHandleComment;
    private LayoutHandleDetail mLayoutHandleDetail;
    private LayoutHandleRecommend mLayoutHandleRecommend;

    private static int Position_Pager_Detail = 0;
    private static int Position_Pager_Comment = 1;
    private static int Position_Pager_Recommend = 2;
    private int pagerSize = 3;
    private MobileAppInfo mMobileAppInfo;

    private View mBtnSearch;
    private FrameLayout flSearch;
    private int mOwner;
    private TextView mCloseTitleTv;
    private View mLayoutTopBarColor;
    RelativeLayout mNoScrollTitleRl;
    RelativeLayout mGradientTitleRl;
    private TextView mGradientTitleTv;
    private AppStatusManager mAppStatusManager;

    /**
     * Download callbacks only post work to the main looper, so every button or progress refresh
     * touches views on the UI thread whichever thread reports the event.
     */
    private final DownloadListener mDownloadListener = new DownloadListener() {
        private static final long serialVersionUID = -5346797389211020757L;

        @Override
        public void reportDownloadStart(DownloadTask task) {
            HiLog.d("CEXX ---> reportDownloadStart");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAppStatusManager.refreshDownloadBtn();
                }
            });
        }

        @Override
        public void reportDownloadResume(DownloadTask task) {
            HiLog.d("CEXX ---> reportDownloadResume");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAppStatusManager.refreshDownloadBtn();
                }
            });
        }

        @Override
        public void reportDownloadProgress(DownloadTask task) {
            HiLog.d("CEXX ---> reportDownloadProgress");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAppStatusManager.refreshProgress();
                }
            });
        }

        @Override
        public void reportDownloadPause(DownloadTask task) {
            HiLog.d("CEXX ---> reportDownloadPause");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAppStatusManager.refreshDownloadBtn();
                }
            });
        }

        @Override
        public void reportDownloadFinish(DownloadTask task) {
            HiLog.d("CEXX ---> reportDownloadFinish");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A finished download refreshes the whole status rather than only the button.
                    mAppStatusManager.refreshStatus();
                }
            });
        }

        @Override
        public void reportDownloadFailed(DownloadTask task) {
            HiLog.d("CEXX ---> reportDownloadFailed");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAppStatusManager.refreshDownloadBtn();
                }
            });
        }

        @Override
        public void reportDownloadCancel(DownloadTask task) {
            HiLog.d("CEXX ---> reportDownloadCancel");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The cancelled task is cleared before the refresh, so the button is not drawn
                    // from a stale task.
                    mAppStatusManager.mDownloadTask = null;
                    mAppStatusManager.refreshDownloadBtn();
                }
            });
        }

        @Override
        public void reportDownloadInstallFinish(DownloadTask task) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAppStatusManager.refreshDownloadBtn();
                }
            });
        }

        @Override
        public void reportDownloadPatching(DownloadTask task) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // As on cancel, the task reference is dropped before the refresh while
                    // patching.
                    mAppStatusManager.mDownloadTask = null;
                    mAppStatusManager.refreshDownloadBtn();
                }
            });
        }

        @Override
        public void reportDownloadWaiting(DownloadTask task) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAppStatusManager.refreshDownloadBtn();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only one branch's views are looked up: mLayoutTopBar and tvTitle stay null on the colour
        // layout, and the colour title views stay null on the ink layout.
        if (ResourceManager.getInstance().isNotInkScreen()) {
            setContentView(R.layout.activity_app_detail_color);
            mLayoutTopBarColor = findViewById(R.id.app_detail_top_bar_rl);
            mCloseTitleTv = (TextView) findViewById(R.id.close_title_tv);
            mNoScrollTitleRl = (RelativeLayout) findViewById(R.id.rl_top);
            mGradientTitleRl = (RelativeLayout) findViewById(R.id.gradient_title_rl);
            mGradientTitleTv = (TextView) findViewById(R.id.gradient_title_tv);
        } else {
            setContentView(R.layout.activity_app_detail);
            mLayoutTopBar = findViewById(R.id.app_detail_top_bar_rl);
            tvTitle = (TextView) findViewById(R.id.tv_title);
            tvTitle.setText(getResources().getString(R.string.app_detail));
        }

        mBtnSearch = findViewById(R.id.app_detail_top_bar_btn_search);
        mBtnBackRl = findViewById(R.id.actionbar_left);
        mBtnBackRl.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        // This is the same view as mBtnSearch, looked up again under its FrameLayoutBottomLine
        // type.
        flSearch = (FrameLayoutBottomLine) findViewById(R.id.app_detail_top_bar_btn_search);
        flSearch.setVisibility(View.VISIBLE);
        mAppStatusManager = new AppStatusManager();
        mGestureDetector = new GestureDetector(this, mMySimpleOnGestureListener);
        // With long press off, a held touch produces no long-press event from the detector.
        mGestureDetector.setIsLongpressEnabled(false);

        mViewAppIcon = (ImageView) findViewById(R.id.app_detail_icon);
        mTvAppName = (TextView) findViewById(R.id.app_detail_name);
        mTvDownloadCount = (TextView) findViewById(R.id.app_detail_download_count);
        mMrbStar = (MyRatingBar) findViewById(R.id.app_detail_my_ratingbar);
        mTvVirusDetection = (TextView) findViewById(R.id.app_detail_virus_detection_tv_des);
        mTvVirusDetectionForum = (LinearLayout) findViewById(R.id.app_detail_virus_detection_ll_des_forum);
        mForumIv = (AppCompatImageView) findViewById(R.id.iv_forum);
        ResourceManager.getInstance().setForumImageView(mForumIv);
        mRlVirusDetectionContainerAll = (RelativeLayout) findViewById(R.id.app_detail_area_virus_detection_rl);
        mTabsContainer = findViewById(R.id.app_detail_tabs_ll);
        mBtnTabDetail = (ButtonBottomLine) findViewById(R.id.app_detail_tab_detail);
        mBtnTabComment = (ButtonBottomLine) findViewById(R.id.app_detail_tab_comment);
        mBtnTabRecommend = (ButtonBottomLine) findViewById(R.id.app_detail_tab_recommend);
        mPbBottomDownload = (InverseColorProgressBar) findViewById(R.id.app_detail_bottom_rl_progressbar);
        mTvnBottomDownloadOld = (TextViewDelLine) findViewById(R.id.app_detail_bottom_rl_old_patch);
        mTvnBottomDownloadNew = (TextView) findViewById(R.id.app_detail_bottom_rl_new_patch);
        mFlBottomDownload = (FrameLayout) findViewById(R.id.app_detail_bottom_rl_fl);
        mBtnBottomComment = (ImageViewBottomLine) findViewById(R.id.app_detail_bottom_rl_icon_1);
        mBtnBottomCollection = (ImageViewBottomLine) findViewById(R.id.app_detail_bottom_rl_icon_0);
        mLayoutContainer = findViewById(R.id.app_detail_container_view);
        mLayoutHead = findViewById(R.id.app_detail_head_layout_ll);
        mLayoutBottom = findViewById(R.id.app_detail_bottom_rl);
        mLayoutLoadingProgressbar = findViewById(R.id.app_detail_loading_progressbar);
        mLayoutLoadFailed = findViewById(R.id.app_detail_load_failed);
        mLayoutNetworkDisconnectedPrompt = findViewById(R.id.app_detail_network_disconnected_prompt);
        mViewPager = (NoScrollViewPager) findViewById(R.id.app_detail_detail_view_pager);
        mViewPager.setNoScroll(false);

        mLayoutNetworkDisconnectedPrompt.setOnClickListener(this);
        // The bottom progress bar starts disabled even though it already has a click listener.
        mPbBottomDownload.setEnabled(false);
        mPbBottomDownload.setOnClickListener(this);
        mFlBottomDownload.setOnClickListener(this);
        mBtnBottomComment.setOnClickListener(this);
        mBtnBottomCollection.setOnClickListener(this);
        mBtnTabDetail.setOnClickListener(this);
        mBtnTabComment.setOnClickListener(this);
        mBtnTabRecommend.setOnClickListener(this);
        mTvVirusDetection.setOnClickListener(this);
        mTvVirusDetectionForum.setOnClickListener(this);

        if(UtilTools.isNetWorkAvailable(this)) {
            mLayoutNetworkDisconnectedPrompt.setVisibility(View.GONE);
        } else {
            mLayoutNetworkDisconnectedPrompt.setVisibility(View.VISIBLE);
        }

        mLayoutHandleDetail = new LayoutHandleDetail();
        mLayoutHandleComment = new LayoutHandleComment();
        mLayoutHandleRecommend = new LayoutHandleRecommend();

        mBtnTabDetail.setSelected(true);
        mBtnTabComment.setSelected(false);
        mBtnTabRecommend.setSelected(false);

        // The receiver is registered before the intent is read.
        registerReceiver();
        readDataFromIntent();

        ResourceManager.getInstance().setBtnTabBgLeft(mBtnTabDetail);
        ResourceManager.getInstance().setBtnTabBgCenter(mBtnTabComment);
        ResourceManager.getInstance().setBtnTabBgRight(mBtnTabRecommend);
        ResourceManager.getInstance().setBottomCommentIcon(mBtnBottomComment);
        ResourceManager.getInstance().setBottomCollectionUnfavorite(mBtnBottomCollection);
        ResourceManager.getInstance().setRadioButtonContainerHeight(mTabsContainer);

        // On this ink screen the tab buttons get no state list animation
        if (HiAppBaseStore.isInk202N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStateListAnimator exists only from Lollipop, hence the SDK check.
            mBtnTabDetail.setStateListAnimator(null);
            mBtnTabComment.setStateListAnimator(null);
            mBtnTabRecommend.setStateListAnimator(null);
        }
    }

    @Override
    public void reloadData(View v) {
        mAppStoreServiceHandler = AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp);

        if (mOwner == 1) {
            // Owner 1 makes only the third-party detail request; none of the other requests below
            // are sent.
            mAppStoreServiceHandler.getMobileAppDetailThird(mAppId, mPackagename, mParentType, mParentMsg, mOwner, mAppDetailDataRetrieveListener);
        } else {
            // The favourite flag is cleared so favourite data is fetched again for this load.
            isGetFavoriteData = false;
            mAppStoreServiceHandler.getMobileAppDetail(mAppId, mPackagename, mParentType, mParentMsg, mOwner, mAppDetailDataRetrieveListener);
            mAppStoreServiceHandler.getMobileExtInfo(mAppId, mPackagename, "1", mAppExtDataRetrieveListener);
            mAppStoreServiceHandler.getAppDetailAwardList(mAppId, mPackagename, 0, mAppAwardDataListener);
            PackageInfo packageInfo = AndroidUtil.getCurrentPackageInfo();
            // The coupon list is emptied before the new request, so results of an earlier load do
            // not stay in it.
            mAppCouponList.clear();
            // The version code is sent as a string and the version name as is, taken from this
            // store's own package.
            mAppStoreServiceHandler.getAppCouponActivities(mAppId, mPackagename, "" + packageInfo.versionCode, packageInfo.versionName, HiAppBaseStore.mApp.getToken(), mAppAboutCouponDataListener);
        }

        // While this flag is set, onResume skips refreshStatus.
        isLoadingData = true;
        mLayoutLoadingProgressbar.setVisibility(View.VISIBLE);
        mLayoutLoadFailed.setVisibility(View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        HiLog.d("CEXX ---> onNewIntent");

        // setIntent must come before readDataFromIntent, otherwise getIntent would still return
        // the old intent.
        setIntent(intent);

        // Views are reset before the new intent is read, so the previous app's page is not left
        // showing.
        reset();

        readDataFromIntent();
    }

    private void reset() {
        // Back to the detail page, with the container's vertical shift undone.
        mViewPager.setCurrentItem(Position_Pager_Detail);
        mLayoutContainer.setTranslationY(0);

        ViewGroup.LayoutParams layoutParams = mLayoutContainer.getLayoutParams();
        // Height goes back to MATCH_PARENT, whatever height it had before.
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mLayoutContainer.setLayoutParams(layoutParams);
        // Head, container and bottom bar are all hidden by reset.
        mLayoutHead.setVisibility(View.GONE);
        mLayoutContainer.setVisibility(View.GONE);
        mLayoutBottom.setVisibility(View.GONE);

        mLayoutHandleDetail.reset();
        mLayoutHandleComment.reset();
        mLayoutHandleRecommend.reset();
    }

    @Override
    protected void onResume() {
        // An exception from super.onResume is caught: callUpActivity runs and the rest of onResume
        // still executes.
        try {
            super.onResume();
        } catch (Exception e) {
            callUpActivity();
            e.printStackTrace();
        }

        HiAppBaseStore.getApplication().setActivity(this);

        // Status is refreshed only when no load is running and detail info exists, so nothing is
        // drawn from missing data.
        if (!isLoadingData && mAppStatusManager != null && mMobileAppInfo != null) {
            mAppStatusManager.refreshStatus();
        }
        ResourceManager.getInstance().setRadioButtonColor(mBtnTabDetail);
        ResourceManager.getInstance().setRadioButtonColor(mBtnTabComment);
        ResourceManager.getInstance().setRadioButtonColor(mBtnTabRecommend);
        /**
         * 继续播放
         */
        VideoView videoView=VideoViewManager.instance().get("introduce");
        if (videoView!=null){
            videoView.resume();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;

        try {
            // The gesture detector sees every event first; when it consumes one, the event is not
            // dispatched to child views.
            result = mGestureDetector.onTouchEvent(ev);

            if (!result) {
                result = super.dispatchTouchEvent(ev);
            }
        } catch (Exception e) {
            // Any exception here is swallowed and the event reported as not handled.
            e.printStackTrace();
        }

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // isGestureOnScroll is cleared 100 ms after the finger lifts, so code running straight
            // after ACTION_UP still sees the scroll flag.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isGestureOnScroll = false;

                    HiLog.d("CEXX => ACTION_UP => isGestureOnScroll : " + isGestureOnScroll);
                }
            }, 100);
        }

        return result;
    }

    private final PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // pagerSize is 2 or 3; instantiateItem and destroyItem only map pages for those two
            // values.
            return pagerSize;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = null;

            if(position == Position_Pager_Detail) {
                // A page view is added only if it has no parent, because adding a view that
                // already has a parent throws. -1, -1 is MATCH_PARENT for width and height.
                if(mLayoutHandleDetail.mContainerDetail.getParent() == null) ((ViewPager) container).addView(mLayoutHandleDetail.mContainerDetail, -1, -1);

                object = mLayoutHandleDetail.mContainerDetail;
            }else if(position == Position_Pager_Comment) {
                // With two pages the comment page is dropped and position 1 shows the recommend
                // list.
                if(pagerSize == 2) {
                    if(mLayoutHandleRecommend.mDetailRecommendListView.getParent() == null)((ViewPager) container).addView(mLayoutHandleRecommend.mDetailRecommendListView, -1, -1);
                    object = mLayoutHandleRecommend.mDetailRecommendListView;
                }else if(pagerSize == 3) {
                    if(mLayoutHandleComment.mListView.getParent() == null) ((ViewPager) container).addView(mLayoutHandleComment.mListView, -1, -1);
                    object = mLayoutHandleComment.mListView;
                }
            }else if(position == Position_Pager_Recommend) {
                if(mLayoutHandleRecommend.mDetailRecommendListView.getParent() == null) ((ViewPager) container).addView(mLayoutHandleRecommend.mDetailRecommendListView, -1, -1);
                object = mLayoutHandleRecommend.mDetailRecommendListView;
            }

            // Any position outside the three known ones returns null.
            return object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removal follows the same position-to-view mapping as instantiateItem, including the
            // two-page case.
            if(position == Position_Pager_Detail) {
                ((ViewPager) container).removeView(mLayoutHandleDetail.mContainerDetail);
            }else if(position == Position_Pager_Comment) {
                if(pagerSize == 2) {
                    ((ViewPager) container).removeView(mLayoutHandleRecommend.mDetailRecommendListView);
                }else if(pagerSize == 3) {
                    ((ViewPager) container).removeView(mLayoutHandleComment.mListView);
                }
            }else if(position == Position_Pager_Recommend) {
                ((ViewPager) container).removeView(mLayoutHandleRecommend.mDetailRecommendListView);
            }
        }
    };

    private final LoginStatusManager.OnLoginStatusChangedListener mLoginStatusListener = new LoginStatusManager.OnLoginStatusChangedListener() {
        @Override
        public void onLogined() {
            // Login and logout both refresh the account-dependent views; an account change does
            // nothing here.
            refreshViewByAccount();
        }

        @Override
        public void onLoginOut() {
            refreshViewByAccount();
        }

        @Override
        public void onAccountChange(CustomerInfo customerInfo) {
        }
    };
}
