/*
 * Runs the store app's start screen. It decides whether a launch shows a server picture or GIF, a
 * grid of recommended apps to install, a splash ad, or nothing before it moves on to
 * MainPageActivity. onCreate prepares the views, queues silent installs, measures the screen and
 * sets the startup-picture flags. The overridden entry points gotoPortal, handleError and
 * gotoCustomActivity then pass the network-notice dialog and the permission gate before they load
 * system config and start data. generalDefaultDatas feeds showPicture or loadSplashAD, and image
 * results come back through downloadImageRefresh, which starts a countdown on mHandler.
 * mJumpMainRunnable is the shared exit: it is posted on mHandler one second ahead as a fallback,
 * and each path either removes it to take over the timing or lets it run.
 */
package com.zalmevik.hiphone.base.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileStartInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileSysConfigReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileTabReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileStartInfo;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.common.StartupBaseActivity;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.cde.store.util.AndroidUtil;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.bean.MobileAppInfoSelect;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.util.Const;
import com.zalmevik.hiphone.base.util.DownloadProcessUtil;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hiphone.base.util.MyAppLifecycleObserver;
import com.zalmevik.hiphone.base.util.ScilentInstallThread;
import com.zalmevik.hiphone.base.util.ScilentInstallThreadPool;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.TaskUtil;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.NetNoticeDialog;
import com.zalmevik.hiphone.base.view.OrderDownloadDialog;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.environment.EnvironmentService;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.HiCommonService;
import com.ju.sdk.cmpm.JuSDKManager;
import com.ju.sdk.cmpm.contract.ADInterface;
import com.ju.sdk.cmpm.listener.JuSplashAdListener;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class StartPageBaseActivity extends StartupBaseActivity implements ImageDownloadHandler.DownloadImageListener {
    private static final String TAG = StartPageBaseActivity.class.getSimpleName();
    /**
     * Request code for the combined storage and phone-state request; onRequestPermissionsResult
     * ignores results that carry any other code.
     */
    private static final int REQUEST_CODE_PERMISSION = 100;
    /**
     * Flag values for setAppName; any value other than GAME_CENTER selects the app-center name and
     * slogan.
     */
    protected final int GAME_CENTER = 0;
    protected final int APP_CENTER = 1;
    private View mBottomSloganContainer;
    private Button installButton;   //一键安装按钮
    private TextView selectCount;  //已选择
    private TextView mTVAppName;  //APP名称
    private TextView mTVAppSlogan;  //APP口号
    private ImageView typeImageView;  //图片ImageView
    /**
     * Apps offered in the one-click grid. initDataMobileInfos fills it from the start info reply
     * after installed apps are filtered out, and its size decides whether the grid is shown at
     * all.
     */
    private List<MobileAppInfo> mStartAppsList = new ArrayList<>(); //推荐应用集合
    private Button countDownButton; //跳过按钮
    private Button countDownButtonList; //跳过按钮
    private StartAppsAdapter mAdapter; //适配器
    private GridView mGridView; //GridView
    /**
     * Start info groups from the latest start-page reply; initDataMobileInfos flattens the app
     * lists they carry.
     */
    private List<MobileStartInfo> appList = new ArrayList<>();
    /**
     * Picture address from the reply. When it is empty, showPicture skips every picture type, and
     * only the app grid or the splash ad can still appear.
     */
    private String backgroundUrl;
    /**
     * GIF address and size from the reply. A non-empty GIF address is used instead of the still
     * picture whenever ResourceManager.isNotInkScreen returns true.
     */
    private String mGifbackgroundUrl;
    private int mGifPicWidth;
    private int mGifPicHeight;
    /**
     * Boot page id from the reply. It is attached as a string to downloads, detail and topic
     * clicks and the web-page report.
     */
    private long mStartPageId;
    /**
     * True while the grid has at least one app selected. The adapter listener sets it, and the
     * install button reads it to decide whether to queue downloads.
     */
    private boolean isOneClickInstall = false;
    private RelativeLayout llMainList;
    private LinearLayout installMainList;
    private ImageView app_list_bg;
    private NetNoticeDialog mNetNoticeDialog;
    private PermissionResultListener mPmListener;
    /**
     * True while a picture is pending. The first successful image in downloadImageRefresh starts
     * the countdown and clears it. A picture click also clears it, so an image that arrives late
     * does not start a countdown.
     */
    private boolean isDelayToMain = true;
    /**
     * Set once the user has left through a skip, install or picture click, so the countdown
     * reaching zero does not open the main page a second time.
     */
    private boolean isJumpDetail = false;
    private RelativeLayout mBgRelativeLayout;
    /**
     * Seconds left on the picture countdown. downloadImageRefresh replaces the default with
     * SettingUtils.getShowTime divided by 1000, so 5000 gives 5.
     */
    private int mDelayMainTime = 5;
    /**
     * Screen size in pixels, filled by gitPixel. A width of 0 makes downloadImageRefresh skip the
     * picture height adjustment.
     */
    private int mSceenWidth = 0;
    private int mSceenHeight = 0;
    private ImageView mLauncherIconImg;
    /**
     * Set when the splash ad is clicked. It makes onPause pause the ad countdown, onResume open
     * the main page on return, and onStop keep this activity alive.
     */
    private boolean mIsAdClicked;
    /**
     * Null until loadSplashAD passes its checks, which is why onPause tests it before use.
     */
    private ADInterface.SplashAdContract mSplashAdContract;

    /**
     * Main-looper handler for both the countdown and the fallback runnable. Message 1 is one tick:
     * while seconds remain, it writes them on the skip button, decrements the count and re-sends
     * itself a second later. At zero it opens the main page, unless the activity is finishing or
     * the user has already left. With mDelayMainTime at 3, the button shows 3, 2 and 1, and the
     * main page opens three seconds after the first tick.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mDelayMainTime > 0) {
                        countDownButton.setText(mDelayMainTime + "  " + getString(R.string.btn_skip));
                        mDelayMainTime--;
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        if (!isFinishing() && !isJumpDetail) {
                            startActivity(getMainPageIntent());
                            AppExitManager.getInstance().finishActivity(StartPageBaseActivity.this);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Fallback jump to the main page. It is posted one second ahead on most paths and removed
     * whenever a picture, ad or app grid takes over the timing. The isFinishing check makes a post
     * that runs after the activity has left do nothing.
     */
    private final Runnable mJumpMainRunnable = new Runnable() {

        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            startActivity(getMainPageIntent());
            AppExitManager.getInstance().finishActivity(StartPageBaseActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);
        // Cleared on every launch, so only an ad click during this start page marks the entry as
        // coming from an ad.
        HiAppBaseStore.isClickAdEnter = false;
        // Applies the cutout handling once the decor view is laid out; see fitHoleFullScreen.
        fitHoleFullScreen(getWindow());
        HiAppBaseStore.getApplication().setActivity(this);
        StringBuilder stringBuilder = new StringBuilder();
        // gitPixel also fills mSceenWidth and mSceenHeight, which downloadImageRefresh uses later.
        // The stored string puts height first, for example 2340x1080.
        String mPixel = gitPixel();
        stringBuilder.append(mPixel);
        HiAppBaseStore.getApplication().setSceenMetrics(stringBuilder.toString());
        mGridView = (GridView) findViewById(R.id.start_apps_gridview);
        llMainList = (RelativeLayout) findViewById(R.id.ll_main_list);
        installMainList = (LinearLayout) findViewById(R.id.ll_install_list);
        installButton = (Button) findViewById(R.id.start_apps_download);
        typeImageView = (ImageView) findViewById(R.id.start_type_image);
        countDownButton = (Button) findViewById(R.id.bt_time_count_down);
        app_list_bg = (ImageView) findViewById(R.id.app_list_bg);
        countDownButtonList = (Button) findViewById(R.id.bt_count_down);
        selectCount = (TextView) findViewById(R.id.start_apps_select_count);
        // Both skip buttons and the install button take their style from ResourceManager.
        ResourceManager.getInstance().setBtnStartPageJump(countDownButton);
        ResourceManager.getInstance().setBtnStartPageJump(countDownButtonList);
        ResourceManager.getInstance().setBtnBgNormalStrokeBlue(installButton);
        mBottomSloganContainer = findViewById(R.id.start_type_view);
        mLauncherIconImg = (ImageView) findViewById(R.id.img_launchericon);
        mTVAppName = (TextView) findViewById(R.id.tvappname);
        mTVAppSlogan = (TextView) findViewById(R.id.tvappnamestate);
        mBgRelativeLayout = (RelativeLayout) findViewById(R.id.iv_main_bg);
        mLauncherIconImg.setBackgroundResource(getLauncherIconViewBackground());
        // Queues installs of finished downloads as soon as the page is created.
        processScilentInstall();
        HiAppBaseStore.isRedCircleClicked = false;
        // Sets the need-show and version-change flags that generalDefaultDatas reads once start
        // data arrives.
        checkAndSetStartupPic();
        HiAppBaseStore.getApplication().initLocalInstalledApps();
        // Refreshes the preset app list in the background. Its reply only updates the application
        // object and does not change this screen.
        getPresetApps();
        // Listeners are attached last, after every view has been looked up.
        initViewListeners();
    }

    private void loadSplashAD() {
        // The ad is loaded only when HiAppStore.isSafe is set and SettingUtils reports the app was
        // already started today. Otherwise nothing is removed, so a jump already posted on
        // mHandler still runs.
        boolean hasStartAppThisDay = SettingUtils.haveStartedAPP(this);
        if (!HiAppStore.isSafe || !hasStartAppThisDay) {
            return;
        }
        // The ad SDK is initialised here, only on launches that may show an ad.
        HiAppBaseStore.getApplication().initAdSDK();
        HiLog.d("onAdFail haveStartedAPP mInterstitialAd: " + hasStartAppThisDay);
        mSplashAdContract = JuSDKManager.getInstance().getSplashAdContract(getLauncherIconViewBackground());
        // The ad is drawn into mBgRelativeLayout; getPid and getAppId come from the subclass.
        mSplashAdContract.loadSplashAd(this, getPid(),
                getAppId(),
                mBgRelativeLayout, new JuSplashAdListener() {
                    @Override
                    public void onAdFail(String s) {
                        Log.d(TAG, "onAdFail message = " + s);
                        // Failure and dismissal both post the jump at once, so the main page
                        // follows the ad with no further delay.
                        mHandler.post(mJumpMainRunnable);
                    }

                    @Override
                    public void onAdDismissed() {
                        Log.d(TAG, "onAdFail onAdDismissed");
                        mHandler.post(mJumpMainRunnable);
                    }

                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "onAdFail onAdShow");
                        // Once the ad is visible it replaces the slogan footer. The one-second
                        // fallback is removed so the ad's own timing decides when to leave.
                        mBottomSloganContainer.setVisibility(View.GONE);
                        mBgRelativeLayout.setVisibility(View.VISIBLE);
                        mHandler.removeCallbacks(mJumpMainRunnable);
                    }

                    @Override
                    public void onAdClicked() {
                        Log.d(TAG, "onAdFail onAdClicked");
                        // Besides marking the entry as coming from an ad, the local flag changes
                        // what onPause, onResume and onStop do. The fallback is removed so the
                        // main page opens only when the user returns.
                        HiAppBaseStore.isClickAdEnter = true;
                        mIsAdClicked = true;
                        mHandler.removeCallbacks(mJumpMainRunnable);
                    }
                });
    }

    /**
     * 给View添加相关的监听器
     */
    private void initViewListeners() {
        // Skip button for the picture. It removes the fallback and sets isJumpDetail, so neither
        // the runnable nor the countdown opens the main page again.
        countDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.removeCallbacks(mJumpMainRunnable);
                isJumpDetail = true;
                Log.d(TAG, "countDownButton.isJumpDetail=" + isJumpDetail);
                startActivity(getMainPageIntent());
                AppExitManager.getInstance().finishActivity(StartPageBaseActivity.this);
            }
        });

        // Skip button shown with the app grid; it behaves exactly like the picture skip button.
        countDownButtonList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.removeCallbacks(mJumpMainRunnable);
                isJumpDetail = true;
                Log.d(TAG, "countDownButton.isJumpDetail=" + isJumpDetail);
                startActivity(getMainPageIntent());
                AppExitManager.getInstance().finishActivity(StartPageBaseActivity.this);
            }
        });

        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the adapter's own wrapped list, where each entry carries its selection
                // state.
                List<MobileAppInfoSelect> stratAppsSelectList = mAdapter.getStratAppsSelectList();
                if (isOneClickInstall) {
                    if (stratAppsSelectList != null && stratAppsSelectList.size() > 0) {
                        final List<DownloadTask> taskList = new ArrayList<DownloadTask>();
                        for (int i = 0; i < stratAppsSelectList.size(); i++) {
                            MobileAppInfoSelect mobileAppInfoSelect = stratAppsSelectList.get(i);
                            MobileAppInfo mobileAppInfo = mobileAppInfoSelect.getMobileAppInfo();

                            // Unselected entries and entries without app info are left out. Apps
                            // that are installing, installed or can already be opened are skipped
                            // too, so only apps that still need a download reach the task list.
                            if (mobileAppInfoSelect.isSelect() && mobileAppInfo != null) {
                                Const.AppStatusDis status = UtilTools.checkAppStatusDis(mobileAppInfo);
                                if (Const.AppStatusDis.AppStatusDis_Installing.equals(status) ||
                                        Const.AppStatusDis.AppStatusDis_Install.equals(status) ||
                                        Const.AppStatusDis.AppStatusDis_Open.equals(status)) {
                                    continue;
                                }
                                // An existing download task with the same package and version code
                                // is reused, so a repeated install does not create a duplicate.
                                // Otherwise a new task is built that carries the start page id.
                                DownloadTask downloadTask = HiCommonService.getInstance().getDownloadContext().getDownloadTaskByPackageNameAndVersionCode(mobileAppInfo.getPackageName(), mobileAppInfo.getVersionCode());
                                if (downloadTask == null) {
                                    downloadTask = UtilTools.getDownloadTaskByMobileAppInfo(mobileAppInfo, 0, "1", StartPageBaseActivity.this.mStartPageId + "", HiAppBaseStore.PERMISSION, -1, false, false, "", -1L);
                                }
                                taskList.add(downloadTask);
                            }
                        }
                        // Off Wi-Fi, the stored flow type decides. 0 shows OrderDownloadDialog, 2
                        // downloads now, 1 only marks the tasks as subscribed, and any other value
                        // leaves them untouched. On Wi-Fi, every task is downloaded at once.
                        if (!HiAppBaseStore.WIFI_STATUS && mStartAppsList.size() > 0) {
                            int i = SettingUtils.getFlowType(getApplicationContext());
                            if (i == 0) {
                                new OrderDownloadDialog(new OrderDownloadDialog.OnOrderClickListener() {

                                    // First dialog choice marks every task as subscribed without
                                    // starting it.
                                    @Override
                                    public void onClick(View v, boolean isClear) {
                                        for (DownloadTask downloadTask : taskList) {
                                            UtilTools.updateDownloadTaskSubscribeType(downloadTask, true);
                                        }
                                    }
                                }, new OrderDownloadDialog.OnOrderClickListener() {

                                    // Second dialog choice clears the subscription mark and starts
                                    // each download now.
                                    @Override
                                    public void onClick(View v, boolean isClear) {
                                        for (DownloadTask downloadTask : taskList) {
                                            UtilTools.updateDownloadTaskSubscribeType(downloadTask, false);
                                            UtilTools.doDowbloadTaskNew(downloadTask, null, -1);
                                        }

                                    }
                                }, taskList).show(StartPageBaseActivity.this);
                                // Returns before the jump below. The start page stays open behind
                                // the dialog, and the fallback is not removed here.
                                return;
                            } else if (i == 2) {
                                for (DownloadTask downloadTask : taskList) {
                                    UtilTools.updateDownloadTaskSubscribeType(downloadTask, false);
                                    UtilTools.doDowbloadTaskNew(downloadTask, null, -1);
                                }
                            } else if (i == 1) {
                                for (DownloadTask downloadTask : taskList) {
                                    UtilTools.updateDownloadTaskSubscribeType(downloadTask, true);
                                }
                            }

                        } else {
                            for (DownloadTask downloadTask2 : taskList) {
                                UtilTools.updateDownloadTaskSubscribeType(downloadTask2, false);
                                UtilTools.doDowbloadTaskNew(downloadTask2, null, -1);

                            }
                        }
                    }

                }
                // With nothing selected, the button reads as finish and a click only leaves for
                // the main page. The fallback is removed and isJumpDetail is set so the main page
                // is not opened twice.
                mHandler.removeCallbacks(mJumpMainRunnable);
                isJumpDetail = true;
                Log.d(TAG, "countDownButton.isJumpDetail=" + isJumpDetail);
                getMainPageDownloadIntent();
            }
        });
    }

    /**
     * 一键安装后跳转到主页面
     */
    private void getMainPageDownloadIntent() {
        // Starts MainPageActivity itself rather than returning an intent. It passes
        // ACTION=DOWNLOADTASK in the extras, then finishes this page through AppExitManager.
        Intent intent = new Intent(StartPageBaseActivity.this, MainPageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("ACTION", "DOWNLOADTASK");
        intent.putExtras(bundle);
        startActivity(intent);
        AppExitManager.getInstance().finishActivity(StartPageBaseActivity.this);
    }

    private void initAdapter() {
        // A new adapter wraps the current mStartAppsList with every app selected.
        mAdapter = new StartAppsAdapter(getApplicationContext(), mStartAppsList);
        // setOnChangeListener reports the current count right away, so the label and button text
        // match the full selection at once. For 6 apps, the label shows the six-app text and
        // isOneClickInstall becomes true. A count of 0 switches the button to finish and stops
        // downloads from being queued.
        mAdapter.setOnChangeListener(new StartAppsAdapter.OnSelectCountChangeListener() {
            @Override
            public void onChange(int count) {
                if (count == 0) {
                    selectCount.setText("");
                    installButton.setText(R.string.hot_apps_finish);
                    isOneClickInstall = false;
                } else {
                    selectCount.setText(getString(R.string.hot_apps_select_apps, count));
                    installButton.setText(R.string.hot_apps_one_click_install);
                    isOneClickInstall = true;
                }
            }
        });
        mGridView.setAdapter(mAdapter);
    }

    private String gitPixel() {
        // Returns the screen size as height x width and stores the density. Any failure yields an
        // empty or partial result instead of throwing.
        String mPixel = "";
        try {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            try {
                // getMetrics leaves out system decorations, so only width and density are taken
                // from it; the height is read again below from the full display.
                mSceenWidth = metrics.widthPixels;
                mSceenHeight = metrics.heightPixels;
                int density = metrics.densityDpi;
                HiAppBaseStore.getApplication().setSceenDpi(density);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // getRealMetrics is called through reflection and refills the same metrics object
                // with the whole display, and only the height is copied from it. If the call
                // fails, the height from getMetrics stays. For a usable area of 1080x2160 and a
                // real height of 2340, the result is 2340x1080.
                Class<?> c = Class.forName("android.view.Display");
                Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                method.invoke(display, metrics);
                mSceenHeight = metrics.heightPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }

            mPixel = mSceenHeight + "x" + mSceenWidth;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mPixel;
    }

    public void setAppName(int flag) {
        if (flag == GAME_CENTER) {
            mTVAppName.setText(getResources().getString(R.string.start_page_des_3));
            mTVAppSlogan.setText(getResources().getString(R.string.start_page_des_4));
        } else {
            mTVAppName.setText(getResources().getString(R.string.start_page_des_1));
            mTVAppSlogan.setText(getResources().getString(R.string.start_page_des_2));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The ad countdown is paused only after an ad click, so the ad does not run out while this
        // page is in the background.
        if (mIsAdClicked && mSplashAdContract != null) {
            mSplashAdContract.pauseCountdown();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After an ad click, coming back to this page opens the main page at once. On a normal
        // start mIsAdClicked is false and nothing happens.
        if (mIsAdClicked) {
            mHandler.post(mJumpMainRunnable);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // The notice dialog is dismissed and dropped on every stop, so showNetNoticeDlg builds
            // a fresh one next time. An exception while dismissing is only printed.
            if (null != mNetNoticeDialog) {
                mNetNoticeDialog.dismiss();
                mNetNoticeDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The start page is not kept once it stops being visible. It is handed to
        // AppExitManager.finishActivity on onStop, except after an ad click, where onResume
        // opens the main page on return.
        if (!mIsAdClicked) {
            AppExitManager.getInstance().finishActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Exceptions thrown by the superclass during destruction are printed, not rethrown.
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getPresetApps() {
        // The last date is stored as a yyyyMMdd string, with an empty default when nothing has
        // been stored yet.
        String lastNotifyDate = SettingUtils.getLastSystemAppListDate(this, "");
        DateFormat df = new SimpleDateFormat("yyyyMMdd");

        Log.d(TAG, "lastNotifyDate=" + lastNotifyDate + "......");
        String nowDate = df.format(new Date(System.currentTimeMillis()));
        Log.d(TAG, "nowDate=" + nowDate + "......");
        Log.d(TAG, "!nowDate.equals(lastNotifyDate=" + !nowDate.equals(lastNotifyDate) + "......");
        // needGetAll is false on the first call of each day, when today's date is also saved, and
        // true on every later call that day. The flag is passed unchanged to getMobilePresetApps.
        boolean needGetAll = true;
        if (!nowDate.equals(lastNotifyDate)) {
            needGetAll = false;
            SettingUtils.setLastSystemAPPListDate(this, nowDate);
        }
        AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobilePresetApps(new DataRetrieveListener() {

            @Override
            public void dataRetrieved(int status, Object object) {
                // A null reply or an empty app list leaves the previously stored preset apps in
                // place.
                MobileAppListReply reply = (MobileAppListReply) object;
                if (object != null) {
                    List<MobileAppInfo> infos = reply.getMobileAppInfos();
                    if (infos != null && infos.size() > 0) {
                        HiAppBaseStore.getApplication().setPresetApps(infos);
                    }
                }

            }
        }, needGetAll);
    }

    private void goOfflinePage() {
        // Removes the fallback first, so the main page does not open on top of the offline page.
        mHandler.removeCallbacks(mJumpMainRunnable);
        OfflineActivity.startOffline(this);
        AppExitManager.getInstance().finishActivity(this);
    }

    private void generalDefaultDatas() {
        // Asks for the start-page info. Nothing happens on a null reply or one with error data,
        // which leaves the fallback each caller posted one second earlier to open the main page.
        // If the reply takes longer than that second, the fallback has already left for the main
        // page.
        AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobileStartInfo(false, new DataRetrieveListener() {

            @Override
            public void dataRetrieved(int status, Object object) {
                MobileStartInfoReply reply = (MobileStartInfoReply) object;
                Log.d(TAG, "generalDefaultDatas.reply ");
                HiLog.d("CEXX => checkAndSetStartupPic => dataRetrieved ");
                if (reply != null && reply.getErrorData() == null) {
                    // Reply values are kept in fields because showPicture, the click handlers and
                    // downloadImageRefresh read them later.
                    long lastUpdateTime = reply.getLastUpdatedUime();
                    long recordLastUpdateTime = SettingUtils.getLastUpdateTime(StartPageBaseActivity.this, 0);
                    appList = reply.getStartInfos();
                    backgroundUrl = reply.getPicBackGroundUrl();
                    mGifbackgroundUrl = reply.getGifPictureUrl();
                    mGifPicWidth = reply.getGifPictureWidth();
                    mGifPicHeight = reply.getGifPictureHeight();
                    Log.d(TAG, "backgroundUrl " + backgroundUrl);
                    mStartPageId = reply.getBootPageId();
                    boolean appVersionExchange = SettingUtils.isAppVersionChange(StartPageBaseActivity.this, false);
                    // The startup page is armed again when the app version changed, or when the
                    // server's update time is positive and differs from the recorded one. This
                    // happens only for users who have already seen the hot apps. With 100 recorded
                    // and 120 received, it re-arms; an update time of 0 never does.
                    if (appVersionExchange || (lastUpdateTime > 0 && lastUpdateTime != recordLastUpdateTime)) {
                        HiLog.d("hxyyzx", " appVersionExchange");
                        boolean flag = SettingUtils.isHaveShowHotApps(getApplicationContext());
                        if (flag) {
                            SettingUtils.setAppVersionChange(StartPageBaseActivity.this, false);
                            SettingUtils.setNeedShowStartupPage(StartPageBaseActivity.this, true);
                        }
                    }
                    // Defaults to true, so a device with nothing stored shows the start picture;
                    // otherwise the splash ad path is taken.
                    boolean flag = SettingUtils.isNeedShowStartupPage(StartPageBaseActivity.this, true);
                    HiLog.d(TAG, " recordLastUpdateTime  " + recordLastUpdateTime + " lastUpdateTime  " + lastUpdateTime + " appVersionExchange " + appVersionExchange + " flag:" + flag);
                    if (flag) {
                        showPicture(reply);
                    } else {
                        loadSplashAD();
                    }
                }
            }
        });
    }

    @Override
    public void gotoPortal() {
        // The notice dialog comes first, and its confirm button later runs firstRefresh. Without
        // the dialog, permissions are checked, and the same three steps run either now or from the
        // permission result.
        if (SettingUtils.isNeedShowNetNotice(this, true)) {
            showNetNoticeDlg();
        } else {
            if (!havePermission()) {
                requestPermission();
                // Assigned right after requestPermission. This works because the permission result
                // is delivered later on the main thread, after this method has returned.
                mPmListener = new PermissionResultListener() {

                    @Override
                    public void onResult() {
                        // The fallback is posted before loading, so the main page still opens one
                        // second later if no picture, grid or ad takes over.
                        mHandler.postDelayed(mJumpMainRunnable, 1000);
                        getSystemConfig();
                        generalDefaultDatas();
                    }
                };
            } else {
                mHandler.postDelayed(mJumpMainRunnable, 1000);
                getSystemConfig();
                generalDefaultDatas();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // Only this page's request code is handled. The request asks for two permissions, and
            // success needs every returned result granted, whether one or two come back. With
            // results GRANTED and DENIED, the denied path runs.
            if ((grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) || (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                // Application init runs only once permissions are granted, and before the pending
                // action stored in mPmListener.
                HiAppBaseStore.getApplication().init();
                if (mPmListener != null) {
                    mPmListener.onResult();
                }
            } else {
                permissionDeniedResult(requestCode);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @SuppressLint("NewApi")
    private void permissionDeniedResult(int requestCode) {
        // The request is repeated only when the system would show a rationale for both
        // permissions. Otherwise, including when either was denied with do not ask again, the app
        // clears its own user data through ActivityManager.
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) && shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
            requestPermission();
        } else {
            try {
                ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData(); // note: it has a return value!
            } catch (Exception e) {
                e.printStackTrace();
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理服务器接口返回错误后
     */
    @Override
    public void handleError(String errorCode, String msg, int type) {
        // Nothing is done once the page is finishing, so a late error does not reopen dialogs or
        // pages.
        if (isFinishing()) return;

        if (SettingUtils.isNeedShowNetNotice(this, true)) {
            showNetNoticeDlg();
        } else {
            // The permission gate here resumes through firstRefresh, which refreshes the service
            // before it loads config and start data.
            if (!havePermission()) {
                requestPermission();
                mPmListener = new PermissionResultListener() {

                    @Override
                    public void onResult() {
                        firstRefresh(true, null);
                    }
                };
            } else {
                try {
                    // Any pending fallback is removed before it is reposted, so only one jump is
                    // queued. Without a network, the offline page is shown instead.
                    mHandler.removeCallbacks(mJumpMainRunnable);
                    if (AndroidUtil.isNetworkConnected(StartPageBaseActivity.this)) {
                        mHandler.postDelayed(mJumpMainRunnable, 1000);
                        getSystemConfig();
                        generalDefaultDatas();
                    } else {
                        goOfflinePage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void gotoCustomActivity(final Intent intent) {
        try {
            // When HiAppStore.isSafe is set, the target starts at once. Otherwise the flag is set,
            // and the target starts only after firstRefresh has refreshed the service, possibly
            // after the permission request.
            if (HiAppStore.isSafe) {
                startActivity(intent);
            } else {
                HiAppStore.isSafe = true;
                if (havePermission()) {
                    firstRefresh(false, intent);
                } else {
                    requestPermission();
                    mPmListener = new PermissionResultListener() {

                        @Override
                        public void onResult() {
                            firstRefresh(false, intent);
                        }
                    };
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the target cannot start, the main page is brought forward instead, reusing a
            // running instance through REORDER_TO_FRONT.
            Intent mainIntent = getMainPageIntent();
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(mainIntent);
        }

        // This page is finished in every case, even while firstRefresh is still running on its
        // background task.
        AppExitManager.getInstance().finishActivity(this);
    }

    @Override
    public void exitApplication() {
        // UtilTools.exit is skipped when the page is already finishing.
        if (!isFinishing()) {
            UtilTools.exit(this);
        }
    }


    /**
     * Holds one pending action that runs once permissions are granted. Each gate replaces the
     * previous action in mPmListener.
     */
    public interface PermissionResultListener {
        public void onResult();
    }


    /**
     * 处理静默安装
     */
    private void processScilentInstall() {
        // Only finished tasks whose genre info is the string 0 and whose install status is 0 are
        // considered.
        List<DownloadTask> downloadTaskList = HiCommonService.getInstance().getDownloadContext().getFinishedTasks();
        for (int i = 0; i < downloadTaskList.size(); i++) {
            DownloadTask task = downloadTaskList.get(i);
            if (String.valueOf(0).equals(task.getGenreInfo()) && task.getInstallStatus() == 0) {
                HiLog.d(TAG, "finished install downloadTask begin:" + task.getAppName() + " packageName:" + task.getAppPackName());

                try {
                    File downFile = task.getSaveFile();
                    // A task is queued only when its saved file exists and is not empty. The
                    // session id is parsed with Integer.valueOf, so a non-numeric id throws
                    // NumberFormatException; the catch absorbs it so the remaining tasks are still
                    // checked.
                    if (null != downFile && downFile.exists() && downFile.length() > 0) {
                        ScilentInstallThreadPool.addScilentInstallTask(new ScilentInstallThread(downloadTaskList.get(i).getAppPackName(), downloadTaskList.get(i).getAppVersion(), Integer.valueOf(downloadTaskList.get(i).getSessionId())));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showNetNoticeDlg() {
        // HiAppStore.isSafe stays false while the notice is pending; loadSplashAD and
        // gotoCustomActivity both read it.
        HiAppStore.isSafe = false;
        Log.d(TAG, "showNetNoticeDlg11111111111111");
        // Built once and reused until a button or onStop clears the reference.
        if (mNetNoticeDialog == null) {
            mNetNoticeDialog = new NetNoticeDialog(this,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Confirming sets the flag back, records the start time and reports
                            // it. It then refreshes, either now or after the permission request.
                            // The reference is cleared so a later call builds a new dialog.
                            mNetNoticeDialog.dismiss();
                            HiAppStore.isSafe = true;
                            MyAppLifecycleObserver.mAppStartTime = System.currentTimeMillis();
                            BusinessLogReport.reportAppUseTime(0, MyAppLifecycleObserver.mAppStartTime, 0);
                            if (havePermission()) {
                                firstRefresh(true, null);
                            } else {
                                requestPermission();
                                mPmListener = new PermissionResultListener() {

                                    @Override
                                    public void onResult() {
                                        firstRefresh(true, null);
                                    }
                                };
                            }
                            mNetNoticeDialog = null;
                        }
                    }, new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Declining closes the dialog and finishes the start page without opening the
                    // main page.
                    mNetNoticeDialog.dismiss();
                    mNetNoticeDialog = null;
                    AppExitManager.getInstance().finishActivity(StartPageBaseActivity.this);
                }
            });
        }
        // isAdded keeps the same dialog from being shown twice.
        if (!mNetNoticeDialog.isAdded()) {
            mNetNoticeDialog.show(this);
        }
    }

    private boolean havePermission() {
        // Both storage writing and phone state must be granted; if either is missing, the result
        // is false.
        int permission1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission2 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        if (permission1 == PackageManager.PERMISSION_GRANTED && permission2 == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestPermission() {
        // Both permissions are requested together, so the result normally carries two entries.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_PERMISSION);
    }

    private void firstRefresh(final boolean isShowNetDlg, final Intent intent) {
        // The fallback is posted on the main-looper handler before the background work starts, so
        // the main page opens one second later unless start data takes over.
        mHandler.postDelayed(mJumpMainRunnable, 1000);
        // Login state is reset before refreshService runs on the background task.
        HiAppBaseStore.mApp.setRefreshApplicationTag(false);
        HiAppBaseStore.mApp.setFailedReason("");
        HiAppBaseStore.mApp.setToken("", 0, false);
        HiLog.d("firstRefresh 进入登录");
        TaskUtil.getInstance().doBackTask(new Runnable() {

            @Override
            public void run() {
                try {
                    // Runs on a background task. Without a network, or on any exception, the
                    // offline page is shown. Otherwise the service is refreshed before the
                    // optional target starts and before config and start data load.
                    if (!EnvironmentService.isNetworkConnected(HiAppBaseStore.mApp)) {
                        Log.d("StartupBaseActivity", "logon failed:" + HiAppBaseStore.mApp.getLoginStatus() + "," + HiAppBaseStore.mApp.getFailedReason());
                        goOfflinePage();
                        return;
                    }
                    AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).refreshService(HiAppBaseStore.mApp);
                    if (intent != null) {
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // As in gotoCustomActivity, a target that can't start gives the main page.
                            Intent mainIntent = getMainPageIntent();
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(mainIntent);
                        }
                    }
                    getSystemConfig();
                    generalDefaultDatas();


                } catch (Exception e) {
                    goOfflinePage();
                }

            }
        });

    }

    private void checkAndSetStartupPic() {
        HiLog.d("CEXX => checkAndSetStartupPic");
        String appVersion = UtilTools.getVersionName();
        String lastAppVersion = SettingUtils.getLastAppVersion(this, "");
        HiLog.d("CEXX => appVersion : " + appVersion + " packageName:" + UtilTools.getPackageName());
        HiLog.d("CEXX => lastAppVersion : " + lastAppVersion);

        // A different version name, including the empty default on a first run, arms the startup
        // page and stores the new version.
        if (!appVersion.equals(lastAppVersion)) {
            SettingUtils.setNeedShowStartupPage(this, true);
            SettingUtils.setLastAppVersion(this, appVersion);
            // A non-empty previous version means an update rather than a first install, so the
            // version change is recorded. The auto-install setting gets a default only if it was
            // never stored: 0 when HiAppBaseStore.IS_SHOW_PERMISION is set, otherwise -1.
            if (!TextUtils.isEmpty(lastAppVersion)) {
                SettingUtils.setAppVersionChange(this, true);

                //没有初始化过
                if (!SettingUtils.isContainedAutoInstallApk(this)) {
                    if (HiAppBaseStore.IS_SHOW_PERMISION) {
                        SettingUtils.setAutoInstallApk(this, 0);
                    } else {
                        SettingUtils.setAutoInstallApk(this, -1);
                    }
                }
            }
            DownloadProcessUtil.checkIfDownloadTaskHaveScilent();
        } else {
            // With the same version, the change mark is cleared, so generalDefaultDatas re-arms
            // only on a new server update time.
            SettingUtils.setAppVersionChange(this, false);
        }
    }

    private Intent getMainPageIntent() {
        // Plain explicit intent with no flags; callers that need REORDER_TO_FRONT add it
        // themselves.
        Intent intent = new Intent();
        intent.setClass(this, MainPageActivity.class);
        return intent;
    }

    /**
     * Grid adapter for the recommended apps. It copies the given apps into its own list of
     * MobileAppInfoSelect wrappers, all selected, keeps selectCount in step with row clicks, and
     * reports each new count to one listener.
     */
    private static class StartAppsAdapter extends BaseAdapter {

        interface OnSelectCountChangeListener {
            void onChange(int count);
        }

        private int selectCount;
        private LayoutInflater inflater;
        private List<MobileAppInfoSelect> startAppsSelectList;
        private OnSelectCountChangeListener onChangeListener;
        private Context context;

        public void setOnChangeListener(
                OnSelectCountChangeListener onChangeListener) {
            this.onChangeListener = onChangeListener;
            // The current count is reported as soon as a listener is set, so the caller's UI
            // matches the initial all-selected state.
            if (this.onChangeListener != null) {
                onChangeListener.onChange(selectCount);
            }
        }

        public List<MobileAppInfoSelect> getStratAppsSelectList() {
            return startAppsSelectList;
        }

        public StartAppsAdapter(Context context, List<MobileAppInfo> mStartAppsList) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            startAppsSelectList = new ArrayList<MobileAppInfoSelect>();
            // Later changes to the caller's list are not seen, because the adapter keeps its own
            // wrapper list. A null or empty input gives an empty grid with count 0.
            if (null != mStartAppsList && mStartAppsList.size() > 0) {
                for (MobileAppInfo mobileAppInfo : mStartAppsList) {
                    startAppsSelectList.add(new MobileAppInfoSelect(mobileAppInfo, true));
                }
            }

            selectCount = startAppsSelectList.size();
        }

        public void setMobileAppInfos(List<MobileAppInfo> mStartAppsList) {
            // Refills the wrapper list with every app selected and redraws the grid.
            startAppsSelectList.clear();
            if (null != mStartAppsList && mStartAppsList.size() > 0) {
                for (MobileAppInfo mobileAppInfo : mStartAppsList) {
                    startAppsSelectList.add(new MobileAppInfoSelect(mobileAppInfo, true));
                }
            }
            Log.d(TAG, "startAppsSelectList.size=" + startAppsSelectList.size());
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return startAppsSelectList == null ? 0 : startAppsSelectList.size();
        }

        @Override
        public Object getItem(int position) {
            return startAppsSelectList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MobileAppInfoSelect mobileAppInfoSelect = (MobileAppInfoSelect) getItem(position);
            ViewHolder holder = null;
            // New rows get their holder and a click listener once; recycled rows only rebind the
            // holder to the new item. The listener reads the holder from the tag, so a click
            // always acts on the item the row currently shows.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_hot_apps, parent, false);
                holder = new ViewHolder();
                holder.appIcon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
                holder.appName = (TextView) convertView.findViewById(R.id.tx_app_name);
                holder.selectPic = (ImageView) convertView.findViewById(R.id.iv_app_select);
                holder.mobileInfoSelect = mobileAppInfoSelect;
                convertView.setTag(holder);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewHolder holder = (ViewHolder) v.getTag();
                        if (null != holder && null != holder.mobileInfoSelect) {
                            boolean isSelect = holder.mobileInfoSelect.isSelect();
                            // A click flips the selection, moves selectCount by one and updates
                            // the tick icon. With 9 selected, one click gives 8. Clearing them all
                            // gives 0, which switches the install button to finish.
                            isSelect = !isSelect;
                            holder.mobileInfoSelect.setSelect(isSelect);

                            if (isSelect) {
                                selectCount++;
                                ResourceManager.getInstance().setBtnCheckOnIcon(holder.selectPic);
                            } else {
                                selectCount--;
                                ResourceManager.getInstance().setBtnCheckOffIcon(holder.selectPic);
                            }

                            if (onChangeListener != null) {
                                onChangeListener.onChange(selectCount);
                            }
                        }
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.mobileInfoSelect = mobileAppInfoSelect;
            }
            // Icon, name and tick are refreshed on each bind, because a recycled row may still
            // show a previous item.
            ImageDownloadHandler.getInstance(context.getApplicationContext()).downloadAppIcon(mobileAppInfoSelect.getMobileAppInfo().getIconUrl(), holder.appIcon);
            holder.appName.setText(mobileAppInfoSelect.getMobileAppInfo().getName());
            if (mobileAppInfoSelect.isSelect()) {
                ResourceManager.getInstance().setBtnCheckOnIcon(holder.selectPic);
            } else {
                ResourceManager.getInstance().setBtnCheckOffIcon(holder.selectPic);
            }
            UtilTools.processInkTextColorByView(convertView);
            return convertView;
        }

        class ViewHolder {
            ImageView appIcon;
            TextView appName;
            ImageView selectPic; //勾选
            /**
             * Rebound on every getView, so the click handler works on the current item.
             */
            MobileAppInfoSelect mobileInfoSelect;
        }
    }

    private void initDataMobileInfos() {
        // Nothing is added when the reply carried no start info groups.
        if (appList == null || appList.size() == 0) {
            return;
        }
        List<MobileAppInfo> filterMobileAppAppsList = new ArrayList<>();
        HiLog.d("appList size " + appList.size());
        boolean flag = SettingUtils.isHaveShowHotApps(getApplicationContext());
        // Users who have not seen the hot apps get no grid; the fallback is posted instead.
        if (!flag) {
            mHandler.postDelayed(mJumpMainRunnable, 1000);
        } else {
            for (int i = 0; i < appList.size(); i++) {
                if (appList.get(i) != null && appList.get(i).getMobileInfos() != null && appList.get(i).getMobileInfos().size() > 0) {
                    // Flattening copies the references into a new list, so filterMobileApp's
                    // removals leave the reply's own lists untouched.
                    filterMobileAppAppsList.addAll(appList.get(i).getMobileInfos());
                }
            }
            Log.d(TAG, "filterMobileAppAppsList.size0=" + filterMobileAppAppsList.size());
            filterMobileAppAppsList = filterMobileApp(filterMobileAppAppsList);
            // filterMobileApp returns null for an empty list, so null is replaced by an empty
            // list.
            if (filterMobileAppAppsList == null) {
                filterMobileAppAppsList = new ArrayList<>();
            }
            Log.d(TAG, "filterMobileAppAppsList.size1=" + filterMobileAppAppsList.size());
            for (int i = 0; i < filterMobileAppAppsList.size(); i++) {
                mStartAppsList.add(filterMobileAppAppsList.get(i));
                // Adding stops once the list holds more than 8 apps, so an empty list grows to at
                // most 9. With 12 apps left after filtering, only the first 9 are offered.
                if (mStartAppsList.size() > 8) {
                    return;
                }
            }
            Log.d(TAG, "initDataMobileInfos.mStartAppsList=" + mStartAppsList.size());
        }
    }

    private void showPicture(final MobileStartInfoReply reply) {
        HiLog.d(TAG, "showPicture MobileStartInfoReply..........");
        // Re-armed on every call, so the first image loaded for this reply starts the countdown.
        isDelayToMain = true;
        if (!TextUtils.isEmpty(backgroundUrl)) {
            // A picture is coming, so the one-second fallback is removed and downloadImageRefresh
            // takes over the timing. A failed download posts the jump there.
            mHandler.removeCallbacks(mJumpMainRunnable);
            Log.d(TAG, "getStartType.........." + reply.getStartType());
            // Start types: 0 opens an app detail, 1 a topic, 4 and 11 a web page, 98 the app grid,
            // and 99 a picture with no click action. Any other type posts the fallback and tries
            // the splash ad. A GIF replaces the still picture when a GIF address exists and
            // isNotInkScreen returns true.
            switch (reply.getStartType()) {
                case 0:
                    if (!TextUtils.isEmpty(mGifbackgroundUrl) && ResourceManager.getInstance().isNotInkScreen()) {
                        ImageDownloadHandler.getInstance(StartPageBaseActivity.this).downloadImageStartGif(StartPageBaseActivity.this, mGifbackgroundUrl, typeImageView, 0, mGifPicWidth, mGifPicHeight, this);
                    } else {
                        ImageDownloadHandler.getInstance(StartPageBaseActivity.this).downloadStartIcon(backgroundUrl, typeImageView, 0, this);
                    }
                    // A picture click opens the main page first and the target above it. It clears
                    // isDelayToMain so a late image does not start a countdown, and sets
                    // isJumpDetail so a running countdown stops short of opening the main page
                    // again.
                    typeImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isDelayToMain = false;
                            mHandler.removeCallbacks(mJumpMainRunnable);
                            startActivity(getMainPageIntent());
                            isJumpDetail = true;
                            MobileAppInfo mobileAppInfo = new MobileAppInfo();
                            mobileAppInfo.setId(reply.getObjectId());
                            UtilTools.clickToDetail(StartPageBaseActivity.this, mobileAppInfo, "1", String.valueOf(mStartPageId), false, -1, null);
                        }
                    });
                    // Storing the reply's update time means the same server update will not re-arm
                    // the startup page on the next launch.
                    SettingUtils.setLastUpdateTime(StartPageBaseActivity.this, reply.getLastUpdatedUime());
                    break;
                case 1:
                    if (!TextUtils.isEmpty(mGifbackgroundUrl) && ResourceManager.getInstance().isNotInkScreen()) {
                        ImageDownloadHandler.getInstance(StartPageBaseActivity.this).downloadImageStartGif(StartPageBaseActivity.this, mGifbackgroundUrl, typeImageView, 1, mGifPicWidth, mGifPicHeight, this);
                    } else {
                        ImageDownloadHandler.getInstance(StartPageBaseActivity.this).downloadStartIcon(backgroundUrl, typeImageView, 1, this);
                    }
                    typeImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isDelayToMain = false;
                            mHandler.removeCallbacks(mJumpMainRunnable);
                            startActivity(getMainPageIntent());
                            isJumpDetail = true;
                            // The topic screen gets the reply's object id and the start page id.
                            TopicDetailActivity.newIntent(StartPageBaseActivity.this, reply.getObjectId(), "1", mStartPageId + "", null);
                        }
                    });
                    SettingUtils.setLastUpdateTime(StartPageBaseActivity.this, reply.getLastUpdatedUime());
                    break;

                case 4:
                case 11:
                    if (!TextUtils.isEmpty(mGifbackgroundUrl) && ResourceManager.getInstance().isNotInkScreen()) {
                        ImageDownloadHandler.getInstance(StartPageBaseActivity.this).downloadImageStartGif(StartPageBaseActivity.this, mGifbackgroundUrl, typeImageView, 4, mGifPicWidth, mGifPicHeight, this);
                    } else {
                        ImageDownloadHandler.getInstance(StartPageBaseActivity.this).downloadStartIcon(backgroundUrl, typeImageView, 4, this);
                    }
                    // The click action is added only when the reply carries a URL; without one,
                    // the picture is shown with no action.
                    if (!TextUtils.isEmpty(reply.getUrl())) {
                        final String url = reply.getUrl();
                        final String urltitle = reply.getObjectname();

                        typeImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isDelayToMain = false;
                                mHandler.removeCallbacks(mJumpMainRunnable);
                                startActivity(getMainPageIntent());
                                isJumpDetail = true;
                                Intent intent = new Intent(StartPageBaseActivity.this, AppWebViewActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("parent_type", "1");
                                bundle.putString("parent_msg", String.valueOf(mStartPageId));
                                bundle.putString("appurl", url);
                                bundle.putString("app_url_name", urltitle);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                // The web visit is reported with the start page id and the object
                                // id.
                                BusinessLogReport.reportAppListView(null, "1", mStartPageId + "", "37", String.valueOf(reply.getObjectId()));
                            }
                        });
                    }
                    SettingUtils.setLastUpdateTime(StartPageBaseActivity.this, reply.getLastUpdatedUime());
                    break;
                case 98:   //推荐应用列表
                    Log.d(TAG, "MobileStartInfoReply.STARTINFO_TYPE_APPLIST111..........");
                    boolean flag = SettingUtils.isHaveShowHotApps(getApplicationContext());
                    // The grid is shown only to users who have already seen the hot apps; others
                    // get the one-second fallback.
                    if (!flag) {
                        mHandler.postDelayed(mJumpMainRunnable, 1000);
                    } else {
                        checkAndShowAppList();
                        // The grid background comes back through downloadImageRefresh with type
                        // 98, which shows the list once the image is ready.
                        ImageDownloadHandler.getInstance(StartPageBaseActivity.this).downloadStartIcon(backgroundUrl, app_list_bg, R.drawable.icon_start, 98, this);
                        SettingUtils.setLastUpdateTime(StartPageBaseActivity.this, reply.getLastUpdatedUime());
                    }
                    break;
                case 99:
                    if (!TextUtils.isEmpty(mGifbackgroundUrl) && ResourceManager.getInstance().isNotInkScreen()) {
                        ImageDownloadHandler.getInstance(StartPageBaseActivity.this).downloadImageStartGif(StartPageBaseActivity.this, mGifbackgroundUrl, typeImageView, 99, mGifPicWidth, mGifPicHeight, this);
                    } else {
                        ImageDownloadHandler.getInstance(StartPageBaseActivity.this).downloadStartIcon(backgroundUrl, typeImageView, 99, this);
                    }
                    SettingUtils.setLastUpdateTime(StartPageBaseActivity.this, reply.getLastUpdatedUime());
                    break;
                default:
                    // Unknown start types leave through the fallback unless the splash ad takes
                    // over.
                    mHandler.postDelayed(mJumpMainRunnable, 1000);
                    loadSplashAD();
                    break;
            }
        } else {
            // Without a picture address, only the app grid can still be shown. For any other type,
            // the startup page is disarmed and the splash ad is tried, leaving the pending
            // fallback in place.
            if (reply.getStartType() == 98) {
                boolean haveShowHotApps = SettingUtils.isHaveShowHotApps(getApplicationContext());
                if (!haveShowHotApps) {
                    mHandler.postDelayed(mJumpMainRunnable, 1000);
                } else {
                    checkAndShowAppList();
                }
            } else {
                HiLog.d("CEXX => NeedShowStartupPage => false");
                SettingUtils.setNeedShowStartupPage(this, false);
                loadSplashAD();
            }

        }
    }

    /**
     * 获取系统配置
     */
    private void getSystemConfig() {
        // The app start is reported on every config load.
        BusinessLogReport.reportAppStart();
        AppStoreServiceHandler mAppStoreServiceHandler = AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp);
        if (HiAppBaseStore.getApplication().isStore()) {
            // Only in store mode: while tabs load, IS_GETTING_TAB is set and the shared tab list
            // is emptied. The reply fills the list with server tabs, or with the default list when
            // the reply is null or has no tabs, and then clears the flag.
            HiAppBaseStore.IS_GETTING_TAB = true;
            HiAppBaseStore.tabInfos.clear();
            mAppStoreServiceHandler.getNewTab(new DataRetrieveListener() {

                @Override
                public void dataRetrieved(int status, Object object) {
                    HiAppBaseStore.tabInfos.clear();
                    if (object != null) {
                        MobileTabReply reply = (MobileTabReply) object;
                        if (reply.getTabinfolist().size() != 0) {
                            HiAppBaseStore.tabInfos.addAll(reply.getTabinfolist());
                        } else {
                            HiAppBaseStore.tabInfos.addAll(UtilTools.getDefaultTabinfolist());
                        }
                    } else {
                        HiAppBaseStore.tabInfos.addAll(UtilTools.getDefaultTabinfolist());
                    }
                    HiAppBaseStore.IS_GETTING_TAB = false;

                }
            });

        }
        // System settings arrive as codename and value pairs. Nothing is stored for a null reply
        // or one with error data. An empty or null list stores the defaults 5 and 4 with all three
        // switches false.
        mAppStoreServiceHandler.getMobileSystemInfo(new DataRetrieveListener() {

            @Override
            public void dataRetrieved(int errorCode, Object object) {
                Log.d(TAG, "dataRetrieved0");
                MobileSysConfigReply reply = (MobileSysConfigReply) object;
                if (reply != null && reply.getErrorData() == null) {
                    if (reply.getMobileSystemInfos() != null && reply.getMobileSystemInfos().size() > 0) {
                        HiAppBaseStore.mobileSysConfigReply.setMobileSystemInfos(reply.getMobileSystemInfos());
                        // Defaults used when an entry is missing or its value fails to parse as an
                        // integer.
                        int picTime = 5;
                        int bannerTime = 4;
                        boolean openBaiduPlay = false;
                        boolean openWashBag = false;
                        boolean ifOpenFeeLog = false;
                        // Each codename maps to one setting. The three switches are true only for
                        // the value 1, so 1 gives true, while 0 or non-numeric text gives false.
                        for (int i = 0; i < reply.getMobileSystemInfos().size(); i++) {
                            if (reply.getMobileSystemInfos().get(i) != null && "picBootPageDispTime".equals(reply.getMobileSystemInfos().get(i).getCodename())) {
                                try {
                                    picTime = Integer.parseInt(reply.getMobileSystemInfos().get(i).getValue());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (reply.getMobileSystemInfos().get(i) != null && "bannerDispTime".equals(reply.getMobileSystemInfos().get(i).getCodename())) {

                                try {
                                    bannerTime = Integer.parseInt(reply.getMobileSystemInfos().get(i).getValue());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if ((reply.getMobileSystemInfos().get(i) != null && "ifCheckBaiduCPD".equals(reply.getMobileSystemInfos().get(i).getCodename()))) {
                                int ret = 0;
                                try {
                                    ret = Integer.parseInt(reply.getMobileSystemInfos().get(i).getValue());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                openBaiduPlay = (ret == 1) ? true : false;

                            } else if ((reply.getMobileSystemInfos().get(i) != null && "openWashBag".equals(reply.getMobileSystemInfos().get(i).getCodename()))) {
                                int ret = 0;
                                try {
                                    ret = Integer.parseInt(reply.getMobileSystemInfos().get(i).getValue());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                openWashBag = (ret == 1) ? true : false;
                            } else if ((reply.getMobileSystemInfos().get(i) != null && "appFeeLogSwitch".equals(reply.getMobileSystemInfos().get(i).getCodename()))) {
                                int ret = 0;
                                try {
                                    ret = Integer.parseInt(reply.getMobileSystemInfos().get(i).getValue());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ifOpenFeeLog = (ret == 1) ? true : false;

                            } else if ((reply.getMobileSystemInfos().get(i) != null && "urlschemes".equals(reply.getMobileSystemInfos().get(i).getCodename()))) {
                                String schemeStr = reply.getMobileSystemInfos().get(i).getValue();
                                if (!TextUtils.isEmpty(schemeStr)) {
                                    HashSet<String> urlSchemes = new HashSet<>();
                                    // The scheme list is split on commas into a set, so a,b,a
                                    // becomes a and b. An empty value keeps the previous set.
                                    final String[] split = schemeStr.split(",");
                                    urlSchemes.addAll(Arrays.asList(split));
                                    HiAppBaseStore.mobileSysConfigReply.setUrlSchemes(urlSchemes);
                                }

                            } else if ((reply.getMobileSystemInfos().get(i) != null && "turnToGame".equals(reply.getMobileSystemInfos().get(i).getCodename()))) {
                                HiAppBaseStore.mobileSysConfigReply.setOpenDetailByGame(reply.getMobileSystemInfos().get(i).getValue());
                            } else if ((reply.getMobileSystemInfos().get(i) != null && "ifOpenSuspensionWindow".equals(reply.getMobileSystemInfos().get(i).getCodename()))) {
                                HiAppBaseStore.mobileSysConfigReply.setOpenSuspensionWindow(reply.getMobileSystemInfos().get(i).getValue());
                            } else if ((reply.getMobileSystemInfos().get(i) != null && "welfareDistrictSwitch".equals(reply.getMobileSystemInfos().get(i).getCodename()))) {
                                HiAppBaseStore.mobileSysConfigReply.setOpenBenifitsByGame(reply.getMobileSystemInfos().get(i).getValue());
                            } else if ((reply.getMobileSystemInfos().get(i) != null && "integralMallName".equals(reply.getMobileSystemInfos().get(i).getCodename()))) {
                                HiAppBaseStore.mobileSysConfigReply.setIntegralMallName(reply.getMobileSystemInfos().get(i).getValue());
                            } else if ((reply.getMobileSystemInfos().get(i) != null && "integralMallUrl".equals(reply.getMobileSystemInfos().get(i).getCodename()))) {
                                HiAppBaseStore.mobileSysConfigReply.setIntegralMallUrl(reply.getMobileSystemInfos().get(i).getValue());
                            } else if ((reply.getMobileSystemInfos().get(i) != null && "regSendPointName".equals(reply.getMobileSystemInfos().get(i).getCodename()))) {
                                HiAppBaseStore.mobileSysConfigReply.setRegSendPointName(reply.getMobileSystemInfos().get(i).getValue());
                            } else if ((reply.getMobileSystemInfos().get(i) != null && "regSendPointUrl".equals(reply.getMobileSystemInfos().get(i).getCodename()))) {
                                HiAppBaseStore.mobileSysConfigReply.setRegSendPointUrl(reply.getMobileSystemInfos().get(i).getValue());
                            } else if ((reply.getMobileSystemInfos().get(i) != null && "integralMallStatus".equals(reply.getMobileSystemInfos().get(i).getCodename()))) {
                                HiAppBaseStore.mobileSysConfigReply.setIntegralMallStatus(reply.getMobileSystemInfos().get(i).getValue());
                            } else if ((reply.getMobileSystemInfos().get(i) != null && "regSendPointStatus".equals(reply.getMobileSystemInfos().get(i).getCodename()))) {
                                HiAppBaseStore.mobileSysConfigReply.setRegSendPointStatus(reply.getMobileSystemInfos().get(i).getValue());
                            }

                            // The refresh broadcast and setShowTime run inside the loop, once per
                            // entry, each saving the values gathered so far. The last pass stores
                            // the final values, so n entries send n broadcasts.
                            Intent intent = new Intent(Const.getRefreshSystemAction(StartPageBaseActivity.this));
                            sendBroadcast(intent);
                            SettingUtils.setShowTime(StartPageBaseActivity.this, picTime, bannerTime, openBaiduPlay, openWashBag, ifOpenFeeLog);
                        }
                    } else {
                        SettingUtils.setShowTime(StartPageBaseActivity.this, 5, 4, false, false, false);
                    }
                }
            }
        });
    }


    /**
     * Ad ids passed to the splash ad request.
     */
    protected abstract String getAppId();

    protected abstract String getPid();

    /**
     * Resource used as the launcher icon background and handed to the splash ad contract.
     */
    protected abstract int getLauncherIconViewBackground();

    /**
     * 图片下载回调
     */
    @Override
    public void downloadImageRefresh(int type, boolean success, Bitmap bmp, int width, int height) {

        // Type 98 is the grid background. On success, for users who have seen the hot apps, the
        // fallback is removed and the grid shown if it has apps; other users get the fallback. A
        // failed download leaves for the main page at once.
        if (type == 98) {
            if (success) {
                boolean flag = SettingUtils.isHaveShowHotApps(getApplicationContext());
                if (flag) {
                    mHandler.removeCallbacks(mJumpMainRunnable);
                    if (mStartAppsList.size() > 0) {
                        llMainList.setVisibility(View.VISIBLE);
                        installMainList.setVisibility(View.VISIBLE);
                    }
                } else {
                    mHandler.postDelayed(mJumpMainRunnable, 1000);
                }
            } else {
                mHandler.post(mJumpMainRunnable);
            }
        } else {
            // Any other type is the start picture or GIF; a failed download leaves for the main
            // page at once.
            if (success) {
                if (isFinishing()) {
                    HiLog.d("StartPageBaseActivity is finishing:");
                    return;
                }
                mHandler.removeCallbacks(mJumpMainRunnable);
                // Clears the full-screen flags so the picture shows with the status bar.
                quitFullScreen();

                // The bitmap's own size is used when a bitmap arrives; otherwise the width and
                // height passed to the callback are used.
                int realWidth = width;
                int realHeight = height;
                if (null != bmp) {
                    realWidth = bmp.getWidth();
                    realHeight = bmp.getHeight();
                }

                if (mSceenWidth != 0 && realWidth > 0) {
                    // The picture is scaled to the screen width, so its shown height is screen
                    // width times height divided by width. If the space left below is larger than
                    // the demen_90 dimension, the picture is lifted by that margin and the slogan
                    // footer takes that height. On a 1080x2340 screen, a 1080x1920 picture leaves
                    // 420 px, which the footer takes when the dimension is smaller.
                    float showHeight = mSceenWidth * realHeight / (realWidth * 1.0f);
                    int offset = getResources().getDimensionPixelSize(R.dimen.demen_90);
                    float other = mSceenHeight - showHeight;
                    HiLog.d("downloadImageRefresh:" + realWidth + " height:" + realHeight + " realHeight:" + showHeight + " offset:" + offset + " realOffset:" + other);
                    if (other > offset) {
                        FrameLayout.LayoutParams picLye = (FrameLayout.LayoutParams) typeImageView.getLayoutParams();
                        picLye.bottomMargin = (int) other;
                        typeImageView.setLayoutParams(picLye);
                        ViewGroup.LayoutParams containLye = mBottomSloganContainer.getLayoutParams();
                        containLye.height = (int) other;
                        mBottomSloganContainer.setLayoutParams(containLye);
                    }
                }

                // Landscape crops to keep the aspect ratio; portrait stretches to fill.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    typeImageView.setScaleType(ScaleType.CENTER_CROP);
                } else {
                    typeImageView.setScaleType(ScaleType.FIT_XY);
                }
                typeImageView.setVisibility(View.VISIBLE);
                countDownButton.setVisibility(View.VISIBLE);
                // The countdown starts only for the first successful picture of a showPicture
                // call. The fallback is removed again because the countdown now decides when to
                // leave.
                if (isDelayToMain) {
                    mDelayMainTime = SettingUtils.getShowTime(this) / 1000;
                    isDelayToMain = false;
                    mHandler.removeCallbacks(mJumpMainRunnable);
                    mHandler.sendEmptyMessage(1);

                }
                // The startup page is disarmed after it is shown, so a later launch shows it only
                // if a version change or a new server update time re-arms it.
                SettingUtils.setNeedShowStartupPage(this, false);
            } else {
                mHandler.post(mJumpMainRunnable);
            }
        }
    }

    /**
     * 从APPIDList里面选出不在手机上已经安装的应用
     */
    private List<MobileAppInfo> filterMobileApp(List<MobileAppInfo> list) {
        if (null != list && list.size() > 0) {
            Map<String, MobileAppInfo> localAppInfos = HiAppBaseStore.getApplication().getLocalInstalledApps();
            // Walks backwards so that removing by index does not skip the next entry. From a, b, c
            // with b installed, b is removed and a and c stay.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i) != null) {
                    String mPackageName = list.get(i).getPackageName();
                    //不显示已安装的应用
                    if (mPackageName != null && localAppInfos.containsKey(mPackageName) && list.get(i).getCornerType() != 4) {
                        list.remove(i);
                    }
                }
            }
            // The same list object is returned, changed in place; null or empty input returns
            // null.
            return list;
        }
        return null;
    }

    private void checkAndShowAppList() {
        // The list is filled before the adapter is built, because the adapter copies it when
        // constructed.
        initDataMobileInfos();
        initAdapter();
        if (mStartAppsList.size() > 0) {
            mHandler.removeCallbacks(mJumpMainRunnable);
            app_list_bg.setVisibility(View.VISIBLE);
            llMainList.setVisibility(View.VISIBLE);
            installMainList.setVisibility(View.VISIBLE);
            SettingUtils.setNeedShowStartupPage(this, false);
        } else {
            loadSplashAD();
        }
    }

    private void quitFullScreen() {
        // Clears FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS on the window attributes and applies
        // them again, then lets UtilTools set the status bar color.
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        UtilTools.setStatusBarColor(this);
    }

    public void fitHoleFullScreen(final Window window) {
        // Posted to the decor view because root window insets are available only once the view is
        // attached.
        window.getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // DisplayCutout exists from Android P on, so older versions keep the default
                // window.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    return;
                }
                try {
                    // Only the first bounding rectangle is examined. Missing insets or an empty
                    // rectangle list throw, and the catch leaves the window as it was.
                    DisplayCutout cutout = window.getDecorView().getRootWindowInsets().getDisplayCutout();
                    // getDisplayCutout()判定为null，等同于底层API判定：hasDisplayCutout =false
                    if (cutout != null) {
                        // 有刘海
                        Rect rect = cutout.getBoundingRects().get(0);
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                        //刘海大于0并且偏左可以认为横屏是右刘海，否则为左刘海,
                        if (rect != null && rect.right > 0 && rect.left == 0) {
                            // A cutout at the left edge gets a black status bar and full-screen
                            // system UI; any other position gets a light status bar with an
                            // immersive sticky layout. Both use the short-edges cutout mode.
                            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                            window.setStatusBarColor(Color.BLACK);
                            window.setAttributes(lp);
                            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_FULLSCREEN);
                            Log.d(TAG, "DisplayCutout DisplayCutout");
                        } else {
                            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                            window.setAttributes(lp);
                            window.setStatusBarColor(0xFFFAFAFA);
                            window.clearFlags(67108864);
                            int visibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                            window.getDecorView().setSystemUiVisibility(visibility);
                            Log.d(TAG, "DisplayCutout layoutInDisplayCutoutMode");
                        }
                        window.setNavigationBarColor(getResources().getColor(R.color.main_buttom));
                        window.setNavigationBarDividerColor(0x1F000000);
                    } else {
                        // Without a cutout, only the short-edges mode and a black status bar are
                        // applied.
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        window.setStatusBarColor(Color.BLACK);
                        window.setAttributes(lp);
                        Log.d(TAG, "DisplayCutout null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
