/*
 * Abstract Application base shared by the store variants; subclasses supply constants and activity
 * classes. In onCreate it records the singleton and maps page keys to activity class names. It
 * then derives notification action names from the package name and calls the subclass's setConst.
 * After registering lifecycle observers it probes install and uninstall capability, and installs a
 * LogService that sends each download event to the task's listeners and to the notification
 * manager. Finally it registers the receivers and starts auto-update, installed-app scanning and
 * update checks. Many public static fields serve as process-wide state that other classes read and
 * write. When a download finishes, a worker thread processes patches and compares signatures with
 * the installed app. It then queues a silent install, hands the file to the app service, or posts
 * an uninstall dialog to the main thread.
 */
package com.zalmevik.hiphone.base;

import android.Manifest;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ju.sdk.cmpm.JuSDKManager;
import com.ju.sdk.cmpm.bean.ParamBean;
import com.ju.sdk.cmpm.contract.ADGlideCallBack;
import com.ju.sdk.cmpm.contract.ADGlideListener;
import com.zalmevik.appstore.sdk.bean.mobile.MobileSysConfigReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.TabInfo;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.cde.store.bean.SignOnInfo;
import com.zalmevik.cde.store.broadcast.ReceiverAdapterInterface;
import com.zalmevik.cde.store.log.LogService;
import com.zalmevik.cde.store.log.LogUtil;
import com.zalmevik.cde.store.util.AndroidUtil;
import com.zalmevik.hiphone.base.activity.AppDetailActivity;
import com.zalmevik.hiphone.base.activity.AppSearchActivity;
import com.zalmevik.hiphone.base.activity.AppWebViewActivity;
import com.zalmevik.hiphone.base.activity.BenifitsActivity;
import com.zalmevik.hiphone.base.activity.CouponActivity;
import com.zalmevik.hiphone.base.activity.ManageActivity;
import com.zalmevik.hiphone.base.activity.TopicDetailActivity;
import com.zalmevik.hiphone.base.bean.MobileAppInfoUpgrade;
import com.zalmevik.hiphone.base.broadcast.AppManagerReceiver;
import com.zalmevik.hiphone.base.broadcast.DownloadManagerReceiver;
import com.zalmevik.hiphone.base.broadcast.UpdateCheckReceiver;
import com.zalmevik.hiphone.base.common.LoginUtils;
import com.zalmevik.hiphone.base.common.UpdateNotificationUtil;
import com.zalmevik.hiphone.base.patchutil.PatchUtil;
import com.zalmevik.hiphone.base.service.AutoUpdateService;
import com.zalmevik.hiphone.base.util.CrashHandler;
import com.zalmevik.hiphone.base.util.DataReportManager;
import com.zalmevik.hiphone.base.util.DownloadNotificationManager;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hiphone.base.util.MyActivityLifecycleCallbacks;
import com.zalmevik.hiphone.base.util.MyAppLifecycleObserver;
import com.zalmevik.hiphone.base.util.ScilentInstallThread;
import com.zalmevik.hiphone.base.util.ScilentInstallThreadPool;
import com.zalmevik.hiphone.base.util.ScilentUninstallThread;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.ErrDialog;
import com.zalmevik.hitv.cache.ImageCache;
import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.download.bean.DownloadListener;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.hicloud.account.AccountApplication;
import com.zalmevik.hitv.hicloud.util.DeviceConfig;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.CommonTools;
import com.zalmevik.hitv.util.HiCommonService;
import com.zalmevik.hitv.util.SignatureUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class HiAppBaseStore extends com.zalmevik.cde.store.HiAppStore {
    public static List<DownloadTask> mAutoUpdateDownloadTaskList = new ArrayList<DownloadTask>();
    public static List<DownloadTask> sNeedToResumeTasks = new ArrayList<DownloadTask>();
    /**
     * Holds the PackageManager check result for INSTALL_PACKAGES (PERMISSION_GRANTED is 0).
     * checkPermissionAndInit lowers it to -1 when the hidden install method cannot be found, and
     * the download-finish handling compares it against PERMISSION_GRANTED.
     */
    public static int PERMISSION = 0;
    public static int UNINSTALLPERMISSION = 0;
    /**
     * Set from the display metrics in onCreate; 0 until then.
     */
    public static float density = 0f;
    public static ImageCache imageCache = ImageCache.getInstance(60);
    /**
     * Updated by the battery broadcast in registerPrivateReceiver; 100 until the first broadcast
     * arrives.
     */
    public static int BATTERY_LEVEL = 100;
    public static List<MobileAppInfoUpgrade> updateList = new ArrayList<MobileAppInfoUpgrade>();
    public static List<MobileAppInfo> hotWords = new ArrayList<MobileAppInfo>();
    public static boolean isHaveNewReply = false;
    public static boolean isPortalRedCircleClicked = false;
    public static boolean isPersonalRedCircleNewReplyClicked = false;
    public static boolean isHaveUpdate = false;
    public static boolean isRedCircleClicked = false;
    public static boolean WIFI_STATUS = false;
    public static boolean MOBILE_STATUS = false;
    public static boolean isInk202N = UtilTools.isInk202N();
    public static boolean IS_SHOW_PERMISION = true;
    public static boolean IS_GETTING_TAB = false;
    public static boolean isClickAdEnter = false;
    /**
     * Toggled by the screen on and off broadcasts, which also tell AutoUpdateService to reset its
     * checks.
     */
    public static boolean isScreenOn = true;
    public static MobileSysConfigReply mobileSysConfigReply = new MobileSysConfigReply();
    public static List<TabInfo> tabInfos = new ArrayList<TabInfo>();
    public static List<MobileAppInfoUpgrade> skipUpdateList = new ArrayList<MobileAppInfoUpgrade>();
    /**
     * Concurrent maps because several threads can reach them, unlike the ArrayList fields above.
     */
    public static Map<Long, MobileAppListReply> hotTopics = new ConcurrentHashMap<Long, MobileAppListReply>();
    public static Map<Long, DownloadTask> WaitingTask = new ConcurrentHashMap<Long, DownloadTask>();
    /**
     * Bound to the main looper, so worker threads such as the download-finish thread post toasts
     * and dialogs through it.
     */
    public static Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean isStore;
    public boolean isStore() {
        return isStore;
    }

    public void setStore(boolean isStore) {
        this.isStore = isStore;
    }
    public abstract void setConst();

    private Map<String, MobileAppInfo> mPresetApps = null;
    public boolean isPresetApp(String packageName) {
        // False for an empty name or before setPresetApps has run, because the map starts as null.
        return !TextUtils.isEmpty(packageName) && mPresetApps != null && mPresetApps.get(packageName) != null;
    }

    public Map<String, MobileAppInfo> getPresetApps() {
        return mPresetApps;
    }

    public void setPresetApps(List<MobileAppInfo> apps) {
        // Replaces the whole map on each call. Entries with a null package name are skipped, and a
        // later entry for the same package overwrites an earlier one. A null list throws
        // NullPointerException.
        mPresetApps = new HashMap<String, MobileAppInfo>();
        for (MobileAppInfo info : apps ) {
            if (info != null && info.getPackageName() != null) {
                mPresetApps.put(info.getPackageName(), info);
            }
        }
    }

    private static HiAppBaseStore application;
    public static HiAppBaseStore getApplication() {
        // Falls back to the inherited mApp if onCreate has not yet stored this instance. A failed
        // cast is caught and leaves the result null, as does a null mApp.
        if(application == null) {
            if (mApp != null) {
                try {
                    application = (HiAppBaseStore) mApp;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return application;
    }
    /**
     * Resource ids that the subclass fills in setConst. -1 is not a valid resource id, so
     * resolving one before setConst runs fails.
     */
    public int AppNameRes = -1;
    public int AppIconRes = -1;
    public int DisclaimerRes = -1;
    public int AppNotifyIconRes = -1;

    /**
     * Read by the download-finish handler to host the signature-mismatch dialog. When it is null,
     * no dialog is shown.
     */
    private Activity mainActivity = null;
    public void setActivity(Activity activity) {
        mainActivity = activity;
    }
    public Activity getActivity() {
        return mainActivity;
    }

    public abstract Class<?> getStartPageClass();

    @Override
    public ReceiverAdapterInterface getAdapterReceiverInterface() {return mInterface;}
    private ReceiverAdapterInterface mInterface = new ReceiverAdapterInterface() {

        @Override
        public AppManagerBackObject getAppManagerBackAction() {
            AppManagerBackObject mBackObject=new AppManagerBackObject();
            mBackObject.backAction="com.zalmevik.store.tv.view.AppManagePreview.LOGIN";
            // getStartPageClass is resolved on the subclass each time this is called.
            mBackObject.mStartClass=getStartPageClass();
            return mBackObject;
        }

        @Override
        public String getLogoutAction() {
            return "com.zalmevik.hitv.hicloud.account.LOGOUT";
        }

        @Override
        public String getAppDetailBackAction() {
            return "com.zalmevik.hitv.hicloud.account.appdetail.SIGNON";
        }

        @Override
        public String getQuitAppAction() {
            // The package name is appended, so each installed store package gets its own quit
            // action.
            return "com.zalmevik.store.QUIT_APP" + getPackageName();
        }

        @Override
        public String getNewCustomerAction() {
            return "com.zalmevik.hitv.hicloud.account.NEW_CUSTOMER";
        }

        @Override
        public String getCustomerInfoChangeAction() {
            return "com.zalmevik.hitv.hicloud.account.UPDATE_PIC";
        }
    };

    public void setSceenMetrics(String pixel) {
        pixelM = pixel;
    }

    public String getSceenMetrics() {
        return pixelM;
    }

    public void setSceenDpi(int sceenDp) {
        sceenDpi = sceenDp;
    }

    public int getSceenDpi() {
        return sceenDpi;
    }

    private String pixelM;
    private int sceenDpi;
    /**
     * Default action names derived from the package name
     */
    private void setBaseConst() {
        LoginUtils.ACTION_ACCOUNT_INFO_CHANGE = getPackageName() + ".ACTION_ACCOUNT_INFO_CHANGE";
        DownloadNotificationManager.ActionAppInstall = getPackageName() + ".notification.app.install";
        DownloadNotificationManager.ActionAppOpen = getPackageName() + ".notification.app.open";

        DownloadNotificationManager.ActionDownloadManage = getPackageName() + ".notification.download.manage";
        DownloadNotificationManager.ActionAppUpdateManage = getPackageName() + ".notification.app.update.manage";

        DownloadNotificationManager.ActionNotificationCancel = getPackageName() + ".notification.cancel";
    }

    AppManagerReceiver appManagerReceiver;
    DownloadManagerReceiver downloadManagerReceiver;
    BroadcastReceiver systemReceiver;
    UpdateCheckReceiver updateCheckReceiver;


    @Override
    public void onCreate() {
        super.onCreate();
        // Stored right after the superclass setup, so getApplication already returns this instance
        // in every call that follows.
        application= this;
        ImageDownloadHandler.getInstance(this).initImageLoader();

        // Maps the page keys in parterNeedsClass to activity class names; "start" uses the
        // subclass's start page.
        parterNeedsClass.put("album", TopicDetailActivity.class.getName());
        parterNeedsClass.put("details", AppDetailActivity.class.getName());
        parterNeedsClass.put("start", getStartPageClass().getName());
        parterNeedsClass.put("search", AppSearchActivity.class.getName());
        parterNeedsClass.put("manage", ManageActivity.class.getName());
        parterNeedsClass.put("website", AppWebViewActivity.class.getName());
        parterNeedsClass.put("benifits", BenifitsActivity.class.getName());
        parterNeedsClass.put("coupon", CouponActivity.class.getName());

        setBaseConst();
        setConst();

        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new MyAppLifecycleObserver());
        DisplayMetrics metric = getApplicationContext().getResources().getDisplayMetrics();
        density = metric.density;

        // Runs before processDownload and the receivers, so PERMISSION and UNINSTALLPERMISSION are
        // settled before download-task setup and before the LogService callbacks read them.
        checkPermissionAndInit();
        CrashHandler crashHandler = CrashHandler.getInstance();
        //注册crashHandler
        crashHandler.init(this);

        WIFI_STATUS = UtilTools.isUseWifi(context);

        processDownload();
        registerPrivateReceiver();

        // init notification manager
        DownloadNotificationManager.getInstance(mApp).init();
        try {
            // AutoUpdateService is started only when this setting check returns true. If starting
            // it throws, the error is logged and the rest of onCreate still runs.
            if (SettingUtils.isAutoUpdateOnlyWifi(context, true)){
                Intent autoUpdateIntent = new Intent();
                autoUpdateIntent.setClass(context, AutoUpdateService.class);
                context.startService(autoUpdateIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isSafe is false while the network notice still has to be shown.
        if (SettingUtils.isNeedShowNetNotice(this, true)) {
            isSafe = false;
        } else isSafe = true;
        initLocalInstalledApps();
        UtilTools.notifyMessageService(this);
        UpdateNotificationUtil.getInstance().startUpdateCheck(context);


    }

    /**
     * Granting the permission is not enough. Each capability also needs the hidden method on the
     * runtime PackageManager class, and getDeclaredMethod finds only methods declared on that
     * exact class. If the lookup fails, the value becomes -1, the same as PERMISSION_DENIED.
     */
    private void checkPermissionAndInit() {
        //Check the permission of installing apps
        PackageManager pm = getPackageManager();
        try {
            PERMISSION = pm.checkPermission("android.permission.INSTALL_PACKAGES", getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (PERMISSION == PackageManager.PERMISSION_GRANTED) {
            try {
                Class<?> className = Class.forName("android.content.pm.IPackageInstallObserver");
                Class pmClass = mApp.getPackageManager().getClass();
                pmClass.getDeclaredMethod("installPackage", Uri.class, className, int.class, String.class);
            } catch (Exception e) {
                e.printStackTrace();
                PERMISSION = -1;
            } catch (java.lang.NoSuchMethodError e) {
                PERMISSION = -1;
                e.printStackTrace();
            }
        }
        //Check the permission of uninstalling apps
        try {
            UNINSTALLPERMISSION = pm.checkPermission("android.permission.DELETE_PACKAGES", getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (UNINSTALLPERMISSION  == PackageManager.PERMISSION_GRANTED) {
            try {
                Class<?> className = Class.forName("android.content.pm.IPackageDeleteObserver");
                Class pmClass = mApp.getPackageManager().getClass();
                pmClass.getDeclaredMethod("deletePackage", String.class, className, int.class);
            } catch (Exception e) {
                UNINSTALLPERMISSION = -1;
                e.printStackTrace();
            } catch (java.lang.NoSuchMethodError e) {
                UNINSTALLPERMISSION = -1;
                e.printStackTrace();
            }
        }
        // Download-task setup runs after both capability values are final.
        UtilTools.initDownloadTask(this);
    }

    public abstract Class<?> getHotAppsActivityClass();

    private Map<String, MobileAppInfo> localInstalledApps = new HashMap<String, MobileAppInfo>();

    public Map<String, MobileAppInfo> getLocalInstalledApps() {
        // An empty map triggers a rescan, so a scan that finds no apps repeats on every call.
        if (localInstalledApps.isEmpty()) {
            initLocalInstalledApps();
        }
        return localInstalledApps;
    }

    public void addLocalInstalledApps(MobileAppInfo info) {
        if (localInstalledApps != null) {
            // Keyed by package name, so a newer entry replaces the older one for the same package.
            localInstalledApps.put(info.getPackageName(), info);
        }
    }

    public  void removeLocalInstalledApps(String packageName) {
        if (localInstalledApps != null) {
            localInstalledApps.remove(packageName);
        }
    }

    public synchronized void initLocalInstalledApps() {
        // Clears first, so apps removed since the last scan drop out. An empty scan leaves the map
        // empty and logs nothing.
        localInstalledApps.clear();
        List<MobileAppInfo> apps = UtilTools.getLocalAppListSimple(this);
        if (apps.size() > 0) {
            for (MobileAppInfo mi : apps) {
                localInstalledApps.put(mi.getPackageName(), mi);
            }
            HiLog.d("init localInstalledApps size ==" + localInstalledApps.size());
        }
    }

    public void registerPrivateReceiver() {
        //App Manager receiver registration
        IntentFilter appManagerFilter = new IntentFilter();
        // Package broadcasts carry a package: data URI, so the filter must list that scheme or
        // these actions never match.
        appManagerFilter.addDataScheme("package");
        appManagerFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        appManagerFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        appManagerFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        appManagerReceiver = new AppManagerReceiver();
        getApplicationContext().registerReceiver(appManagerReceiver, appManagerFilter);

        //Download manager receiver registration
        IntentFilter downloadManagerFilter = new IntentFilter();
        downloadManagerFilter.addAction(DownloadContext.DOWNLOADFINISHEDBROADCAST);
        downloadManagerFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        downloadManagerFilter.addAction("action.hmct.account.change");
        downloadManagerFilter.addAction("action.hmct.account.logout");
        // Upgrade-reply actions carry the package name, so only replies addressed to this package
        // arrive here.
        downloadManagerFilter.addAction("com.zalmevik.hicloud.update.appUpgradeReply" + getPackageName());
        downloadManagerFilter.addAction("com.zalmevik.hicloud.update.appUpgradeReply" + getPackageName());
        downloadManagerFilter.addAction("com.zalmevik.store.CUSTOMER_NAME_CHANGED");
        downloadManagerReceiver = new DownloadManagerReceiver();
        getApplicationContext().registerReceiver(downloadManagerReceiver, downloadManagerFilter);

        //电量及屏幕开关广播的接收器

        IntentFilter filter = new IntentFilter();
        // Battery-changed and screen on/off broadcasts reach only receivers registered at runtime,
        // which is why they are registered here rather than in the manifest.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        systemReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())){
                    // Keeps the last level reported, or 100 when the extra is absent.
                    BATTERY_LEVEL = intent.getIntExtra("level", 100);
                }else if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())){
                    isScreenOn = false;
                    AutoUpdateService.resetCheckUpdate(false);
                }else if(Intent.ACTION_SCREEN_ON.equals(intent.getAction())){
                    isScreenOn = true;
                    AutoUpdateService.resetCheckUpdate(true);
                }
            }};
        getApplicationContext().registerReceiver(systemReceiver, filter);
        updateCheckReceiver = new UpdateCheckReceiver();
        IntentFilter updateFilter = new IntentFilter();
        // The action name comes from UpdateNotificationUtil, so it matches whatever that class
        // broadcasts.
        updateFilter.addAction(UpdateNotificationUtil.getInstance().getActionName(context));
        getApplicationContext().registerReceiver(updateCheckReceiver, updateFilter);
    }

    public void unregisterPrivateReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this must follow registerPrivateReceiver.
        getApplicationContext().unregisterReceiver(appManagerReceiver);
        getApplicationContext().unregisterReceiver(downloadManagerReceiver);
        getApplicationContext().unregisterReceiver(updateCheckReceiver);
        getApplicationContext().unregisterReceiver(systemReceiver);
    }

    private boolean havePermission(){
        int pmStorage = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int pmPhoneState = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        // Both storage and phone-state permissions must be granted; if either is missing, the
        // result is false.
        if(pmStorage ==  PackageManager.PERMISSION_GRANTED && pmPhoneState ==  PackageManager.PERMISSION_GRANTED){
            return true;
        }
        return false;
    }

    private void processDownload() {
        // Every report method walks the task's listeners from last to first, so a listener that
        // removes itself during its callback does not shift listeners not yet called. An exception
        // from one listener skips the ones after it, but the notification update still runs.
        LogUtil.getInstance().setLogService(new LogService() {
            public void reportDownloadFailed(final DownloadTask downloadtask) {
                if (downloadtask != null) {
                    List<DownloadListener> downloadListeners = downloadtask.getDownloadListeners();
                    try {
                        for (int i = downloadListeners.size() - 1; i >= 0; --i) {
                            downloadListeners.get(i).reportDownloadFailed(downloadtask);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Subscribed tasks have their notification removed instead of showing a
                    // failure. The long task id is cast to int to serve as the notification id.
                    if(UtilTools.isSubscribeTask(downloadtask)){//取消预约下载
                        DownloadNotificationManager.getInstance(mApp).cancelNotification((int)downloadtask.getTaskId());
                    }else{
                        DownloadNotificationManager.getInstance(mApp).notifyDownloadFailed(downloadtask);
                    }
                    final String reason = AndroidUtil.getDownloadErrorReason(context, downloadtask.getErrorCode(), downloadtask.getAppName());
                    // No toast when the error code gives no reason text. Without both permissions,
                    // the permission notice replaces the reason.
                    if (!TextUtils.isEmpty(reason)) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(havePermission()){
                                    UtilTools.showMyToast(context, reason, false, 0);
                                }else{
                                    UtilTools.showMyToast(context,context.getResources().getString(R.string.permission_download_notic), false, 0);
                                }
                            }
                        });
                    }
                    DataReportManager.getInstance().reportDownloadProcess(downloadtask,false);

                }
            }

            public void reportDownloadStart(DownloadTask downloadtask) {
                if (downloadtask != null) {
                    List<DownloadListener> downloadListeners = downloadtask.getDownloadListeners();
                    try {
                        for (int i = downloadListeners.size() - 1; i >= 0; --i) {
                            downloadListeners.get(i).reportDownloadStart(downloadtask);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    DownloadNotificationManager.getInstance(mApp).notifyDownloadStart(downloadtask);
                }
                Log.d("hxyyzx","reportDownloadStart.reportChargeDownloadProcess=");
                DataReportManager.getInstance().reportChargeDownloadProcess(downloadtask, "0");
            }

            public void reportDownloadFinish(final DownloadTask downloadtask) {
                if (downloadtask != null) {
                    // The work runs on a new thread, and every UI step is posted back through
                    // mHandler.
                    new Thread() {
                        @Override
                        public void run() {
                            final String packageName = downloadtask.getAppPackName();
                            // Patch processing runs before the finished check, so that check sees
                            // the task state after patching.
                            PatchUtil.processDiffFinishTask(downloadtask);

                            //clear the subscribe flag of the task
                            UtilTools.updateDownloadTaskSubscribeType(downloadtask, false);
                            if (CommonTools.isDownloadTaskFinish(downloadtask)) {
                                final String appVersion = downloadtask.getAppVersion();
                                final String genreInfo = downloadtask.getGenreInfo();
                                // 509 is octal 0775, read-write-execute for owner and group and
                                // read-execute for others.
                                FileUtils.setPermissions(downloadtask.getSaveFile().getAbsolutePath(), 509, -1, -1);

                                // Only tasks whose genre info is "0" get the signature comparison
                                // and silent install. Other finished tasks go to the app service
                                // only when install PERMISSION is not granted. For example, genre
                                // "1" with PERMISSION 0 takes neither branch, and nothing here
                                // installs it.
                                if (String.valueOf(0).equals(genreInfo)) {
                                    PackageInfo mPackageInfo = HiCommonService.getInstance().getAppService().getPackageInfoFromApkFile(context, downloadtask.getSaveFile().getAbsolutePath());
                                    PackageInfo localPackageInfo = SignatureUtil.getPackageInfo(context, downloadtask.getAppPackName());
                                    String localSignature = null;
                                    String mSignature = null;
                                    try {
                                        localSignature = localPackageInfo.signatures[0].toString();
                                        mSignature = mPackageInfo.signatures[0].toString();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    HiLog.d("HiAppStore","localSignature:" + localSignature);
                                    HiLog.d("HiAppStore","mSignature:" + mSignature);
                                    // A mismatch needs a local signature that was actually read.
                                    // If the package is not installed or reading fails,
                                    // localSignature stays null and the task goes to silent
                                    // install instead.
                                    if (!TextUtils.isEmpty(localSignature) && !localSignature.equals(mSignature)) {
                                        Log.d("hxyyzx","!localSignature.equals(mSignature)");
                                        // The genre info is set to -1 to mark the mismatch on the
                                        // task.
                                        downloadtask.setGenreInfo(String.valueOf(-1));
                                        Activity errDialogActivity = getApplication().getActivity();
                                        // With no recorded activity, or one that is finishing,
                                        // nothing is shown and nothing is installed.
                                        if (errDialogActivity != null){
                                            if (!errDialogActivity.isFinishing()) {
                                                String appName = downloadtask.getAppName();
                                                if (TextUtils.isEmpty(appName)) {
                                                    appName = context.getString(R.string.download_app_patch);
                                                }
                                                final String CONTENT = String.format(context.getString(R.string.order_download_notic_patch), appName);
                                                final String title = context.getString(R.string.download_notic_patch_show);
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Reads the activity again when the runnable runs,
                                                        // which can differ from the one checked on the
                                                        // worker thread.
                                                        final ErrDialog errDialog = new ErrDialog(getApplication().getActivity(), title, CONTENT);
                                                        errDialog.show();
                                                        Window dialogWindow = errDialog.getWindow();
                                                        dialogWindow.setGravity(Gravity.BOTTOM);
                                                        dialogWindow.setLayout(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                                                        errDialog.setSureListener(new ErrDialog.OnSureClickListener() {
                                                            @Override
                                                            public void sureClicked() {
                                                                // When the user confirms: with uninstall capability,
                                                                // the old app is removed silently and the download
                                                                // statuses are updated. Otherwise the system
                                                                // uninstall screen opens, which needs NEW_TASK when
                                                                // started from a non-activity context.
                                                                if (UNINSTALLPERMISSION  == PackageManager.PERMISSION_GRANTED) {
                                                                    if (downloadtask != null) {
                                                                        ScilentUninstallThread sclientUninstallThread = new ScilentUninstallThread(downloadtask.getAppPackName(), null);
                                                                        ScilentInstallThreadPool.addScilentInstallTask(sclientUninstallThread);
                                                                        HiCommonService.getInstance().getDownloadService().updateAllDownloadStatus(downloadtask);
                                                                    }
                                                                } else {
                                                                    Uri packageURI = Uri.parse("package:" + downloadtask.getAppPackName());
                                                                    Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
                                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                    context.startActivity(intent);
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        }
                                    } else{
                                        try {//try adding the scilent task, if failed, catch the exception
                                            // The session id is parsed with Integer.valueOf. A
                                            // parse or queueing failure is only logged, and
                                            // listeners and the notification are still updated
                                            // below.
                                            ScilentInstallThreadPool.addScilentInstallTask(new ScilentInstallThread(packageName, appVersion, Integer.valueOf(downloadtask.getSessionId())));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else if (PERMISSION != PackageManager.PERMISSION_GRANTED) {
                                    HiCommonService.getInstance().getAppService().appInstall(context, downloadtask);
                                }
                                // Listeners hear of the finish after the install step has been
                                // queued or started.
                                List<DownloadListener> downloadListeners = downloadtask.getDownloadListeners();
                                try {
                                    for (int i = downloadListeners.size() - 1; i >= 0; --i) {
                                        downloadListeners.get(i).reportDownloadFinish(downloadtask);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                DownloadNotificationManager.getInstance(mApp).notifyDownloadFinished(downloadtask);

                            } else if (downloadtask.getErrorCode().intValue() == 25) {
                                HiCommonService.getInstance().getDownloadService().prepareDoDownloadTask(downloadtask, null);
                            }
                        }
                    }.start();
                }
            }

            public void reportDownloadCancel(DownloadTask downloadtask) {
                if (downloadtask != null) {
                    UtilTools.updateDownloadTaskSubscribeType(downloadtask, false);//set false before removing from downloading list
                    List<DownloadListener> downloadListeners = downloadtask.getDownloadListeners();
                    try {
                        for (int i = downloadListeners.size() - 1; i >= 0; --i) {
                            downloadListeners.get(i).reportDownloadCancel(downloadtask);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    DownloadNotificationManager.getInstance(mApp).notifyDownloadCancel(downloadtask);


                    try {
                        // List.remove uses equals, so only a matching task is removed. If it is
                        // not in the list, nothing changes.
                        mAutoUpdateDownloadTaskList.remove(downloadtask);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            public void reportDownloadPause(DownloadTask downloadtask) {
                if (downloadtask != null) {
                    List<DownloadListener> downloadListeners = downloadtask.getDownloadListeners();
                    try {
                        for (int i = downloadListeners.size() - 1; i >= 0; --i) {
                            downloadListeners.get(i).reportDownloadPause(downloadtask);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Same rule as for failures: a subscribed task loses its notification instead
                    // of showing a paused one.
                    if(UtilTools.isSubscribeTask(downloadtask)){//任务暂停
                        DownloadNotificationManager.getInstance(mApp).cancelNotification((int)downloadtask.getTaskId());
                    }else{
                        DownloadNotificationManager.getInstance(mApp).notifyDownloadPause(downloadtask);
                    }
                }
            }

            public void reportDownloadResume(DownloadTask downloadtask) {
                if (downloadtask != null) {
                    List<DownloadListener> downloadListeners = downloadtask.getDownloadListeners();
                    try {
                        for (int i = downloadListeners.size() - 1; i >= 0; --i) {
                            downloadListeners.get(i).reportDownloadResume(downloadtask);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    DownloadNotificationManager.getInstance(mApp).notifyDownloadResume(downloadtask);
                }
            }

            public void reportDownloadProgress(DownloadTask downloadTask) {
                if (downloadTask != null) {
                    List<DownloadListener> downloadListeners = downloadTask.getDownloadListeners();
                    try {
                        for (int i = downloadListeners.size() - 1; i >= 0; --i) {
                            downloadListeners.get(i).reportDownloadProgress(downloadTask);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    DownloadNotificationManager.getInstance(mApp).notifyDownloadProgress(downloadTask);
                }
            }

            public void reportDownloadInstallFinish(DownloadTask downloadTask) {
                // Only listeners are told about an install finish; the notification is not touched
                // here.
                if (downloadTask != null) {
                    List<DownloadListener> downloadListeners = downloadTask.getDownloadListeners();
                    try {
                        for (int i = downloadListeners.size() - 1; i >= 0; --i) {
                            downloadListeners.get(i).reportDownloadInstallFinish(downloadTask);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            public void reportDownloadPatching(DownloadTask downloadTask) {
                if (downloadTask != null) {
                    List<DownloadListener> downloadListeners = downloadTask.getDownloadListeners();
                    try {
                        for (int i = downloadListeners.size() - 1; i >= 0; --i) {
                            downloadListeners.get(i).reportDownloadPatching(downloadTask);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    DownloadNotificationManager.getInstance(mApp).notifyDownloadPatching(downloadTask);
                }
            }
        });
    }

    @Override
    public void onTerminate() {

        // unregister broadcast receiver
        unregisterPrivateReceiver();

        // Receivers are removed before the account service is unbound and notifications are
        // released, and the superclass teardown runs last.
        LoginUtils.getInstance().unbindService();
        DownloadNotificationManager.getInstance(mApp).release();
        super.onTerminate();
    }

    @Override
    public String getAppKey() {
        return "YOUR_APP_KEY";
    }

    @Override
    public String getAppSecret() {
        return "YOUR_APP_SECRET";
    }

    @Override
    public String getDeviceId_2() {
        // Returns an empty string when READ_PHONE_STATE is not granted.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED ? DeviceConfig.getPhoneDeviceId(mApp)
                : "";
    }

    @Override
    public SignOnInfo getSignOnInfo(int retryCount) {
        // The argument is ignored; LoginUtils is always asked with 0.
        return LoginUtils.getInstance().getSignOnInfo(0);
    }

    @Override
    public void logout() {
        try {
            // Failures, including NoClassDefFoundError when the account classes cannot be loaded,
            // are logged and logout returns normally.
            AccountApplication.getInstance(context, mApp.getDeviceId_2(), "account.store.example", mApp.getAppKey(), mApp.getAppSecret()).exit();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (java.lang.NoClassDefFoundError e) {
            e.printStackTrace();
        }
    }

    public boolean isMainProcess() {
        // Secondary processes are named after the package with a suffix such as ":remote", so only
        // the process named exactly like the package counts as the main one.
        return getPackageName().equals(getCurrentProcessName());
    }

    public void initAdSDK() {
        ParamBean bean = new ParamBean();
        bean.setAppKey(getAppKey());
        bean.setAppSecret(getAppSecret());
        bean.setPackageName(getPackageName());
        try {
            // If the package lookup fails, the version fields stay unset and initialisation
            // continues.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            bean.setVersionName(info.versionName);
            bean.setVersionCode(String.valueOf(info.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Needs AppNameRes from setConst; with the default -1 the lookup throws.
        bean.setAppName(getString(AppNameRes));
        JuSDKManager.getInstance().init(this, bean, new ADGlideListener() {
            @Override
            public void loadImageView(Context context, ImageView imageView, String imagUrl, int placeholder, int defaultImage) {
                // Glide shows the placeholder while loading and the default image when loading
                // fails.
                Glide.with(context).load(imagUrl).placeholder(placeholder).error(defaultImage).into(imageView);
            }

            @Override
            public void loadImageView(Context context, final ImageView imageView, String imagUrl, final ADGlideCallBack callBack) {
                Glide.with(context).load(imagUrl).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        imageView.setImageDrawable(resource);
                        // getIntrinsicWidth and getIntrinsicHeight return -1 for a drawable
                        // without an intrinsic size, and the callback receives those values as
                        // they are.
                        callBack.onResourceReady(resource, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        callBack.onLoadFailed();
                    }
                });
            }
        });
    }

    @Override
    public void init() {
        // The account instance is created only when the device id can be read; otherwise
        // getDeviceId_2 would return an empty string.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            AccountApplication.getInstance(mApp, mApp.getDeviceId_2(), "account.store.example", mApp.getAppKey(), mApp.getAppSecret());
        }
    }

    @Override
    public void exitApplication() {
        UtilTools.exit(context);
    }
}
