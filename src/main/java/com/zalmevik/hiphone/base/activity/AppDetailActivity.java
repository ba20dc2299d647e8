/*
 * Shows the detail screen of one store app: a header, a pager with detail, comment and
 * recommendation pages, and a bottom bar for downloading, commenting and marking a favourite.
 * onCreate builds the views and the three page handlers, then readDataFromIntent reads the extras
 * and reloadData sends several service requests. Their DataRetrieveListener callbacks fill the
 * screen, and the detail reply sets mMobileAppInfo, which many of the other handlers check before
 * acting. AppStatusManager turns the install and download state into the bottom button and holds
 * the current DownloadTask, whose listener posts every report to the main-thread handler. A
 * GestureDetector run from dispatchTouchEvent moves and grows the pager container so the tabs stop
 * under the top bar, and the receivers and login listener registered in onCreate are removed in
 * onDestroy.
 */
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
import android.view.KeyEvent;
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
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCommentInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCommentInfo;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.hiphone.base.adapter.AppCommentListAdapter;
import com.zalmevik.hiphone.base.view.HorizontalAppListView;
import com.zalmevik.hiphone.base.view.MyGallery;
import java.lang.reflect.Field;
import java.util.HashSet;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import com.zalmevik.hiphone.base.adapter.AppDetailCouponAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileGiftInfo;
import com.zalmevik.hiphone.base.activity.detail.LayoutHandleDetailAward;
import com.zalmevik.hiphone.base.adapter.AppDetailGalleryAdapter;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.zalmevik.hiphone.base.view.PictureSwitcherDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import com.zalmevik.hiphone.base.util.Const;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hitv.util.HiCommonService;
import java.util.LinkedList;
import com.zalmevik.hiphone.base.common.UpdateNotificationUtil;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hiphone.base.util.DownloadNotificationManager;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.view.OrderDownloadDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import com.zalmevik.appstore.sdk.bean.mobile.MobileAboutActivityReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileAppExtInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileAppInfoReply;
import com.zalmevik.hiphone.base.common.LoginUtils;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.view.AppDetailCommentDialog;

/**
 * The activity is its own click listener for the header and bottom bar. It is also its own page
 * listener, attached only once the first detail reply arrives, and a UtilTools.CPDListener whose
 * callback just refreshes the app status. The inner handler classes read and write its fields
 * directly, so most of the state below is shared between them.
 */
public class AppDetailActivity extends BaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener, UtilTools.CPDListener {

    /**
     * Top bar of the ink layout. It stays null when the colour layout is used, where
     * mLayoutTopBarColor takes its place.
     */
    private View mLayoutTopBar;

    private View mBtnBackRl;
    private ImageView mViewAppIcon;
    private TextView mTvAppName;
    private TextView tvTitle;
	private TextView mTvDownloadCount;// 下载量计数
    private MyRatingBar mMrbStar;

    /**
     * Loading spinner and failure view. reloadData shows the spinner and hides the failure view.
     * The detail reply hides the spinner, and it shows the failure view only when the reply is
     * missing, carries error data or has no app info.
     */
    private View mLayoutLoadingProgressbar;
    private View mLayoutLoadFailed;
    private View mLayoutNetworkDisconnectedPrompt;
    /**
     * Pager container. The gesture listener shifts it up with setTranslationY while enlarging its
     * height, so the tabs can stick under the top bar. reset puts it back to no translation and
     * MATCH_PARENT height.
     */
    private View mLayoutContainer;
    private View mLayoutHead;
    private View mLayoutBottom;

    /**
     * True from reloadData until the detail reply arrives, whether it succeeds or not. onResume
     * skips its status refresh while a load is pending.
     */
    private boolean isLoadingData = false;
    /**
     * Set on every gesture scroll. It is cleared 100 ms after a finger lifts, by the runnable
     * posted in dispatchTouchEvent.
     */
    private boolean isGestureOnScroll = false;
    /**
     * Becomes true when the favourite-flag reply has arrived. The detail reply then copies the
     * button state into the app info instead of trusting its own flag, so the two replies may
     * arrive in either order. reloadData and refreshViewByAccount clear it before asking again.
     */
    private boolean isGetFavoriteData = false;

    private GestureDetector mGestureDetector;
    /**
     * Bound to the main looper so the delayed label layout runs on the UI thread.
     * Bound to the main looper so posted work can touch views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a field so downloadBtnClicked can call moveTabsToTop on the same instance that
     * drives touch scrolling.
     */
    private final MySimpleOnGestureListener mMySimpleOnGestureListener = new MySimpleOnGestureListener();
    /**
     * Backing list shared with mAppDetailCouponAdapter. reloadData empties it before each request
     * and the coupon reply appends to it, so after onNewIntent the coupons of the previous app are
     * gone.
     */
    private final List<MobileAppInfo> mAppCouponList = new ArrayList<MobileAppInfo>();

    /**
     * Assigned only in reloadData; the other service calls fetch
     * AppStoreServiceHandler.getInstance themselves.
     */
    private AppStoreServiceHandler mAppStoreServiceHandler;

    /**
     * Request keys read from the intent. The detail reply overwrites mAppId and mPackagename with
     * the server's values, and later requests such as the favourite refresh use those.
     */
    private String mPackagename;
    /**
     * The parent type and message travel with the detail request and into new download tasks.
     * readDataFromIntent defaults them to "12" and "".
     */
    private String mParentType;
    private String mParentMsg;
    private long mAppId;

    private AppCompatImageView mBtnBottomCollection;
    private AppCompatImageView mBtnBottomComment;

	/**底部*/
	private TextViewDelLine mTvnBottomDownloadOld;// 完整安装包大小
	private TextView mTvnBottomDownloadNew;// 增量包大小
	private InverseColorProgressBar mPbBottomDownload;// 进度条部分
    /**
     * Patch-update panel showing the full size struck through next to the patch size. It is
     * visible only in the patch-update status. Tapping it swaps in the progress bar before
     * starting the download.
     */
    private FrameLayout mFlBottomDownload;

    private TextView mTvVirusDetection;
    private LinearLayout mTvVirusDetectionForum;
    private AppCompatImageView mForumIv;
    private RelativeLayout mRlVirusDetectionContainerAll;

    /**
     * Swiping between pages is allowed at first; the appointment states lock it with
     * setNoScroll(true).
     */
    private NoScrollViewPager mViewPager;
    private View mTabsContainer;
    private ButtonBottomLine mBtnTabDetail, mBtnTabComment, mBtnTabRecommend;

    /**
     * Handlers that build and own the three pages. Each keeps its own load flags, and reset()
     * clears them on a new intent.
     */
    private LayoutHandleComment mLayoutHandleComment;
    private LayoutHandleDetail mLayoutHandleDetail;
    private LayoutHandleRecommend mLayoutHandleRecommend;

    /**
     * Page indices used by the adapter, the tab clicks and onPageSelected. Index 1 is the comment
     * page while pagerSize is 3.
     */
    private static int Position_Pager_Detail = 0;
    private static int Position_Pager_Comment = 1;
    private static int Position_Pager_Recommend = 2;
    /**
     * Page count returned by the adapter. With 2, position 1 shows the recommendation page instead
     * of comments; instantiateItem and destroyItem branch on this.
     */
    private int pagerSize = 3;
    /**
     * Null until the first successful detail reply. Click handlers, receivers and the comment and
     * recommendation loaders return early or skip their work while it is null.
     */
    private MobileAppInfo mMobileAppInfo;

    private View mBtnSearch;
    private FrameLayout flSearch;
    /**
     * Read from the "owner" extra, -1 when absent. The value 1 makes reloadData call
     * getMobileAppDetailThird alone, and it makes refreshViewByAccount skip the favourite request.
     */
    private int mOwner;
    private TextView mCloseTitleTv;
    /**
     * The views from here to mGradientTitleTv exist only in the colour layout and stay null with
     * the ink layout. onScrollChange uses them, and it is called only when isNotInkScreen is true.
     */
    private View mLayoutTopBarColor;
    RelativeLayout mNoScrollTitleRl;
    RelativeLayout mGradientTitleRl;
    private TextView mGradientTitleTv;
    /**
     * Created in onCreate before readDataFromIntent, because the download listener and the detail
     * reply both call into it.
     */
    private AppStatusManager mAppStatusManager;

    /**
     * Every report is posted to mHandler, so the button update runs on the main looper whichever
     * thread the download code reports from. Progress reports redraw only the bar and percentage.
     * Finish reruns refreshStatus, which looks the task up again. The other reports redraw the
     * whole button.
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
            // Finish recomputes both status values and the task, because a finished download
            // changes which state the button should show.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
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
                    // On cancel the listener is detached and the task dropped. downloadBtnClicked
                    // then builds a fresh task in the Download, Update and Appointment states, and
                    // refreshStatus builds one the next time it runs.
                    if (mAppStatusManager.mDownloadTask != null) {
                        mAppStatusManager.mDownloadTask.removeDownloadListener(AppDetailActivity.this.mDownloadListener);
                    }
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
        public void reportDownloadPatching(final DownloadTask task) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The task is kept while patching, so its later reports reach this listener and
                    // onDestroy removes it.
                    mAppStatusManager.mDownloadTask = task;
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

    /**
     * Chooses the layout, wires all views and listeners, and creates the three page handlers
     * before reading the intent. This order must stay: readDataFromIntent calls reloadData, which
     * uses the coupon adapter that the LayoutHandleDetail constructor makes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both layouts use the same id for the top bar, but they contain different title views.
        // The fields for the other layout stay null, so moveTabsToTop and onScroll branch on the
        // same isNotInkScreen check to pick the view that exists.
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

        // mBtnSearch and flSearch are the same view found twice: once for the click test in
        // onClick, and once cast for the visibility call.
        mBtnSearch = findViewById(R.id.app_detail_top_bar_btn_search);
        mBtnBackRl = findViewById(R.id.actionbar_left);
        mBtnBackRl.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        flSearch = (FrameLayoutBottomLine) findViewById(R.id.app_detail_top_bar_btn_search);
        flSearch.setVisibility(View.VISIBLE);
        mAppStatusManager = new AppStatusManager();
        mGestureDetector = new GestureDetector(this, mMySimpleOnGestureListener);
        // Long press is turned off, so holding a finger still produces no long-press event; only
        // the listener's scroll callback does work.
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
        // The bar starts disabled, so a tap before the first status is known does nothing.
        // refreshDownloadBtn enables it for most states.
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

        // Initial state of the offline prompt. mConnectivityReceiver keeps it current afterwards,
        // and tapping it opens the Wi-Fi settings.
        if(UtilTools.isNetWorkAvailable(this)) {
            mLayoutNetworkDisconnectedPrompt.setVisibility(View.GONE);
        } else {
            mLayoutNetworkDisconnectedPrompt.setVisibility(View.VISIBLE);
        }

        // These constructors inflate the page views. LayoutHandleDetail also creates
        // mAppDetailCouponAdapter, which reloadData uses right away.
        mLayoutHandleDetail = new LayoutHandleDetail();
        mLayoutHandleComment = new LayoutHandleComment();
        mLayoutHandleRecommend = new LayoutHandleRecommend();

        mBtnTabDetail.setSelected(true);
        mBtnTabComment.setSelected(false);
        mBtnTabRecommend.setSelected(false);

        // Registered before the first request is sent; onDestroy unregisters the same two
        // receivers and the login listener.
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
            mBtnTabDetail.setStateListAnimator(null);
            mBtnTabComment.setStateListAnimator(null);
            mBtnTabRecommend.setStateListAnimator(null);
        }
    }

    /**
     * Overrides BaseActivity's reloadData and is called here with a null view. Owner 1 fetches
     * only the third-party detail. Any other owner fetches the detail, the favourite flag with ext
     * type "1", the award list from offset 0 and the coupons, each with its own listener, so the
     * replies can arrive in any order.
     */
    @Override
    public void reloadData(View v) {
        mAppStoreServiceHandler = AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp);

        if (mOwner == 1) {
            mAppStoreServiceHandler.getMobileAppDetailThird(mAppId, mPackagename, mParentType, mParentMsg, mOwner, mAppDetailDataRetrieveListener);
        } else {
            // Cleared so the detail reply uses its own favourite flag unless a newer favourite
            // reply lands first.
            isGetFavoriteData = false;
            mAppStoreServiceHandler.getMobileAppDetail(mAppId, mPackagename, mParentType, mParentMsg, mOwner, mAppDetailDataRetrieveListener);
            mAppStoreServiceHandler.getMobileExtInfo(mAppId, mPackagename, "1", mAppExtDataRetrieveListener);
            mAppStoreServiceHandler.getAppDetailAwardList(mAppId, mPackagename, 0, mAppAwardDataListener);
            // The coupon request carries the version code (sent as a string) and version name from
            // AndroidUtil's package info, plus the user token.
            PackageInfo packageInfo = AndroidUtil.getCurrentPackageInfo();
            // The list is emptied and the adapter told before the request goes out, so the coupon
            // reply appends to an empty list.
            mAppCouponList.clear();
            mAppDetailCouponAdapter.notifyDataSetChanged();
            mAppStoreServiceHandler.getAppCouponActivities(mAppId, mPackagename, "" + packageInfo.versionCode, packageInfo.versionName, HiAppBaseStore.mApp.getToken(), mAppAboutCouponDataListener);
        }

        // The spinner and the loading flag are set after the requests are sent; the detail
        // listener clears both.
        isLoadingData = true;
        mLayoutLoadingProgressbar.setVisibility(View.VISIBLE);
        mLayoutLoadFailed.setVisibility(View.GONE);
    }

    /**
     * Reuses this activity for a new app. setIntent makes readDataFromIntent read the new extras.
     * reset runs first so the pager, the container geometry and the page handlers start clean
     * before the new requests.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        HiLog.d("CEXX ---> onNewIntent");

        setIntent(intent);

        reset();

        readDataFromIntent();
    }

    /**
     * Returns to the detail page and undoes the gesture listener's translation and height. It then
     * hides the head, container and bottom bar until the next successful detail reply makes them
     * visible again.
     */
    private void reset() {
        mViewPager.setCurrentItem(Position_Pager_Detail);
        mLayoutContainer.setTranslationY(0);

        ViewGroup.LayoutParams layoutParams = mLayoutContainer.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mLayoutContainer.setLayoutParams(layoutParams);
        mLayoutHead.setVisibility(View.GONE);
        mLayoutContainer.setVisibility(View.GONE);
        mLayoutBottom.setVisibility(View.GONE);

        // Each page handler clears its own data and load flags, so the comment and recommendation
        // pages load again the next time they show.
        mLayoutHandleDetail.reset();
        mLayoutHandleComment.reset();
        mLayoutHandleRecommend.reset();
    }

    /**
     * If super.onResume throws, callUpActivity marks the framework's super-called flag so the
     * lifecycle check does not fail, and the exception is only printed.
     */
    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            callUpActivity();
            e.printStackTrace();
        }

        // Registers this screen as the application's current activity each time it comes to the
        // front.
        HiAppBaseStore.getApplication().setActivity(this);

        // Returning to the screen rechecks the install and download status, which may have changed
        // meanwhile. The check is skipped before the first reply and while a reload is pending.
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
        // The video view is looked up by the key "introduce" in VideoViewManager and resumed only
        // if one is registered.
        if (videoView!=null){
            videoView.resume();
        }
    }

    /**
     * The gesture detector sees every event first. When its onScroll returns true, the event is
     * consumed here and the child views, including the page scrolls, never get it. Exceptions from
     * either path are printed, and the event is then reported as not handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;

        try {
            result = mGestureDetector.onTouchEvent(ev);

            if (!result) {
                result = super.dispatchTouchEvent(ev);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // The flag is cleared 100 ms after the finger lifts rather than at once.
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

    /**
     * The pages are views built once by the page handlers, not created per position; the adapter
     * only attaches and detaches them.
     */
    private final PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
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
                // A view is added only when it has no parent, because adding a view that is
                // already attached throws. The -1, -1 arguments are MATCH_PARENT width and height.
                if(mLayoutHandleDetail.mContainerDetail.getParent() == null) ((ViewPager) container).addView(mLayoutHandleDetail.mContainerDetail, -1, -1);

                object = mLayoutHandleDetail.mContainerDetail;
            }else if(position == Position_Pager_Comment) {
                // With a page count of 2, position 1 maps to the recommendation view; with 3 it
                // maps to the comment list.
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

            return object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Mirrors instantiateItem's mapping, so the view removed for a position is the same
            // one that was added for it.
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

    /**
     * Login and logout both clear the favourite button and ask for the flag again, because the
     * flag depends on the account. An account change alone does nothing here.
     */
    private final LoginStatusManager.OnLoginStatusChangedListener mLoginStatusListener = new LoginStatusManager.OnLoginStatusChangedListener() {
        @Override
        public void onLogined() {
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

	/**
	 * Passed into download tasks and to the gift detail screen. It is -1 when the extra is absent
	 * and set to 0 when the "iswash" extra is true. refreshStatus sets it back to -1 when it
	 * builds an update task.
	 */
	private int from = -1;
    /**
     * Extra data attached only to newly built non-update download tasks; update tasks get an empty
     * string instead.
     */
    private String mAttachData;
    private boolean isWash = false;
	private boolean isAppointment = false;//是否处于预约状态
	/**
	 * True when the intent carried the THIRDPARTNER_PACKAGENAME extra; checkIfShowToast reads it.
	 */
	private boolean isFromThird = false;
	/**
	 * Both come from the detail reply; the permission page and the privacy page open with them.
	 */
	private String mPermission;
	private String mPrivacyProtocolLink;
    /**
     * Created by the LayoutHandleDetail constructor over mAppCouponList. reloadData and the coupon
     * reply notify it.
     */
    AppDetailCouponAdapter mAppDetailCouponAdapter;
    /**
     * Replaced each time handleGalleryLayout runs.
     */
    private AppDetailGalleryAdapter mAppDetailGalleryAdapter;

	/**
	 * Uses reflection on Activity's private mCalled field and sets it to true. If the field does
	 * not exist or cannot be set, the exception is printed and nothing else happens.
	 */
	private void callUpActivity() {

		try{
			Field field = Activity.class.getDeclaredField("mCalled");
			field.setAccessible(true);
			field.setBoolean(this, true);
		}catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Left empty so the default handling does not finish the screen; the back key is handled in
	 * onKeyDown through AppExitManager instead.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returns true, so the key is consumed and the default back handling is not reached.
			AppExitManager.getInstance().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

    /**
     * Updates the tab selection and tells the comment and recommendation handlers whether their
     * page is showing. The first time a page shows, its handler starts its own request.
     */
    @Override
    public void onPageSelected(int position) {
        mBtnTabDetail.setSelected(position == Position_Pager_Detail);
        mBtnTabComment.setSelected(position == Position_Pager_Comment);
        mBtnTabRecommend.setSelected(position == Position_Pager_Recommend);
        mLayoutHandleComment.displayed(position == Position_Pager_Comment);
        mLayoutHandleRecommend.displayed(position == Position_Pager_Recommend);
    }

    /**
     * Click handling for the views registered in onCreate. The tabs only change the pager page and
     * leave the rest to onPageSelected.
     */
    @Override
    public void onClick(View view) {
        if (view.equals(mBtnBackRl)) {
            AppExitManager.getInstance().finishActivity(this);
        } else if (view.equals(mBtnSearch)) {
            startActivity(new Intent(this, AppSearchActivity.class));
        } else if (view.equals(mLayoutNetworkDisconnectedPrompt)) {
            UtilTools.gotoWifiSettings(this);
        } else if (view.equals(mPbBottomDownload)) {
            HiLog.d("CEXX ---> mPbBottomDownload");
            mAppStatusManager.downloadBtnClicked();
        } else if (view.equals(mFlBottomDownload)) {
            // Tapping the patch-update panel hides it and shows the progress bar, then the click
            // is handled the same way as a tap on the bar.
            mFlBottomDownload.setVisibility(View.GONE);
            mPbBottomDownload.setVisibility(View.VISIBLE);
            mAppStatusManager.downloadBtnClicked();
        } else if (view.equals(mBtnBottomComment)) {
            if (mMobileAppInfo == null) return;
            // A posted comment is inserted at the top of the already loaded list and the
            // empty-list prompt is hidden. Nothing is reloaded from the server.
            new AppDetailCommentDialog(this, mMobileAppInfo, new AppDetailCommentDialog.CommentDialogCallBackListener() {
                @Override
                public void commentDialogCallBack(MobileCommentInfo mobileCommentInfo) {
                    mLayoutHandleComment.mDataList.add(0, mobileCommentInfo);
                    mLayoutHandleComment.mAppCommentListAdapter.notifyDataSetChanged();
                    mLayoutHandleComment.mPromptRl.setVisibility(View.GONE);
                }
            }).show();
        } else if (view.equals(mBtnBottomCollection)) {
            if (mMobileAppInfo == null) return;
            // Any login status other than 0 starts the login flow and leaves the favourite
            // unchanged.
            if (HiAppBaseStore.mApp.getLoginStatus() != 0) {
                LoginUtils.getInstance().startLogin();
                return;
            }
            // The new state is the opposite of the button's current selection. The model and the
            // button change before the request is sent. The request passes 1 to add or 2 to remove
            // with a null listener, so its reply is not read here.
            boolean favorited = !mBtnBottomCollection.isSelected();
            mMobileAppInfo.setFavorited(favorited);
            refreshCollectionView(favorited);
            AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).favoriteMobileApps(mMobileAppInfo.getId(),
                    favorited ? 1 : 2, mMobileAppInfo.getFavoriteId(), mMobileAppInfo.getPackageName(), null);
        } else if (view.equals(mBtnTabDetail)) {
            mViewPager.setCurrentItem(Position_Pager_Detail);
        } else if (view.equals(mBtnTabComment)) {
            mViewPager.setCurrentItem(Position_Pager_Comment);
        } else if (view.equals(mBtnTabRecommend)) {
            mViewPager.setCurrentItem(Position_Pager_Recommend);
        } else if (view.equals(mTvVirusDetectionForum)) {
            // Opens the forum page in the app's web view only when the detail reply supplied a
            // forum URL.
            if (mMobileAppInfo == null || TextUtils.isEmpty(mMobileAppInfo.getForumUrl())) return;
            Intent intent = new Intent(this, AppWebViewActivity.class);
            intent.putExtra("appurl", mMobileAppInfo.getForumUrl());
            intent.putExtra("app_url_name", mMobileAppInfo.getForumName());
            startActivity(intent);
        }
    }

    /**
     * Called back through UtilTools.CPDListener; it rechecks the whole status.
     */
    @Override
    public void cpdDownloadRefresh(int position) {
        mAppStatusManager.refreshStatus();
    }

    /**
     * Request code 1 returns a comment whose replies and likes may have changed. The loaded
     * comment with the same id gets the reply count, like state and like count, and the list is
     * redrawn. Request code 2 comes from toGiftDetail and updates the gift rows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            MobileCommentInfo info = (MobileCommentInfo) data.getSerializableExtra("key_header_comment_info");
            for (MobileCommentInfo item : mLayoutHandleComment.mDataList) {
                if (info != null && item.getCommentId() == info.getCommentId()) {
                    item.setReplyNum(info.getReplyNum());
                    item.setUp(info.isUp());
                    item.setUpNum(info.getUpNum());
                    mLayoutHandleComment.mAppCommentListAdapter.notifyDataSetChanged();
                    break;
                }
            }
            return;
        }
        if (requestCode != 2 || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // Gift results are ignored when no gift section was ever built for this app.
        if (mLayoutHandleDetail.mLayoutHandleDetailGift == null) {
            return;
        }
        // Only sets the flag; refreshData then copies the returned status and code into the
        // matching row.
        if (data.getBooleanExtra(GiftDetailActivity.KeyMobileGiftGetSuccessful, false)) {
            mLayoutHandleDetail.mLayoutHandleDetailGift.isHaveGiftGetSuccessful = true;
        }
        MobileGiftInfo mobileGiftInfo = (MobileGiftInfo) data.getSerializableExtra(GiftDetailActivity.KeyMobileGiftInfo);
        if (mobileGiftInfo != null) {
            mLayoutHandleDetail.mLayoutHandleDetailGift.refreshData(mobileGiftInfo);
        }
    }

    /**
     * Detaches the download listener from the current task so it stops reporting into this
     * activity. It then unregisters the receivers and the login listener added in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAppStatusManager.mDownloadTask != null) {
            mAppStatusManager.mDownloadTask.removeDownloadListener(mDownloadListener);
        }
        unregisterReceiver();
    }

    /**
     * 读取传入参数
     */
    private void readDataFromIntent() {
        // Reads the extras into fields and then starts loading. appId defaults to 0, and owner and
        // from default to -1.
        Intent intent = getIntent();
        mAppId = intent.getLongExtra("appId", 0);
        mPackagename = intent.getStringExtra("packageName");
        mOwner = intent.getIntExtra("owner", -1);
        mAttachData = intent.getStringExtra("attachdata");
        isWash = intent.getBooleanExtra("iswash", false);
        from = intent.getIntExtra("from", -1);
        // Example: an intent with iswash true and no "from" extra yields from 0; with "from" set
        // to 5 it stays 5.
        if (from == -1 && isWash) {
            from = 0;
        }

        mParentType = intent.getStringExtra("parent_type");
        // An empty or missing parent type becomes "12" and a missing message becomes "", so later
        // string comparisons and requests never see null.
        if (TextUtils.isEmpty(mParentType)) {
            mParentType = "12";
        }
        mParentMsg = intent.getStringExtra("parent_msg");
        if (mParentMsg == null) {
            mParentMsg = "";
        }
        // Set by the third-party entries; with the default parent type "12" it is the message
        // that the download task and checkIfShowToast read.
        String thirdPackageName = intent.getStringExtra("THIRDPARTNER_PACKAGENAME");
        // When a parent type other than "12" was supplied, the message from the intent is kept
        // even for a third-party entry.
        isFromThird = !TextUtils.isEmpty(thirdPackageName);
        if (isFromThird && "12".equals(mParentType)) {
            mParentMsg = thirdPackageName;
        }

        // Starts the requests for the newly read app. Both onCreate and onNewIntent reach loading
        // only through here.
        reloadData(null);
    }

    /**
     * [功能描述] 注册BroadcastReceiver
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        // Package broadcasts carry a package: URI, so the filter must name that scheme or none of
        // the three actions would match.
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        registerReceiver(mInstallOrUninstallReceiver, filter);

        // Connectivity changes only toggle the offline prompt.
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mConnectivityReceiver, filter1);

        LoginStatusManager.registerLoginStatusChangedListener(mLoginStatusListener);
    }

    /**
     * [功能描述] 反注册BroadcastReceiver
     */
    private void unregisterReceiver() {
        // Must match registerReceiver: both receivers and the login listener added in onCreate are
        // removed here.
        unregisterReceiver(mInstallOrUninstallReceiver);
        unregisterReceiver(mConnectivityReceiver);
        LoginStatusManager.unRegisterLoginStatusChangedListener(mLoginStatusListener);
    }

    private final BroadcastReceiver mInstallOrUninstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The URI's scheme-specific part is the package name. Broadcasts for other packages,
            // and any arriving before the detail reply, are ignored.
            if (mMobileAppInfo == null
                    || !intent.getData().getSchemeSpecificPart().equals(mMobileAppInfo.getPackageName())) {
                return;
            }
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                mAppStatusManager.refreshStatus();
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                mAppStatusManager.refreshStatus();
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // 为true时代表是由于升级移除,否则是正常移除
                if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    // During an update the removal comes with EXTRA_REPLACING true and is skipped;
                    // the replaced broadcast that follows refreshes the status instead.
                    mAppStatusManager.refreshStatus();
                }
            }
        }
    };

    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            HiLog.d("CEXX ---> mConnectivityReceiver ---> action : " + action);
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Shows the prompt when UtilTools reports no usable network and hides it
                // otherwise.
                if (UtilTools.isNetWorkAvailable(AppDetailActivity.this)) {
                    mLayoutNetworkDisconnectedPrompt.setVisibility(View.GONE);
                } else {
                    mLayoutNetworkDisconnectedPrompt.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * The favourite flag belongs to the account, so it is asked for again after a login change.
     */
    private void refreshViewByAccount() {
        // Posted through mHandler so the view changes run on the main looper. The button shows
        // not-favourite until the new flag arrives, and owner 1 sends no request.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                isGetFavoriteData = false;
                refreshCollectionView(false);
                if (mOwner != 1) {
                    AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobileExtInfo(mAppId, mPackagename, "1", mAppExtDataRetrieveListener);
                }
            }
        });
    }

    private void refreshCollectionView(boolean favorited) {
        // The favourite click reads this selected state to decide the new value, so it must always
        // match the icon shown. ResourceManager picks the icon.
        mBtnBottomCollection.setSelected(favorited);
        if (favorited) {
            ResourceManager.getInstance().setBottomCollectionFavorite(mBtnBottomCollection);
        } else {
            ResourceManager.getInstance().setBottomCollectionUnfavorite(mBtnBottomCollection);
        }
    }

    /**
     * Running scroll distance in the current direction, used for the title switch; it is reset to
     * 0 after each switch.
     */
    private int mScrollY;
    private final int mScrollHeight = 300;

    /**
     * 滚动监听会显示标题文案：
     * 累计同一方向的滑动距离，超过300后切换渐变标题与顶栏标题的显示
     */
    private void onScrollChange(int distanceY) {
        // A change of direction restarts the sum at the new distance. Example: with mScrollY at
        // 200 and distanceY -50, the signs differ, so mScrollY becomes -50. A zero on either side
        // gives a product of 0, and the distance is simply added.
        if (Math.signum(distanceY) * Math.signum(mScrollY) < 0) {
            mScrollY = distanceY;
        } else {
            mScrollY += distanceY;
        }

        // Example: distances 120, 120 and 100 sum to 340, which passes 300, so the gradient title
        // shows and the sum resets. Downward moves summing past -300 bring back the plain title.
        if ((mScrollY > mScrollHeight) || (mScrollY < -mScrollHeight)) {
            // Scrolling up covers the head with the app name, so the gradient title takes over.
            if (mScrollY > 0) {
                mGradientTitleTv.setTextColor(Color.BLACK);
                mCloseTitleTv.setTextColor(Color.TRANSPARENT);
                mNoScrollTitleRl.setVisibility(View.GONE);
                mGradientTitleRl.setVisibility(View.VISIBLE);
            } else {
                mGradientTitleTv.setTextColor(Color.TRANSPARENT);
                mCloseTitleTv.setTextColor(Color.BLACK);
                mGradientTitleRl.setVisibility(View.GONE);
                mNoScrollTitleRl.setVisibility(View.VISIBLE);
            }
            mScrollY = 0;
        }
    }

    /**
     * 应用详情
     */
    private final DataRetrieveListener mAppDetailDataRetrieveListener = new DataRetrieveListener() {
        @Override
        public void dataRetrieved(int requestId, Object data) {
            // Loading ends on any reply, so after a failure the spinner is hidden and only the
            // failure view shows.
            isLoadingData = false;
            mLayoutLoadingProgressbar.setVisibility(View.GONE);
            MobileAppInfoReply reply = (MobileAppInfoReply) data;
            if (reply == null || reply.getErrorData() != null || reply.getMobileAppInfo() == null) {
                mLayoutLoadFailed.setVisibility(View.VISIBLE);
                return;
            }
            mLayoutLoadFailed.setVisibility(View.GONE);

            // The server's id and package name replace the ones from the intent. Later requests,
            // download tasks and the comment listener compare against these.
            mMobileAppInfo = reply.getMobileAppInfo();
            mAppId = mMobileAppInfo.getId();
            mPackagename = mMobileAppInfo.getPackageName();
            mPermission = mMobileAppInfo.getPermissions();
            mPrivacyProtocolLink = mMobileAppInfo.getPrivacyProtocolLink();

            // The icon is loaded through ImageDownloadHandler. The name also goes into the
            // gradient title when the colour layout provides one.
            ImageDownloadHandler.getInstance(AppDetailActivity.this).downloadAppIcon(mMobileAppInfo.getIconUrl(), mViewAppIcon);
            mTvAppName.setText(mMobileAppInfo.getName());
            if (mGradientTitleTv != null) {
                mGradientTitleTv.setText(mMobileAppInfo.getName());
            }
            // UtilTools.downloadCountToString formats the download count. The appointment states
            // later replace this text with the publish date.
            mTvDownloadCount.setText(UtilTools.downloadCountToString(AppDetailActivity.this, mMobileAppInfo.getDownloadNumber()));
            mMrbStar.setRating(mMobileAppInfo.getGrade());

            // The scan result line and the forum link each show only when their text is non-empty,
            // and the row that holds both hides when both are empty.
            boolean hasScanResult = !TextUtils.isEmpty(mMobileAppInfo.getScanResult());
            boolean hasForum = !TextUtils.isEmpty(mMobileAppInfo.getForumUrl());
            mTvVirusDetection.setText(hasScanResult ? mMobileAppInfo.getScanResult() : "");
            mTvVirusDetectionForum.setVisibility(hasForum ? View.VISIBLE : View.GONE);
            mRlVirusDetectionContainerAll.setVisibility(hasScanResult || hasForum ? View.VISIBLE : View.GONE);

            // If the favourite reply came first, its value already sits in the button and wins
            // over the detail reply's flag.
            if (isGetFavoriteData) {
                mMobileAppInfo.setFavorited(mBtnBottomCollection.isSelected());
            }
            refreshCollectionView(mMobileAppInfo.isFavorited());

            // The comment adapter was built in onCreate before any app info existed, so it
            // receives the info here.
            mLayoutHandleComment.mAppCommentListAdapter.setMobileAppInfo(mMobileAppInfo);

            // The head, container and bottom bar become visible only on success, undoing reset's
            // hiding.
            mLayoutHead.setVisibility(View.VISIBLE);
            mLayoutContainer.setVisibility(View.VISIBLE);
            mLayoutBottom.setVisibility(View.VISIBLE);

            // setData swaps the introduction and release notes by the install status, so the
            // status is refreshed first.
            mAppStatusManager.refreshStatus();
            // Gifts are laid out only when the reply has at least one. The award and coupon
            // sections fill from their own replies.
            mLayoutHandleDetail.setData(mMobileAppInfo);
            List<MobileGiftInfo> giftList = mMobileAppInfo.getGiftInfos();
            if (giftList != null && giftList.size() > 0) {
                mLayoutHandleDetail.handleGiftLayout(giftList);
            }

            // The adapter and page listener are attached once, on the first successful reply, so
            // onPageSelected and the lazy page loads can rely on mMobileAppInfo. Later replies
            // reuse them.
            if (mViewPager.getAdapter() == null) {
                mViewPager.setAdapter(mPagerAdapter);
                mViewPager.addOnPageChangeListener(AppDetailActivity.this);
            }
        }
    };

    /**
     * 收藏状态
     */
    private final DataRetrieveListener mAppExtDataRetrieveListener = new DataRetrieveListener() {
        @Override
        public void dataRetrieved(int requestId, Object data) {
            MobileAppExtInfoReply reply = (MobileAppExtInfoReply) data;
            // Only a reply of the collection-flag type is used, and any nonzero collection flag
            // means the app is a favourite.
            if (reply == null || reply.getErrorData() != null
                    || !MobileAppExtInfoReply.APP_EXT_TYPE_COLLECTIONFLAG.equals(reply.getAppExtType())) {
                return;
            }
            // Marks that the account's flag is known, so a detail reply arriving later does not
            // overwrite it.
            isGetFavoriteData = true;
            boolean favorited = reply.getCollectionflag() != 0;
            if (mMobileAppInfo != null) {
                mMobileAppInfo.setFavorited(favorited);
            }
            refreshCollectionView(favorited);
        }
    };

    /**
     * 获奖列表
     */
    private final DataRetrieveListener mAppAwardDataListener = new DataRetrieveListener() {
        @Override
        public void dataRetrieved(int requestId, Object data) {
            MobileAppListReply reply = (MobileAppListReply) data;
            if (reply == null || reply.getErrorData() != null) {
                return;
            }
            List<MobileAppInfo> awardList = reply.getMobileAppInfos();
            // Each non-empty reply builds a new LayoutHandleDetailAward into the award container.
            // reset empties that container on a new intent.
            if (awardList != null && awardList.size() > 0) {
                mLayoutHandleDetail.handleAwardLayout(awardList);
            }
        }
    };

    /**
     * 相关优惠券
     */
    private final DataRetrieveListener mAppAboutCouponDataListener = new DataRetrieveListener() {
        @Override
        public void dataRetrieved(int requestId, Object data) {
            MobileAboutActivityReply reply = (MobileAboutActivityReply) data;
            // A reply with error data or no list leaves the coupon list as it is.
            if (reply == null || reply.getErrorData() != null || reply.getObjectlists() == null) {
                return;
            }
            // The coupons are appended, not replaced, relying on reloadData having emptied the
            // list before the request.
            mAppCouponList.addAll(reply.getObjectlists());
            mAppDetailCouponAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 详情页列表项视图操作类
     */
    /** 布局详情的相关处理 */
    private class LayoutHandleDetail implements View.OnClickListener, AdapterView.OnItemClickListener {

        private LayoutInflater mLayoutInflater;
        /** The view. */
        private ScrollView mContainerDetail;

        private MyGallery mGalleryScreenshots;
		/**段落文字*/
        private TextView mTvAppIntroduceContent;
        private TextView mTvUpdateExplainContent;
		/** 给“应用介绍”和“更新说明”阴影文本设置对应的文本 */
        private String mIntroduceStr = "";
        /**
         * Each paragraph keeps its full text and the text shown when collapsed. setData starts the
         * short form equal to the full text, the pre-draw listeners shorten it, and the expand
         * buttons switch between the two.
         */
        private String mIntroduceSubStr = "";
        private String mUpdateStr = "";
        private String mUpdateSubStr = "";
        private String mHavePrizeStr = "";
        private String mHavePrizeSubStr = "";
        private TextView mTvAppIntroduceAll;
		/**精简段落最大行数*/
        private final int LIMIT_LINES = 3;
		/**中奖活动布局*/
        private RelativeLayout mRelHavePrize;
        private TextView mTvHavePrizeExplainContent;
        private TextView mTvHavePrizeDesc;
        private AppCompatImageView mTvHavePrizeExplainAll;
        private LinearLayout mLlGiftContainer;
        private RelativeLayout mRlAppLabelContainer;
        private View mViewAppLableLineSpecial;

        private LinearLayout mLlPrizeContainer;
        private LinearLayout mLlAwardContainer;
        private RecyclerView mRvCoupon;

        private AppCompatImageView mJurisdictionTvIcon;
        private AppCompatImageView mPrivacyProtocolLinkIcon;
        private AppCompatImageView mAppDetailDeveloperIcon;


        /**
         * Holds the same value as the literal tag that handleLabelLayout sets on label views and
         * onClick tests for.
         */
        private final String TagLabel = "tag_label";

        /**
         * Pixel sizes read once in the constructor: the label text size, and the horizontal and
         * vertical gaps used when handleLabelLayout flows labels into rows.
         */
        private int mDimenLabelTextSize;
        private int mDimenLabelHeight;
        private int mDimenLabelSpacing;
        private int mDimenLabelSpacing2;

        private TextView tvUpDateVersion;

        private TextView mTvDeveloper;
        private RelativeLayout jurisdictionRl;
        private TextView jurisdictionTv;
        private TextView mTvAllProduct;

        private RelativeLayout mPrivacyProtocolLinkRl;
        private TextView mPrivacyProtocolLinkTv;
		/**是否精简段落*/
		private  boolean isAppIntroduceContentSingleLine = true;
		/**
		 * Whether the prize text shows its short form; toggled at the end of onClick.
		 */
		private  boolean isHavePrizeExplainSingleLine = true;
		private String mHavePrizeName = "";
		/**
		 * Version and size line built by setData; it is shown unless the app is an appointment
		 * app.
		 */
		private String versionState;
        /**
         * Created by the first handleGiftLayout call and reused after that. onActivityResult
         * checks it for null before passing gift results on.
         */
        private LayoutHandleDetailGift mLayoutHandleDetailGift;


        /**
         * Builds the detail page as a ScrollView inflated without a parent, because the pager
         * adapter attaches it. The page holds screenshots, introduction and release notes cut to a
         * line limit by a pre-draw listener, and prize, gift, award and coupon sections. It also
         * holds labels and rows for the developer, permissions and privacy link, and its click
         * handler opens the matching screens.
         */
        public LayoutHandleDetail() {
            mLayoutInflater = LayoutInflater.from(AppDetailActivity.this);
            mContainerDetail = (ScrollView) mLayoutInflater.inflate(R.layout.app_detail_activity_tab_layout_detail,
                    null);
            mGalleryScreenshots = (MyGallery) mContainerDetail.findViewById(R.id.app_detail_gallery);
            mTvAppIntroduceContent = (TextView) mContainerDetail.findViewById(R.id.app_detail_tv_app_introduce_des_tv_content);
            mTvUpdateExplainContent = (TextView) mContainerDetail.findViewById(R.id.app_detail_tv_update_explain_des_tv_content);
            mTvAppIntroduceAll = (TextView) mContainerDetail.findViewById(R.id.app_detail_tv_app_introduce_des_tv_all);

            mRelHavePrize = (RelativeLayout) mContainerDetail.findViewById(R.id.app_detail_rel_haveprize);
            mTvHavePrizeExplainContent = (TextView) mContainerDetail.findViewById(R.id.app_detail_tv_haveprize_des_tv_content1);
            mTvHavePrizeDesc = (TextView) mContainerDetail.findViewById(R.id.app_detail_tv_haveprize_explain);
            mTvHavePrizeExplainAll = (AppCompatImageView) mContainerDetail.findViewById(R.id.app_detail_tv_haveprize_des_tv_all);
            mLlGiftContainer = (LinearLayout) mContainerDetail.findViewById(R.id.app_detail_gift_container);
            mRlAppLabelContainer = (RelativeLayout) mContainerDetail.findViewById(R.id.app_detail_app_label_ll_container);

            mViewAppLableLineSpecial = mContainerDetail.findViewById(R.id.app_detail_split_line_300);
            tvUpDateVersion = (TextView) mContainerDetail.findViewById(R.id.app_detail_tv_update_explain_des_tv_content300);

            mLlPrizeContainer = (LinearLayout) mContainerDetail.findViewById(R.id.app_detail_prize_container);
            mLlAwardContainer = (LinearLayout) mContainerDetail.findViewById(R.id.app_detail_award_container);
            mRvCoupon = (RecyclerView) mContainerDetail.findViewById(R.id.rv_coupon);
            mRvCoupon.setLayoutManager(new LinearLayoutManager(AppDetailActivity.this));
            // This adapter is stored in the activity field and wraps the activity's coupon list,
            // so reloadData can clear and notify it without going through this handler.
            mAppDetailCouponAdapter = new AppDetailCouponAdapter(AppDetailActivity.this, mAppCouponList);
            mAppDetailCouponAdapter.setOnItemClickListener(new AppDetailCouponAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(MobileAppInfo info) {
                    Intent detailIntent = new Intent(AppDetailActivity.this, CouponDetailActivity.class);
                    // Opens the coupon detail with parent type "19", an empty message and the
                    // coupon's id as a string.
                    detailIntent.putExtra("parent_type", "19");
                    detailIntent.putExtra("parent_msg", "");
                    detailIntent.putExtra("couponId", String.valueOf(info.getId()));
                    startActivity(detailIntent);
                }
            });
            mRvCoupon.setAdapter(mAppDetailCouponAdapter);

            mJurisdictionTvIcon = (AppCompatImageView) mContainerDetail.findViewById(R.id.tv_jurisdiction_icon);
            mPrivacyProtocolLinkIcon = (AppCompatImageView) mContainerDetail.findViewById(R.id.tv_privacyProtocolLink_icon);
            mAppDetailDeveloperIcon = (AppCompatImageView) mContainerDetail.findViewById(R.id.app_detail_developer_icon);


            ResourceManager.getInstance().setArrowOpenIcon(mTvHavePrizeExplainAll);
            ResourceManager.getInstance().setRightFlagIcon(mJurisdictionTvIcon);
            ResourceManager.getInstance().setRightFlagIcon(mAppDetailDeveloperIcon);
            ResourceManager.getInstance().setRightFlagIcon(mPrivacyProtocolLinkIcon);

            mGalleryScreenshots.setOnItemClickListener(this);
            // Gap between screenshots in the gallery, taken from a dimension resource.
            mGalleryScreenshots.setSpacing(getResources().getDimensionPixelOffset(R.dimen.demen_6));

            mTvAppIntroduceAll.setOnClickListener(this);
            mTvHavePrizeExplainAll.setOnClickListener(this);

            mDimenLabelTextSize = getResources().getDimensionPixelOffset(R.dimen.app_detail_app_label_textsize);
            mDimenLabelHeight = getResources().getDimensionPixelOffset(R.dimen.app_detail_app_label_height);
            mDimenLabelSpacing = getResources().getDimensionPixelOffset(R.dimen.app_detail_app_label_spacing);
            mDimenLabelSpacing2 = getResources().getDimensionPixelOffset(R.dimen.app_detail_app_label_spacing2);


            mTvDeveloper = (TextView) mContainerDetail.findViewById(R.id.app_detail_developer);

            jurisdictionRl = (RelativeLayout) mContainerDetail.findViewById(R.id.rl_jurisdiction);
            jurisdictionTv = (TextView) mContainerDetail.findViewById(R.id.tv_jurisdiction);
            mTvAllProduct = (TextView) mContainerDetail.findViewById(R.id.app_detail_developer_all);

            mPrivacyProtocolLinkRl = (RelativeLayout) mContainerDetail.findViewById(R.id.rl_privacyProtocolLink);
            mPrivacyProtocolLinkTv = (TextView) mContainerDetail.findViewById(R.id.tv_privacyProtocolLink);

            // The divider and the second paragraph start hidden; setData and the pre-draw listener
            // decide when to show them.
            mViewAppLableLineSpecial.setVisibility(View.GONE);
            mTvUpdateExplainContent.setVisibility(View.GONE);

            mTvDeveloper.setOnClickListener(this);
            mTvAllProduct.setOnClickListener(this);
            jurisdictionTv.setOnClickListener(this);
            mPrivacyProtocolLinkTv.setOnClickListener(this);

            // Recolours the page's text for ink screens once the views are found.
            UtilTools.processInkTextColorByView(mContainerDetail);

            ResourceManager.getInstance().setTextViewColor(mTvAllProduct);
            ResourceManager.getInstance().setTextViewColor(mTvAppIntroduceAll);
            ResourceManager.getInstance().setTextViewColor(jurisdictionTv);
        }

        public ScrollView getView() {
            return mContainerDetail;
        }

		/**
		 * Removes itself before switching so the paragraph is measured and switched once, not on
		 * every frame. It returns true so the current draw still goes ahead.
		 */
        // Runs once before the next draw of the introduction text, then unregisters itself
        /** Truncates the introduction and update texts to the line limit. */
        private final ViewTreeObserver.OnPreDrawListener mAppIntroduceOPDL = new ViewTreeObserver.OnPreDrawListener() {

            // Line counts and the text Layout are only valid after measurement, which is why
            // truncation runs in a pre-draw pass rather than right after setText.
            // Returning true lets the pending draw go ahead.
            @Override
            public boolean onPreDraw() {
                // Runs on the first pre-draw after setData, once line counts are known, and
                // unregisters itself in every branch. With LIMIT_LINES at 3, getLineEnd(2) is the
                // offset just after the third line. With status value 2 or 3 the first view holds
                // the release notes and the second the introduction, so each branch cuts whichever
                // text sits in the measured view.
                int introduceLines = mTvAppIntroduceContent.getLineCount();
                if (introduceLines > LIMIT_LINES) {
                    mTvAppIntroduceAll.setVisibility(View.VISIBLE);
                    mTvUpdateExplainContent.setVisibility(View.GONE);

                    // status values 2 and 3 swap which text is shown first
                    if(mAppStatusManager.mAppStatusManager != 2 && mAppStatusManager.mAppStatusManager != 3)
                    {
                        if (!TextUtils.isEmpty(mIntroduceStr)) {
                            int index = mTvAppIntroduceContent.getLayout()
                                    .getLineEnd(LIMIT_LINES - 1);
                            mIntroduceSubStr = UtilTools.subTextString(mIntroduceStr, 0, index - 1);
                            mIntroduceSubStr = mIntroduceSubStr + "...";
                        }

                        mTvAppIntroduceContent.setText(mIntroduceSubStr);

                        mTvUpdateExplainContent.setText("" + mUpdateSubStr);
                    }
                    else
                    {
                        if (!TextUtils.isEmpty(mUpdateStr)) {
                            int index = mTvAppIntroduceContent.getLayout()
                                    .getLineEnd(LIMIT_LINES - 1);
                            mUpdateSubStr = UtilTools.subTextString(mUpdateStr, 0, index-1);
                            mUpdateSubStr = mUpdateSubStr + "...";
                        }

                        mTvAppIntroduceContent.setText("" + mUpdateSubStr);

                        mTvUpdateExplainContent.setText("" + mIntroduceSubStr);
                    }
                    mTvAppIntroduceContent.getViewTreeObserver().removeOnPreDrawListener(
                            this);
                }
                else
                {
                    // Here the first paragraph fits in three lines, so the decision uses the total
                    // line count of both paragraphs.
                    int introduceUpdateLines = mTvUpdateExplainContent.getLineCount();
                    int countLineNum = introduceLines+introduceUpdateLines;
                    // Second case: the first paragraph has one or two lines and the total passes
                    // three, so both show and the second is cut to fill the rest. Example: one
                    // line above means getLineEnd(1), so the second keeps two lines and the total
                    // is three.
                    if(countLineNum > LIMIT_LINES && introduceLines < LIMIT_LINES && introduceLines > 0)// 两列都显示
                    {
                        mViewAppLableLineSpecial.setVisibility(View.VISIBLE);
                        mTvAppIntroduceContent.setVisibility(View.VISIBLE);
                        mTvUpdateExplainContent.setVisibility(View.VISIBLE);
                        mTvAppIntroduceAll.setVisibility(View.VISIBLE);

                        if(mAppStatusManager.mAppStatusManager != 2 && mAppStatusManager.mAppStatusManager != 3)
                        {
                            if (!TextUtils.isEmpty(mUpdateStr)) {
                                int index = mTvUpdateExplainContent.getLayout()
                                        .getLineEnd(LIMIT_LINES - 1 - introduceLines);
                                mUpdateSubStr = UtilTools.subTextString(mUpdateStr, 0, index-1);
                                mUpdateSubStr = mUpdateSubStr + "...";
                            }
                            mTvAppIntroduceContent.setText(mIntroduceSubStr);

                            mTvUpdateExplainContent.setText("" + mUpdateSubStr);
                        }
                        else
                        {
                            if (!TextUtils.isEmpty(mIntroduceStr)) {
                                int index = mTvUpdateExplainContent.getLayout()
                                        .getLineEnd(LIMIT_LINES - 1 - introduceLines);
                                mIntroduceSubStr = UtilTools.subTextString(mIntroduceStr, 0, index - 1);
                                mIntroduceSubStr = mIntroduceSubStr + "...";
                            }
                            mTvAppIntroduceContent.setText("" + mUpdateSubStr);

                            mTvUpdateExplainContent.setText("" + mIntroduceSubStr);
                        }
                    }
                    else if(countLineNum > LIMIT_LINES && introduceLines == LIMIT_LINES) //左列要显示3行，右列不显示
                    {
                        mTvAppIntroduceContent.setVisibility(View.VISIBLE);
                        mTvUpdateExplainContent.setVisibility(View.GONE);
                        mTvAppIntroduceAll.setVisibility(View.VISIBLE);

                        if(mAppStatusManager.mAppStatusManager != 2 && mAppStatusManager.mAppStatusManager != 3)
                        {
                            if (!TextUtils.isEmpty(mIntroduceStr)) {
                                int index = mTvAppIntroduceContent.getLayout()
                                        .getLineEnd(LIMIT_LINES - 1);
                                mIntroduceSubStr = UtilTools.subTextString(mIntroduceStr, 0, index-1);
                                mIntroduceSubStr = mIntroduceSubStr + "...";
                            }
                            mTvAppIntroduceContent.setText(mIntroduceSubStr);

                            mTvUpdateExplainContent.setText("" + mUpdateSubStr);

                        }
                        else
                        {
                            if (!TextUtils.isEmpty(mUpdateStr)) {
                                int index = mTvAppIntroduceContent.getLayout()
                                        .getLineEnd(LIMIT_LINES - 1);
                                mUpdateSubStr = UtilTools.subTextString(mUpdateStr, 0, index - 1);
                                mUpdateSubStr = mUpdateSubStr + "...";
                            }
                            mTvAppIntroduceContent.setText(""+mUpdateSubStr);

                            mTvUpdateExplainContent.setText("" + mIntroduceSubStr);
                        }

                    }
                    else if(countLineNum < LIMIT_LINES || countLineNum == LIMIT_LINES) //不需要显示"全部"
                    {
                        // Fourth case: everything fits in three lines, so there is no expand
                        // button. Each paragraph shows only when its text is non-empty, and the
                        // divider needs both.
                        mTvAppIntroduceAll.setVisibility(View.GONE);

                        if(mAppStatusManager.mAppStatusManager != 2 && mAppStatusManager.mAppStatusManager != 3)
                        {
                            if (!TextUtils.isEmpty(mIntroduceStr) && !TextUtils.isEmpty(mUpdateStr)) //左右不为空
                            {
                                mTvAppIntroduceContent.setVisibility(View.VISIBLE);
                                mTvUpdateExplainContent.setVisibility(View.VISIBLE);
                                mViewAppLableLineSpecial.setVisibility(View.VISIBLE);

                            }
                            else if(!TextUtils.isEmpty(mIntroduceStr) && TextUtils.isEmpty(mUpdateStr)) //左不为空，右为空
                            {
                                mTvAppIntroduceContent.setVisibility(View.VISIBLE);
                                mTvUpdateExplainContent.setVisibility(View.GONE);
                                mViewAppLableLineSpecial.setVisibility(View.GONE);

                            }
                            else if(TextUtils.isEmpty(mIntroduceStr) && !TextUtils.isEmpty(mUpdateStr)) //左为空，右不为空
                            {
                                mTvAppIntroduceContent.setVisibility(View.GONE);
                                mTvUpdateExplainContent.setVisibility(View.VISIBLE);
                                mViewAppLableLineSpecial.setVisibility(View.GONE);
                            }
                            else if(TextUtils.isEmpty(mIntroduceStr) && TextUtils.isEmpty(mUpdateStr)) //左右都为空
                            {
                                mTvAppIntroduceContent.setVisibility(View.GONE);
                                mTvUpdateExplainContent.setVisibility(View.GONE);
                                mViewAppLableLineSpecial.setVisibility(View.GONE);
                            }
                            mTvAppIntroduceContent.setText(mIntroduceSubStr);

                            mTvUpdateExplainContent.setText("" + mUpdateSubStr);
                        }
                        else
                        {
                            if (!TextUtils.isEmpty(mUpdateStr) && !TextUtils.isEmpty(mIntroduceStr)) //左右不为空
                            {
                                mTvAppIntroduceContent.setVisibility(View.VISIBLE);
                                mTvUpdateExplainContent.setVisibility(View.VISIBLE);
                                mViewAppLableLineSpecial.setVisibility(View.VISIBLE);
                            }
                            else if(!TextUtils.isEmpty(mUpdateStr) && TextUtils.isEmpty(mIntroduceStr)) //左不为空，右为空
                            {
                                mTvAppIntroduceContent.setVisibility(View.VISIBLE);
                                mTvUpdateExplainContent.setVisibility(View.GONE);
                                mViewAppLableLineSpecial.setVisibility(View.GONE);
                            }
                            else if(TextUtils.isEmpty(mUpdateStr) && !TextUtils.isEmpty(mIntroduceStr)) //左为空，右不为空
                            {
                                mTvAppIntroduceContent.setVisibility(View.GONE);
                                mTvUpdateExplainContent.setVisibility(View.VISIBLE);
                                mViewAppLableLineSpecial.setVisibility(View.GONE);
                            }
                            else if(TextUtils.isEmpty(mUpdateStr) && TextUtils.isEmpty(mIntroduceStr)) //左右都为空
                            {
                                mTvAppIntroduceContent.setVisibility(View.GONE);
                                mTvUpdateExplainContent.setVisibility(View.GONE);
                                mViewAppLableLineSpecial.setVisibility(View.GONE);
                            }

                            mTvAppIntroduceContent.setText(""+mUpdateSubStr);

                            mTvUpdateExplainContent.setText("" + mIntroduceSubStr);
                        }
                    }

                    mTvAppIntroduceContent.getViewTreeObserver().removeOnPreDrawListener(
                            this);
                }

                return true;
            }
        };


		/**
		 * Runs once, like the introduce listener, but passes null because this paragraph has no
		 * expand view.
		 */
        // Runs once before the next draw of the prize explanation text, then unregisters itself
        /** Truncates the prize explanation to the line limit. */
        private final ViewTreeObserver.OnPreDrawListener mUpdateExplainOPDL = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (mTvHavePrizeExplainContent.getLineCount() > LIMIT_LINES) {
                    mTvHavePrizeExplainAll.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(mHavePrizeStr)) {
                        int index = mTvHavePrizeExplainContent.getLayout()
                                .getLineEnd(LIMIT_LINES - 1);
                        mHavePrizeSubStr = UtilTools.subTextString(mHavePrizeStr, 0, index - 1);
                        mHavePrizeSubStr = mHavePrizeSubStr + "...";
                    }
                    mTvHavePrizeExplainContent.setText(mHavePrizeSubStr);
                    mTvHavePrizeExplainContent.getViewTreeObserver().removeOnPreDrawListener(
                            this);
                } else {
                    // INVISIBLE rather than GONE keeps the arrow's space. The check avoids setting
                    // the same visibility again on every pre-draw.
                    if (mTvHavePrizeExplainAll.getVisibility() != View.INVISIBLE)
                        mTvHavePrizeExplainAll.setVisibility(View.INVISIBLE);
                }

                return true;
            }
        };

        /**
         * Clears what a previous app added to the page: the scroll position, the divider, and the
         * prize, award and gift containers.
         */
        public void reset() {

            Log.e("sun", "reset() == >>>");

            mContainerDetail.scrollTo(0, 0);
            if (mViewAppLableLineSpecial != null) {
                mViewAppLableLineSpecial.setVisibility(View.GONE);
            }
            if (mLlPrizeContainer != null) {
                mLlPrizeContainer.removeAllViews();
            }

            if (mLlAwardContainer != null) {
                mLlAwardContainer.removeAllViews();
                mLlAwardContainer.setVisibility(View.GONE);
            }
            if (mLlGiftContainer != null) {
                mLlGiftContainer.removeAllViews();
                mLlGiftContainer.setVisibility(View.GONE);
            }
        }

        /**
         * Fills the page from one detail reply. getScreenShots and getLabels must not return null,
         * because their size is read directly. mAppStatusManager must already be refreshed,
         * because its status value decides which paragraph goes first.
         */
        public void setData(MobileAppInfo appInfo) {

            Log.e("sun", "setData() == >>>");

            List<String> screenList = appInfo.getScreenShots();
            HiLog.d("CEXX => screenShots : " + screenList.size());
            if (screenList.size() > 0) {
                handleGalleryLayout(screenList, appInfo);
            }
            mTvDeveloper.setText("" + appInfo.getDeveloperName());
            jurisdictionRl.setVisibility(View.VISIBLE);
            mPrivacyProtocolLinkRl.setVisibility(TextUtils.isEmpty(appInfo.getPrivacyProtocolLink()) ? View.GONE : View.VISIBLE);
            if (TextUtils.isEmpty(appInfo.getDeveloperName())) {
                mTvAllProduct.setVisibility(View.GONE);
            } else {
                mTvAllProduct.setVisibility(View.VISIBLE);
            }
            // Both paragraph views are shown and blanked. The listener is removed before being
            // added, so it is registered only once even when setData runs again for a new intent.
            mTvAppIntroduceContent.setVisibility(View.VISIBLE);
            mTvAppIntroduceContent.setText("");
            mTvUpdateExplainContent.setVisibility(View.VISIBLE);
            mTvUpdateExplainContent.setText("");

            mTvAppIntroduceContent.getViewTreeObserver()
                    .removeOnPreDrawListener(mAppIntroduceOPDL);
            mTvAppIntroduceContent.getViewTreeObserver()
                    .addOnPreDrawListener(mAppIntroduceOPDL);

            String versionName = appInfo.getVersionName();
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
            String date = s.format(new Date(appInfo.getLastUpdateTime()));
            String size = UtilTools.appSizeToString(appInfo.getPackageSize());
            // Built from two string resources around the version name and the size text from
            // UtilTools.appSizeToString.
            versionState = getResources().getString(
                    R.string.app_detail_version_name)
                    + versionName
                    + getResources().getString(R.string.app_detail_size) + size;
            // Both texts go through UtilTools.stringCovert. An empty release note leaves the short
            // form empty, so the second view is hidden below.
            mUpdateStr = UtilTools.stringCovert(appInfo.getReleaseNotes());
            if (!TextUtils.isEmpty(mUpdateStr)) {
                mUpdateSubStr = mUpdateStr;
            } else {
                mUpdateSubStr = "";
            }
            mIntroduceStr = UtilTools.stringCovert(appInfo.getDescription());
            mIntroduceSubStr = mIntroduceStr;

            if (!TextUtils.isEmpty(versionState) && !appInfo.isAppointmentApp()) {
                tvUpDateVersion.setText("" + versionState);
            } else {
                tvUpDateVersion.setVisibility(View.GONE);
            }

            // Status values 2 and 3 put the release notes first and the introduction second. Each
            // view, and the divider, hides when its text is empty.
            if (mAppStatusManager.mAppStatusManager == 2
                    || mAppStatusManager.mAppStatusManager == 3) {
                mTvAppIntroduceContent.setText(mUpdateSubStr);
                mTvUpdateExplainContent.setText(mIntroduceSubStr);
                if (TextUtils.isEmpty(mUpdateSubStr)) {
                    mTvAppIntroduceContent.setVisibility(View.GONE);
                    mViewAppLableLineSpecial.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(mIntroduceSubStr)) {
                    mTvUpdateExplainContent.setVisibility(View.GONE);
                    mViewAppLableLineSpecial.setVisibility(View.GONE);
                }
            } else {
                mTvAppIntroduceContent.setText(mIntroduceSubStr);
                mTvUpdateExplainContent.setText(mUpdateSubStr);
                if (TextUtils.isEmpty(mIntroduceStr)) {
                    mTvAppIntroduceContent.setVisibility(View.GONE);
                    mViewAppLableLineSpecial.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(mUpdateSubStr)) {
                    mViewAppLableLineSpecial.setVisibility(View.GONE);
                    mTvUpdateExplainContent.setVisibility(View.GONE);
                }
            }

            // The prize strings are set only when the prize info has both a description and a
            // name.
            if (appInfo.getPrizeInfo() != null) {
                if (!TextUtils.isEmpty(appInfo.getPrizeInfo().getPrizeDesc())
                        && !TextUtils.isEmpty(appInfo.getPrizeInfo()
                        .getPrizeName())) {
                    // 获奖直接显示全部文字
                    mHavePrizeStr = UtilTools.stringCovert(appInfo
                            .getPrizeInfo().getPrizeDesc());
                    mHavePrizeSubStr = mHavePrizeStr;
                    mHavePrizeName = UtilTools.stringCovert(appInfo
                            .getPrizeInfo().getPrizeName());
                }
            }

            // The prize section shows only with prize flag 1 and both strings present. Its text
            // starts in full, and the pre-draw listener shortens it if needed.
            if (appInfo != null && appInfo.getPrizeFlag() == 1
                    && !TextUtils.isEmpty(mHavePrizeStr)
                    && !TextUtils.isEmpty(mHavePrizeName)) {
                mRelHavePrize.setVisibility(View.VISIBLE);
                mTvHavePrizeDesc.setVisibility(View.VISIBLE);
                mTvHavePrizeExplainContent.setVisibility(View.VISIBLE);
                mTvHavePrizeExplainContent.setText(mHavePrizeStr);
                mTvHavePrizeDesc.setText(mHavePrizeName);
                mTvHavePrizeExplainContent.getViewTreeObserver()
                        .removeOnPreDrawListener(mUpdateExplainOPDL);
                mTvHavePrizeExplainContent.getViewTreeObserver()
                        .addOnPreDrawListener(mUpdateExplainOPDL);
                mLlPrizeContainer.setVisibility(View.VISIBLE);
                mTvHavePrizeExplainAll.setVisibility(View.VISIBLE);
            } else {
                mRelHavePrize.setVisibility(View.GONE);
                mTvHavePrizeDesc.setVisibility(View.GONE);
                mTvHavePrizeExplainContent.setVisibility(View.GONE);
                mTvHavePrizeExplainAll.setVisibility(View.GONE);
                mLlPrizeContainer.setVisibility(View.GONE);
            }
            // Labels are laid out only when the list is non-empty; otherwise the container keeps
            // whatever it had.
            List<String> labelList = appInfo.getLabels();
            HiLog.d("CEXX => labelList : " + labelList.size());
            if (labelList.size() > 0) {
                handleLabelLayout(labelList);
            }

        }

        /**
         * Shows the gift container and hands it the list. The same handler object is reused, and
         * its setData collapses the section to the first rows again.
         */
        public void handleGiftLayout(List<MobileGiftInfo> giftList) {
            mLlGiftContainer.setVisibility(View.VISIBLE);
            if (mLayoutHandleDetailGift == null) {
                mLayoutHandleDetailGift = new LayoutHandleDetailGift(
                        AppDetailActivity.this, mLlGiftContainer);
            }
            mLayoutHandleDetailGift.setData(giftList);
        }

        /**
         * A new award handler is created on every call and fills the container directly, with null
         * as its third argument.
         */
        public void handleAwardLayout(List<MobileAppInfo> awardList) {
            mLlAwardContainer.setVisibility(View.VISIBLE);
            LayoutHandleDetailAward layoutHandleDetailAward = new LayoutHandleDetailAward(
                    AppDetailActivity.this, mLlAwardContainer, null);
            layoutHandleDetailAward.setData(awardList);
        }

        /**
         * Sizes the gallery from the screenshot size reported by the server, scaled to the screen
         * width against a base of 1920 in landscape or 1080 in portrait. Example: a 720-pixel-wide
         * portrait screen gives scale 0.667, so a 540 by 960 shot becomes 360 by 640 and the
         * gallery gets height 640. With no reported size, MATCH_PARENT (-1) is passed for both.
         */
        private void handleGalleryLayout(List<String> screenList,
                                         MobileAppInfo appInfo) {
            int width = RelativeLayout.LayoutParams.MATCH_PARENT;
            int height = RelativeLayout.LayoutParams.MATCH_PARENT;
            int shotWidth = appInfo.getScreenShotWidth();
            int shotHeight = appInfo.getScreenShotHeight();
            HiLog.d("CEXX ---> shotWidth : " + shotWidth);
            HiLog.d("CEXX ---> shotHeight : " + shotHeight);

            if (shotWidth > 0 && shotHeight > 0) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(
                        displayMetrics);
                int screenWidth = displayMetrics.widthPixels;
                int screenHeight = displayMetrics.heightPixels;
                HiLog.d("CEXX ---> screenWidth : " + screenWidth);
                HiLog.d("CEXX ---> screenHeight : " + screenHeight);

                float scale = 0f;
                // Landscape is detected as width greater than height.
                if (screenWidth > screenHeight) {
                    scale = screenWidth / 1920f;
                } else {
                    scale = screenWidth / 1080f;
                }

                if (scale > 0) {
                    width = (int) (shotWidth * scale);
                    height = (int) (shotHeight * scale);
                    HiLog.d("CEXX ---> width : " + width);
                    HiLog.d("CEXX ---> height : " + height);

                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, height);
                    mGalleryScreenshots.setLayoutParams(param);
                }
            }

            // The adapter gets a copy of the screenshot list together with the scaled size for its
            // items.
            mAppDetailGalleryAdapter = new AppDetailGalleryAdapter(
                    AppDetailActivity.this, appInfo, new ArrayList<String>(screenList), width, height);
            mGalleryScreenshots.setAdapter(mAppDetailGalleryAdapter);
        }

        /**
         * Labels are placed in two passes. Each label is first added invisible with its colours
         * and padding. After 500 ms the posted runnable reads the measured sizes and positions
         * every label with margins. Clicks go to this handler's onClick, which recognises labels
         * by their tag.
         */
        private void handleLabelLayout(List<String> labelList) {
            mRlAppLabelContainer.removeAllViews();
            int dimenPadding = getResources().getDimensionPixelOffset(
                    R.dimen.app_detail_app_label_padding);
            int dimenPadding2 = getResources().getDimensionPixelOffset(
                    R.dimen.demen_10);
            int dimenPadding3 = getResources().getDimensionPixelOffset(
                    R.dimen.demen_9);
            final List<TextView> tvList = new ArrayList<TextView>();

            // Normal screens use the blue style resources and a red second style. When
            // HiAppBaseStore.isInk202N is set, both styles share black text, or blue text on a
            // colour ink screen.
            int labelTextColor = getResources().getColor(
                    R.color.hisense_vision_five);
            int labelBackground = ResourceManager.getInstance()
                    .setBtnBgNormalBlue(null);
            int color_02 = getResources().getColor(R.color.color_e25d43);
            int bg_02 = ResourceManager.getInstance()
                    .setBtnBgNormalRed(null);

            if (HiAppBaseStore.isInk202N) {
                labelTextColor = getResources().getColor(R.color.black);
                if (ResourceManager.getInstance().isInkColorScreen()) {
                    labelTextColor = getResources().getColor(R.color.elink_color_0000ff);
                }
                color_02 = labelTextColor;
            }

            // Labels alternate between the blue and the red style
            boolean isFirst = true;
            for (String label : labelList) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = dimenPadding3;
                TextView tv = new TextView(AppDetailActivity.this);
                tv.setText(label);
                tv.setGravity(Gravity.CENTER);
                if (isFirst) {
                    tv.setTextColor(labelTextColor);
                    tv.setBackgroundResource(labelBackground);
                } else {
                    tv.setTextColor(color_02);
                    tv.setBackgroundResource(bg_02);
                }
                isFirst = !isFirst;
                // Hidden until the runnable has placed it, so labels never appear stacked at the
                // top left.
                tv.setVisibility(View.INVISIBLE);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDimenLabelTextSize);
                tv.setPadding(dimenPadding2, dimenPadding, dimenPadding2,
                        dimenPadding);
                tv.setOnClickListener(LayoutHandleDetail.this);
                tv.setTag("tag_label");
                mRlAppLabelContainer.addView(tv, params);
                tvList.add(tv);
            }
            // Once the labels are measured, flow them into rows that fit the container width
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Flows labels left to right and wraps when the next one would pass the
                    // container width. Example: width 300, gap 10, widths 100, 120 and 90. The
                    // first sits at 0 and the second at 110; the third would end at 330, so it
                    // wraps to row 1 at left 0, lowered by one label height plus the row gap.
                    int containerWidth = mRlAppLabelContainer.getWidth();
                    HiLog.d("CEXX ---> containerWidth : " + containerWidth);
                    int left = 0;
                    int top = 0;
                    for (int i = 0, count = tvList.size(); i < count; i++) {
                        TextView tv = tvList.get(i);
                        int tvWidth = tv.getWidth();
                        int tvHeight = tv.getHeight();
                        left += tvWidth + mDimenLabelSpacing;
                        // left holds the end of this label plus one trailing gap, so the gap is
                        // subtracted before comparing with the width.
                        if (left - mDimenLabelSpacing > containerWidth) {
                            top++;
                            left = tvWidth + mDimenLabelSpacing;
                        }
                        int deltaH = (mDimenLabelSpacing2 + tvHeight)
                                * top;
                        int deltaW = left - mDimenLabelSpacing
                                - tvWidth;
                        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                                tvWidth, tvHeight);
                        lp2.setMargins(deltaW, deltaH, 0, 0);
                        tv.setLayoutParams(lp2);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
            }, 500);
        }

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			HiLog.d("CEXX ---> position : " + position);
			// Any exception, such as one raised with no app info loaded, is printed, and no dialog
			// opens.
			try {
				// the video cover occupies the first slot of the screenshot list
				if (!TextUtils.isEmpty(mMobileAppInfo.getIntroductvideocoverurl()) &&
						!TextUtils.isEmpty(mMobileAppInfo.getIntroductvideourl())) {
					// Position shifts down by one past the cover's slot, which only the gallery's own
					// copy of the list holds, so tapping item 2 opens picture 1.
					position = position - 1;
				}
				mMobileAppInfo.getScreenShots();
				// The dialog gets the tapped view's width and height together with the adjusted
				// position.
				PictureSwitcherDialog.getInstance(AppDetailActivity.this,mMobileAppInfo,position,view.getWidth(),view.getHeight()).show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onClick(View view) {
			// label views carry this tag and open the category named by their text
			if ("tag_label".equals(view.getTag())) {
				// A label opens the category screen with type 2 and the label text.
				CharSequence text = ((TextView) view).getText();
				if (text != null) {
					String labelStr = text.toString();
					HiLog.d("CEXX ---> labelStr : " + labelStr);
					CategoryDetailActivity.newIntent(AppDetailActivity.this, 2, labelStr);
				}
			} else if (view.equals(mTvDeveloper) || view.equals(mTvAllProduct)) {
				// The developer name and the "all products" link both open the category screen
				// with type 3 and the developer's name.
				HiLog.d("CEXX ---> mTvDeveloper");
				CategoryDetailActivity.newIntent(AppDetailActivity.this, 3, mMobileAppInfo.getDeveloperName());
			} else if (view.equals(jurisdictionTv)) {
				// The permission page receives the app id, the package name and the permission
				// text from the detail reply.
				Intent props = new Intent(AppDetailActivity.this, JurisdictionActivity.class);
				props.putExtra("appId", mAppId);
				props.putExtra("packageName", mPackagename);
				props.putExtra("jurisdiction", mPermission);
				startActivity(props);
			} else if (view.equals(mPrivacyProtocolLinkTv)) {
				// The privacy page gets the trimmed link and a fixed title resource, with
				// KEY_START false and the new-task flag.
				Intent intent = new Intent(AppDetailActivity.this, AppNoticeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("KEY_START",false);
				intent.putExtra("appurl", mPrivacyProtocolLink.trim());
				intent.putExtra("app_url_name", getResources().getString(R.string.safe_dis));
				startActivity(intent);
			} else if (view.equals(mTvAppIntroduceAll)) {
				// Toggles the two paragraphs. Expanding sets the full texts in the
				// status-dependent order and shows the second view and the divider only when it
				// has text. Collapsing repeats the pre-draw listener's four cases at once; this
				// works because the full text is still shown and already laid out.
				Log.e("AppDetailActivity","mAppStatusManager.mAppStatusDis == >>> "+mAppStatusManager.mAppStatusDis);
				if(isAppIntroduceContentSingleLine){
					isAppIntroduceContentSingleLine = false;
					mTvAppIntroduceAll.setText(getResources().getString(R.string.app_detail_close));
					if(mAppStatusManager.mAppStatusManager == 2 || mAppStatusManager.mAppStatusManager == 3){
						mTvAppIntroduceContent.setText(mUpdateStr);
						mTvUpdateExplainContent.setText(mIntroduceStr);
						
						mTvUpdateExplainContent.setVisibility(View.VISIBLE);
						mTvAppIntroduceContent.setVisibility(View.VISIBLE);
						
						if(!TextUtils.isEmpty(mIntroduceStr)){
							 mTvUpdateExplainContent.setVisibility(View.VISIBLE);
							 mViewAppLableLineSpecial.setVisibility(View.VISIBLE);
						}else{
							 mTvUpdateExplainContent.setVisibility(View.GONE);
							 mViewAppLableLineSpecial.setVisibility(View.GONE);
						}
						
						if(!TextUtils.isEmpty(mIntroduceStr)){
							mViewAppLableLineSpecial.setVisibility(View.VISIBLE);
						}else{
							 mViewAppLableLineSpecial.setVisibility(View.GONE);
							 mTvUpdateExplainContent.setVisibility(View.GONE);
						}
						
					}else{
						mTvAppIntroduceContent.setText(mIntroduceStr);				
						mTvUpdateExplainContent.setText(mUpdateStr);
						if(!TextUtils.isEmpty(mUpdateStr)){
							 mTvUpdateExplainContent.setVisibility(View.VISIBLE);
							 mViewAppLableLineSpecial.setVisibility(View.VISIBLE);
						}else{
							 mTvUpdateExplainContent.setVisibility(View.GONE);
							 mViewAppLableLineSpecial.setVisibility(View.GONE);
						}
					}
				}else{
					mTvAppIntroduceAll.setText(getResources().getString(R.string.app_detail_all));
					
					mTvUpdateExplainContent.setVisibility(View.VISIBLE);
					mViewAppLableLineSpecial.setVisibility(View.GONE);
					
					
					isAppIntroduceContentSingleLine = true;
					// Measured while the full text is on screen, so this is the line count of the
					// whole first paragraph and getLineEnd(2) gives the end of its third line.
					int lineIntroCount = mTvAppIntroduceContent.getLineCount();
					if(lineIntroCount > 3){
						mTvAppIntroduceAll.setVisibility(View.VISIBLE);
						mTvUpdateExplainContent.setVisibility(View.GONE);
						if(mAppStatusManager.mAppStatusManager == 2 || mAppStatusManager.mAppStatusManager == 3){
							if(!TextUtils.isEmpty(mUpdateStr)){
								int lineEnd = mTvAppIntroduceContent.getLayout().getLineEnd(2);
								mUpdateSubStr = UtilTools.subTextString(mUpdateStr, 0, lineEnd - 1) + "...";
							}
							mTvAppIntroduceContent.setText(mUpdateSubStr + "");
							mTvUpdateExplainContent.setText(mIntroduceSubStr + "");
						}else{			
							if(!TextUtils.isEmpty(mIntroduceStr)){
								int lineEnd = mTvAppIntroduceContent.getLayout().getLineEnd(2);
								mIntroduceSubStr = UtilTools.subTextString(mIntroduceStr, 0, lineEnd - 1) + "...";
							}
							mTvAppIntroduceContent.setText(mIntroduceSubStr);
							mTvUpdateExplainContent.setText(mUpdateSubStr + "");
						}
					}else{
						int lineUpdateCount = mTvUpdateExplainContent.getLineCount();
						int sum = lineIntroCount + lineUpdateCount;

						// Same split as in the pre-draw listener. Example: two lines in the first
						// paragraph give getLineEnd(0) on the second, so it keeps one line and
						// three lines show in total.
						if(sum > 3 && lineIntroCount < 3 && lineIntroCount > 0){
							mViewAppLableLineSpecial.setVisibility(View.VISIBLE);
							mTvAppIntroduceContent.setVisibility(View.VISIBLE);							
							mTvUpdateExplainContent.setVisibility(View.VISIBLE);
							mTvAppIntroduceAll.setVisibility(View.VISIBLE);
							
							if(mAppStatusManager.mAppStatusManager != 2 && mAppStatusManager.mAppStatusManager != 3){
								if(!TextUtils.isEmpty(mUpdateStr)){
									int lineEnd = mTvUpdateExplainContent.getLayout().getLineEnd(2 -lineIntroCount);
									mUpdateSubStr = UtilTools.subTextString(mUpdateStr, 0, lineEnd - 1) + "...";
								
								}
								mTvAppIntroduceContent.setText(mIntroduceSubStr);
								mTvUpdateExplainContent.setText(mUpdateSubStr + "");
							}else{
								if(!TextUtils.isEmpty(mIntroduceStr)){
									int lineEnd = mTvUpdateExplainContent.getLayout().getLineEnd(2 -lineIntroCount);
									mIntroduceSubStr = UtilTools.subTextString(mIntroduceStr, 0, lineEnd - 1) + "...";
								
								}
								mTvAppIntroduceContent.setText(mUpdateSubStr + "");
								mTvUpdateExplainContent.setText(mIntroduceSubStr + "");
							}
							
						}else if(sum > 3 && lineIntroCount == 3){
							mTvAppIntroduceContent.setVisibility(View.VISIBLE);
							mTvUpdateExplainContent.setVisibility(View.GONE);
							mTvAppIntroduceAll.setVisibility(View.VISIBLE);
							if(mAppStatusManager.mAppStatusManager == 2 || mAppStatusManager.mAppStatusManager == 3){
								if(!TextUtils.isEmpty(mUpdateStr)){
									int lineEnd = mTvAppIntroduceContent.getLayout().getLineEnd(2);
									mUpdateSubStr = UtilTools.subTextString(mUpdateStr, 0, lineEnd - 1) + "...";
								}
								mTvAppIntroduceContent.setText(mUpdateSubStr + "");
								mTvUpdateExplainContent.setText(mIntroduceSubStr + "");
							}else{
								if(!TextUtils.isEmpty(mIntroduceStr)){
									int lineEnd = mTvAppIntroduceContent.getLayout().getLineEnd(2);
									mIntroduceSubStr = UtilTools.subTextString(mIntroduceStr, 0, lineEnd - 1) + "...";
								}
								mTvAppIntroduceContent.setText(mIntroduceSubStr);
								mTvUpdateExplainContent.setText(mUpdateSubStr + "");
							}
						}else if(sum < 3  || sum == 3){
							mTvAppIntroduceAll.setVisibility(View.GONE);
							if(mAppStatusManager.mAppStatusManager == 2 || mAppStatusManager.mAppStatusManager == 3){
								if(!TextUtils.isEmpty(mUpdateStr) && !TextUtils.isEmpty(mIntroduceStr)){
									mTvAppIntroduceContent.setVisibility(View.VISIBLE);
									mTvUpdateExplainContent.setVisibility(View.VISIBLE);
									mViewAppLableLineSpecial.setVisibility(View.VISIBLE);
								}else if(!TextUtils.isEmpty(mUpdateStr) && TextUtils.isEmpty(mIntroduceStr)){
									mTvAppIntroduceContent.setVisibility(View.VISIBLE);
									mTvUpdateExplainContent.setVisibility(View.GONE);
									mViewAppLableLineSpecial.setVisibility(View.GONE);
								}else if(TextUtils.isEmpty(mUpdateStr) && !TextUtils.isEmpty(mIntroduceStr)){
									mTvAppIntroduceContent.setVisibility(View.GONE);
									mTvUpdateExplainContent.setVisibility(View.VISIBLE);
									mViewAppLableLineSpecial.setVisibility(View.GONE);
								}else if(TextUtils.isEmpty(mUpdateStr) && TextUtils.isEmpty(mIntroduceStr)){
									mTvAppIntroduceContent.setVisibility(View.GONE);
									mTvUpdateExplainContent.setVisibility(View.GONE);
									mViewAppLableLineSpecial.setVisibility(View.GONE);
								}
								mTvAppIntroduceContent.setText(mUpdateSubStr + "");
								mTvUpdateExplainContent.setText(mIntroduceSubStr + "");
							}else{
								if(!TextUtils.isEmpty(mIntroduceStr) && !TextUtils.isEmpty(mUpdateStr)){
									mTvAppIntroduceContent.setVisibility(View.VISIBLE);
									mTvUpdateExplainContent.setVisibility(View.VISIBLE);
									mViewAppLableLineSpecial.setVisibility(View.VISIBLE);
								}else if(!TextUtils.isEmpty(mIntroduceStr) && TextUtils.isEmpty(mUpdateStr)){
									mTvAppIntroduceContent.setVisibility(View.VISIBLE);
									mTvUpdateExplainContent.setVisibility(View.GONE);
									mViewAppLableLineSpecial.setVisibility(View.GONE);
								}else if(TextUtils.isEmpty(mIntroduceStr)&& !TextUtils.isEmpty(mUpdateStr)){
									mTvAppIntroduceContent.setVisibility(View.GONE);
									mTvUpdateExplainContent.setVisibility(View.VISIBLE);
									mViewAppLableLineSpecial.setVisibility(View.GONE);
								}else if(TextUtils.isEmpty(mIntroduceStr) && TextUtils.isEmpty(mUpdateStr)){
									mTvAppIntroduceContent.setVisibility(View.GONE);
									mTvUpdateExplainContent.setVisibility(View.GONE);
									mViewAppLableLineSpecial.setVisibility(View.GONE);
								}
								mTvAppIntroduceContent.setText(mIntroduceSubStr);
								mTvUpdateExplainContent.setText(mUpdateSubStr + "");
							}
						}
					}
				}
			} else if (view.equals(mTvHavePrizeExplainAll)) {
				// Switches the prize text between its full and short form and swaps the arrow
				// icon.
				if(isHavePrizeExplainSingleLine){
					isHavePrizeExplainSingleLine = false;
					mTvHavePrizeExplainContent.setText(mHavePrizeStr);
					ResourceManager.getInstance().setArrowCloseIcon(mTvHavePrizeExplainAll);
				}else{
					isHavePrizeExplainSingleLine = true;
					mTvHavePrizeExplainContent.setText(mHavePrizeSubStr);
					ResourceManager.getInstance().setArrowOpenIcon(mTvHavePrizeExplainAll);
				}
			}
		}
    }


	/**
	 * 评论列表
	 */
	private class LayoutHandleComment implements AbsListView.OnScrollListener {
		
		/**
		 * Comment page: a ListView with a rating header, loaded lazily. The first page of 15 is
		 * requested the first time the page shows, and further pages of 15 come from onScroll.
		 * Every request passes its start offset as requestId, so 0 marks the first page. displayed
		 * requests nothing once any of these flags is set, until reset clears them.
		 */
		private boolean isDisplayed;
		private boolean isLoading;
		private boolean isLoadSuc;
		private boolean isLoadFai;
		
		private LayoutInflater mLayoutInflater;
		
		/**评论布局*/
		private ListView mListView;
		private AppCommentListAdapter mAppCommentListAdapter;
		/**
		 * Total taken from the first page's reply. Until it arrives the total is 0, and onScroll
		 * never asks for more.
		 */
		private int mCommentsTotalNum = 0;
		private final List<MobileCommentInfo> mDataList = new ArrayList<MobileCommentInfo>();
		
		/**评论头部数据*/
		private View mPromptProgressBar;
		private TextView mPromptTextView;
		private RelativeLayout mPromptRl;
		private View mHeaderView;
		private TextView mHeaderLeftRating, mHeaderLeftPeopleCount;
		private MyRatingBar mHeaderLeftMrb;

		/**
		 * 无数据图片
		 */
		private ImageView mNoResultImg;

		public LayoutHandleComment() {
			mLayoutInflater = LayoutInflater.from(AppDetailActivity.this);
			isDisplayed = false;
			isLoading = false;
			isLoadSuc = false;
			isLoadFai = false;
			mHeaderView = mLayoutInflater.inflate(R.layout.app_comment_list_header, null);
			
			mHeaderLeftRating = (TextView) mHeaderView.findViewById(R.id.app_comment_list_header_rating);
			mHeaderLeftPeopleCount = (TextView) mHeaderView.findViewById(R.id.app_comment_list_header_peopel_count);
			mHeaderLeftMrb = (MyRatingBar) mHeaderView.findViewById(R.id.app_comment_list_header_my_ratingbar);
			mListView = (ListView) mLayoutInflater.inflate(R.layout.app_detail_activity_tab_layout_comment, null);
			// The prompt views are looked up in the activity's layout, not in the inflated list.
			mPromptProgressBar = findViewById(R.id.app_detail_loading_progressbar_for_comment);
			mPromptTextView = (TextView) findViewById(R.id.app_detail_load_failed_for_comment);
			mPromptRl = (RelativeLayout) findViewById(R.id.rl_app_detail_load_failed_for_comment);
			mNoResultImg = (ImageView) findViewById(R.id.no_result_img);
			ResourceManager.getInstance().setCommonNoDataTextViewColor(mPromptTextView);
			if (mNoResultImg != null) {
				if (ResourceManager.getInstance().isNotInkScreen()) {
					mNoResultImg.setImageResource(R.drawable.svg_search_no_result);
				} else {
					if (ResourceManager.getInstance().isInkA7Style()) {
						mNoResultImg.setImageResource(R.drawable.ic_elink_svg_search_no_result_a7);
					} else if (ResourceManager.getInstance().isInkColorScreen()) {
						mNoResultImg.setImageResource(R.drawable.ic_elink_svg_search_no_result_color);
					} else {
						mNoResultImg.setImageResource(R.drawable.ic_elink_svg_search_no_result);
					}
				}
			}
			
			// Built with mMobileAppInfo, which is still null in onCreate; the detail reply
			// supplies it later through setMobileAppInfo.
			mAppCommentListAdapter = new AppCommentListAdapter(AppDetailActivity.this, mMobileAppInfo, mDataList);
			mListView.addHeaderView(mHeaderView);
			mListView.setAdapter(mAppCommentListAdapter);
			mListView.setOnScrollListener(this);
			
			UtilTools.processInkTextColorByView(mHeaderView);
		}
		
		public View getView() {
			return mHeaderView;
		}
		
		/**
		 * Returns the header to "0.0" and the no-comment text. Setting mCommentsTotalNum to 0 also
		 * stops onScroll paging.
		 */
		public void reset() {
			mHeaderLeftRating.setText("0.0");
			mHeaderLeftPeopleCount.setText(R.string.comment_reply_prompt_no_comment);
			mHeaderLeftMrb.setRating(0);
			mCommentsTotalNum = 0;
			mDataList.clear();
			mAppCommentListAdapter.notifyDataSetInvalidated();
			
			isLoading = false;
			isLoadSuc = false;
			isLoadFai = false;
		}
		
		/**
		 * Showing the page first restores the spinner or the failure prompt from the last known
		 * state, then returns if a load is running or finished. Otherwise it clears the list and,
		 * once app info exists, requests the first 15 comments from offset 0 with requestId 0.
		 * Leaving the page hides both prompts.
		 */
		public void displayed(boolean displayed) {
			isDisplayed = displayed;
			if (displayed) {
				if (isLoading) {
					mPromptProgressBar.setVisibility(View.VISIBLE);
					mPromptRl.setVisibility(View.GONE);
				}
				if (isLoadFai) {
					mPromptProgressBar.setVisibility(View.GONE);
					mPromptRl.setVisibility(View.VISIBLE);
				}
				HiLog.d("CEXX => comments => isLoading : " + isLoading);
				HiLog.d("CEXX => comments => isLoadFai : " + isLoadFai);
				HiLog.d("CEXX => comments => isLoadSuc : " + isLoadSuc);
				if (isLoading || isLoadSuc || isLoadFai) {
					return ;
				}
				mDataList.clear();
				if (mMobileAppInfo != null) {
					isLoading = true;
					mPromptProgressBar.setVisibility(View.VISIBLE);
					mPromptRl.setVisibility(View.GONE);
					HiLog.d("CEXX => getMobileAppComments => start : " + 0);
					HiLog.d("CEXX => getMobileAppComments => expectedCount : " + 15);
					HiLog.d("CEXX => getMobileAppComments => requestId : " + 0);
					AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobileAppComments(mMobileAppInfo.getId(), 0, 
							15, mMobileAppInfo.getPackageName(), 0, 
							new DRListenerForCommentInfo());
				}
			} else {
				mPromptProgressBar.setVisibility(View.GONE);
				mPromptRl.setVisibility(View.GONE);
			}
		}

		private class DRListenerForCommentInfo implements DataRetrieveListener {
			
			/**
			 * Id of the app this request was made for, or -1 when no app info existed when it was
			 * created.
			 */
			private long mAppIdRecord;
			
			public DRListenerForCommentInfo() {
				mAppIdRecord = -1;
				if (mMobileAppInfo != null) {
					mAppIdRecord = mMobileAppInfo.getId();
				}
			}

			@Override
			public void dataRetrieved(int requestId, Object data) {
				// A reply for another app, after a new intent replaced mMobileAppInfo, is dropped
				// without touching the list or the flags.
				if (mMobileAppInfo != null && mMobileAppInfo.getId() != mAppIdRecord) {
					HiLog.d("CEXX => DRListenerForCommentInfo => mMobileAppInfo.getId() : " + mMobileAppInfo.getId());
					HiLog.d("CEXX => DRListenerForCommentInfo => mAppIdRecord : " + mAppIdRecord);
					return ;
				}
				HiLog.d("CEXX => DRListenerForCommentInfo => requestId : " + requestId);
				if (0 == requestId) {
					
					isLoading = false;
					isLoadSuc = false;
					// The first page counts as failed until a non-empty list arrives. An empty or
					// erroneous first page therefore leaves the failure prompt visible on this
					// page.
					isLoadFai = true;
					
					mPromptProgressBar.setVisibility(View.GONE);
					if (isDisplayed) {
						mPromptRl.setVisibility(View.VISIBLE);
					}
					
					if (mMobileAppInfo != null) {
						MobileCommentInfoReply mobileCommentInfoReply = (MobileCommentInfoReply) data;
						if (mobileCommentInfoReply.getErrorData() == null) {
							mCommentsTotalNum = mobileCommentInfoReply.getTotalNum();
							HiLog.d("CEXX => DRListenerForCommentInfo => mCommentsTotalNum : " + mCommentsTotalNum);
							
							int[] scoreRangeList = new int[5];
							// Copies up to five score buckets. A shorter or missing array throws;
							// the exception is printed and the remaining buckets stay 0.
							try {
								scoreRangeList[0] = mobileCommentInfoReply.getScoreRange()[0];
								scoreRangeList[1] = mobileCommentInfoReply.getScoreRange()[1];
								scoreRangeList[2] = mobileCommentInfoReply.getScoreRange()[2];
								scoreRangeList[3] = mobileCommentInfoReply.getScoreRange()[3];
								scoreRangeList[4] = mobileCommentInfoReply.getScoreRange()[4];
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							mHeaderLeftMrb.setRating(mMobileAppInfo.getGrade());
							// The grade is shown raw on the rating bar and halved as text.
							// Example: grade 9 shows "4.5".
							mHeaderLeftRating.setText(String.valueOf((float) mMobileAppInfo.getGrade() / 2));
							if (mCommentsTotalNum > 0) {
								mHeaderLeftPeopleCount.setText(String.format(getResources().getString(R.string.app_comment_list_header_rating_count), UtilTools.number2String(mCommentsTotalNum)));
							}
							
							List<MobileCommentInfo> mobileCommentInfoList = mobileCommentInfoReply.getMobileCommentInfo();
							HiLog.d("CEXX => DRListenerForCommentInfo => mobileCommentInfoList : " + (mobileCommentInfoList == null ? mobileCommentInfoList : mobileCommentInfoList.size()));
							if (mobileCommentInfoList != null && mobileCommentInfoList.size() > 0) {
								
								isLoadSuc = true;
								isLoadFai = false;
								
								mPromptRl.setVisibility(View.GONE);
								
								mDataList.addAll(mobileCommentInfoList);
								mAppCommentListAdapter.notifyDataSetChanged();
							}
						}
					}
				} else {
					// A later page only clears the loading flag and appends its comments; a failed
					// later page changes no other flag.
					isLoading = false;
					if (mMobileAppInfo != null) {
						MobileCommentInfoReply mobileCommentInfoReply = (MobileCommentInfoReply) data;
						if (mobileCommentInfoReply.getErrorData() == null) {
							List<MobileCommentInfo> mobileCommentInfoList = mobileCommentInfoReply.getMobileCommentInfo();
							HiLog.d("CEXX => DRListenerForCommentInfo => mobileCommentInfoList : " + (mobileCommentInfoList == null ? mobileCommentInfoList : mobileCommentInfoList.size()));
							if (mobileCommentInfoList != null && mobileCommentInfoList.size() > 0) {
								mDataList.addAll(mobileCommentInfoList);
								mAppCommentListAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		};

		/**
		 * Loads the next page when the last row is visible. Example: one header and 15 comments
		 * give totalItemCount 16 and loadedCount 15. With a total of 40 and the last row on
		 * screen, comments are requested from 15 with requestId 15.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			int loadedCount = totalItemCount - mListView.getHeaderViewsCount();
			// Stops once all comments are loaded, and before the first reply while the total is
			// still 0.
			if (loadedCount >= mCommentsTotalNum) {
				return ;
			}
			if ((firstVisibleItem + visibleItemCount) < totalItemCount) {
				return ;
			}
			if (isLoading) {
				return ;
			}
			// Set before the request, so further scroll callbacks do not request the same page
			// again; the listener clears it.
			isLoading = true;
			HiLog.d("CEXX => getMobileAppComments => start : " + loadedCount);
			HiLog.d("CEXX => getMobileAppComments => expectedCount : " + 15);
			HiLog.d("CEXX => getMobileAppComments => requestId : " + loadedCount);
			AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp)
					.getMobileAppComments(mMobileAppInfo.getId(), loadedCount, 
					15, 
					mMobileAppInfo.getPackageName(),
					loadedCount, 
					new DRListenerForCommentInfo());
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}
	}

	/**推荐应用列表*/
	public class LayoutHandleRecommend implements DataRetrieveListener {

		/**
		 * These values also go in as the fourth request argument, and dataRetrieved switches on
		 * the value it receives against the same constants. The first request passes the literal
		 * 2, which equals RECOMMEND_TYPE_RELATED.
		 */
		public static final int RECOMMEND_TYPE_LIKE = 0;
		public static final int RECOMMEND_TYPE_GUESS = 1;
		public static final int RECOMMEND_TYPE_RELATED = 2;
		
		private boolean isDisplayed;
		private boolean isLoading;
		private boolean isLoadSuc;
		private boolean isLoadFai;

		/**
		 * App id that the current chain of requests belongs to. Replies for any other id are
		 * dropped, and reset sets it to -1 so that none match.
		 */
		private long mAppIdRecord;
		/**
		 * Package names already shown, seeded with the app itself, so the three lists never repeat
		 * an app or show the current one.
		 */
		private final HashSet<String> mMobileFilterApps;

		public ScrollView mDetailRecommendListView;
		private LayoutInflater mLayoutInflater;

		private HorizontalAppListView mHorizontalRelated;
		private HorizontalAppListView mHorizontalLike;
		private HorizontalAppListView mHorizontalGuess;

		/**进度条布局*/
		private View mPromptProgressBar;
		private TextView mPromptTextView;
		
		/**
		 * Inflates the recommendation page; the prompt views come from the activity layout.
		 */
		public LayoutHandleRecommend() {
			mMobileFilterApps = new HashSet<String>();
			mLayoutInflater = LayoutInflater.from(AppDetailActivity.this);
			isDisplayed = false;
			isLoading = false;
			isLoadSuc = false;
			isLoadFai = false;
			mDetailRecommendListView = (ScrollView) mLayoutInflater.inflate(R.layout.app_detail_activity_tab_layout_recommend_new, null);
			mPromptProgressBar = findViewById(R.id.app_detail_loading_progressbar_for_recommend);
			mPromptTextView = (TextView) findViewById(R.id.app_detail_load_failed_for_recommend);
			ResourceManager.getInstance().setTextViewColor(mPromptTextView);

			mHorizontalRelated = (HorizontalAppListView) mDetailRecommendListView.findViewById(R.id.horizontalRelated);
			mHorizontalLike = (HorizontalAppListView) mDetailRecommendListView.findViewById(R.id.horizontalLike);
			mHorizontalGuess = (HorizontalAppListView) mDetailRecommendListView.findViewById(R.id.horizontalGuess);
			
			UtilTools.processInkTextColorByView(mDetailRecommendListView);
		}
		
		public void reset() {
			mAppIdRecord = -1;
			isLoading = false;
			isLoadSuc = false;
			isLoadFai = false;
		}
		
		/**
		 * Works like the comment page. It restores the prompts from the flags and returns if a
		 * load is running or finished. Otherwise it records the app id, reseeds the filter and
		 * starts the chain with the related-apps request.
		 */
		public void displayed(boolean displayed) {
			isDisplayed = displayed;
			if (displayed) {
				if (isLoading) {
					mPromptProgressBar.setVisibility(View.VISIBLE);
					mPromptTextView.setVisibility(View.GONE);
				}
				if (isLoadFai) {
					mPromptProgressBar.setVisibility(View.GONE);
					mPromptTextView.setVisibility(View.VISIBLE);
				}
				HiLog.d("CEXX => relative apps => isLoading : " + isLoading);
				HiLog.d("CEXX => relative apps => isLoadFai : " + isLoadFai);
				HiLog.d("CEXX => relative apps => isLoadSuc : " + isLoadSuc);
				if (isLoading || isLoadSuc || isLoadFai) {
					return ;
				}
				if (mMobileAppInfo != null) {
					isLoading = true;
					mPromptProgressBar.setVisibility(View.VISIBLE);
					mPromptTextView.setVisibility(View.GONE);
					
					mAppIdRecord = mMobileAppInfo.getId();
					mMobileFilterApps.clear();
					mMobileFilterApps.add(mMobileAppInfo.getPackageName());

					AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getRecommendApps(RECOMMEND_TYPE_RELATED,
							mMobileAppInfo.getId(), mMobileAppInfo.getPackageName(), 2, this);
				}
			} else {
				mPromptProgressBar.setVisibility(View.GONE);
				mPromptTextView.setVisibility(View.GONE);
			}
		}

		@Override
		public void dataRetrieved(int requestType, Object data) {
			// The failure text is shown first whenever the page is visible, and it is hidden again
			// below once a non-empty list is processed.
			isLoading = false;
			mPromptProgressBar.setVisibility(View.GONE);
			if (isDisplayed) {
				mPromptTextView.setVisibility(View.VISIBLE);
			}
			if (!(mMobileAppInfo != null && mMobileAppInfo.getId() == mAppIdRecord)) {
				return ;
			}

			// Requests follow a fixed chain: related, then like, then guess. The next request goes
			// out before this reply is examined, so an error in one list does not stop the later
			// ones.
			switch (requestType) {
			case RECOMMEND_TYPE_LIKE:
					AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getRecommendApps(RECOMMEND_TYPE_GUESS,
							mMobileAppInfo.getId(), mMobileAppInfo.getPackageName(), RECOMMEND_TYPE_GUESS, this);
					break;
				case RECOMMEND_TYPE_GUESS:
					break;
				case RECOMMEND_TYPE_RELATED:
					// 获取猜你喜欢列表
					AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getRecommendApps(RECOMMEND_TYPE_LIKE,
							mMobileAppInfo.getId(), mMobileAppInfo.getPackageName(), RECOMMEND_TYPE_LIKE, this);
					break;
			}

			// A reply with error data stops here, leaving the failure text showing if the page is
			// visible.
			MobileAppListReply mobileAppListReply = (MobileAppListReply) data;
			if (mobileAppListReply.getErrorData() != null) {
				return ;
			}

			List<MobileAppInfo> mobileAppInfoList = mobileAppListReply.getMobileAppInfos();
			if (mobileAppInfoList != null && mobileAppInfoList.size() > 0) {

				isLoadSuc = true;
				isLoadFai = false;

				mPromptTextView.setVisibility(View.GONE);

				/** 转换标签 **/
				UtilTools.stringCovertMobileInfoList(mobileAppInfoList);
				
				/**过滤数据 用包名过滤掉重复应用和已安装的应用 避免多个推荐列表有重复应用*/
				MobileAppInfo mobileAppInfo;
				// Iterates from the end, so remove(i) does not shift items still to be visited.
				// Every package is added to the filter, whether kept or not. Example: with the
				// filter holding the app itself, the list [a, b, a] keeps the last a and b and
				// removes the first a.
				for (int i = mobileAppInfoList.size() - 1; i >= 0; --i) {
					mobileAppInfo = mobileAppInfoList.get(i);
					String packageName = mobileAppInfo.getPackageName();
					// A package is also removed when UtilTools.checkAppStatus returns anything but
					// 0 for it.
					if (mMobileFilterApps.contains(packageName)
							|| UtilTools.checkAppStatus(packageName, 0, 0, "") != 0) {
						mobileAppInfoList.remove(i);
					}
					mMobileFilterApps.add(packageName);
				}

				final String relateTitle, likeTitle, guessTitle;

				// Each list gets its title, a fixed source code string and a "more" click that
				// opens the category screen with type 5, 6 or 7. A list that is empty after
				// filtering is hidden.
				switch (requestType) {
					case RECOMMEND_TYPE_RELATED:
						relateTitle = getString(R.string.appDetail_relate_title);
						mHorizontalRelated.setHorizontalAppListData(mobileAppInfoList, relateTitle, "21", mMobileAppInfo.getPackageName(),new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								CategoryDetailActivity.newIntent(AppDetailActivity.this,5, relateTitle, mMobileAppInfo);
							}
						});
						if (mobileAppInfoList.size() == 0)
							mHorizontalRelated.setVisibility(View.GONE);
						else{
							mHorizontalRelated.setVisibility(View.VISIBLE);
						}
						break;
					case RECOMMEND_TYPE_LIKE:
						likeTitle = getString(R.string.appDetail_like_title);
						mHorizontalLike.setHorizontalAppListData(mobileAppInfoList, likeTitle, "53", mMobileAppInfo.getPackageName(), new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								CategoryDetailActivity.newIntent(AppDetailActivity.this, 6, likeTitle, mMobileAppInfo);

							}
						});
						if (mobileAppInfoList.size() == 0) {
							mHorizontalLike.setVisibility(View.GONE);
						} else {
							mHorizontalLike.setVisibility(View.VISIBLE);
						}
						break;
					case RECOMMEND_TYPE_GUESS:
						guessTitle = getString(R.string.appDetail_relate_guess);
						mHorizontalGuess.setHorizontalAppListData(mobileAppInfoList, guessTitle, "54", mMobileAppInfo.getPackageName(), new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								CategoryDetailActivity.newIntent(AppDetailActivity.this, 7, guessTitle, mMobileAppInfo);
							}
						});
						if (mobileAppInfoList.size() == 0) {
							mHorizontalGuess.setVisibility(View.GONE);
						} else {
							mHorizontalGuess.setVisibility(View.VISIBLE);
						}
						break;
				}
				HiLog.d("CEXX => relative apps => mobileAppInfoList.size : " + mobileAppInfoList.size());
			} else {
				// An empty list hides its row. The guess list is last in the chain, so its reply
				// decides the final result: success when an earlier row is still visible, failure
				// otherwise.
				switch (requestType) {
					case RECOMMEND_TYPE_RELATED:
						mHorizontalRelated.setVisibility(View.GONE);
						break;
					case RECOMMEND_TYPE_LIKE:
						mHorizontalLike.setVisibility(View.GONE);
						break;
					case RECOMMEND_TYPE_GUESS:
						mHorizontalGuess.setVisibility(View.GONE);
						if (mHorizontalRelated.getVisibility() == View.VISIBLE
								|| mHorizontalLike.getVisibility() == View.VISIBLE) {
							isLoadSuc = true;
							isLoadFai = false;

							mPromptTextView.setVisibility(View.GONE);
						} else {
							isLoadSuc = false;
							isLoadFai = true;
							mPromptTextView.setVisibility(View.VISIBLE);

						}
						break;
				}
			}
		}

		public void notifyListViewChange(String viewState) {

		}
	}

    /**
     * Gift section: shows at most DisCount gifts plus a "more" row, and all of them once that row
     * is tapped. Item holders are kept in giftItemHolderRecordList and handed out again through a
     * queue on each layout, so their views are reused rather than inflated again.
     */
    private class LayoutHandleDetailGift {

        /**
         * Number of gifts shown while collapsed.
         */
        private final int DisCount = 2;
        private Context context;
        private LinearLayout viewContainer;
        private List<MobileGiftInfo> giftInfoList;
        private final List<GiftItemHolder> giftItemHolderRecordList = new ArrayList<GiftItemHolder>();
        private final LinkedList<GiftItemHolder> giftItemHolderList = new LinkedList<GiftItemHolder>();
        private GiftItemMoreHolder giftItemMoreHolderRecord;
        private boolean isOpen = false;
        /**
         * Set from onActivityResult when the gift detail reports a successful claim.
         */
        public boolean isHaveGiftGetSuccessful = false;

        public LayoutHandleDetailGift(Context context, LinearLayout container) {
            this.context = context;
            this.viewContainer = container;
        }

        /**
         * 设置礼包数据源
         * @param moreGiftInfoList
         */
        public void setData(List<MobileGiftInfo> moreGiftInfoList) {
            // New data always starts collapsed.
            isOpen = false;
            this.giftInfoList = moreGiftInfoList;
            layoutItemView(isOpen);
        }

        /**
         * 刷新礼包状态
         * @param mobileGiftInfo
         */
        public void refreshData(MobileGiftInfo mobileGiftInfo) {
            // Finds the first row whose gift id matches, copies the returned status and code into
            // that row's gift object and rebinds it. A gift not on screen is ignored.
            Log.d("CEXx", "CEXX => LayoutHandleDetailGift => refreshData");
            if (mobileGiftInfo == null) return;
            for (GiftItemHolder holder : giftItemHolderRecordList) {
                MobileGiftInfo giftInfo = holder.giftInfo;
                if (giftInfo != null && giftInfo.getGiftId() == mobileGiftInfo.getGiftId()) {
                    giftInfo.setGiftStatus(mobileGiftInfo.getGiftStatus());
                    giftInfo.setGiftCode(mobileGiftInfo.getGiftCode());
                    holder.setData(giftInfo);
                    return;
                }
            }

        }

        /**
         * Rebuilds the container. Example: five gifts collapsed use two holders. Expanding polls
         * those two and creates three more, so the record then holds five.
         */
        private void layoutItemView(boolean isOpen) {

            // The queue is refilled with every holder made so far before any is polled, so each
            // layout starts reusing from the first.
            giftItemHolderList.clear();
            giftItemHolderList.addAll(giftItemHolderRecordList);

            // Views are detached before being added again, because a reused holder's view can only
            // have one parent.
            viewContainer.removeAllViews();

            // With no gifts the container stays empty.
            if (giftInfoList == null || giftInfoList.size() == 0) return;

            // Each gift row fills the width with side margins and a bottom gap from dimension
            // resources; the same params object serves all rows.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = lp.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.demen_24);

            lp.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.demen_10);

            if (isOpen || giftInfoList.size() <= DisCount) {
                int size = giftInfoList.size();
                for (int i = 0; i < size; i++) {
                    MobileGiftInfo giftInfo = giftInfoList.get(i);
                    // poll returns null once the queue is empty, and only then is a new holder
                    // made and recorded.
                    GiftItemHolder giftItemHolder = giftItemHolderList.poll();
                    if (giftItemHolder == null) {
                        giftItemHolder = new GiftItemHolder(context);
                        giftItemHolderRecordList.add(giftItemHolder);
                    }
                    giftItemHolder.setData(giftInfo);
                    viewContainer.addView(giftItemHolder.contentView, lp);
                }

            } else {
                for (int i = 0; i < DisCount; i++) {
                    MobileGiftInfo giftInfo = giftInfoList.get(i);
                    GiftItemHolder giftItemHolder = giftItemHolderList.poll();
                    if (giftItemHolder == null) {
                        giftItemHolder = new GiftItemHolder(context);
                        giftItemHolderRecordList.add(giftItemHolder);
                    }
                    giftItemHolder.setData(giftInfo);

                    viewContainer.addView(giftItemHolder.contentView, lp);
                }

            }

            GiftItemMoreHolder giftItemMoreHolder = giftItemMoreHolderRecord;
            if (giftItemMoreHolder == null) {
                giftItemMoreHolder = new GiftItemMoreHolder();
                giftItemMoreHolderRecord = giftItemMoreHolder;
            }
            // Count of hidden gifts. It can be zero or negative when there are two gifts or fewer,
            // but the row is then invisible.
            giftItemMoreHolder.setSizeMore(giftInfoList.size() - DisCount);
            viewContainer.addView(giftItemMoreHolder.contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // When every gift is shown, the "more" row stays in the layout but invisible, and its
            // text is gone.
            if (isOpen || giftInfoList.size() <= DisCount) {
                giftItemMoreHolder.contentView.setVisibility(View.INVISIBLE); // 需要占位置
                giftItemMoreHolder.tvMore.setVisibility(View.GONE);
            } else {
                giftItemMoreHolder.contentView.setVisibility(View.VISIBLE);
                giftItemMoreHolder.tvMore.setVisibility(View.VISIBLE);
            }
            
            UtilTools.processInkTextColorByView(viewContainer);
            
        }

        private class GiftItemHolder implements View.OnClickListener {

            Context context;
            MobileGiftInfo giftInfo;

            View contentView;

            AppCompatImageView giftIcon;
            TextView tvGiftName;
            TextView tvGiftBrief;
            TextView tvGiftOperate;
            View giftSplitLine;

            GiftItemHolder(Context context) {

                this.context = context;

                // Each holder inflates its own row without a parent; layoutItemView attaches it.
                contentView = LayoutInflater.from(this.context).inflate(R.layout.item_app_detail_activity_gift, null);

                giftIcon = (AppCompatImageView) contentView.findViewById(R.id.app_detail_gift_item_icon);
                tvGiftName = (TextView) contentView.findViewById(R.id.app_detail_gift_item_gift_name);
                tvGiftBrief = (TextView) contentView.findViewById(R.id.app_detail_gift_item_gift_brief);
                tvGiftOperate = (TextView) contentView.findViewById(R.id.app_detail_gift_item_btn_operate);
                giftSplitLine = contentView.findViewById(R.id.app_detail_gift_item_split_line);

                ResourceManager.getInstance().setBtnBgNormalBlue(tvGiftOperate);
                contentView.setOnClickListener(this);
                tvGiftOperate.setOnClickListener(this);

                ResourceManager.getInstance().setGiftShapeBg(contentView);

                // The split line is hidden on ink screens.
                if (!ResourceManager.getInstance().isNotInkScreen()) {
                    giftSplitLine.setVisibility(View.GONE);
                }
            }

            /**
             * Status 0 shows the brief and hides the button. Status 1 shows the gift code and a
             * copy button. Any other status shows the brief with the button visible and the get_no
             * label.
             */
            public void setData(MobileGiftInfo info) {
                Log.d("CEXx", "CEXX => GiftItemHolder => refreshData");
                this.giftInfo = info;
                String url = info.getGiftIconUrl();
                if (!TextUtils.isEmpty(url)) {
                    ImageDownloadHandler.getInstance(AppDetailActivity.this).downloadGiftIcon(url, giftIcon);
                } else {
                    ResourceManager.getInstance().setGiftIcon(giftIcon);
                }
                String name = info.getGiftName();
                tvGiftName.setText(name == null ? "" : name);
                int status = info.getGiftStatus(); // 0:未领取, 1:已领取
                if (status == 0) {
                    String brief = info.getGiftBrief();
                    tvGiftBrief.setText(brief == null ? "" : brief);
                    tvGiftOperate.setVisibility(View.GONE);
                    tvGiftOperate.setText(context.getResources().getString(R.string.gift_detail_operate_get));
                } else if (status == 1) {
                    // The gift code is formatted into a string resource before it is shown in the
                    // brief line.
                    String giftCode = String.format(getResources().getString(R.string.gift_code_gift_code), info.getGiftCode());
                    tvGiftBrief.setText(giftCode == null ? "" : giftCode);
                    tvGiftOperate.setVisibility(View.VISIBLE);
                    tvGiftOperate.setText(context.getResources().getString(R.string.gift_detail_operate_copy));
                } else {
                    String brief = info.getGiftBrief();
                    tvGiftBrief.setText(brief == null ? "" : brief);
                    tvGiftOperate.setVisibility(View.VISIBLE);
                    tvGiftOperate.setText(context.getResources().getString(R.string.gift_detail_operate_get_no));
                }
            }

            @Override
            public void onClick(View v) {
                if (v.equals(contentView)) {
                    toGiftDetail();
                } else if (v.equals(tvGiftOperate)) {
                    // The button opens the detail for status 0, and for status 1 it copies the
                    // code to the clipboard and shows a toast. Other statuses do nothing.
                    int status = giftInfo.getGiftStatus(); // 0:未领取, 1:已领取
                    if (status == 0) {
                        toGiftDetail();
                    } else if (status == 1) {
                        // The code is copied as plain text labelled "gift_code".
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData cd = ClipData.newPlainText("gift_code", giftInfo.getGiftCode());
                        cmb.setPrimaryClip(cd);
                        UtilTools.showMyToast(context, getResources().getString(R.string.gift_status_copied), false, -1);
                    }
                }
            }

            private void toGiftDetail() {
                if (mMobileAppInfo == null || giftInfo == null) return;
                Intent intent = new Intent(context, GiftDetailActivity.class);
                intent.putExtra("key_mobile_app_info", mMobileAppInfo);
                intent.putExtra("key_mobile_gift_info", giftInfo);
                intent.putExtra("iswash", isWash);
                intent.putExtra("from", from);
                // Request code 2 sends the result to onActivityResult, which passes it to
                // refreshData.
                startActivityForResult(intent, 2);
            }
        }

        private class GiftItemMoreHolder implements View.OnClickListener {
            int sizeMore = 0;

            View contentView;
            TextView tvMore;

            GiftItemMoreHolder() {

                contentView = LayoutInflater.from(context).inflate(R.layout.item_app_detail_activity_gift_more, null);
                tvMore = (TextView) contentView.findViewById(R.id.app_detail_gift_item_more);

                contentView.setOnClickListener(this);

            }

            /**
             * Formats the "more" text with the count of hidden gifts.
             */
            public void setSizeMore(int num) {
                this.sizeMore = num;
                String more = context.getResources().getString(R.string.app_detail_gift_item_more);
                more = String.format(more, num);
                tvMore.setText(more);
            }

            @Override
            public void onClick(View v) {
                if (v.equals(contentView)) {
                    // Lays the section out again expanded; setData is what collapses it.
                    layoutItemView(true);
                }
            }
        }

    }

	/**
	 * 处理App状态逻辑
	 */
    private class AppStatusManager {

		/**
		 * Display status from UtilTools.checkAppStatusDis. It is recomputed at the start of
		 * refreshDownloadBtn, refreshProgress and downloadBtnClicked.
		 */
		public Const.AppStatusDis mAppStatusDis;//当前应用的状态
        /**
         * Raw result of UtilTools.checkAppStatus, set in refreshStatus. The detail page reads the
         * values 2 and 3 to swap the two paragraphs.
         */
        public int mAppStatusManager;
        /**
         * Task the bottom button acts on: either the existing one for this package and version, or
         * one built here. It can be null after a cancel.
         */
        public DownloadTask mDownloadTask = null;

        /**
         * Recomputes both status values, finds or builds the task, attaches the download listener
         * and posts a button redraw.
         */
        public void refreshStatus() {

            HiLog.d("CEXX ---> refreshStatus");

            if (mMobileAppInfo == null) return;

            mAppStatusDis = UtilTools.checkAppStatusDis(mMobileAppInfo);

            if (mMobileAppInfo != null) {
                mAppStatusManager = UtilTools.checkAppStatus(mMobileAppInfo.getPackageName(), mMobileAppInfo.getVersionCode(), mMobileAppInfo.getTargetApkPatchVersion(), mMobileAppInfo.getDiffoldapkfilemd5());
            } else {
                mAppStatusManager = 0;
            }

            // An existing task for this package and version code is used rather than building one.
            mDownloadTask = HiCommonService.getInstance().getDownloadContext().getDownloadTaskByPackageNameAndVersionCode(mMobileAppInfo.getPackageName(), mMobileAppInfo.getVersionCode());

            if (mDownloadTask == null) {

                int patch = 0;
                String attchData = "";

                // Update and patch-update tasks are built with patch 1, no attach data and from
                // set to -1. Any other state uses patch 0 and the intent's attach data.
                if (Const.AppStatusDis.AppStatusDis_Update.equals(mAppStatusDis) || Const.AppStatusDis.AppStatusDis_Patch_Update.equals(mAppStatusDis)) {
                    patch = 1;
                    from = -1;
                } else {
                    attchData = mAttachData;
                }

                // Parent type "12" passes the intent's type and message; any other parent type
                // builds the task with "19" and an empty message.
                if ("12".equals(mParentType)) {
                    mDownloadTask = UtilTools.getDownloadTaskByMobileAppInfo(mMobileAppInfo, patch, mParentType, mParentMsg, HiAppBaseStore.PERMISSION, from, isWash, true, attchData, mOwner);
                } else {
                    mDownloadTask = UtilTools.getDownloadTaskByMobileAppInfo(mMobileAppInfo, patch, "19", "", HiAppBaseStore.PERMISSION, from, isWash, true, attchData, mOwner);
                }
            }

            // The listener is added each time a task is found or built.
            if (mDownloadTask != null) {
            	mDownloadTask.addDownloadListener(mDownloadListener);
            }
            HiLog.d("CEXX ---> refreshStatus ---> mDownloadTask : " + mDownloadTask);

            // Posted rather than called, so the redraw runs on the main looper after this call
            // returns.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshDownloadBtn();
                }
            });
        }

        /**
         * Updates the bar from the task's progress. When paused, the text is the truncated
         * percentage, and subscribed tasks show the appointment prompt instead. Example: progress
         * 42.7 shows "42%" and a bar value of 42.
         */
        public void refreshProgress() {

            HiLog.d("CEXX ---> refreshProgress");

            if (mMobileAppInfo != null) {
                mAppStatusDis = UtilTools.checkAppStatusDis(mMobileAppInfo);
                HiLog.d("CEXX ---> refreshDownloadBtn ---> mAppStatusDis : " + mAppStatusDis);
            }

            // The pause check uses the status just recomputed above, or the last one when app info
            // is missing.
            if (Const.AppStatusDis.AppStatusDis_Pause.equals(mAppStatusDis)) {
                if (UtilTools.isSubscribeTask(mDownloadTask)) {
                    mPbBottomDownload.setText(R.string.appdetail_btn_appointment_prompt);
                } else if (mDownloadTask != null) { // 暂停的一般情况
                    mPbBottomDownload.setText((int) mDownloadTask.getProgress() + "%");
                }
            }

            if (mDownloadTask != null) {
                mPbBottomDownload.setProgress((int) mDownloadTask.getProgress());
            }
        }

		/** 将应用的状态刷新到页面上 */
		private void refreshDownloadBtn() {
			
			// Maps the display status to the bottom bar's visibility, text, enabled state and
			// progress. A full bar of 100 is used where the bar acts as a plain button. Only the
			// patch-update state shows the two-size panel instead of the bar.
			if (mMobileAppInfo != null) {
				mAppStatusDis = UtilTools.checkAppStatusDis(mMobileAppInfo);
				
				HiLog.d("CEXX ---> refreshDownloadBtn ---> mAppStatusDis : " + mAppStatusDis);
			}
			//后台正在安装
			if (Const.AppStatusDis.AppStatusDis_Installing.equals(mAppStatusDis)) {
				// Installing: the bar is full and disabled, so taps are ignored until the status
				// changes.
				mTabsContainer.setVisibility(View.VISIBLE); 
				mFlBottomDownload.setVisibility(View.GONE);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(AppDetailActivity.this, mAppStatusDis));
				mPbBottomDownload.setEnabled(false);
				mPbBottomDownload.setProgress(100);
			} else if (Const.AppStatusDis.AppStatusDis_Install.equals(mAppStatusDis)) {//下载完成
				mTabsContainer.setVisibility(View.VISIBLE); 
				mFlBottomDownload.setVisibility(View.GONE);
				mPbBottomDownload.setVisibility(View.VISIBLE); 
				mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(AppDetailActivity.this, mAppStatusDis)); 
				mPbBottomDownload.setEnabled(true);
				mPbBottomDownload.setProgress(100);
			} else if (Const.AppStatusDis.AppStatusDis_Pause.equals(mAppStatusDis)) {//下载暂停，可改为继续下载
				mTabsContainer.setVisibility(View.VISIBLE); 
				mFlBottomDownload.setVisibility(View.GONE);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(AppDetailActivity.this, mAppStatusDis));
				mPbBottomDownload.setEnabled(true);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				refreshProgress();
			} else if (Const.AppStatusDis.AppStatusDis_Continue.equals(mAppStatusDis)) {//继续下载
				mTabsContainer.setVisibility(View.VISIBLE); 
				mFlBottomDownload.setVisibility(View.GONE);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				if (UtilTools.isSubscribeTask(mDownloadTask)) {//表示订阅任务
					mPbBottomDownload.setText(R.string.appdetail_btn_appointment_prompt);
				} else {
					mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(AppDetailActivity.this, mAppStatusDis));
				}
				mPbBottomDownload.setEnabled(true);
				refreshProgress();
			} else if (Const.AppStatusDis.AppStatusDis_Retry.equals(mAppStatusDis)) {//重试
				mTabsContainer.setVisibility(View.VISIBLE); 
				mFlBottomDownload.setVisibility(View.GONE);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				if (UtilTools.isSubscribeTask(mDownloadTask)) {
					mPbBottomDownload.setText(R.string.appdetail_btn_appointment_prompt);
				} else {
					mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(AppDetailActivity.this, mAppStatusDis));
				}
				mPbBottomDownload.setEnabled(true);
				if (mDownloadTask != null) {
					mPbBottomDownload.setProgress((int) mDownloadTask.getProgress());
				}
			} else if (Const.AppStatusDis.AppStatusDis_Download.equals(mAppStatusDis)) {//下载
				mTabsContainer.setVisibility(View.VISIBLE); 
				mFlBottomDownload.setVisibility(View.GONE);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				if (UtilTools.isSubscribeTask(mDownloadTask)) {
					mPbBottomDownload.setText(R.string.appdetail_btn_appointment_prompt);
				} else {
					if (mMobileAppInfo != null) {
						if (mMobileAppInfo.getPrizeFlag() == 1) {
							mPbBottomDownload.setText("" + getResources().getString(R.string.app_detail_download_prize_download));
						} else {
							mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(AppDetailActivity.this, mAppStatusDis) + "(" + UtilTools.byte2String(mMobileAppInfo.getPackageSize()) + ")");
						}
					} else {
						mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(AppDetailActivity.this, mAppStatusDis));
					}
				}
				mPbBottomDownload.setEnabled(true);
				mPbBottomDownload.setProgress(100);
			} else if (Const.AppStatusDis.AppStatusDis_Waiting.equals(mAppStatusDis)) {//等待
				mTabsContainer.setVisibility(View.VISIBLE); 
				mFlBottomDownload.setVisibility(View.GONE);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				if (mMobileAppInfo != null) {
					mPbBottomDownload.setText(getResources().getString(R.string.waiting));
				}
				mPbBottomDownload.setEnabled(true);
				if (mDownloadTask != null) {
					mPbBottomDownload.setProgress((int) mDownloadTask.getProgress());
				}
			} else if (Const.AppStatusDis.AppStatusDis_Open.equals(mAppStatusDis)) {//打开
				mTabsContainer.setVisibility(View.VISIBLE); 
				mFlBottomDownload.setVisibility(View.GONE);
				mPbBottomDownload.setVisibility(View.VISIBLE); 
				mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(AppDetailActivity.this, mAppStatusDis));
				String packageName = mMobileAppInfo.getPackageName();
				HiAppBaseStore.mApp.getPackageManager().getLaunchIntentForPackage(packageName);
				mPbBottomDownload.setEnabled(true);
				mPbBottomDownload.setProgress(100);
			} else if (Const.AppStatusDis.AppStatusDis_Update.equals(mAppStatusDis)) {//更新
				mTabsContainer.setVisibility(View.VISIBLE); 
				mFlBottomDownload.setVisibility(View.GONE);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				if (UtilTools.isSubscribeTask(mDownloadTask)) {
					mPbBottomDownload.setText(R.string.appdetail_btn_appointment_prompt);
				} else {
					mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(AppDetailActivity.this, mAppStatusDis));
				}
				mPbBottomDownload.setEnabled(true);
				mPbBottomDownload.setProgress(100);
			} else if (Const.AppStatusDis.AppStatusDis_Patch_Update.equals(mAppStatusDis)) {//增量更新
				//底部灰色部分
				mTabsContainer.setVisibility(View.VISIBLE); 
				if (mMobileAppInfo != null) {
					mTvnBottomDownloadOld.setText(UtilTools.byte2String(mMobileAppInfo.getPackageSize()));
					mTvnBottomDownloadNew.setText(UtilTools.byte2String(mMobileAppInfo.getPatchFileSize()));
				}
				// Patch update: the panel is shown and the bar hidden. The bar's text is still set
				// for when onClick swaps the two.
				mFlBottomDownload.setVisibility(View.VISIBLE);
				mPbBottomDownload.setVisibility(View.GONE);
				if (UtilTools.isSubscribeTask(mDownloadTask)) {
					mPbBottomDownload.setText(R.string.appdetail_btn_appointment_prompt);
				} else {
					mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(AppDetailActivity.this, mAppStatusDis));
				}
				mPbBottomDownload.setEnabled(true);
				mPbBottomDownload.setProgress(100);
			} else if (Const.AppStatusDis.AppStatusDis_Patching.equals(mAppStatusDis)) {//增量合并中
				mTabsContainer.setVisibility(View.VISIBLE); 
				mFlBottomDownload.setVisibility(View.GONE);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				mPbBottomDownload.setEnabled(true);
				mPbBottomDownload.setProgress(100);
				mPbBottomDownload.setText(getResources().getString(R.string.app_detail_download_patching));
			} else if (Const.AppStatusDis.AppStatusDis_Appointment.equals(mAppStatusDis)) {//预约
				// The appointment states hide the tabs (INVISIBLE keeps their height), the comment
				// and favourite buttons and the rating. They also lock the pager and show the
				// publish date plus a suffix in place of the download count. In the Appointment
				// state the final bar text is the formatted appointment count.
				mPbBottomDownload.setVisibility(View.VISIBLE);
				mPbBottomDownload.setText(getString(R.string.app_detail_download_appointmented));
				isAppointment = true;
				mViewPager.setNoScroll(true);
				mBtnBottomCollection.setVisibility(View.GONE);
				mBtnBottomComment.setVisibility(View.GONE);
				mBtnTabComment.setVisibility(View.GONE);
				mTabsContainer.setVisibility(View.INVISIBLE); 
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date(mMobileAppInfo.getAppointmentPublishDate());
				String onliTime = sdf.format(date) + getString(R.string.app_online_appiontment);
				mTvDownloadCount.setText(onliTime);
				mPbBottomDownload.setEnabled(true);
				mBtnTabRecommend.setVisibility(View.GONE);
				mBtnTabDetail.setVisibility(View.GONE);
				mMobileAppInfo.getAppointmentCount();
				mMrbStar.setVisibility(View.GONE);
				mPbBottomDownload.setText(String.format(getResources().getString(R.string.app_detail_download_appointment), 
						UtilTools.downloadCountToString(AppDetailActivity.this, mMobileAppInfo.getAppointmentCount(), true)));
				mPbBottomDownload.setVisibility(View.VISIBLE);
				mPbBottomDownload.setProgress(100);
			} else if (Const.AppStatusDis.AppStatusDis_Appointmented.equals(mAppStatusDis)) {//已经预约
				mPbBottomDownload.setVisibility(View.VISIBLE);
				mPbBottomDownload.setText(getString(R.string.app_detail_download_appointmented));
				isAppointment = true;
				mViewPager.setNoScroll(true);
				mBtnBottomCollection.setVisibility(View.GONE);
				mBtnBottomComment.setVisibility(View.GONE);
				mBtnTabComment.setVisibility(View.GONE);
				mTabsContainer.setVisibility(View.INVISIBLE); 
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date(mMobileAppInfo.getAppointmentPublishDate());
				String onliTime = sdf.format(date) + getString(R.string.app_online_appiontment);
				mTvDownloadCount.setText(onliTime);
				mMrbStar.setVisibility(View.GONE);
				mBtnTabRecommend.setVisibility(View.GONE);
				mBtnTabDetail.setVisibility(View.GONE);
				mPbBottomDownload.setProgress(100);
			}
		}

		public void checkIfShowToast() {

			// A toast shows only in a build that is not the store itself, for a third-party entry
			// whose parent message equals the package literal below.
			if (!HiAppBaseStore.getApplication().isStore()) {
				if (isFromThird) {

					if ("com.zalmevik.hiphone.appstore".equals(mParentMsg)) {
						UtilTools.showMyToast(AppDetailActivity.this, getString(R.string.app_detail_from_appstore), false, 0);
					}
				}
			}
		}

        /**
         * Acts on the status as it is at the moment of the tap. Installing and patching do
         * nothing, and install calls installClick. Waiting and pause pause the task, while
         * continue and retry start it again. Download, update and appointment first build a task
         * if there is none.
         */
        public void downloadBtnClicked() {

            mAppStatusDis = UtilTools.checkAppStatusDis(mMobileAppInfo);

            //正在安装点击按钮时
            if (Const.AppStatusDis.AppStatusDis_Installing.equals(mAppStatusDis)) {
                // 安装中不做处理
            } else if (Const.AppStatusDis.AppStatusDis_Install.equals(mAppStatusDis)) {
                //安装
                UtilTools.installClick(mDownloadTask);
                // With PERMISSION 0 the bar switches to the installing text and is disabled at
                // once.
                if (HiAppBaseStore.PERMISSION == 0) {
                    mPbBottomDownload.setText(getResources().getString(R.string.app_detail_download_installing));
                    mPbBottomDownload.setEnabled(false);
                }

            } else if (Const.AppStatusDis.AppStatusDis_Waiting.equals(mAppStatusDis)
                    || Const.AppStatusDis.AppStatusDis_Pause.equals(mAppStatusDis)) {
                HiCommonService.getInstance().getDownloadService().pauseDownloadTask(mDownloadTask);
            } else if (Const.AppStatusDis.AppStatusDis_Continue.equals(mAppStatusDis)
                    || Const.AppStatusDis.AppStatusDis_Retry.equals(mAppStatusDis)) {
                // When HiAppBaseStore.MOBILE_STATUS is set and the task is not subscribed, the
                // flow type setting decides. With 0, OrderDownloadDialog asks: its first button
                // subscribes the task and its second starts it. With 2 the task starts at once,
                // and with 1 it is subscribed. Otherwise any subscription is cleared and the task
                // starts.
                if (HiAppBaseStore.MOBILE_STATUS && !UtilTools.isSubscribeTask(mDownloadTask)) {
                    if (SettingUtils.getFlowType(getApplication()) == 0) {
                        new OrderDownloadDialog(new OrderDownloadDialog.OnOrderClickListener() {
                            @Override
                            public void onClick(View view, boolean needWait) {
                                UtilTools.updateDownloadTaskSubscribeType(mDownloadTask, true);
                                refreshDownloadBtn();
                                if (mDownloadTask != null) {
                                    // The first dialog button also cancels the task's
                                    // notification, keyed by the task id cast to int.
                                    DownloadNotificationManager.getInstance(HiAppBaseStore.mApp)
                                            .cancelNotification((int) mDownloadTask.getTaskId());
                                }
                            }
                        }, new OrderDownloadDialog.OnOrderClickListener() {
                            @Override
                            public void onClick(View v, boolean needWait) {
                                UtilTools.doDowbloadTaskNew(mDownloadTask, AppDetailActivity.this, -1);
                            }
                        }, mDownloadTask).show(AppDetailActivity.this);
                    } else if (SettingUtils.getFlowType(getApplication()) == 2) {
                        UtilTools.doDowbloadTaskNew(mDownloadTask, AppDetailActivity.this, -1);
                    } else if (SettingUtils.getFlowType(getApplication()) == 1) {
                        UtilTools.updateDownloadTaskSubscribeType(mDownloadTask, true);
                        refreshDownloadBtn();
                    }
                } else {
                    if (UtilTools.isSubscribeTask(mDownloadTask)) {
                        UtilTools.updateDownloadTaskSubscribeType(mDownloadTask, false);
                    }
                    UtilTools.doDowbloadTaskNew(mDownloadTask, AppDetailActivity.this, -1);
                }
            } else if (Const.AppStatusDis.AppStatusDis_Download.equals(mAppStatusDis)) {
                // Builds a new install task with the intent's attach data and from value, and
                // attaches the listener before starting it.
                if (mDownloadTask == null) {
                    if ("12".equals(mParentType)) {
                        mDownloadTask = UtilTools.getDownloadTaskByMobileAppInfo(mMobileAppInfo, 0, mParentType, mParentMsg, HiAppBaseStore.PERMISSION, from, isWash, true, mAttachData, mOwner);
                    } else {
                        mDownloadTask = UtilTools.getDownloadTaskByMobileAppInfo(mMobileAppInfo, 0, "19", "", HiAppBaseStore.PERMISSION, from, isWash, true, mAttachData, mOwner);
                    }
                    mDownloadTask.addDownloadListener(mDownloadListener);
                }
                if (HiAppBaseStore.MOBILE_STATUS && !UtilTools.isSubscribeTask(mDownloadTask)) {
                    if (SettingUtils.getFlowType(getApplication()) == 0) {
                        new OrderDownloadDialog(new OrderDownloadDialog.OnOrderClickListener() {
                            @Override
                            public void onClick(View view, boolean needWait) {
                                UtilTools.updateDownloadTaskSubscribeType(mDownloadTask, true);
                                refreshDownloadBtn();
                                checkIfShowToast();
                            }
                        }, new OrderDownloadDialog.OnOrderClickListener() {
                            @Override
                            public void onClick(View v, boolean needWait) {
                                DownloadTask downloadTask = mDownloadTask;
                                AppDetailActivity activity = AppDetailActivity.this;
                                UtilTools.doDowbloadTaskNew(downloadTask, activity, -1);
                                checkIfShowToast();
                            }
                        }, mDownloadTask).show(AppDetailActivity.this);
                    } else if (SettingUtils.getFlowType(getApplication()) == 2) {
                        UtilTools.doDowbloadTaskNew(mDownloadTask, AppDetailActivity.this, -1);
                        checkIfShowToast();
                    } else if (SettingUtils.getFlowType(getApplication()) == 1) {
                        UtilTools.updateDownloadTaskSubscribeType(mDownloadTask, true);
                        refreshDownloadBtn();
                        checkIfShowToast();
                    }
                } else {
                    if (UtilTools.isSubscribeTask(mDownloadTask)) {
                        UtilTools.updateDownloadTaskSubscribeType(mDownloadTask, false);
                    }
                    UtilTools.doDowbloadTaskNew(mDownloadTask, AppDetailActivity.this, -1);
                    checkIfShowToast();
                }
                // After the download starts, the pager goes to the recommendation page and the
                // tabs move up under the top bar in one step.
                mViewPager.setCurrentItem(Position_Pager_Recommend);
                // 重新计算悬浮位置
                mMySimpleOnGestureListener.moveTabsToTop();
            } else if (Const.AppStatusDis.AppStatusDis_Open.equals(mAppStatusDis)) {
                UtilTools.runApk(AppDetailActivity.this, mMobileAppInfo.getPackageName());
            } else if (Const.AppStatusDis.AppStatusDis_Update.equals(mAppStatusDis) || Const.AppStatusDis.AppStatusDis_Patch_Update.equals(mAppStatusDis)) {
                // Update tasks are built with patch 1, from -1, empty attach data and owner -1.
                if (mDownloadTask == null) {
                    if ("12".equals(mParentType)) {
                        mDownloadTask = UtilTools.getDownloadTaskByMobileAppInfo(mMobileAppInfo, 1, mParentType, mParentMsg, HiAppBaseStore.PERMISSION, -1, isWash, true, "", -1L);
                    } else {
                        mDownloadTask = UtilTools.getDownloadTaskByMobileAppInfo(mMobileAppInfo, 1, "19", "", HiAppBaseStore.PERMISSION, -1, isWash, true, "", -1L);
                    }
                    mDownloadTask.addDownloadListener(mDownloadListener);
                }
                if (HiAppBaseStore.MOBILE_STATUS && !UtilTools.isSubscribeTask(mDownloadTask)) {
                    if (SettingUtils.getFlowType(getApplication()) == 0) {
                        new OrderDownloadDialog(new OrderDownloadDialog.OnOrderClickListener() {
                            @Override
                            public void onClick(View view, boolean needWait) {
                                UtilTools.updateDownloadTaskSubscribeType(mDownloadTask, true);
                                refreshDownloadBtn();
                                checkIfShowToast();
                            }
                        }, new OrderDownloadDialog.OnOrderClickListener() {
                            @Override
                            public void onClick(View v, boolean needWait) {
                                UtilTools.doDowbloadTaskNew(mDownloadTask, AppDetailActivity.this, -1);
                                checkIfShowToast();
                            }
                        }, mDownloadTask).show(AppDetailActivity.this);
                    } else if (SettingUtils.getFlowType(getApplication()) == 2) {
                        UtilTools.doDowbloadTaskNew(mDownloadTask, AppDetailActivity.this, -1);
                        checkIfShowToast();
                    } else if (SettingUtils.getFlowType(getApplication()) == 1) {
                        UtilTools.updateDownloadTaskSubscribeType(mDownloadTask, true);
                        refreshDownloadBtn();
                        checkIfShowToast();
                    }
                } else {
                    if (UtilTools.isSubscribeTask(mDownloadTask)) {
                        UtilTools.updateDownloadTaskSubscribeType(mDownloadTask, false);
                    }
                    UtilTools.doDowbloadTaskNew(mDownloadTask, AppDetailActivity.this, -1);
                    checkIfShowToast();
                }
                mViewPager.setCurrentItem(Position_Pager_Recommend);
            } else if (Const.AppStatusDis.AppStatusDis_Patching.equals(mAppStatusDis)) {
                // 补丁合并中不做处理
            } else if (Const.AppStatusDis.AppStatusDis_Appointment.equals(mAppStatusDis)) {
                // 预约
                if (mDownloadTask == null) {
                    // Appointment tasks are built with patch 0, from -1 and empty attach data.
                    if ("12".equals(mParentType)) {
                        mDownloadTask = UtilTools.getDownloadTaskByMobileAppInfo(mMobileAppInfo, 0, mParentType, mParentMsg, HiAppBaseStore.PERMISSION, -1, isWash, true, "", -1L);
                    } else {
                        mDownloadTask = UtilTools.getDownloadTaskByMobileAppInfo(mMobileAppInfo, 0, "19", "", HiAppBaseStore.PERMISSION, -1, isWash, true, "", -1L);
                    }
                    mDownloadTask.addDownloadListener(mDownloadListener);
                }
                // The button switches to the booked text at progress 0 and is disabled at the end.
                // The task is started with a callback that schedules the appointment reminder and
                // reports the appointment for the task's package.
                mPbBottomDownload.setVisibility(View.VISIBLE);
                mPbBottomDownload.setText(getString(R.string.app_detail_download_appointmented));
                isAppointment = true;
                mViewPager.setNoScroll(true);
                mPbBottomDownload.setProgress(0);
                if (mDownloadTask != null) {
                    final String appPackName = mDownloadTask.getAppPackName();
                    DownloadTask downloadTask = mDownloadTask;
                    UtilTools.doDowbloadTaskNew(downloadTask, new UtilTools.CPDListener() {
                        @Override
                        public void cpdDownloadRefresh(int progress) {

                            UpdateNotificationUtil.startAppointmentTime(AppDetailActivity.this);
                            //预约上报
                            BusinessLogReport.reportAppointment(appPackName);
                        }

                    }, -1);
                }

                mPbBottomDownload.setEnabled(false);
                checkIfShowToast();
            }
        }
    }

    /**
     * 实现APP交互行为与布局滑动联动
     */
    private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Screen positions recorded on the last scroll: edgeTabsContainer is the top of the tabs
         * and edgeLayoutContainer the top of the container.
         */
        private int edgeTabsContainer = -1;
        private int edgeLayoutContainer = -1;
        /**
         * Pixels left between the bottom of the top bar and the stuck tabs.
         */
        private final int MarginTopTabsContainer = 20;

        /**
         * tabs悬浮至滑动距离顶端
         */
        public void moveTabsToTop() {
            // Moves the tabs straight to their stuck position. Example: a top bar ending at 160
            // gives a limit of 180, and tabs at 900 give a gap of 720, so the container grows by
            // 720 and shifts up by 720. Nothing happens if the tabs are already at or above the
            // limit.
            int[] LTopBar = new int[2];
            int[] LTabsContainer = new int[2];
            int edgeLimit;
            if (ResourceManager.getInstance().isNotInkScreen()) {
                mLayoutTopBarColor.getLocationOnScreen(LTopBar);
                edgeLimit = LTopBar[1] + mLayoutTopBarColor.getHeight() + MarginTopTabsContainer;
            } else {
                mLayoutTopBar.getLocationOnScreen(LTopBar);
                edgeLimit = LTopBar[1] + mLayoutTopBar.getHeight() + MarginTopTabsContainer;
            }

            mTabsContainer.getLocationOnScreen(LTabsContainer);
            int allOffsetOnceHeight = LTabsContainer[1] - edgeLimit;
            if (allOffsetOnceHeight > 0) {
                ViewGroup.LayoutParams params = mLayoutContainer.getLayoutParams();
                params.height = mLayoutContainer.getHeight() + allOffsetOnceHeight;
                mLayoutContainer.setLayoutParams(params);
                mLayoutContainer.setTranslationY(mLayoutContainer.getY() - allOffsetOnceHeight);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceXf, float distanceYf) {
            // distanceY is positive when the finger moves up, and its fraction is truncated.
            int distanceY = (int) distanceYf;

            boolean result = false;
            isGestureOnScroll = true;
            HiLog.d("CEXX => onScroll => isGestureOnScroll : " + isGestureOnScroll);

            HiLog.d("CEXX => onScroll => distanceYf : " + distanceYf + " mLayoutContainer:" + mLayoutContainer.getHeight());

            // On colour screens the title switch runs for every scroll, before the direction test
            // below.
            if (ResourceManager.getInstance().isNotInkScreen()) {
                onScrollChange(distanceY);
            }

            // 纵向移动距离须大于横向移动距离
            if (Math.abs(distanceXf) > Math.abs(distanceY)) {
                // A mostly horizontal drag returns false so the pager can take it.
                result = false;
                return result;
            }

            // Upward drag: until the tabs reach the limit, the container moves up and grows by the
            // same amount, keeping its bottom in place, and the event is consumed.
            if (distanceY > 0) {
                // 屏幕向上滑动
                int[] LTopBar = new int[2];
                int[] LTabsContainer = new int[2];
                int edgeLimit = 0;

                if (ResourceManager.getInstance().isNotInkScreen()) {
                    mLayoutTopBarColor.getLocationOnScreen(LTopBar);
                    edgeLimit = LTopBar[1] + MarginTopTabsContainer + mLayoutTopBarColor.getHeight();
                } else {
                    mLayoutTopBar.getLocationOnScreen(LTopBar);
                    edgeLimit = LTopBar[1] + MarginTopTabsContainer + mLayoutTopBar.getHeight();
                }

                mTabsContainer.getLocationOnScreen(LTabsContainer);
                edgeTabsContainer = LTabsContainer[1];

                int allOffsetOnceHeight = 0;
                //当ContainerTabs贴合TopBar时,直接返回false让下层onScrollView滑动
                if (edgeTabsContainer <= edgeLimit) {
                    // Tabs already stuck: the container's bottom is matched to the top of the
                    // bottom bar by shrinking or growing it, and false lets the page content
                    // scroll.
                    int[] LContainer = new int[2];
                    int[] LBottom = new int[2];
                    mLayoutContainer.getLocationOnScreen(LContainer);
                    mLayoutBottom.getLocationOnScreen(LBottom);

                    // 容器底部超出底栏时缩小高度
                    if (LContainer[1] + mLayoutContainer.getHeight() > LBottom[1]) {
                        HiLog.d("CEXX => mLayoutContainer height adjust 0");

                        int allOffsetOnceHeightA = LContainer[1] + mLayoutContainer.getHeight() - LBottom[1] ;
                        ViewGroup.LayoutParams containerParams = mLayoutContainer.getLayoutParams();
                        containerParams.height = mLayoutContainer.getHeight() - (allOffsetOnceHeightA);
                        mLayoutContainer.setLayoutParams(containerParams);
                        result = false;
                        return result;

                    // 容器底部未到底栏时增加高度
                    }else if(LContainer[1] + mLayoutContainer.getHeight() < LBottom[1]){
                        HiLog.d("CEXX => mLayoutContainer height adjust 1");
                        int allOffsetOnceHeightB = LBottom[1] - (LContainer[1] + mLayoutContainer.getHeight()) ;
                        ViewGroup.LayoutParams containerParams = mLayoutContainer.getLayoutParams();
                        containerParams.height = mLayoutContainer.getHeight() + (allOffsetOnceHeightB);
                        mLayoutContainer.setLayoutParams(containerParams);
                        result = false;
                        return result;
                    }
                } else {

                    // 处于中间状态，本app不处于顶部，也不处于底部
                    allOffsetOnceHeight = edgeTabsContainer - distanceY;
                    // 限制TabsContainer不超过标题栏下方
                    if (allOffsetOnceHeight < edgeLimit) {
                        // Clamp example: with a limit of 180, tabs at 400 and distanceY 250, the
                        // tabs would end at 150, so distanceY becomes 220 and they stop at 180.
                        distanceY += (allOffsetOnceHeight - edgeLimit);
                    }

                    // The container is translated up by distanceY from its current Y, and its
                    // height is raised by the same amount.
                    mLayoutContainer.setTranslationY(mLayoutContainer.getY() - distanceY);
                    //增加整个container的高度
                    ViewGroup.LayoutParams params = mLayoutContainer.getLayoutParams();
                    params.height = mLayoutContainer.getHeight() + distanceY;
                    mLayoutContainer.setLayoutParams(params);
                    result = true;
                }
            } else if (distanceY < 0) {
                // 屏幕向下滑动
                int allOffsetOnceHeight = 0;
                int[] LTopBar = new int[2];
                int[] LContainer = new int[2];

                // A downward drag uses the bottom of the top bar, without the margin, as its
                // limit.
                int edgeLimit = 0;
                if (ResourceManager.getInstance().isNotInkScreen()) {
                    mLayoutTopBarColor.getLocationOnScreen(LTopBar);
                    edgeLimit = LTopBar[1] + mLayoutTopBarColor.getHeight();
                } else {
                    mLayoutTopBar.getLocationOnScreen(LTopBar);
                    edgeLimit = LTopBar[1] + mLayoutTopBar.getHeight();
                }


                mLayoutContainer.getLocationOnScreen(LContainer);
                edgeLayoutContainer = LContainer[1];

                // 本App处于顶部，既mLayoutContainer已经固定，那么直接让滚动View接管
                if (edgeLayoutContainer >= edgeLimit || (mViewPager.getCurrentItem() == Position_Pager_Detail  && mLayoutHandleDetail.mContainerDetail.getScrollY() > 0)
                        //避免Fragment的mListView向下滚动，导致下层滚动View接手滚动，带动mLayoutContainer向下移动
                        || (mViewPager.getCurrentItem() == Position_Pager_Comment && (mLayoutHandleComment.mListView.getFirstVisiblePosition() > 0 || mLayoutHandleComment.mHeaderView.getTop() < 0)
                        || (mViewPager.getCurrentItem() == Position_Pager_Recommend && mLayoutHandleRecommend.mDetailRecommendListView.getScrollY() > 0))) {
                    // The container is left alone when its top is already at or below the limit,
                    // or when the current page's content is scrolled down, so that the content
                    // scrolls back first.
                    result = false;
                } else {
                    // Otherwise the container moves down and shrinks. Clamp example: with a limit
                    // of 200, the container top at 150 and distanceY -80, the top would end at
                    // 230, so distanceY becomes -50 and the top stops at 200.
                    allOffsetOnceHeight = edgeLayoutContainer - distanceY;
                    if (allOffsetOnceHeight > edgeLimit) {
                        distanceY = distanceY + (allOffsetOnceHeight - edgeLimit);
                    }
                    mLayoutContainer.setTranslationY(mLayoutContainer.getY() - distanceY);
                    ViewGroup.LayoutParams params = mLayoutContainer.getLayoutParams();
                    params.height = mLayoutContainer.getHeight() + distanceY;
                    //增加整个container的高度
                    mLayoutContainer.setLayoutParams(params);
                    result = true;
                }
            } else {
                // A zero vertical distance is not consumed.
                result = false;
            }

            return result;
        }
    }
}
