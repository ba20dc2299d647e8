/*
 * Runs the app store's main screen. It builds a bottom tab bar and a ViewPager of fragments from a
 * tab list, rotates hot words through the search box hint, shows an update-count badge and a timed
 * manage toast, and sends launch actions to ManageActivity. Tabs come from the server, from the
 * shared HiAppBaseStore.tabInfos cache, or from the defaults. Work from background threads, timers
 * and receivers is posted to mLoadDataHandler on the main looper. mFragmentList ties each tab view
 * to its fragment and page index, and both tab clicks and pager swipes keep the checked state in
 * step through it. onCreate must run initView before loadData, and each receiver, listener and
 * timer started in onCreate is released in onDestroy.
 */
package com.zalmevik.hiphone.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCommonResultReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileTabReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.TabInfo;
import com.zalmevik.cde.store.common.LoginStatusManager;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.fragment.BaseFragment;
import com.zalmevik.hiphone.base.activity.fragment.FragmentCategoryBase;
import com.zalmevik.hiphone.base.activity.fragment.FragmentCategoryContainer;
import com.zalmevik.hiphone.base.activity.fragment.FragmentCategoryGame;
import com.zalmevik.hiphone.base.activity.fragment.FragmentPersonal;
import com.zalmevik.hiphone.base.activity.fragment.FragmentSort;
import com.zalmevik.hiphone.base.activity.fragment.FragmentTopic;
import com.zalmevik.hiphone.base.adapter.MainPageViewPageAdapter;
import com.zalmevik.hiphone.base.bean.MobileAppInfoUpgrade;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.listener.FragmentScrollInterface;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hiphone.base.ui.recommand.RecommandAppsActivity;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.util.AppFilterUtil;
import com.zalmevik.hiphone.base.util.Const;
import com.zalmevik.hiphone.base.util.DownloadProcessUtil;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.TaskUtil;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.CommonDialog;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.state.Finished;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.HiCommonService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * Besides building the screen, the activity hides and shows its header for scrolling fragments
 * through FragmentScrollInterface. Its CPDListener callback is empty.
 */
public class MainPageActivity extends BaseActivity implements UtilTools.CPDListener, FragmentScrollInterface {
    private static final String TAG = MainPageActivity.class.getSimpleName();
    public static final String KEY_SEARCH = "SEARCH";
    public static final String KEY_UPDATE = "UPDATE";
    public static final String KEY_DOWNLOAD = "DOWNLOADTASK";
    public static final String KEY_UNINSTALL = "UNINSTALL";
    public static final String KEY_ACTION = "ACTION";
    public static final String FIRST_PAGE_ACTION = "action_first_page";
    public static final String IS_PREVIEW_ACTION = "action_is_preview";

    /**
     * Query parameter read from the launch intent's data URI in initView. A non-empty value
     * replaces the ACTION extra as the action to route.
     */
    public static final String KEY_DATA = "aim";

    /**
     * Static slot set to the most recently created instance in onCreate. The receivers, dialogs
     * and handler callbacks read it.
     */
    public static Context mContext;
    private ImageView mHeadMainIconImg;
    private LinearLayout mLlBottom;
    private ViewPager mMainVp;
    /**
     * Tabs in display order. A TabItem's index grows only when an item is added, so its position
     * here, its pager page and its index are the same number.
     */
    private final List<TabItem> mFragmentList = new ArrayList<>();
    private MainPageViewPageAdapter mMainPageViewAdapter;
    /**
     * Double-back-to-exit flag. The first back press sets it, and MSG_RESET_EXIT_FLAG clears it
     * TIME_DELAY later.
     */
    private boolean canExit = false;
    private BroadcastReceiver mReceiver = null;
    private TextView mSearchFrameTx;
    private View mHeadRedCirceView;
    /**
     * Whether the header is currently slid into view. autoShowOrHideHeader uses it to skip repeat
     * animations, and a checked tab sets it back to true.
     */
    private boolean mIsHeaderShow = true;
    private TextView mNewUpdateTx;
    private LinearLayout mHeaderLayout;
    private View mHmctLoadingView;
    /**
     * Set when the activity is launched with the UNINSTALL action. onCreate then skips the update
     * check, and the network receiver runs that check once the network is up and clears the flag.
     */
    private boolean offLineStatus = false;
    /**
     * Index of the next hot word for the search hint. setHotWords wraps it to 0 when it runs past
     * the end of the list.
     */
    private int hotHintIndex;
    /**
     * The hot word shown in the hint right now. It is passed to the search screen as the
     * "hotwords" extra.
     */
    private String hotWordsSearch;
    private Intent mIntent = null;
    private Bundle mBundle = null;

    private Timer mSearchHintTimer;
    /**
     * 1 * 60 * 1000 = 60000 ms, the period between hot-word hint changes.
     */
    private final int TIME_HOT_WORD_INTERVAL = 1 * 60 * 1000;
    /**
     * 2000 ms, used both as the double-back window and as the delay before the manage toast is
     * shown.
     */
    private final int TIME_DELAY = 2000;
    /**
     * The manage toast stays visible for 3000 ms before MSG_HIDE_MANAGETOAST closes it for good.
     */
    private final int TIME_MANAGE_SHOW = 3000;
    private final int MSG_SHOW_UPDATE = 1000;
    private final int MSG_RESET_EXIT_FLAG = 1002;
    private final int MSG_SHOW_MANAGETOAST = 1003;
    private final int MSG_HIDE_MANAGETOAST = 1004;

    /**
     * True until the first connectivity broadcast has been handled. That first broadcast skips the
     * hot-word reload, because onCreate has already asked for hot words.
     */
    private boolean mIsFirst = true;
    private List<MobileAppInfoUpgrade> updateList;
    private RelativeLayout mManageToast;
    /**
     * Passed to every setCurrentItem call. Ink screens set it to false, so page switches jump
     * without the slide animation.
     */
    private boolean mIsViewPagerAnim = true;

    /**
     * Set between onResume and onPause. A MSG_SHOW_MANAGETOAST that arrives while this is false is
     * dropped.
     */
    private boolean mIsResumed = false;
    private NetStatusReveiver netStatusReveiver;

    /**
     * Page index of the last tab reported to BusinessLogReport. The tab click handler and
     * onPageSelected both update it, so one change of tab is logged once.
     */
    private int mCurrentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HiLog.d(TAG, "onconfig onCreate");
        mContext = this;
        mIntent = getIntent();
        mBundle = mIntent.getExtras();
        // The wait counter is shared with loadData's background poll, so a new instance starts it
        // from zero.
        mCountTabWait = 0;

        // Only the UNINSTALL action marks offline status. Any other extras leave offLineStatus
        // false.
        if (mBundle != null) {
            if (KEY_UNINSTALL.equals(mBundle.get(KEY_ACTION))) {
                offLineStatus = true;
            }
        }
        mIsFirst = true;

        // initView must run first, because loadData shows mHmctLoadingView and can clear mLlBottom
        // and mMainVp, which initView looks up.
        setContentView(R.layout.activity_main_page);
        initView();
        loadData(false);

        // The update list is fetched on a background task and handed to the main thread through
        // MSG_SHOW_UPDATE. The handler reads updateList there, after the worker has written it.
        if (!offLineStatus && SettingUtils.isNotifySoftUpdate(this, true)) {
            TaskUtil.getInstance().doBackTask(new Runnable() {
                @Override
                public void run() {
                    // 获取更新列表
                    updateList = UtilTools.getUpdateList(MainPageActivity.this, 1, 2);
                    mLoadDataHandler.sendEmptyMessage(MSG_SHOW_UPDATE);
                }
            });
        }

        initReceiver();
        processUserIcon();

        UtilTools.checkUpdateAuto(this);

        // When the hot words arrive, the hint rotation restarts from the first word. The callback
        // returns early if the activity is already finishing.
        UtilTools.getHotWords(new UtilTools.OnHotWordsLoadListener() {
            @Override
            public void onLoadSuccess() {
                if (isFinishing()) {
                    return;
                }
                hotHintIndex = 0;
                setHotWords();
            }
        });

        // TimerTask runs on the Timer's own thread, so each tick posts setHotWords to the main
        // handler. With an initial delay of 0 the first tick shows any cached words at once, then
        // every 60 s. onDestroy cancels the timer.
        mSearchHintTimer = new Timer();
        mSearchHintTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mLoadDataHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setHotWords();
                    }
                });
            }
        }, 0, TIME_HOT_WORD_INTERVAL);

        UtilTools.notifyMessageService(mContext);

        // Until the recommended apps have been shown once, every start fetches them from group 1
        // on a background task. The log call reports whether the auto-install setting equals 0.
        if (!SettingUtils.isHaveShowHotApps(getApplicationContext())) {
            TaskUtil.getInstance().doBackTask(new Runnable() {
                @Override
                public void run() {
                    getRecommandAppList(1);
                }
            });
            BusinessLogReport.reportAutoInstallClick(SettingUtils.getAutoInstallApk(this) == 0, 0);

        }

        // Download tasks queued in HiAppBaseStore.sNeedToResumeTasks are restarted with their list
        // position, skipping null slots. The list is then cleared so they are resumed only once.
        if (HiAppBaseStore.sNeedToResumeTasks != null && HiAppBaseStore.sNeedToResumeTasks.size() > 0) {
            for (int i = 0; i < HiAppBaseStore.sNeedToResumeTasks.size(); i++) {
                if (HiAppBaseStore.sNeedToResumeTasks.get(i) != null) {
                    UtilTools.doDowbloadTaskNew(HiAppBaseStore.sNeedToResumeTasks.get(i), this, i);
                }
            }
            HiAppBaseStore.sNeedToResumeTasks.clear();
        }

        registerNetReceiver();

        // Records the first start of the app the first time this screen is created.
        if (!SettingUtils.haveStartedAPP(this)) {
            SettingUtils.setHaveStartedAPP(this);
        }
    }

    /**
     * Registers a receiver for two app-defined actions and a login-state listener. Both are
     * released in onDestroy.
     */
    private void initReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The paused-task count comes from the intent extra and defaults to 0. With 0,
                // showPauseTasksDialog shows nothing.
                if (Const.getPauseTaskAction(mContext).equals(action)) {
                    int taskNums = intent.getIntExtra("KEY_APPSTORE_PAUSETASK_NUMS", 0);
                    showPauseTasksDialog(taskNums);
                } else if (Const.getRefreshSystemAction(mContext).equals(action)) {
                    // A refresh restarts the 2 s manage-toast delay. A pending show and hide are
                    // removed only when a show is queued, so a lone pending hide stays queued.
                    if (mLoadDataHandler.hasMessages(MSG_SHOW_MANAGETOAST)) {
                        mLoadDataHandler.removeMessages(MSG_SHOW_MANAGETOAST);
                        mLoadDataHandler.removeMessages(MSG_HIDE_MANAGETOAST);
                    }
                    mLoadDataHandler.sendEmptyMessageDelayed(MSG_SHOW_MANAGETOAST, TIME_DELAY);
                }
            }
        };
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Const.getPauseTaskAction(mContext));
        mFilter.addAction(Const.getRefreshSystemAction(mContext));
        registerReceiver(mReceiver, mFilter);
        // Login and logout both re-run processUserIcon, so the header icon and the red dot follow
        // the account state.
        LoginStatusManager.registerLoginStatusChangedListener(mLoginStatusListener);
    }

    /**
     * Builds the tabs from one of three sources. Preview mode loads temporary tabs that are never
     * cached. A store build uses the shared tabInfos cache and the IS_GETTING_TAB flag. Any other
     * build uses the default tab list.
     */
    public void loadData(boolean isTmp) {
        mHmctLoadingView.setVisibility(View.VISIBLE);

        if (isTmp) {
            UtilTools.showMyToast(mContext, mContext.getString(R.string.enter_preview_mode), false, 0);
            // Preview tabs fall back to the defaults when the reply is null or its tab list is
            // empty. The cast assumes a non-null result is a MobileTabReply.
            AppStoreServiceHandler.getInstance(getApplication()).getNewTabTmp(new DataRetrieveListener() {
                @Override
                public void dataRetrieved(int ret, Object result) {
                    if (result != null) {
                        MobileTabReply tabReply = (MobileTabReply) result;
                        if (tabReply.getTabinfolist().size() != 0) {
                            initViewPager(tabReply.getTabinfolist());
                            return;
                        }
                    }
                    initViewPager(UtilTools.getDefaultTabinfolist());
                }
            });
            return;
        }

        if (HiAppBaseStore.getApplication().isStore()) {
            // Another caller's tab request is still running, so wait for it off the main thread
            // instead of starting a second one.
            if (HiAppBaseStore.IS_GETTING_TAB) {
                HiLog.d("getting tab wait begin1:" + mCountTabWait);
                TaskUtil.getInstance().doBackTask(new Runnable() {
                    @Override
                    public void run() {
                        // Wait for the running tab request, giving up after 200 polls of 100 ms
                        mCountTabWait = 0;
                        while (HiAppBaseStore.IS_GETTING_TAB) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mCountTabWait++;

                            // The counter grows after each 100 ms sleep, so the loop breaks after
                            // the 201st sleep, about 20 s. Clearing the flag lets a later loadData
                            // start its own request.
                            if (mCountTabWait > 200) {
                                HiAppBaseStore.IS_GETTING_TAB = false;
                                break;
                            }
                        }
                        // If the awaited request left the cache empty, the defaults are used so
                        // the pager always gets tabs.
                        if (HiAppBaseStore.tabInfos.size() == 0) {
                            HiAppBaseStore.tabInfos.addAll(UtilTools.getDefaultTabinfolist());
                        }
                        HiLog.d("getting tab wait begin:" + mCountTabWait);
                        // initViewPager touches views, so the result is posted back to the main
                        // thread.
                        mLoadDataHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                initViewPager(HiAppBaseStore.tabInfos);
                            }
                        });
                    }
                });
            } else {
                // Cache hit: the tabs are built at once with no network request.
                if (HiAppBaseStore.tabInfos.size() > 0) {
                    HiLog.d("getting tab wait begin2:" + mCountTabWait);
                    initViewPager(HiAppBaseStore.tabInfos);
                } else {
                    HiLog.d("getting tab wait begin3:" + mCountTabWait);
                    // Cache miss. The flag is set before the request so any concurrent loadData
                    // waits for it. The old tabs, pager pages and adapter data are cleared while
                    // loading.
                    HiAppBaseStore.IS_GETTING_TAB = true;
                    HiAppBaseStore.tabInfos.clear();
                    mFragmentList.clear();
                    mLlBottom.removeAllViews();
                    mMainVp.removeAllViews();
                    if (mMainPageViewAdapter != null) {
                        mMainPageViewAdapter.notifyDataSetChanged();
                    }
                    AppStoreServiceHandler.getInstance(getApplication()).getNewTab(new DataRetrieveListener() {
                        @Override
                        public void dataRetrieved(int ret, Object result) {
                            // The flag is cleared first so that a background poll waiting on it
                            // ends. The cache is then refilled from the reply, or from the
                            // defaults when the reply is null or empty.
                            HiAppBaseStore.IS_GETTING_TAB = false;

                            HiAppBaseStore.tabInfos.clear();

                            if (result == null || ((MobileTabReply) result).getTabinfolist().size() == 0) {
                                HiAppBaseStore.tabInfos.addAll(UtilTools.getDefaultTabinfolist());
                            } else {
                                MobileTabReply tabReply = (MobileTabReply) result;
                                HiAppBaseStore.tabInfos.addAll(tabReply.getTabinfolist());
                            }

                            initViewPager(HiAppBaseStore.tabInfos);
                        }
                    });
                }
            }
        } else {
            initViewPager(UtilTools.getDefaultTabinfolist());
        }
    }

    private int mCountTabWait = 0;
    /**
     * Main-looper handler that applies all UI updates coming from background tasks, timers and
     * receivers. The other methods also post Runnables to it.
     */
    private final Handler mLoadDataHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESET_EXIT_FLAG:
                    canExit = false;
                    break;
                // Shows the update count on the personal tab's badge, but skips it while the pager
                // is on page index 3. The system notification is posted at most once per calendar
                // day: the day is formatted as yyyyMMdd and compared with the stored date, which
                // is updated before notifying.
                case MSG_SHOW_UPDATE:
                    if (updateList != null && updateList.size() > 0) {
                        HiLog.d("有" + updateList.size() + "个更新");
                        if (mMainVp.getCurrentItem() != 3) {
                            if (mNewUpdateTx != null) {
                                mNewUpdateTx.setVisibility(View.VISIBLE);
                                mNewUpdateTx.setText("" + updateList.size());
                                ResourceManager.getInstance().setRankSortCircleShapeBg(mNewUpdateTx);
                            }

                            String lastNotifyDate = SettingUtils.getLastNotifyUpdateDate(MainPageActivity.this, "");
                            String curDate = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));

                            if (!curDate.equals(lastNotifyDate)) {
                                SettingUtils.setLastNotifyUpdateDate(MainPageActivity.this, curDate);
                                UtilTools.makeNotification(mContext, updateList);
                            }

                        }

                    } else {
                        HiLog.d("没有找到更新");
                        if (mNewUpdateTx != null) {
                            mNewUpdateTx.setVisibility(View.GONE);
                        }
                    }
                    break;
                case MSG_SHOW_MANAGETOAST:
                    if (mIsResumed) {
                        refreshManageToast();
                    }
                    break;
                case MSG_HIDE_MANAGETOAST:
                    // Once the toast times out it is marked closed in settings, so
                    // refreshManageToast will not show it again.
                    SettingUtils.closeManageToast(MainPageActivity.this);
                    mManageToast.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Turns the tab list into TabItems. Every type 1 entry becomes a topic tab, and only the first
     * topic gets isFirst. Types 2, 3, 4, 5 and 0 each give at most one tab, and all other types
     * are skipped. index counts only added tabs. For example, types [1, 2, 2, 5, 9, 0] give topic
     * 0, category 1, sort 2 and personal 3, while the second 2 and the 9 are dropped. An empty tab
     * name falls back to a string resource.
     */
    private void initViewPager(List<TabInfo> tablist) {
        mHmctLoadingView.setVisibility(View.GONE);
        mFragmentList.clear();

        boolean isFirst = true;
        boolean isCategory = true;
        boolean isCategoryApp = true;
        boolean isCategoryGame = true;
        boolean isSort = true;
        boolean isPersonal = true;

        for (int i = 0, index = 0; i < tablist.size(); i++) {
            TabInfo info = tablist.get(i);
            if (info.getTabtype() == 1) {
                BaseFragment fragment = FragmentTopic.newInstance(info, isFirst);
                TabItem tabItem = new TabItem(ResourceManager.getInstance().getMainTabTopicNormal(),
                        ResourceManager.getInstance().getMainTabTopicPress(), info.getTabpicture(),
                        info.getTabtouchpicture(),
                        TextUtils.isEmpty(info.getTabname()) ? getString(R.string.main_tab_topic) : info.getTabname(),
                        fragment, 1, index, info);
                mFragmentList.add(tabItem);
                index++;
                isFirst = false;
            } else if (info.getTabtype() == 2 && isCategory) {
                BaseFragment fragment = null;
                // A type 2 tab is a category container in the store build and a game category
                // fragment otherwise. Later setChecked casts fragmentClass to match this choice.
                if (HiAppBaseStore.getApplication().isStore()) {
                    fragment = FragmentCategoryContainer.getInstance(2, info);
                } else {
                    fragment = FragmentCategoryGame.newInstance(info);
                }
                TabItem tabItem = new TabItem(ResourceManager.getInstance().getMainTabCategoryNormal(),
                        ResourceManager.getInstance().getMainTabCategoryPress(), info.getTabpicture(),
                        info.getTabtouchpicture(),
                        TextUtils.isEmpty(info.getTabname()) ? getString(R.string.main_tab_category) : info.getTabname(),
                        fragment, 2, index, info);
                mFragmentList.add(tabItem);
                index++;
                isCategory = false;
            } else if (info.getTabtype() == 3 && isCategoryApp) {
                BaseFragment fragment = FragmentCategoryContainer.getInstance(3, info);
                TabItem tabItem = new TabItem(ResourceManager.getInstance().getMainTabCategoryNormal(),
                        ResourceManager.getInstance().getMainTabCategoryPress(), info.getTabpicture(),
                        info.getTabtouchpicture(),
                        TextUtils.isEmpty(info.getTabname()) ? getString(R.string.main_tab_category_app) : info.getTabname(),
                        fragment, 3, index, info);
                mFragmentList.add(tabItem);
                index++;
                isCategoryApp = false;
            } else if (info.getTabtype() == 4 && isCategoryGame) {
                BaseFragment fragment = FragmentCategoryContainer.getInstance(4, info);
                TabItem tabItem = new TabItem(ResourceManager.getInstance().getMainTabCategoryNormal(),
                        ResourceManager.getInstance().getMainTabCategoryPress(), info.getTabpicture(),
                        info.getTabtouchpicture(),
                        TextUtils.isEmpty(info.getTabname()) ? getString(R.string.main_tab_category_game) : info.getTabname(),
                        fragment, 4, index, info);
                mFragmentList.add(tabItem);
                index++;
                isCategoryGame = false;
            } else if (info.getTabtype() == 5 && isSort) {
                BaseFragment fragment = FragmentSort.newStoreRanklist(info);
                TabItem tabItem = new TabItem(ResourceManager.getInstance().getMainTabSortNormal(),
                        ResourceManager.getInstance().getMainTabSortPress(), info.getTabpicture(),
                        info.getTabtouchpicture(),
                        TextUtils.isEmpty(info.getTabname()) ? getString(R.string.main_tab_sort) : info.getTabname(),
                        fragment, 5, index, info);
                mFragmentList.add(tabItem);
                index++;
                isSort = false;
            } else if (info.getTabtype() == 0 && isPersonal) {
                BaseFragment fragmentPersonal = FragmentPersonal.newInstance(info);
                TabItem tabItem = new TabItem(ResourceManager.getInstance().getMainTabMyNormal(),
                        ResourceManager.getInstance().getMainTabMyPress(), info.getTabpicture(),
                        info.getTabtouchpicture(),
                        TextUtils.isEmpty(info.getTabname()) ? getString(R.string.main_tab_personal) : info.getTabname(),
                        fragmentPersonal, 0, index, info);
                mFragmentList.add(tabItem);
                index++;
                isPersonal = false;
            }
        }
        // The bottom bar is rebuilt from scratch. Each tab view sits centered in its own
        // RelativeLayout with weight 1, so all tabs share the bar's width equally.
        mLlBottom.removeAllViews();

        int widthOrHeighSize = getResources().getDimensionPixelOffset(R.dimen.demen_32);
        for (int i = 0; i < mFragmentList.size(); i++) {
            TabItem tabItem = mFragmentList.get(i);
            LinearLayout.LayoutParams fateherParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            fateherParams.weight = 1.0f;
            RelativeLayout fateherViewLayout = new RelativeLayout(this);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            fateherViewLayout.addView(tabItem.getView(), params);
            mLlBottom.addView(fateherViewLayout, fateherParams);
            tabItem.setParentViewClick(fateherViewLayout);
            // The first tab starts checked and moves the pager to page 0. The remote image for the
            // state each tab is not showing is preloaded at the demen_32 size: the normal image
            // for the checked first tab, the pressed image for the rest.
            if (i == 0) {
                tabItem.setChecked(true, true);
                if (!TextUtils.isEmpty(tabItem.getImageNormalUrl()) && !isFinishing() && !isDestroyed()) {
                    Glide.with(this).load(tabItem.getImageNormalUrl()).preload(widthOrHeighSize, widthOrHeighSize);
                }
            } else {
                tabItem.setChecked(false, false);
                if (!TextUtils.isEmpty(tabItem.getImagePressUrl()) && !isFinishing() && !isDestroyed()) {
                    Glide.with(this).load(tabItem.getImagePressUrl()).preload(widthOrHeighSize, widthOrHeighSize);
                }
            }

            // The badge view comes from the personal tab. If no type 0 tab exists, mNewUpdateTx
            // keeps its earlier value, which is null on a first build.
            if (tabItem.mTabType == 0) {
                mNewUpdateTx = tabItem.getTvTabNew();
            }
        }

        // A new adapter is made on each rebuild. An offscreen limit of 7 keeps up to seven pages
        // on each side of the current one alive instead of destroying them.
        mMainPageViewAdapter = new MainPageViewPageAdapter(getSupportFragmentManager(), mFragmentList);
        mMainVp.setAdapter(mMainPageViewAdapter);
        mMainVp.setOffscreenPageLimit(7);
        mMainVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                HiLog.d(TAG, "onconfig onPageSelected:" + position + " mCurrentIndex:" + mCurrentIndex);
                // A page change is logged only when it differs from mCurrentIndex. A tab click has
                // already set mCurrentIndex, so the onPageSelected that follows does not log it
                // again.
                if (mCurrentIndex != position && position < mFragmentList.size()) {
                mCurrentIndex = position;
                TabInfo tab = mFragmentList.get(position).mInfo;
                if (tab != null) {
                    BusinessLogReport.reportTabClick(String.valueOf(tab.getObjectid()), mFragmentList.get(position).getTitleString(), tab.getTabtype(), tab.getTaborder());
                }
                }
                // Passing false keeps setChecked from calling setCurrentItem again from inside a
                // page selection.
                for (int i = 0; i < mFragmentList.size(); i++) {
                    mFragmentList.get(i).setChecked(i == position, false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mMainPageViewAdapter.notifyDataSetChanged();
    }

    /**
     * Looks up the screen's views, styles the search box and divider for the device kind, and
     * wires the clicks. It then routes the launch action to ManageActivity.
     */
    private void initView() {
        mHeaderLayout = (LinearLayout) findViewById(R.id.ll_title);
        ResourceManager.getInstance().setHeadViewHeight(mHeaderLayout);

        mLlBottom = (LinearLayout) findViewById(R.id.ll_buttom);
        mManageToast = (RelativeLayout) findViewById(R.id.manage_change_location);
        mHmctLoadingView = findViewById(R.id.layout_progressbar);
        mMainVp = (ViewPager) findViewById(R.id.vp_main);
        mSearchFrameTx = (TextView) findViewById(R.id.tv_main_search);

        ResourceManager.getInstance().setSearchViewStyleHeight(mSearchFrameTx);
        ResourceManager.getInstance().setSearchBoxBg(mSearchFrameTx);
        Drawable searchDrawable = null;
        // On ink devices the divider's color and thickness depend on the screen kind, the search
        // icon changes, and the pager animation is turned off.
        if (HiAppBaseStore.isInk202N) {
            View line = findViewById(R.id.ll_buttom_line);
            int height;
            if (ResourceManager.getInstance().isInkScreen()) {
                line.setBackgroundColor(mContext.getResources().getColor(R.color.black));
                height = mContext.getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline2);
            } else if (ResourceManager.getInstance().isInkColorScreen()) {
                line.setBackgroundColor(mContext.getResources().getColor(R.color.black));
                height = mContext.getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline3);
            } else {
                line.setBackgroundColor(mContext.getResources().getColor(R.color.color_dadada));
                height = mContext.getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline);
            }
            ViewGroup.LayoutParams params = line.getLayoutParams();
            params.height = height;
            line.setLayoutParams(params);

            if (ResourceManager.getInstance().isInkA7Style()) {
                searchDrawable = getResources().getDrawable(R.drawable.icon_search_a7);
                line.setVisibility(View.VISIBLE);
            } else {
                searchDrawable = getResources().getDrawable(R.drawable.ic_elink_svg_search_img);
            }
            mIsViewPagerAnim = false;

            int color = getResources().getColor(R.color.color_565656);
            mSearchFrameTx.setHintTextColor(color);
        } else {
            mIsViewPagerAnim = true;
            searchDrawable = getResources().getDrawable(R.drawable.ic_svg_seach_color);
        }

        // The bounds span from demen_10 to demen_23 horizontally and from 0 to demen_13
        // vertically. The same demen_10 is used as the icon-to-text gap and the right padding.
        int demons = getResources().getDimensionPixelSize(R.dimen.demen_10);
        searchDrawable.setBounds(demons, 0, getResources().getDimensionPixelSize(R.dimen.demen_23),
                getResources().getDimensionPixelSize(R.dimen.demen_13));

        mSearchFrameTx.setCompoundDrawables(searchDrawable, null, null, null);
        mSearchFrameTx.setCompoundDrawablePadding(demons);
        mSearchFrameTx.setPadding(0, 0, demons, 0);
        mHeadMainIconImg = (ImageView) findViewById(R.id.iv_main_head_icon);
        mHeadRedCirceView = findViewById(R.id.iv_main_head_red_circle);

        findViewById(R.id.manage_change_location_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mManageToast.setVisibility(View.GONE);
                SettingUtils.closeManageToast(MainPageActivity.this);
            }
        });

        mSearchFrameTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainPageActivity.this, AppSearchActivity.class);
                intent.putExtra("hotwords", hotWordsSearch);
                startActivity(intent);
            }
        });

        // The ACTION extra is the default. A non-empty "aim" query parameter in the data URI
        // overrides it, and an UPDATE value from the URI also reports an app start.
        String action = getIntent().getStringExtra(KEY_ACTION);

        Uri data = getIntent().getData();
        Log.i(TAG, "main data = " + data);
        if (data != null) {
            String value = data.getQueryParameter(KEY_DATA);
            if (!TextUtils.isEmpty(value)) {
                if (KEY_UPDATE.equals(value)) {
                    BusinessLogReport.reportAppStart();
                }
                action = value;
            }
        }

        // The manage screen types are UPDATE to 0, DOWNLOADTASK to 3 and UNINSTALL to 1.
        // onNewIntent uses the same mapping.
        if (KEY_UPDATE.equals(action)) {
            gotoManage(0);
        } else if (KEY_DOWNLOAD.equals(action)) {
            gotoManage(3);
        } else if (KEY_UNINSTALL.equals(action)) {
            gotoManage(1);
        }
    }

    /**
     * The toast shows only when the user has not closed it, the device is not an ink device, and
     * the mall flag is on with a non-empty URL. When shown, it schedules its own hide after 3 s.
     * HiAppBaseStore.mobileSysConfigReply must be non-null here.
     */
    private void refreshManageToast() {
        if (mManageToast != null) {
            if (!SettingUtils.isCloseManageToast(this) && !HiAppBaseStore.isInk202N) {
                if (HiAppBaseStore.mobileSysConfigReply.isIntegralMallStatus() && !TextUtils.isEmpty(HiAppBaseStore.mobileSysConfigReply.getIntegralMallUrl())) {
                    mManageToast.setVisibility(View.VISIBLE);
                    mLoadDataHandler.sendEmptyMessageDelayed(MSG_HIDE_MANAGETOAST, TIME_MANAGE_SHOW);
                } else {
                    mManageToast.setVisibility(View.GONE);
                }
            } else {
                mManageToast.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        HiLog.d(TAG, "onconfig onRestart");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HiLog.d(TAG, "onconfig onConfigurationChanged");
        // Configuration changes are forwarded to each tab's fragment, skipping null ones.
        for (int i = 0; i < mFragmentList.size(); i++) {
            if (mFragmentList.get(i).fragmentClass != null) {
                mFragmentList.get(i).fragmentClass.onConfigurationChanged(newConfig);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
        HiLog.d(TAG, "onconfig onResume");
        // Registers this instance as the application's current activity and starts any appointment
        // download tasks on each resume.
        HiAppBaseStore.getApplication().setActivity(this);
        DownloadProcessUtil.downloadAppointmentTasks(this);

        // Each resume restarts the 2 s delay before the manage toast, dropping any earlier pending
        // show and hide.
        if (mLoadDataHandler.hasMessages(MSG_SHOW_MANAGETOAST)) {
            mLoadDataHandler.removeMessages(MSG_SHOW_MANAGETOAST);
            mLoadDataHandler.removeMessages(MSG_HIDE_MANAGETOAST);
        }
        mLoadDataHandler.sendEmptyMessageDelayed(MSG_SHOW_MANAGETOAST, TIME_DELAY);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        HiLog.d(TAG, "onconfig onSaveInstanceState");
    }

    @Override
    protected void onPause() {
        super.onPause();
        HiLog.d(TAG, "onconfig onPause");
        mIsResumed = false;
        // Pending toast messages are dropped so the toast does not appear or close while the
        // screen is in the background.
        mLoadDataHandler.removeMessages(MSG_SHOW_MANAGETOAST);
        mLoadDataHandler.removeMessages(MSG_HIDE_MANAGETOAST);
    }

    /**
     * Group count from the first reply that reports more than zero. It stays 0 until then.
     */
    private int mGroupNumbers;
    /**
     * Non-empty recommendation groups collected across the chained requests. The list is handed to
     * RecommandAppsActivity.
     */
    private final ArrayList<MobileAppListReply> mRecommandList = new ArrayList<>();

    /**
     * Requests recommendation groups one after another, starting from groupIndex and recursing
     * with groupIndex + 1 while it is below the group count. For example, a count of 3 requests
     * groups 1, 2 and 3 and stops after 3. Each reply's apps are filtered through
     * AppFilterUtil.getInvalidApps, and empty groups are dropped.
     */
    private void getRecommandAppList(final int groupIndex) {
        Log.i(TAG, "getRecommandAppList " + groupIndex);
        AppStoreServiceHandler.getInstance(getApplication()).getMobileNecessaryApps(groupIndex, new DataRetrieveListener() {
            @Override
            public void dataRetrieved(int ret, Object result) {
                MobileAppListReply reply = (MobileAppListReply) result;
                if (reply != null && reply.getErrorData() == null) {
                    List<MobileAppInfo> tmp = AppFilterUtil.getInvalidApps(reply.getMobileAppInfos());
                    reply.setMobileAppInfos(tmp);

                    if (mGroupNumbers <= 0) {
                        mGroupNumbers = reply.getGroupNum();
                    }

                    if (tmp != null && tmp.size() > 0) {
                        mRecommandList.add(reply);
                    }
                    Log.i(TAG, "getRecommandAppList result  " + groupIndex);
                    // On the last group, pending toast messages are dropped. If any group had
                    // apps, the recommendation screen opens and the shown flag is stored, so later
                    // starts skip this fetch. Otherwise the flag stays unset and the next start
                    // tries again.
                    if (groupIndex < mGroupNumbers) {
                        getRecommandAppList(groupIndex + 1);
                    } else {
                        mLoadDataHandler.removeMessages(MSG_SHOW_MANAGETOAST);
                        mLoadDataHandler.removeMessages(MSG_HIDE_MANAGETOAST);
                        if (mRecommandList != null && mRecommandList.size() > 0) {
                            showAutoInstallCloseDialog();
                            RecommandAppsActivity.startActivity(mContext, mRecommandList);
                            SettingUtils.setHaveShowHotApps(getApplicationContext());
                        } else {
                            Log.i(TAG, "getRecommandAppList empty ");
                            showAutoInstallCloseDialog();
                        }
                    }
                } else {
                    // A failed or error reply on the first group still offers the auto-install
                    // dialog. A failure on a later group ends the chain without opening the
                    // recommendation screen.
                    if (groupIndex == 1) {
                        Log.i(TAG, "getRecommandAppList fail ");
                        mLoadDataHandler.removeMessages(MSG_SHOW_MANAGETOAST);
                        mLoadDataHandler.removeMessages(MSG_HIDE_MANAGETOAST);
                        showAutoInstallCloseDialog();
                    }
                }
            }
        });
    }

    /**
     * Shows the auto-install dialog at most once, gated by the stored flag,
     * HiAppBaseStore.IS_SHOW_PERMISION and PERMISSION == -1. NEW_TASK lets it start from an
     * asynchronous callback.
     */
    private void showAutoInstallCloseDialog() {
        if (!SettingUtils.isHaveShowDialog(this) && HiAppBaseStore.IS_SHOW_PERMISION && HiAppBaseStore.PERMISSION == -1) {
            SettingUtils.setHaveShowDialogFlag(this);
            Intent intent = new Intent(this, AutoInstallCloseDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Each cached entry with info type 7 holds a JSON array string of words, and each array is
     * flattened into one list. An entry that fails to parse is skipped. The word at hotHintIndex
     * is shown and the index then advances. For example, with 3 words the index runs 0, 1, 2, and
     * on the next call 3 wraps to 0.
     */
    private void setHotWords() {
        if (HiAppBaseStore.hotWords.size() > 0) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < HiAppBaseStore.hotWords.size(); i++) {
                MobileAppInfo info = HiAppBaseStore.hotWords.get(i);
                if (info.getInfoType() == 7) {
                    String tmp = info.getHotwords();
                    try {
                        JSONArray jarr = new JSONArray(tmp);
                        for (int j = 0; j < jarr.length(); j++) {
                            list.add(jarr.optString(j));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (list.size() > 0) {
                if (hotHintIndex > list.size() - 1) {
                    hotHintIndex = 0;
                }

                mSearchFrameTx.setHint(String.format(getString(R.string.hot_string_fomat), list.get(hotHintIndex)));
                hotWordsSearch = list.get(hotHintIndex);

                // The static listener, if set, receives the same word that the hint shows.
                if (notifyHotWordsListener != null) {
                    notifyHotWordsListener.setHotWords(list.get(hotHintIndex));
                }

                hotHintIndex++;
            }
        }
    }

    /**
     * Does nothing for a count of 0 or less. The title includes the count. Confirming restarts
     * every download task not in the Finished state, with a null context and index -1. Cancel only
     * dismisses the dialog.
     */
    private void showPauseTasksDialog(int taskNums) {
        if (taskNums > 0 && mContext != null) {
            String title = mContext.getString(R.string.main_download_nums_title, taskNums);
            final CommonDialog dialog = new CommonDialog(title, mContext.getString(R.string.main_download_nums_msg));
            dialog.setPositiveButton(
                    mContext.getString(R.string.main_download_button_confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            List<DownloadTask> tasks = HiCommonService.getInstance().getDownloadContext().getAllTasks();
                            if (tasks.size() > 0) {
                                for (int i = 0; i < tasks.size(); i++) {
                                    DownloadTask task = tasks.get(i);
                                    if (!(task.getState() instanceof Finished)) {
                                        UtilTools.doDowbloadTaskNew(tasks.get(i), null, -1);
                                    }
                                }
                            }
                        }
                    });
            dialog.setNegativeButton(mContext.getString(R.string.main_download_button_cancel), null);
            dialog.show(this);
        }
    }

    /**
     * Runs only when the login status is 0. A non-null reply stores whether a new comment reply
     * exists and resets both red-dot clicked flags. A null reply changes nothing.
     */
    private void checkNewReply() {
        if (HiAppBaseStore.mApp.getLoginStatus() != 0) {
            return;
        }
        AppStoreServiceHandler.getInstance(getApplication()).checkMobileCommentHasNewReply(new DataRetrieveListener() {
            @Override
            public void dataRetrieved(int ret, Object result) {
                MobileCommonResultReply rep = (MobileCommonResultReply) result;
                if (rep == null) {
                    return;
                }
                //渲染红点
                HiAppBaseStore.isHaveNewReply = rep.isHasNewReply();
                if (rep.isHasNewReply()) {
                    HiAppBaseStore.isPortalRedCircleClicked = false;
                    HiAppBaseStore.isPersonalRedCircleNewReplyClicked = false;
                } else {
                    HiAppBaseStore.isPortalRedCircleClicked = false;
                    HiAppBaseStore.isPersonalRedCircleNewReplyClicked = false;
                }
            }
        });
    }

    /**
     * Posted to the main handler so the view changes run on the main looper. The icon is reset to
     * the default photo. A login status of 0 checks for new replies, and any other status clears
     * the reply flags and hides the red dot.
     */
    private void processUserIcon() {
        mLoadDataHandler.post(new Runnable() {
            @Override
            public void run() {
                mHeadMainIconImg.setImageResource(R.drawable.ic_main_photo);
                if (HiAppBaseStore.mApp.getLoginStatus() == 0) {
                    checkNewReply();
                } else {
                    HiAppBaseStore.isHaveNewReply = false;
                    HiAppBaseStore.isPortalRedCircleClicked = false;
                    HiAppBaseStore.isPersonalRedCircleNewReplyClicked = false;
                    mHeadRedCirceView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Routes a new intent using only its ACTION extra; the data URI read in initView is not used
     * here. FIRST_PAGE and PREVIEW both jump to page 0.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getStringExtra(KEY_ACTION);
        if (KEY_UPDATE.equals(action)) {
            gotoManage(0);
        } else if (KEY_DOWNLOAD.equals(action)) {
            gotoManage(3);
        } else if (KEY_UNINSTALL.equals(action)) {
            gotoManage(1);
        } else if (FIRST_PAGE_ACTION.equals(action)) {
            mMainVp.setCurrentItem(0, mIsViewPagerAnim);
        } else if (IS_PREVIEW_ACTION.equals(action)) {
            mMainVp.setCurrentItem(0, mIsViewPagerAnim);
            // The store build reloads all tabs from the temporary preview source. Other builds ask
            // the first FragmentTopic in the tab list to show its preview.
            if (HiAppBaseStore.getApplication().isStore()) {
                loadData(true);
            } else {
                for (int i = 0; i < mFragmentList.size(); i++) {
                    if (mFragmentList.get(i).fragmentClass != null) {
                        BaseFragment fragment = mFragmentList.get(i).fragmentClass;
                        if (fragment instanceof FragmentTopic) {
                            ((FragmentTopic) fragment).showPreView();
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Opens the manage screen with the KEY_TYPE extra, one of the values mapped from the launch
     * actions.
     */
    public void gotoManage(int type) {
        Intent intent = new Intent(mContext, ManageActivity.class);
        intent.putExtra("KEY_TYPE", type);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases each receiver and listener registered in onCreate. The hint timer is cancelled
        // after super.onDestroy, so no further ticks post hot-word updates.
        unregisterReceiver(mReceiver);
        LoginStatusManager.unRegisterLoginStatusChangedListener(mLoginStatusListener);
        unRegisterNetReceiver();
        super.onDestroy();

        if (mSearchHintTimer != null) {
            mSearchHintTimer.cancel();
            mSearchHintTimer = null;
        }
    }

    /**
     * Scroll callback from the fragments. It is ignored when the header is absent or already in
     * the requested state. Hiding slides the header up by its bottom coordinate over 100 ms, which
     * equals its height when its top is at 0.
     */
    @Override
    public void autoShowOrHideHeader(boolean show) {
        if (mHeaderLayout == null) {
            HiLog.d("mHeaderLayout null");
            return;
        }
        if (show == mIsHeaderShow) {
            return;
        }
        mIsHeaderShow = show;

        if (mIsHeaderShow) {
            ViewCompat.animate(mHeaderLayout)
                    .translationY(0).setDuration(100)
                    .setInterpolator(new DecelerateInterpolator()).withLayer()
                    .start();
        } else {
            ViewCompat.animate(mHeaderLayout)
                    .translationY(-mHeaderLayout.getBottom()).setDuration(100)
                    .setInterpolator(new DecelerateInterpolator()).withLayer()
                    .start();
        }
    }

    @Override
    public void cpdDownloadRefresh(int state) {

    }

    @Override
    public void reloadData(View view) {

    }

    /**
     * Account changes other than login and logout leave the header untouched.
     */
    private final LoginStatusManager.OnLoginStatusChangedListener mLoginStatusListener = new LoginStatusManager.OnLoginStatusChangedListener() {

        @Override
        public void onLogined() {
            processUserIcon();
        }

        @Override
        public void onLoginOut() {
            processUserIcon();
        }

        @Override
        public void onAccountChange(CustomerInfo customerInfo) {
        }
    };


    /**
     * Handles connectivity changes. When the network is available it runs the deferred update
     * check if launched offline, reloads each fragment, and refetches hot words if the cache is
     * still empty after the first broadcast. When it is not available, each fragment is told there
     * is no network.
     */
    private class NetStatusReveiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (UtilTools.isNetWorkAvailable(getApplicationContext())) {
                HiLog.d("NetStatusReveiver isNetWorkAvailable");
                // 网络可用的操作
                // 自动更新处理
                if (offLineStatus && SettingUtils.isNotifySoftUpdate(MainPageActivity.this, true)) {
                    // The deferred update check runs on its own thread. offLineStatus is cleared
                    // only after the fetch, so broadcasts arriving before that can start another
                    // check.
                    new Thread() {
                        @Override
                        public void run() {
                            // 获取更新列表
                            updateList = UtilTools.getUpdateList(MainPageActivity.this, 1, 2);
                            mLoadDataHandler.sendEmptyMessage(MSG_SHOW_UPDATE);
                            offLineStatus = false;
                        }
                    }.start();
                }

                //加载
                for (int i = 0; i < mFragmentList.size(); i++) {
                    if (mFragmentList.get(i).fragmentClass != null) {
                        mFragmentList.get(i).fragmentClass.reloadNet();
                    }
                }

                if (!mIsFirst) {
                    if (HiAppBaseStore.hotWords.size() <= 0) {
                        UtilTools.getHotWords(new UtilTools.OnHotWordsLoadListener() {
                            @Override
                            public void onLoadSuccess() {
                                if (isFinishing()) {
                                    return;
                                }
                                hotHintIndex = 0;
                                setHotWords();
                            }
                        });
                    }
                }
            } else {
                HiLog.d("NetStatusReveiver isNetWorkNotVailable");

                for (int i = 0; i < mFragmentList.size(); i++) {
                    if (mFragmentList.get(i).fragmentClass != null) {
                        mFragmentList.get(i).fragmentClass.notHaveNet();
                    }
                }
            }
            // Cleared on both branches, so only the very first broadcast skips the hot-word
            // reload.
            mIsFirst = false;
        }
    }

    /**
     * Listens for the system connectivity-change action string. The receiver is kept so onDestroy
     * can unregister it.
     */
    private void registerNetReceiver() {
        IntentFilter xntentFilter = new IntentFilter();
        xntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        netStatusReveiver = new NetStatusReveiver();
        registerReceiver(netStatusReveiver, xntentFilter);
    }

    private void unRegisterNetReceiver() {
        if (netStatusReveiver != null) {
            unregisterReceiver(netStatusReveiver);
        }
    }

    /**
     * Exits only on a second back press within TIME_DELAY. The first press sets canExit, shows a
     * tip toast and schedules the reset. The second exits through UtilTools.exit and then finishes
     * this activity through AppExitManager if it is not already finishing.
     */
    @Override
    public void onBackPressed() {
        if (canExit) {
            UtilTools.exit(this);
            if (!isFinishing()) {
                AppExitManager.getInstance().finishActivity(this);
            }
        } else {
            mLoadDataHandler.sendEmptyMessageDelayed(MSG_RESET_EXIT_FLAG, TIME_DELAY);
            canExit = true;
            UtilTools.showMyToast(this, getString(R.string.main_exit_tip), false, 0);
        }
    }

    /**
     * Single static listener slot. Each call to setHotWords(HotWordsListener) replaces the
     * previous listener, and null clears it.
     */
    private static HotWordsListener notifyHotWordsListener;

    public interface HotWordsListener {
        void setHotWords(String hotWords);
    }

    public static void setHotWords(HotWordsListener listener) {
        notifyHotWordsListener = listener;
    }

    /**
     * Links one bottom tab view to its fragment, its page index, its tab type, its default
     * drawables and its optional remote image URLs. The view, image, text and badge fields stay
     * null until getView inflates them.
     */
    public class TabItem {
        private int index = 0;

        public AppCompatImageView imageView;
        public TextView textView;
        public View view;
        private int imageNormal;
        private int imagePress;

        private String imageNormalUrl;
        private String imagePressUrl;
        private String titleString;
        public BaseFragment fragmentClass;
        private int mTabType = 0;
        private TabInfo mInfo;
        public TextView tvTabNew;

        public String getImageNormalUrl() {
            return imageNormalUrl;
        }

        public void setImageNormalUrl(String imageNormalUrl) {
            this.imageNormalUrl = imageNormalUrl;
        }

        public String getImagePressUrl() {
            return imagePressUrl;
        }

        public void setImagePressUrl(String imagePressUrl) {
            this.imagePressUrl = imagePressUrl;
        }

        public TabItem(int imageNormal, int imagePress, String imageNormalUrl, String imagePressUrl,
                       String titleString, BaseFragment fragmentClass, int tabType, int index, TabInfo info) {
            this.imageNormal = imageNormal;
            this.imagePress = imagePress;
            this.imageNormalUrl = imageNormalUrl;
            this.imagePressUrl = imagePressUrl;
            this.titleString = titleString;
            this.fragmentClass = fragmentClass;
            this.mTabType = tabType;
            this.index = index;
            this.mInfo = info;
        }

        public TextView getTvTabNew() {
            return tvTabNew;
        }

        public String getTitleString() {
            return titleString;
        }

        public void setTitleString(String titleString) {
            this.titleString = titleString;
        }

        public Fragment getFragmentClass() {
            return fragmentClass;
        }

        public int getImageNormal() {
            return imageNormal;
        }

        public int getImagePress() {
            return imagePress;
        }

        /**
         * Inflates the tab layout only on the first call and reuses it afterwards. An empty title
         * hides the text. The badge background is applied again on every call.
         */
        public View getView() {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.view_tab_indicator, null);
                imageView = (AppCompatImageView) view.findViewById(R.id.tab_iv_image);
                textView = (TextView) view.findViewById(R.id.tab_tv_text);
                tvTabNew = (TextView) view.findViewById(R.id.tv_tab_new);
                if (TextUtils.isEmpty(titleString)) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(titleString);
                }
                imageView.setImageResource(imageNormal);
            }
            ResourceManager.getInstance().setRankSortCircleShapeBg(tvTabNew);
            return view;
        }

        // 点击事件
        public void setParentViewClick(View parentView) {
            if (parentView != null) {
                parentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCurrentIndex != index) {
                            mCurrentIndex = index;
                            BusinessLogReport.reportTabClick(String.valueOf(mInfo.getObjectid()), titleString, mTabType, mInfo.getTaborder());
                        }
                        setChecked(true, true);
                    }
                });
            }
        }

        /**
         * A checked tab posts its work to the main handler: it shows the header, optionally moves
         * the pager, and refreshes its fragment by tab type. The casts rely on the fragment class
         * chosen for each type in initViewPager. An unchecked topic tab stops its banner. The text
         * color and image change right away.
         */
        public void setChecked(final boolean isCheck, final boolean isNeedSetCurrentItem) {

            if (isCheck) {
                mLoadDataHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mIsHeaderShow = true;
                        if (isNeedSetCurrentItem)
                            mMainVp.setCurrentItem(index, mIsViewPagerAnim);

                        if (mHeaderLayout != null) {
                            ViewCompat.animate(mHeaderLayout)
                                    .translationY(0).setDuration(100)
                                    .setInterpolator(new DecelerateInterpolator()).withLayer()
                                    .start();
                        }

                        // The personal tab hides the update badge and slides the header back out,
                        // so the header ends hidden on that tab.
                        if (mTabType == 0 && tvTabNew != null) {
                            tvTabNew.setVisibility(View.GONE);
                            if (mHeaderLayout != null) {
                                ViewCompat.animate(mHeaderLayout)
                                        .translationY(-mHeaderLayout.getBottom()).setDuration(100)
                                        .setInterpolator(new DecelerateInterpolator()).withLayer()
                                        .start();
                            }
                            ((FragmentPersonal) fragmentClass).processUI(true);
                        } else if (mTabType == 5) {
                            FragmentSort fragmentSort = (FragmentSort) fragmentClass;
                            fragmentSort.refresh();
                            fragmentSort.refreshTopShow();
                            fragmentSort.refreshData();
                        } else if (mTabType == 1) {
                            FragmentTopic fragmentTopic = (FragmentTopic) fragmentClass;
                            fragmentTopic.scrollShowWifi(true);
                            fragmentTopic.refresh();
                        } else if (mTabType == 2
                                || mTabType == 3
                                || mTabType == 4) {
                            // Category tabs hold a container in the store build and a
                            // FragmentCategoryBase otherwise, which matches the choice made in
                            // initViewPager.
                            if (HiAppBaseStore.getApplication().isStore()) {
                                FragmentCategoryContainer fragmentCategoryStore = (FragmentCategoryContainer) fragmentClass;
                                fragmentCategoryStore.refresh();
                                fragmentCategoryStore.refreshTopShow();
                                fragmentCategoryStore.refreshData();
                            } else {
                                FragmentCategoryBase fragmentCategory = (FragmentCategoryBase) fragmentClass;
                                fragmentCategory.scrollShowWifi(true);
                            }
                        }

                        if (!isCheck && fragmentClass instanceof FragmentTopic)
                            ((FragmentTopic) fragmentClass).onStopBanner();
                    }
                });
            } else if (fragmentClass instanceof FragmentTopic) {
                mLoadDataHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((FragmentTopic) fragmentClass).onStopBanner();
                    }
                });
            }

            if (textView != null) {
                if (isCheck) {
                    textView.setTextColor(MainPageActivity.this.getResources().getColor(R.color.color_258bfa));
                } else {
                    textView.setTextColor(MainPageActivity.this.getResources().getColor(R.color.black));
                }
            }
            if (imageView != null) {
                // The pressed resource and URL are used when checked, the normal ones otherwise.
                int imageRes = isCheck ? imagePress : imageNormal;
                String imageUrl = isCheck ? imagePressUrl : imageNormalUrl;
                // Only URLs starting with "http" load remotely, with the local resource as
                // placeholder and error image. The view's tag holds the last URL that loaded, so
                // asking again for the same state skips the reload.
                if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http")) {
                    if (imageUrl.equals(imageView.getTag())) {
                        HiLog.d(TAG, "loadtab img tag tab:" + imageUrl);
                        return;
                    }

                    // Glide is not started for a finishing or destroyed activity.
                    if (isDestroyed() || isFinishing())
                        return;
                    final String imgUrlRes = imageUrl;
                    Glide.with(MainPageActivity.this).load(imageUrl).placeholder(imageRes).error(imageRes).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // A failed load clears the tag, so the next setChecked tries the URL
                            // again.
                            imageView.setTag("");
                            HiLog.d(TAG, "loadtab onException tag tab:" + imgUrlRes);
                            return false; // return false if you want Glide to handle everything else.
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            imageView.setTag(imgUrlRes);
                            HiLog.d(TAG, "loadtab onResourceReady tag tab:" + imgUrlRes);
                            return false;
                        }
                    }).into(imageView);
                } else {
                    // With no usable URL the local resource is shown, and the tag is cleared so a
                    // later remote load is not skipped.
                    imageView.setImageResource(imageRes);
                    imageView.setTag("");
                }
            }
        }
    }
}
