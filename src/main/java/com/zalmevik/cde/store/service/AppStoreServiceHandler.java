/*
 * Routes the store's server requests through one singleton. Public methods gather parameters into
 * a HashMap, usually run on a cached thread pool, and call postExecute. postExecute invokes the
 * same-named method of the data-access object by reflection, retrying with timed waits and
 * refreshing the sign-on on certain error codes. Results reach the UI through postBack on a
 * main-thread Handler, and a null result becomes an empty reply of the expected type carrying the
 * shared default error. Some list and start-screen requests also read and write a DataCache under
 * version-suffixed keys, while isGettingSingonInfo and mSignOnLock coordinate threads that may
 * sign on at the same moment.
 */
package com.zalmevik.cde.store.service;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.bean.mobile.AppStoreDataReply;
import com.zalmevik.appstore.sdk.bean.mobile.BenifitsGroupReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileAboutActivityReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileAppExtInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileAppInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCPDReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCategoryListReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCommentAppInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCommentInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCommonResultReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCouponDetailReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCouponListReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileGameCategoryListReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileGiftListReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileStartInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileSysConfigReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileTabReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileWashReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.bean.SignOnInfo;
import com.zalmevik.cde.store.dao.AppStoreDaoHandler;
import com.zalmevik.cde.store.datacache.CacheItem;
import com.zalmevik.cde.store.datacache.DBDataCache;
import com.zalmevik.cde.store.datacache.DataCache;
import com.zalmevik.cde.store.util.AndroidUtil;
import com.zalmevik.cde.store.util.DeviceUtil;
import com.zalmevik.cde.store.util.ZipUtil;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.hicloud.util.SDKUtil;
import com.zalmevik.hitv.logging.HiLog;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * 文件描述:this is the data service center. 应用商店服务分发中心，负责 1, retrieve data from server 2,
 * maintain data cache 3, maintain DAO 4, maintain HiAppStore Application 此类为单例类。
 */

public class AppStoreServiceHandler {
		
    private final static String TAG = "AppStoreServiceHandler";
    /**
     * Data-access object whose public methods postExecute calls by name. It is created in
     * getInstance, rebuilt there if found null, and refreshed by refresh().
     */
    private AppStoreDaoHandler dao;
    /**
     * Held as HiAppStore because its SDK info arrays, network flag, token, login status and
     * failure fields are read and written throughout. getInstance replaces it on every call after
     * the first.
     */
    private HiAppStore application;
    /**
     * Bound to the application's main looper, so postBack delivers every listener callback on the
     * UI thread, whichever worker produced the data.
     */
    private Handler mHandler;
    /**
     * A cached pool starts a new thread whenever none is idle. Many requests, including their
     * retry sleeps inside postExecute, can therefore run at once without queuing behind one
     * another.
     */
    private ExecutorService mExecutorService;
    /**
     * volatile so that the unsynchronized test in getInstance sees a fully built object. The
     * instance is published only after dao and the version keys are set.
     */
    private static volatile AppStoreServiceHandler instance;
    /**
     * Persistent cache from DBDataCache. Entries are made with generateCacheItem, keyed by the
     * Key_ strings below, given valid and clear durations, and then put.
     */
    private DataCache mDataCache;
   
    /**
     * The non-final keys get the package versionCode appended once by setVersionKey, so a build
     * with another version code looks up different entries. The final keys (game plugin, update
     * info, channel, new tab) are never suffixed.
     */
    private static String Key_MobileWingsInfo = "key_mobile_wings_info_";
    private static String Key_MobilePortal = "key_mobile_portal_1_";
    private final static String Key_GamePlugin = "key_mobile_game_plugin_"; 
    private static String Key_MobileStartInfo = "key_mobile_start_info_";
    private static String Key_TabDetail_Info = "key_tab_detail_info_";
    private final static String Key_CheckUpdateMobileInfo = "Key_CheckUpdateMobileInfo_";
    private static String Key_CheckUpdateMobileList = "Key_CheckUpdateMobileList_";
    private static String Key_Mobile_Preset_Apps = "Key_Mobile_Preset_Apps";
    private static final String Key_Mobile_Channel = "Key_Mobile_Channel";
    private static final String Key_Mobile_NewTab = "Key_Mobile_NewTab";

    // 有效期（秒）
    private final int ValidDuration_MobileWingsInfo = 60 * 60;
    private final int ClearDuration_MobileWingsInfo = -1;
    /**
     * The portal durations are also used for the game plugin cache and the channel cache.
     */
    private final int ValidDuration_MobilePortal = 60 * 60;
    private final int ClearDuration_MobilePortal = -1;

    private final int ValidDuration_MobileStartInfo = 0;
    private final int ClearDuration_MobileStartInfo = -1;
    private final int ValidDuration_CheckUpdateMobileList = 60 * 60;

    private final int ClearDuration_CheckUpdateMobileList = -1;

    private final int ValidDuration_Key_Mobile_Preset_Apps = 60 * 60;
    private final int ClearDuration_Key_Mobile_Preset_Apps = -1;

    /**
     * One shared ErrorData that getDefaultError hands out. Every empty reply built by assembleData
     * refers to this same object.
     */
    private static ErrorData defaultError;

    /**
     * 功能描述 : 初始化方法
     * @param application
     * */
    private AppStoreServiceHandler(Application application) {
            // The cast requires the Application to be a HiAppStore; any other subclass throws
            // ClassCastException here.
            this.application = (HiAppStore) application;
            this.mHandler = new Handler(application.getMainLooper());
            this.mExecutorService = Executors.newCachedThreadPool();
            // The constructor sets up only the handler, pool and cache. dao is wired afterwards by
            // getInstance, so an object built by this constructor alone has a null dao.
            mDataCache = DBDataCache.getInstance(application);
    }

    /**
     * 获取实例
     */
    public static AppStoreServiceHandler getInstance(Application application) {
            // Double-checked locking: the outer test keeps later calls lock-free, and the inner
            // test under the class lock stops two first callers from each building an instance.
            if (instance == null) {
                    synchronized (AppStoreServiceHandler.class) {
                            if (instance == null) {
                                    // The object is built in a local and assigned to instance
                                    // last, so other threads never see it without its dao or
                                    // before the cache keys carry the version suffix.
                                    AppStoreServiceHandler created = new AppStoreServiceHandler(application);
                                    created.dao = AppStoreDaoHandler.getInstance(
                                            created.application.accountSDKInfo,
                                            created.application.basicSDKInfo,
                                            created.application.appSDKInfo);
                                    created.dao.setDefaultParameters(application);
                                    // setVersionKey runs only on this first creation. Running it
                                    // again would append the version code a second time to the
                                    // static keys.
                                    setVersionKey(application);
                                    instance = created;
                            }
                    }
            } else {
                    // Later calls swap in the Application they pass. Code that reads
                    // instance.application afterwards (refresh, refreshService, postExecute's
                    // sign-on retry) uses this newest one.
                    instance.application = (HiAppStore) application;
            }
            // Covers an existing instance whose dao is null, rebuilding it from the current
            // application's SDK info and default parameters.
            if (instance.dao == null) {
                    instance.dao = AppStoreDaoHandler.getInstance(
                                    instance.application.accountSDKInfo,
                                    instance.application.basicSDKInfo,
                                    instance.application.appSDKInfo);
                    instance.dao.setDefaultParameters(application);
            }

            return instance;

    }

    /**
     * Reads this package's versionCode. If the lookup fails, versionCode stays "" and each key
     * keeps its bare prefix. With versionCode 57, for example, "key_mobile_portal_1_" becomes
     * "key_mobile_portal_1_57".
     */
    private static void setVersionKey(Application application) {
    	String versionCode = "";
        try {
                PackageInfo pinfo = application.getPackageManager().getPackageInfo(
                                application.getPackageName(), 0);
                versionCode = String.valueOf(pinfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
        }
        Key_MobileWingsInfo = Key_MobileWingsInfo + versionCode;
        Key_MobilePortal = Key_MobilePortal + versionCode;
        Key_MobileStartInfo = Key_MobileStartInfo + versionCode;
        Key_CheckUpdateMobileList = Key_CheckUpdateMobileList + versionCode;
        Key_Mobile_Preset_Apps = Key_Mobile_Preset_Apps + versionCode;
        Key_TabDetail_Info = Key_TabDetail_Info + versionCode;
    }

    /**
     * 当系统语言发生变化时，需重新设置服务
     */
    public void refresh(Application application) {
            // Copies the application's current language and time zone into each app SDK info,
            // passes all three SDK info sets to dao.refresh, and reapplies default parameters from
            // the given application. It works on instance rather than this; both are the same
            // object once getInstance has run. getSignOnInfo calls it after every sign-on.
            for (int i = 0; i < instance.application.appSDKInfo.length; i++) {
                    instance.application.appSDKInfo[i]
                                    .setLanguageId(instance.application.getLanguage());
                    instance.application.appSDKInfo[i]
                                    .setTimeZone(instance.application.getTimeZone());
            }
            instance.dao.refresh(instance.application.accountSDKInfo,
                            instance.application.basicSDKInfo,
                            instance.application.appSDKInfo);
            instance.dao.setDefaultParameters(application);
    }

    public static ErrorData getDefaultError() {
            // Creates the shared ErrorData lazily, then rewrites its code to "-4" and its name to
            // the localized network-or-system-error text on every call. Any change a caller made
            // is undone, and every reply holding this object sees the rewrite.
            if (defaultError == null) {
                    defaultError = new ErrorData();
            }
            defaultError.setErrorCode(String.valueOf(-4));
            defaultError.setErrorName(HiAppStore.mApp
                            .getString(R.string.networkorsystemerror));
            return defaultError;
    }

    // 标记是否正在获取登录信息
    private volatile boolean isGettingSingonInfo = false;
    /**
     * Makes the read-then-set of isGettingSingonInfo in checkSigngoInfo one step, so only one
     * caller starts a background sign-on. getSignOnInfo and refreshSignonInfoSingleThread write
     * the flag without taking this lock.
     */
    private final Object mSignOnLock = new Object();

    /**
     * 用作刷新tocken的中间方法。同步调用方法，以防止order问题。尽快掌握到最新登录状态。
     *
     */
    private SignOnInfo getSignOnInfo(Context context) {
            // Runs on the calling thread and blocks it. It raises the flag, asks dao for sign-on
            // info with second argument 0, and refreshes the service parameters. It then lowers
            // the flag, which is the signal the polling loops in checkSigngoInfo wait for.
            isGettingSingonInfo = true;
            SignOnInfo info = dao.getSignOnInfoWithLib(context, 0);
            // 刷新服务参数
            refresh(instance.application);
            isGettingSingonInfo = false;
            return info;
    }

    /**
     * 刷新tocken
     */
    public void refreshService(Application application) {
            // Same language and time-zone update as refresh, followed by a blocking sign-on whose
            // outcome is written into the application.
            for (int i = 0; i < instance.application.appSDKInfo.length; i++) {
                    instance.application.appSDKInfo[i]
                                    .setLanguageId(instance.application.getLanguage());
                    instance.application.appSDKInfo[i]
                                    .setTimeZone(instance.application.getTimeZone());
            }
            HiAppStore.mApp.setFailedReason("");
            SignOnInfo info = getSignOnInfo(instance.application);
            // info is used without a null check, so getSignOnInfoWithLib must always return an
            // object.
            Log.d("AppStoreService", "SignOnInfo:" + info.getLoginStatus() + ","
                            + info.getLoginName());
            // Success needs both a status other than 1 and a non-empty token. A token with status
            // 1, or any status without a token, falls into the failure branch.
            if (info.getLoginStatus() != 1
                            && !SDKUtil.isEmpty(info.getToken())) {
                    HiAppStore.mApp.setRefreshApplicationTag(true);
                    HiAppStore.mApp.setLoginStatus(info.getLoginStatus());
                    HiAppStore.mApp.setSubscriberId(info.getSubscriberId());
                    HiAppStore.mApp.setFailedReason("");
            } else {
                    // Error fields come from the reply's ErrorData and fall back separately. For
                    // example, a name of "" with code "12" yields the localized network error text
                    // and code "12", while a missing ErrorData yields that text and "-4".
                    String failedReason = "", errorCode = "";
                    if (info.getErrorData() != null) {
                            failedReason = info.getErrorData().getErrorName();
                            errorCode = info.getErrorData().getErrorCode();
                    }
                    if (SDKUtil.isEmpty(failedReason)) {
                            failedReason = instance.application
                                            .getString(R.string.networkorsystemerror);
                    }
                    if (SDKUtil.isEmpty(errorCode)) {
                            errorCode = String.valueOf(-4);
                    }
                    instance.application.setFailedReason(failedReason);
                    instance.application.setErrorCode(errorCode);
                    // The failure branch always forces status 1, the same value the success test
                    // above rejects.
                    instance.application
                                    .setLoginStatus(1);
                    instance.application.setRefreshApplicationTag(true);
            }
    }

    /**
     * 获取账号信息
     * */
    public CustomerInfo getCustomerInfo() {
            // Returns null only while dao is unset, so callers must be ready for null.
            if (dao != null) {
                    return dao.getCustomerInfo();
            } else {
                    return null;
            }
    }

    /**
     * 将数据返回到UI层
     */
    private void postBack(final DataRetrieveListener listener, final int requestId,
                    final Object data) {
            // A null listener drops the result silently. Otherwise the callback is queued on the
            // main thread and runs after this method has returned.
            if (listener != null) {
                    mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                    listener.dataRetrieved(requestId, data);
                            }
                    });
            }
    }

    /**
     * 用做数据访问的核心方法，所有的数据调用都在这里执行，如果tocken错误/失效，会开始重刷tocken并重试。
     */
    private AppStoreDataReply postExecute(final HashMap<String, ?> parameters, final String methodName) {
            // When HiAppStore.isSafe is false, every request returns null here before any network
            // check, sign-on or retry.
            if (!HiAppStore.isSafe) {
                    HiLog.d("Server is not safe & not to access.");
                    return null;
            }
            // reply is not reset between attempts. If an attempt makes no call because the token
            // is still empty, the checks below act on the previous attempt's reply.
            AppStoreDataReply reply = null;
            // Makes at most four attempts (whileCount 0 to 3), with the waits computed below
            // between them.
            for (int whileCount = 0; whileCount <= 3; whileCount++) {
                    HiLog.d("postExecute:" + methodName + " while:"
                                    + application.isNetworkFlag() + " retryTimes:" + whileCount);
                    try {
                            // The network flag is checked on every attempt. Losing it part way
                            // through the retries returns null at once and discards any earlier
                            // error reply.
                            if (application.isNetworkFlag()) {
                                    // A missing token triggers a blocking sign-on on this worker
                                    // thread before the call. If the token is still empty
                                    // afterwards, the attempt is only logged.
                                    if (TextUtils.isEmpty(HiAppStore.mApp.getToken())) {
                                            getSignOnInfo(HiAppStore.mApp);
                                    }

                                    if (!TextUtils.isEmpty(HiAppStore.mApp.getToken()))
                                    {
                                            // methodName must name a public dao method that takes
                                            // exactly one HashMap, and its result must be an
                                            // AppStoreDataReply. A missing method, an exception
                                            // inside it, or a failed cast all reach the catch and
                                            // count as a failed attempt. parameters may be null
                                            // and is passed through unchanged.
                                            reply = (AppStoreDataReply) dao.getClass()
                                                            .getMethod(methodName, HashMap.class).invoke(dao, parameters);
                                    }
                                    else
                                    {
                                            HiLog.d(TAG, "dao methodName:"+methodName + " after get null token");
                                    }
                            } else {
                                    HiLog.d("application has no net");
                                    return null;
                            }
                    } catch (final Exception e) {
                            reply = null;
                            e.printStackTrace();
                    }
                    // Success means a reply with no ErrorData; it ends the loop with that reply.
                    if (reply != null && reply.getErrorData() == null) {
                            HiLog.d(TAG, "dao methodName success:"+methodName );
                            break;
                    }
                    
                    // 这些接口不重试
                    if ( "checkCPDAppUrl".equals(methodName) ||
                    		"checkWashAppUrl".equals(methodName)
                    		 || "commentMobileApp".equals(methodName)
                    		)
                    {
                    	HiLog.d(TAG, "dao methodName not retry:"+methodName );
                    	break;
                    }
                    
                    if (reply != null && reply.getErrorData() != null) {
                            String errorCode = reply.getErrorData().getErrorCode();
                            // Error "304" is turned into success. Code and name are blanked and
                            // the ErrorData is detached, so callers see a reply without error data
                            // and the loop stops.
                            if ("304".equals(reply.getErrorData().getErrorCode()))
                            {
                            	reply.getErrorData().setErrorCode("");
                            	reply.getErrorData().setErrorName("");
                            	reply.setErrorData(null);
                            	HiLog.d(TAG, "dao methodName 304:"+methodName );
                            	break;
                            }
                            
                            
                            // Codes 4, 100026, 100027 and 100028 first try a sign-on refresh
                            // through checkSigngoInfo. If that times out, the loop ends with this
                            // error reply; otherwise the normal wait and retry follow. Other error
                            // codes are retried without a refresh.
                            if ("4".equals(errorCode) || "100026".equals(errorCode) || "100027".equals(errorCode)|| "100028".equals(errorCode)) {
                                    if (!checkSigngoInfo(instance.application)) {
                                            break;
                                    }
                            }
                            HiLog.d(TAG,"methodName failed:"+methodName + " errorcode:"+errorCode );
                    }
                    // Waits follow attempts 0, 1 and 2 only: 3 s, then 3 × (2 << 0) = 6 s, then 3
                    // × (2 << 1) = 12 s. A request that fails every time waits 21 s beyond its own
                    // calls, and no wait follows the last attempt.
                    if (whileCount < 3) {
                            int seconds;
                            if (whileCount == 0) {
                                    seconds = 3;
                            } else {
                                    seconds = 3 * (2 << (whileCount - 1));
                            }
                            try {
                                    // An interrupt ends the current wait early, and the loop moves
                                    // straight on to the next attempt.
                                    Thread.sleep(seconds * 1000);
                            } catch (InterruptedException e) {
                                    e.printStackTrace();
                            }
                    }
            }

            // A final error reply gets any null code or name from the default error, so callers
            // can show the error name without a null check. A null reply is returned as it is, for
            // the caller to replace.
            if (reply != null && reply.getErrorData() != null) {
                    if (reply.getErrorData().getErrorCode() == null) {
                            reply.getErrorData().setErrorCode(getDefaultError().getErrorCode());
                    }
                    if (reply.getErrorData().getErrorName() == null) {
                            reply.getErrorData().setErrorName(getDefaultError().getErrorName());
                    }
            }
            return reply;
    }

    /**
     * 检查token是否过期。过期重刷
     */

    private boolean checkSigngoInfo(final Context context) {

            // Returns true once no sign-on is in progress, or false if one is still running after
            // about 10 s (100 polls of 100 ms). If another thread is already signing on, it only
            // waits. Otherwise it claims the flag, starts a background sign-on and waits for that
            // one.
            boolean signOnRunning;
            // Reading and raising the flag under one lock means that two threads hitting a token
            // error together start only one refresh; the second becomes a waiter.
            synchronized (mSignOnLock) {
                    signOnRunning = isGettingSingonInfo;
                    isGettingSingonInfo = true;
            }
            if (signOnRunning) {
                    // A waiter never starts a refresh; it polls for the other thread's
                    // getSignOnInfo to lower the flag.
                    for (int i = 0; i < 100; i++) {
                            try {
                                    Thread.sleep(100);
                            } catch (InterruptedException e) {
                                    e.printStackTrace();
                            }
                            if (!isGettingSingonInfo) {
                                    HiLog.d(TAG, "timeshot checkSigngoInfo break:" + isGettingSingonInfo);
                                    return true;
                            }
                    }
                    return false;
            }
            // 此方法会刷新refresh token信息。
            refreshSignonInfoSingleThread(context);

            // Polls until the background getSignOnInfo lowers the flag. A true result lets
            // postExecute retry with the refreshed token.
            for (int i = 0; i < 100; i++) {
                    try {
                            Thread.sleep(100);
                    } catch (InterruptedException e) {
                            e.printStackTrace();
                    }
                    if (!isGettingSingonInfo) {
                            HiLog.d(TAG, "timeshot checkSigngoInfo break:" + isGettingSingonInfo);
                            return true;
                    }
            }		
            return false;

    }

    /**
     * 使用单线程方式刷新Token
     */
    private void refreshSignonInfoSingleThread(final Context context) {
            // The flag is raised before submitting, so the polling in checkSigngoInfo cannot see
            // it lowered before the task has even started. getSignOnInfo then runs on a pool
            // thread and lowers the flag itself.
            isGettingSingonInfo = true;
            mExecutorService.submit(new Runnable() {
                    @Override
                    public void run() {
                            getSignOnInfo(context);

                    }
            });
    }

    /***
     * 将返回的回调类型进行组装，防止返回NULL，或返回空对象
     */
    private AppStoreDataReply assembleData(AppStoreDataReply reply, Class<? extends AppStoreDataReply> cls) {
            // Returns a non-null reply unchanged. For null, it builds an empty instance of cls by
            // reflection, which needs an accessible no-argument constructor, and attaches the
            // shared default error. Callers therefore get an object of the expected type whose
            // error data is set.
            HiLog.i("assembling data here...." + cls.getSimpleName());
            if (reply == null) {
                    try {
                            reply = cls.newInstance();
                    } catch (InstantiationException e) {
                            e.printStackTrace();
                    } catch (IllegalAccessException e) {
                            e.printStackTrace();
                    }
                    reply.setErrorData(getDefaultError());
            }
            return reply;
    }

    public void release() {
    }

    /**
     * 功能描述 : 抽奖活动上报
     * @param listener
     * @param prizeactivityid
     * @param appid
     * @param appname
     * @param packagename
     */

    public void reporttMobilePrizePort(final DataRetrieveListener listener,
                    final String prizeactivityid, final long appid, final String appname,
                    final String packagename) {
            // The asynchronous requests below share a pattern. The network flag is checked on the
            // calling thread, and when it is off an empty error reply is posted at once with
            // request id 0 and no task is submitted.
            if (!application.isNetworkFlag()) {
                    postBack(listener, 0, assembleData(null, MobileCommonResultReply.class));
                    return;
            }
            mExecutorService.submit(new Runnable() {
                    @Override
                    public void run() {
                            // Model name with spaces removed, so "Model X 2" is sent as "ModelX2".
                            // If getPhoneModel throws, deviceType stays "".
                            String deviceType = "";
                            try {
                                    deviceType = DeviceUtil.getPhoneModel();
                                    deviceType = deviceType.replaceAll(" ", "").trim();
                            } catch (Exception e) {
                                    e.printStackTrace();
                            }
                            HashMap<String, String> parameters = new HashMap<String, String>();
                            parameters.put("devicetype", deviceType);
                            parameters.put("prizeactivityid",
                                            prizeactivityid);
                            parameters.put("appid", String.valueOf(appid));
                            parameters.put("appname", appname);
                            parameters.put("packagename", packagename);
                            // postExecute runs on this pool thread, so its retries and sign-on
                            // waits never block the UI. Both a real and a substituted reply are
                            // posted with id 0.
                            AppStoreDataReply reply = postExecute(parameters, "reporttMobilePrizePort");
                            if (reply == null) {
                                    reply = assembleData(null, MobileCommonResultReply.class);
                            }
                            postBack(listener, 0, reply);
                    }
            });

    }

    public void getMobileSystemInfo(final DataRetrieveListener listener) {
            if (!application.isNetworkFlag()) {
                    postBack(listener, 0, assembleData(null, MobileSysConfigReply.class));
                    return;
            }
            mExecutorService.submit(new Runnable() {
                    @Override
                    public void run() {
                            // No parameters are sent (null map). The network flag is checked again
                            // inside the task, and a null result becomes an empty
                            // MobileSysConfigReply posted with id -1.
                            AppStoreDataReply reply = null;
                            if (application.isNetworkFlag()) {
                                    reply = postExecute(null, "getMobileSystemInfo");
                            }
                            if (reply == null) {
                                    reply = assembleData(null, MobileSysConfigReply.class);
                            }
                            postBack(listener, -1, reply);
                    }
            });

    }

    /**
     * 预约推送app信息接口
     */
    public void getAppointmentAppinfo(final DataRetrieveListener listener,
                    final String packagenames) {
            if (!application.isNetworkFlag()) {
                    postBack(listener, 0, assembleData(null, MobileAppListReply.class));
                    return;
            }
            mExecutorService.submit(new Runnable() {
                    @Override
                    public void run() {
                            // All package names travel as one string under "packagenames". Offline
                            // the reply is posted with id 0, and results from the worker with id
                            // -1.
                            HashMap<String, String> parameters = new HashMap<String, String>();
                            parameters.put("packagenames", packagenames);
                            AppStoreDataReply reply = null;
                            if (application.isNetworkFlag()) {
                                    reply = postExecute(parameters, "getAppointmentAppinfo");
                            }
                            if (reply == null) {
                                    reply = assembleData(null, MobileAppListReply.class);
                            }
                            postBack(listener, -1, reply);
                    }
            });
    }    
    
    /***
     * 功能描述 : CPD上报
     * @param listener
     * @param chargeType
     * @param packagename
     * @param attachData
     * @param versionCode
     * @param preservepkg
     */
    public void chargeLogReport(final DataRetrieveListener listener, final String chargeType, final String packagename,
                    final String attachData, final String versionCode, final String preservepkg) {
            if (!application.isNetworkFlag()) {
                    postBack(listener, 0, assembleData(null, MobileCPDReply.class));
                    return;
            }
            mExecutorService.submit(new Runnable() {
                    @Override
                    public void run() {
                            // The device id and MAC address start as "" and are read in one try,
                            // so if the first lookup throws, the MAC address stays "" as well.
                            String imei ="";
                            String macaddr = "";
                            try {
                                    imei = DeviceUtil.getPhoneDeviceId(HiAppStore.context);
                                    macaddr = DeviceUtil.getMacAddress(HiAppStore.context);
                            } catch (Exception e) {
                                    e.printStackTrace();
                            }
                            // Milliseconds since the epoch, taken when the task runs rather than
                            // when the method was called.
                            String timestamp = String.valueOf(System.currentTimeMillis());
                            HashMap<String, String> parameters = new HashMap<String, String>();
                            parameters.put("type", chargeType);
                            parameters.put("packagename", packagename);
                            parameters.put("versioncode", versionCode);
                            parameters.put("from", preservepkg);
                            parameters.put("attachdata", attachData);
                            parameters.put("imei", imei);
                            parameters.put("macaddr", macaddr);
                            parameters.put("timestamp", timestamp);
                            AppStoreDataReply reply = null;
    
                            if (application.isNetworkFlag()) {
                                    reply = postExecute(parameters, "chargeLogReport");
                            }
                            if (reply == null) {
                                    reply = assembleData(null, MobileCPDReply.class);
                            }
                            postBack(listener, -1, reply);
                    }
            });
    }  
    
    public void chargeWanKaCPDLogReport(final String type, final String packagename,
                    final String resolutionold, final String versionCode, final int sceenDpi, final String extra, final DataRetrieveListener listener) {
            if (!application.isNetworkFlag()) {
                    postBack(listener, 0, assembleData(null, MobileCPDReply.class));
                    return;
            }
            mExecutorService.submit(new Runnable() {
                    @Override
                    public void run() {
                            // Every device field starts as "0", so a lookup that throws still
                            // leaves a value under its key instead of omitting it.
                            String os_version  = "0";
                            String os_level = "0";
                            String channel = "0";
                            String device = "0";
                            String net_type = "0";
                            String resolution  = "0";
                            String info_ma = "0";
                            String info_ms = "0";
                            String client_id = "0";
                            String mcc = "0";
                            String mnc = "0";
                            String info_la = "0";
                            String info_ci = "0";
                            String os_id = "0";
                            String bssid = "0";
                            String ua = "0";
                            String cuid = "0";
                            // The caller's resolution replaces the "0" default only when it is
                            // non-empty.
                            if (!TextUtils.isEmpty(resolutionold))
                            {
                               	resolution = resolutionold; 
                            }
                            
                            // The outer try covers the system, model, network, resolution, MAC and
                            // device-id values, and the inner try covers the subscriber, cell and
                            // identifier values. A failure in the outer part skips every later
                            // lookup, while a failure in the inner part keeps what the outer part
                            // had already set.
                            try {
                                    os_version = AndroidUtil.getSystemVersion();
                                    os_version = os_version.replaceAll(" ", "").trim();
                                    os_level = String.valueOf(AndroidUtil.getSystemSDK());
                                    channel = AndroidUtil.getPhoneModel();
                                    channel = channel.replaceAll(" ", "").trim();
                                    net_type = DeviceUtil.getNetworkTypeWanka(HiAppStore.context);
                                    
                                    // Changes "x" to "_", so "1080x1920" is sent as "1080_1920".
                                    // If an earlier line in this try throws, the unconverted value
                                    // is sent.
                                    resolution = resolution.replace("x", "_");   
                                    info_ma = DeviceUtil.getMacAddress(HiAppStore.context);
                                    client_id = DeviceUtil.getPhoneDeviceId(HiAppStore.context);

                                    try {
                                    		info_ms = DeviceUtil.getPhoneSubcriberId(HiAppStore.context);
                                    		info_ms = info_ms.replaceAll(" ", "").trim();
                                    		// For a subscriber id of at least five characters, the
                                    		// first three become mcc and the next two mnc;
                                    		// "123456789", for example, gives mcc "123" and mnc
                                    		// "45". mnc is then passed to the cell lookup.
                                    		if (info_ms.length() > 4)
                                    		{
                                    			mcc = info_ms.substring(0, 3);
                                    			mnc = info_ms.substring(3, 5);
                                    			String info = DeviceUtil.getPhoneCIDandLAC(HiAppStore.context, mnc);
                                    			// The lookup result is split on commas. A non-empty
                                    			// first field becomes info_la and a non-empty second
                                    			// field info_ci, so "1234,5678" sets both and
                                    			// ",5678" sets only info_ci.
                                    			String[] infos = info.split(",");
                                    			if (infos != null && infos.length > 0 && !TextUtils.isEmpty(infos[0]))
                                    			{
                                    				info_la = infos[0];
                                    			}
                                    			if (infos != null && infos.length > 1 && !TextUtils.isEmpty(infos[1]))
                                    			{
                                    				info_ci = infos[1];
                                    			}
                                    		}
                                            // An empty subscriber id is replaced by client_id when
                                            // one was read.
                                            if (TextUtils.isEmpty(info_ms) && !TextUtils.isEmpty(client_id))
                                            {
                                            	info_ms = client_id;
                                            }
                                            
                                            os_id = DeviceUtil.getAndroidid(HiAppStore.context);
                        					bssid = DeviceUtil.getBssid(HiAppStore.context);
                        					ua = DeviceUtil.getUserAgent(HiAppStore.context);
                        					cuid = DeviceUtil.getCuid(HiAppStore.context);
                        					
                        					try
                        					{
	                        					// Brand and model joined by "_", e.g. "BrandA_Z1".
	                        					// This has its own try, so a failure here cannot
	                        					// undo the identifiers read just before it.
	                        					device = AndroidUtil.getPhoneBrand() + "_" + AndroidUtil.getPhoneModel();
	                        					Log.d("hxyyzx", "deviceType="+device);
                        					}
                        					catch (Exception e)
                        					{
                        						e.printStackTrace();
                        					}
                                    } catch (Exception e) {
                                            e.printStackTrace();
                                    }                                         
                            } catch (Exception e) {
                                    e.printStackTrace();
                            }                            

                            HashMap<String, String> parameters = new HashMap<String, String>();
                            
                            // source is always "1". mnc goes out under the key "mno", and the
                            // screen density is sent as "dpi".
                            parameters.put("source", "1");
                            parameters.put("type", type);
                            parameters.put("packagename", packagename);
                            parameters.put("versioncode", versionCode);
                            parameters.put("cuid", cuid);
                            parameters.put("ovr", os_version);
                            parameters.put("os_level", os_level);
                            parameters.put("device", device);
                            parameters.put("net_type", net_type);
                            parameters.put("resolution", resolution);
                            parameters.put("info_ma", info_ma);
                            parameters.put("info_ms", info_ms);
                            parameters.put("client_id", client_id);
                            parameters.put("dpi", String.valueOf(sceenDpi));
                            parameters.put("mcc", mcc);
                            parameters.put("mno", mnc);
                            parameters.put("info_la", info_la);
                            parameters.put("info_ci", info_ci);
                            parameters.put("os_id", os_id);
                            parameters.put("bssid", bssid);
                            parameters.put("ua", ua);
                            AppStoreDataReply reply = null;

                            if (application.isNetworkFlag()) {
                                    reply = postExecute(parameters, "chargeWanKaCPDLogReport");
                            }
                            if (reply == null) {
                                    reply = assembleData(null, MobileCPDReply.class);
                            }
                            postBack(listener, -1, reply);
                    }
            });
    }        
    
    
 /***
 * 功能描述 : 校验CPD应用包名和版本
 * @param listener
 * @param packagename
 * @param versionCode
 * @param versionname
 * @return
 */
public AppStoreDataReply checkCPDAppUrl( final DataRetrieveListener listener,final String packagename, final String versionCode, final String versionname)
{
	// Runs on the caller's thread and returns its reply instead of posting it. The listener is
	// used only when offline, in which case the empty reply is posted and null returned. Online
	// the result is never null, and postExecute makes a single attempt for this method.
	if (!application.isNetworkFlag()) {
		postBack(listener, 0, assembleData(null, MobileCPDReply.class));
            return null;
    }
     HashMap<String, String> parameters = new HashMap<String, String>();
     parameters.put("packagename", packagename);
     parameters.put("versioncode", versionCode);
     parameters.put("versionname", versionname);
    AppStoreDataReply reply = null;            
    if (application.isNetworkFlag()) {
            reply = postExecute(parameters, "checkCPDAppUrl");
    }
    if (reply == null) {
            reply = assembleData(null, MobileCPDReply.class);
    }
    return reply;
}


public AppStoreDataReply checkWashAppUrl( final DataRetrieveListener listener,final String packagename, final String versionCode, final String versionname)
{
	// Same flow as checkCPDAppUrl, but with MobileWashReply as the empty type. The listener is
	// used only offline, and postExecute makes a single attempt.
	if (!application.isNetworkFlag()) {
		postBack(listener, 0, assembleData(null, MobileWashReply.class));
            return null;
    }
	
	 HashMap<String, String> parameters = new HashMap<String, String>();
     parameters.put("packagename", packagename);
     parameters.put("versioncode", versionCode);
     parameters.put("versionname", versionname);
    AppStoreDataReply reply = null;            
    if (application.isNetworkFlag()) {
            reply = postExecute(parameters, "checkWashAppUrl");
    }
    if (reply == null) {
            reply = assembleData(null, MobileWashReply.class);
    }
    return reply;	
}


	/***
	 * 首页启动图
	 * 
	 * @param useCache
	 * @param listener
	 */

	public void getMobileStartInfo(final boolean useCache,
			final DataRetrieveListener listener) {
		// There is no up-front network check here. The cache path and the network path below
		// exclude each other.
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				AppStoreDataReply reply = null;
				String key = Key_MobileStartInfo;
				CacheItem item;
				

				// useCache reads only the cache. A hit posts the stored reply and a miss posts an
				// empty error reply; neither case calls the server.
				if (useCache) {
					item = mDataCache.get(key);
					HiLog.d("CEXX ---> cache data ---> item : " + item);
					if (item != null) {
						postBack(listener, -1, item.getCacheData());
					} else {
						postBack(listener, -1, assembleData(null,
								MobileStartInfoReply.class));
					}
				} else {

					// Offline, reply stays null and becomes an empty MobileStartInfoReply.
					if (application.isNetworkFlag()) {
						reply = postExecute(null, "getMobileStartInfo");
					}

					if (reply == null) {
						reply = assembleData(null, MobileStartInfoReply.class);
					}
					// The result is posted before caching. Only a successful reply with a
					// non-empty background picture URL is stored, so an empty or failed response
					// never overwrites a stored start screen.
					postBack(listener, -1, reply);
					if(reply != null && reply.getErrorData() == null)
					{
						// The cast relies on dao returning a MobileStartInfoReply for
						// getMobileStartInfo.
						if(TextUtils.isEmpty(((MobileStartInfoReply) reply).getPicBackGroundUrl()))
						{
							return;
						}
					}
					else
					{
						return;
					}
					CacheItem newItem = mDataCache.generateCacheItem();
					newItem.setKey(key);
					newItem.setCacheData(reply);
					newItem.setValidDuration(ValidDuration_MobileStartInfo);
					newItem.setClearDuration(ClearDuration_MobileStartInfo);
					mDataCache.put(newItem);
				}
			}
		});

	}

	/**
	 * 首页应用显示
	 * 
	 * @param start
	 * @param rows
	 * @param isfilterStartUp
	 * @param listener
	 */

	public void getMobilePortal(final int start,final int rows,
			final int isfilterStartUp, final DataRetrieveListener listener) {

		// Portal pages combine a cached first page with a network refresh. The listener may
		// therefore get two callbacks: cached data first, then the network result with id -1.
		if (!application.isNetworkFlag()) {
			postBack(listener, 0, assembleData(null, MobileAppListReply.class));
			return;
		}
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				// The key ties an entry to its page shape. For start 0, rows 20 and version 57 it
				// is "key_mobile_portal_1_570_20".
				String key = Key_MobilePortal + start + "_" + rows;
				CacheItem item;
				// Only the first page is read from the cache; later pages are always fetched
				// fresh.
				if (start == 0) {
					item = mDataCache.get(key);
				} else {
					item = null;
				}
				long oldLastUpdateTime = 0;
				// A cached first page is posted at once with the FLAG_FROM_CACHE_SUC ordinal as
				// request id. Its lastUpdateTime is sent to the server, and 0 is sent when there
				// is no cache entry.
				if (item != null) {
					HiLog.d("CEXX ---> cache data");
					postBack(listener, DataRetrieveListener.FlagResult.FLAG_FROM_CACHE_SUC.ordinal(), item.getCacheData());
					oldLastUpdateTime = ((MobileAppListReply) item.getCacheData())
							.getLastUpdateTime();
				}

				AppStoreDataReply reply = null;

				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("start", String.valueOf(start));
				parameters.put("rows", String.valueOf(rows));
				parameters.put("optype", String.valueOf(isfilterStartUp));
				parameters.put("lastupdatetime",
						String.valueOf(oldLastUpdateTime));
				if (application.isNetworkFlag()) {
					reply = postExecute(parameters, "getMobilePortal");
				}

				if (reply == null) {
					reply = assembleData(null, MobileAppListReply.class);
				}

				HiLog.d("CEXX ---> net data");
				// A successful first page whose app, banner and tag lists are all empty is
				// replaced by the cached page if there is one, so the final callback shows cached
				// content instead of nothing. size() is called on all three lists directly, so
				// they must be non-null.
				if(start == 0 && reply != null && reply.getErrorData() == null)
				{
					MobileAppListReply apps = (MobileAppListReply) reply;
					if(apps.getMobileAppInfos().size() == 0 
							&& apps.getBannersAppInfos().size() == 0
							&& apps.getTagsAppInfos().size() == 0)
					{
						if(item != null)
						{
							reply = (MobileAppListReply) item.getCacheData();
						}
					}
				}
				
				postBack(listener, -1, reply);
				// The cache is written only for a successful, non-empty first page. A cached page
				// swapped in above also qualifies, so it is put again under the same key.
				if(start == 0 && reply != null && reply.getErrorData() == null)
				{
					MobileAppListReply apps = (MobileAppListReply) reply;
					if(apps.getMobileAppInfos().size() == 0 
							&& apps.getBannersAppInfos().size() == 0
							&& apps.getTagsAppInfos().size() == 0)
					{
						return;
					}
					CacheItem newItem = mDataCache.generateCacheItem();
					newItem.setKey(key);
					newItem.setCacheData(reply);
					newItem.setValidDuration(ValidDuration_MobilePortal);
					newItem.setClearDuration(ClearDuration_MobilePortal);
					mDataCache.put(newItem);
				}
			}
		});
	}

	/**
	 * Synchronous counterpart of the portal flow under one fixed, unsuffixed key. The cached
	 * lastUpdateTime goes to the server, an all-empty success is replaced by cached data, and only
	 * a non-empty success is stored with the portal durations. It never returns null, and since
	 * postExecute may retry and sleep, it blocks the calling thread for that time.
	 */
	public MobileAppListReply getGamePlugin() {
		Log.d(TAG, "getGamePlugin()");
    	MobileAppListReply gamePlugin =null;
    	Log.e(TAG, "getGamePlugin()");
    	Log.d(TAG, "getGamePlugin() run");
    	AppStoreDataReply reply = null;
    	
		String key = Key_GamePlugin;        	
		CacheItem item;
		item = mDataCache.get(key);
		long oldLastUpdateTime = 0;
		if (item != null) {
			Log.d(TAG, "getGamePlugin() get cache data");
	        gamePlugin = (MobileAppListReply) item.getCacheData();
			oldLastUpdateTime = ((MobileAppListReply) item.getCacheData())
					.getLastUpdateTime();
		}

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("lastupdatetime",
				String.valueOf(oldLastUpdateTime));
		// Offline, no call is made and the reply becomes an empty list reply with the default
		// error.
		if (application.isNetworkFlag()) {
			Log.d(TAG, "getGamePlugin() get net data");
			reply = postExecute(parameters, "getGamePlugin");
		}

		if (reply == null) {
			reply = assembleData(null, MobileAppListReply.class);
		}

		Log.d(TAG, "getGamePlugin() net data");
		if(reply != null && reply.getErrorData() == null)
		{
			MobileAppListReply apps = (MobileAppListReply) reply;
			// All three lists empty counts as no content, and the cached reply is used instead
			// when one exists.
			if(apps.getMobileAppInfos().size() == 0
					&& apps.getBannersAppInfos().size() == 0
					&& apps.getTagsAppInfos().size() == 0)
			{
				if(item != null)
				{
					reply = (MobileAppListReply) item.getCacheData();
				}
			}
		}
		if(reply != null && reply.getErrorData() == null)
		{
			MobileAppListReply apps = (MobileAppListReply) reply;
			// Empty content is returned but not written back, so the previous cache entry
			// survives.
			if(apps.getMobileAppInfos().size() == 0
					&& apps.getBannersAppInfos().size() == 0
					&& apps.getTagsAppInfos().size() == 0)
			{
				Log.d(TAG, "getGamePlugin() NO DATA WRITE BACK TO CACHE.");
			}
			else
			{
				CacheItem newItem = mDataCache.generateCacheItem();
				newItem.setKey(key);
				newItem.setCacheData(reply);
				newItem.setValidDuration(ValidDuration_MobilePortal);
				newItem.setClearDuration(ClearDuration_MobilePortal);
				mDataCache.put(newItem);
			}
		}
    	return (MobileAppListReply) reply;
	}
	
	public void getMobileCategoryList(final DataRetrieveListener listener) {
		if (!application.isNetworkFlag()) {
			postBack(listener, 0,
					assembleData(null, MobileCategoryListReply.class));
			return;
		}
		// Inside the task the network flag is not checked again; postExecute returns null if it
		// has gone off, and the empty reply is posted with id 0.
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				AppStoreDataReply reply = null;
				reply = postExecute(null, "getMobileCategoryList");
				if (reply == null) {
					reply = assembleData(null, MobileCategoryListReply.class);
				}
				postBack(listener, 0, reply);
			}
		});
	}

	public void getMobileTopicDetail(final long topicid, final int start,
			final int rows, final String parent, final String parentmsg,
			final DataRetrieveListener listener) {
		if (!application.isNetworkFlag()) {
			postBack(listener, 0, assembleData(null, MobileAppListReply.class));
			return;
		}

		// String.valueOf turns a null parent or parentmsg into the text "null" instead of leaving
		// the key out.
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("start", String.valueOf(start));
				parameters.put("rows", String.valueOf(rows));
				parameters.put("topicid", String.valueOf(topicid));
				parameters.put("parent", String.valueOf(parent));
				parameters.put("parentmsg", String.valueOf(parentmsg));

				AppStoreDataReply reply = null;
				reply = postExecute(parameters, "getMobileTopicDetail");
				if (reply == null) {
					reply = assembleData(null, MobileAppListReply.class);
				}
				postBack(listener, 0,  reply);

			}
		});

	}

	public void getMobileAppDetail(final long appid, final String packagename,
			final String parent, final String parentmsg, final int owner,
			final DataRetrieveListener listener) {

		if (!application.isNetworkFlag()) {
			postBack(listener, 0, assembleData(null, MobileAppInfoReply.class));
			return;
		}
		// appid travels under "objectid" and owner as a decimal string. Both the real result and a
		// substituted empty reply are posted with id 0.
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("objectid", String.valueOf(appid));
				parameters.put("packagename", packagename);
				parameters.put("parent", parent);
				parameters.put("parentmsg", parentmsg);
				parameters.put("owner", String.valueOf(owner));
				
				HiLog.i(TAG, "objectid " + appid + " packagename " + packagename
						+ " parent " + parent + " parentMsg " + parentmsg);

				AppStoreDataReply reply = null;
				
				reply = postExecute(parameters, "getMobileAppDetail");

				if (reply == null) {
					reply = assembleData(null, MobileAppInfoReply.class);
				}
				postBack(listener, 0, reply);
			}
		});
	}

	/**
	 * 功能描述 : 三方应用详情页面 , 去网络获取数据
	 */
	public void getMobileAppDetailThird(final long appid,final String packagename,final String parent,
			final String parentmsg,final int owner,final DataRetrieveListener listener){
		if (!application.isNetworkFlag()) {
			postBack(listener, 0, assembleData(null, MobileAppInfoReply.class));
			return;
		}
		// Sends the same parameters as getMobileAppDetail, but to the dao method
		// getMobileAppDetailThird.
		mExecutorService.submit(new Runnable() {
			
			@Override
			public void run() {
				HashMap<String, String> parameters
				= new HashMap<String, String>();
				parameters.put("objectid", String.valueOf(appid));
				parameters.put("packagename", packagename);
				parameters.put("parent", parent);
				parameters.put("parentmsg", parentmsg);
				parameters.put("owner", String.valueOf(owner));
				
				HiLog.i(TAG, "objectid " + appid + " packagename " + packagename 
						+ " parent " + parent + " parentMsg " + parentmsg);
				
				AppStoreDataReply reply = null;
				reply = postExecute(parameters, "getMobileAppDetailThird");
				if (reply == null) {
					reply = assembleData(null, MobileAppInfoReply.class);
				}
				postBack(listener, 0, reply);
			}
		});
				
	}
	
	/**
	 * 根据label值，显示app列表
	 * @param labelname
	 * @param start
	 * @param rows
	 * @param listener
	 */
	public void getMobileAppListByLabel(final String labelname,final int start,final int rows
		,final DataRetrieveListener listener){
		if(!application.isNetworkFlag()){
			postBack(listener, 0, assembleData(null, MobileAppListReply.class));
			return;
		}
		// Pages through apps with the given label using start and rows; the empty fallback is a
		// MobileAppListReply.
		mExecutorService.submit(new Runnable() {
			
			@Override
			public void run() {
				
				HashMap<String, String> parameters
				= new HashMap<String, String>();
				parameters.put("labelname" ,labelname);
				parameters.put("start" ,String.valueOf(start));
				parameters.put("rows" ,String.valueOf(rows));
				
				AppStoreDataReply reply = null;
				reply = postExecute(parameters, "getMobileAppListByLabel");
				
				if(reply == null){
					reply = assembleData(null, MobileAppListReply.class);
				}
				
				postBack(listener, 0, reply);
				
			}
		});
	}

	/**
	 * 根据开发者名称显示列表
	 * @param developerName
	 * @param start
	 * @param rows
	 * @param listener
	 */
	public void getMobileAppListByDeveloper(final String developerName, final int start
			, final int rows, final DataRetrieveListener listener){
		if(!application.isNetworkFlag()){
			postBack(listener, 0, assembleData(null, MobileAppListReply.class));
			return;
		}
		// The developer name is sent under the key "developer", with start and rows for paging.
		mExecutorService.submit(new Runnable() {
			
			@Override
			public void run() {
				HashMap<String, String> parameters
				= new HashMap<String, String>();
				parameters.put("developer" , developerName);
				parameters.put("start" , String.valueOf(start));
				parameters.put("rows" , String.valueOf(rows));
				
				AppStoreDataReply reply = null;
				reply = postExecute(parameters, "getMobileAppListByDeveloper");
				if (reply == null) {
					reply = assembleData(null, MobileAppListReply.class);
				}
				postBack(listener, 0, reply);
			}
		});
	}
	public void getMobileSearchResult(final String keyword,
			final int start, final int rows,
			final String contextData,
			final DataRetrieveListener listener) {

		if (!application.isNetworkFlag()) {
			postBack(listener, 0, assembleData(null, MobileAppListReply.class));
			return;
		}
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				 
				// Only the first page (start 0) is reported as a search event of type "6" with the
				// keyword; later calls are paging within the same search.
				if(0 == start )
				{
					// 当查询时，start为0时，表示是搜索时。
					BusinessLogReport.reportAppListView(null, "", "",
							"6", keyword);
				}
				
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("keyword", keyword);
				parameters.put("start", String.valueOf(start));
				parameters.put("rows", String.valueOf(rows));
				// contextdata is sent only on later pages and only when non-empty, so the first
				// page never carries context left over from an earlier search.
				if (!TextUtils.isEmpty(contextData) && start != 0) {
						parameters.put("contextdata", contextData);
				}
				
				AppStoreDataReply reply = null;
				reply = postExecute(parameters, "getMobileSearchResult");

				if (reply == null) {
					reply = assembleData(null, MobileAppListReply.class);
				}
				postBack(listener, 0, reply);

			}
		});

	}

	/**
	 * 根据分类值。搜索appapk列表
	 * 
	 * @param categoryid
	 * @param start
	 * @param rows
	 * @param order
	 * @param listener
	 */
	public void getMobileCategoryDetail(final long categoryid, final int start,
			final int rows, final String order, final DataRetrieveListener listener) {
		if (!application.isNetworkFlag()) {
			postBack(listener, 0, assembleData(null, MobileAppListReply.class));
			return;
		}

		// The caller's order value is sent under the key "position".
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("categoryid", String.valueOf(categoryid));
				parameters.put("start", String.valueOf(start));
				parameters.put("rows", String.valueOf(rows));
				parameters.put("position", order);
				AppStoreDataReply reply = null;
				reply = postExecute(parameters, "getMobileCategoryDetail");

				if (reply == null) {
					reply = assembleData(null, MobileAppListReply.class);
				}
				postBack(listener, 0, reply);

			}
		});

	}

	/**
	 * 分类排行显示列表
	 * 
	 * @param listtype
	 * @param start
	 * @param rows
	 * @param listener
	 */
	public void getMobileRankList(final int listtype, final int start,
			final int rows, final DataRetrieveListener listener) {
		if (!application.isNetworkFlag()) {
			postBack(listener, 0, assembleData(null, MobileAppListReply.class));
			return;
		}

		// listtype, start and rows are sent as decimal strings; the empty fallback is a
		// MobileAppListReply.
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("listtype", String.valueOf(listtype));
				parameters.put("start", String.valueOf(start));
				parameters.put("rows", String.valueOf(rows));
				AppStoreDataReply reply = null;
				reply = postExecute(parameters, "getMobileRankList");

				if (reply == null) {
					reply = assembleData(null, MobileAppListReply.class);
				}
				postBack(listener, 0, reply);

			}
		});
	}

	public MobileAppListReply checkMobileUpdateList(String packagenames,
			int checktype) {
		// Synchronous. The whole package string is part of the key, so each distinct package list
		// has its own cache entry.
		String key = Key_CheckUpdateMobileList + packagenames;
		String packagenameFlag = packagenames;

		// The check is reported as a list-view event of type "14" with checktype before any cache
		// or network work.
		BusinessLogReport.reportAppListView(null, "", "",
				"14",
				String.valueOf(checktype));

		MobileAppListReply data = null;
		CacheItem item1 = mDataCache.get(key);
		if (item1 != null) {
			data = (MobileAppListReply) item1.getCacheData();
		} 
		
		
		// The fresh reply wins only if it has apps. Otherwise the cached reply is returned, which
		// also covers a failed or null fresh call, and the empty default comes last.
		MobileAppListReply data2 = checkMobileUpdateList(key,
				packagenameFlag, data, checktype);
		if(data2 != null && data2.getMobileAppInfos() != null && data2.getMobileAppInfos().size() >0)
		{
			return data2;
		}
		if(data != null)
		{
			return data;
		}

		return (MobileAppListReply) assembleData(null,MobileAppListReply.class);
	}
	
	public MobileAppInfoReply checkMobileUpdateAPP(String packagenames,
			int checktype) {
		// Synchronous and uncached. A null from postExecute becomes an empty MobileAppInfoReply
		// with the default error.
		MobileAppInfoReply reply = checkMobileUpdateAPPReply(packagenames,
				checktype);
		if (reply == null) {
			return (MobileAppInfoReply) assembleData(null, MobileAppInfoReply.class);
		}
		return reply;
	}

	/**
	 * 检查更新列表
	 */
	private MobileAppListReply checkMobileUpdateList(String key,
			String packagenames, MobileAppListReply oldMobileAppListReply,
			int checktype) {
		AppStoreDataReply reply = null;

		HashMap<String, String> parameters = new HashMap<String, String>();
		// The package list is gzip-compressed by ZipUtil before sending.
		parameters.put("packagenamelist", ZipUtil.gzipCompress(packagenames));
		parameters.put("checktype", String.valueOf(checktype));
		reply = postExecute(parameters, "checkMobileUpdateList");
		// Only a successful reply enters the comparison. A null or error reply is returned
		// unchanged and leaves the cache alone.
		if (reply != null && reply.getErrorData() == null) {
			MobileAppListReply mobileAppListReply = (MobileAppListReply) reply;
			int oldMobileAppListReplySize = 0;
			boolean differentContent = false;
			// An empty or missing app list is returned without touching the cache, so the previous
			// entry stays in place.
			if (mobileAppListReply.getMobileAppInfos() == null
					|| mobileAppListReply.getMobileAppInfos().size() == 0) {
				return mobileAppListReply;
			}
			if (oldMobileAppListReply != null
					&& oldMobileAppListReply.getMobileAppInfos() != null) {
				oldMobileAppListReplySize = oldMobileAppListReply
						.getMobileAppInfos().size();
			}
			// The content counts as changed when there is no old reply or the list sizes differ.
			if (oldMobileAppListReply == null
					|| (oldMobileAppListReplySize != mobileAppListReply
							.getMobileAppInfos().size())) {
				differentContent = true;
			} else {
				// Old apps are indexed by package name. If names repeat, the later entry replaces
				// the earlier one in the map.
				HashMap<String, MobileAppInfo> oldMobileAppInfos = new HashMap<String, MobileAppInfo>();
				for (int i = 0; i < oldMobileAppListReplySize; i++) {
					MobileAppInfo info = oldMobileAppListReply
							.getMobileAppInfos().get(i);
					oldMobileAppInfos.put(info.getPackageName(), info);
				}

				// The sizes are equal here, so the new list is walked over the old size. The first
				// null entry, unknown package, or version code or md5 mismatch marks a change; old
				// [a v1, b v2] against new [a v1, b v3] is changed, while an identical list is
				// not.
				for (int i = 0; i < oldMobileAppListReplySize; i++) {
					MobileAppInfo info = mobileAppListReply.getMobileAppInfos()
							.get(i);
					if (info == null) {
						differentContent = true;
						break;
					}
					if (!oldMobileAppInfos.containsKey(info.getPackageName())) {
						differentContent = true;
						break;
					} else {
						MobileAppInfo info2 = oldMobileAppInfos.get(info
								.getPackageName());
						if (info2 == null) {
							differentContent = true;
							break;
						} else if ((info.getVersionCode() != info2
								.getVersionCode())
								|| (!TextUtils.equals(info.getMd5Sign(),
										info2.getMd5Sign()))) {
							differentContent = true;
							break;
						}

					}

				}

			}

			// 内容有变化时才写入缓存
			if (differentContent) {
				// The cache is written only when the content differs, so an unchanged list keeps
				// its existing entry.
				CacheItem newItem = mDataCache.generateCacheItem();
				newItem.setKey(key);
				newItem.setCacheData(reply);
				newItem.setValidDuration(ValidDuration_CheckUpdateMobileList);
				newItem.setClearDuration(ClearDuration_CheckUpdateMobileList);
				mDataCache.put(newItem);
			}

		}

		return (MobileAppListReply) reply;
	}

	/**
	 * 检查单个应用更新
	 */
	private MobileAppInfoReply checkMobileUpdateAPPReply(String packagename, int checktype) {
		MobileAppInfoReply reply = null;

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("packagename", packagename);
		parameters.put("checktype", String.valueOf(checktype));
		// Uses postExecute's full retry loop. The result may be null or carry error data, and
		// checkMobileUpdateAPP replaces null.
		reply = (MobileAppInfoReply) postExecute(parameters, "checkMobileUpdateAPP");

		return (MobileAppInfoReply) reply;
	}
	

	/***
	 * 功能描述 : 游戏分类列表
	 * @param listener
	 */
	public void getMobileGameCategoryList(final DataRetrieveListener listener) {
		if (!application.isNetworkFlag()) {
			postBack(listener, 0,assembleData(null, MobileGameCategoryListReply.class));
			return;
		}
		// Sends no parameters (null map). The result and the empty MobileGameCategoryListReply
		// fallback are both posted with id 0.
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {

				AppStoreDataReply reply = null;
				reply = postExecute(null, "getMobileGameCategoryList");
				if (reply == null) {
					reply = assembleData(null,MobileGameCategoryListReply.class);
				}
				postBack(listener, 0, reply);
			}
		});
	}

	
	/**
	 * 搜索热词接口
	 * 
	 * @param listener
	 */
	public void getMobileHotwords(final DataRetrieveListener listener) {
		if (!application.isNetworkFlag()) {
			postBack(listener, 0, assembleData(null, MobileAppListReply.class));
			return;
		}

		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				// An empty map is sent instead of null, and the dao method receives it as is.
				HashMap<String, String> parameters = new HashMap<String, String>();
				AppStoreDataReply reply = null;
				reply = postExecute(parameters, "getMobileHotwords");

				if (reply == null) {
					reply = assembleData(null, MobileAppListReply.class);
				}
				postBack(listener, 0, reply);

			}
		});

	}
	
	/**
	 * 相关推荐
	 * 
	 * @param packagename
	 * @param itemid
	 * @param start
	 * @param rows
	 * @param requsetId
	 * @param listener
	 */
	public void getMobileRelatedApps(final String packagename,
			final long itemid, final int start, final int rows, final int requsetId, final DataRetrieveListener listener) {
		if (!application.isNetworkFlag()) {
			postBack(listener, 0, assembleData(null, MobileAppListReply.class));
			return;
		}
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				// The caller's request id is used only for results from the worker; the offline
				// reply above goes out with id 0.
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("packagename", packagename);
				parameters
						.put("objectid",
								String.valueOf(itemid));
				parameters.put("start", String.valueOf(start));
				parameters.put("rows", String.valueOf(rows));
				AppStoreDataReply reply = null;
				reply = postExecute(parameters, "getMobileRelatedApps");
				if (reply == null) {
					reply = assembleData(null, MobileAppListReply.class);
				}
				postBack(listener, requsetId, reply);
			}
		});
	}

	/**
	 * 获得收藏列表
	 * 
	 * @param start
	 * @param rows
	 * @param listener
	 */
	public void getMobileFavoriteApps(final int start, final int rows,
			final DataRetrieveListener listener) {
		if (!application.isNetworkFlag()) {
			postBack(listener, 0, assembleData(null, MobileAppListReply.class));
			return;
		}
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				// Pages through favourites with start and rows; the empty fallback is a
				// MobileAppListReply.
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("start", String.valueOf(start));
				parameters.put("rows", String.valueOf(rows));
				AppStoreDataReply reply = null;
				reply = postExecute(parameters, "getMobileFavoriteApps");

				if (reply == null) {
					reply = assembleData(null, MobileAppListReply.class);
				}
				postBack(listener, 0, reply);

			}
		});
	}

	/**
	 * 收藏应用
	 * 
	 * @param appid
	 */
	public void favoriteMobileApps(final long appid, final int optype, final long collectid,
			final String packagename, final DataRetrieveListener listener) {
		if (!application.isNetworkFlag()) {
			postBack(listener, 0, assembleData(null, MobileCommonResultReply.class));
			return;
		}
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("objectid", String.valueOf(appid));
				parameters.put("optype", String.valueOf(optype));
				parameters.put("collectid", String.valueOf(collectid));
				// String.valueOf sends a null package name as the text "null".
				parameters.put("packagename", String.valueOf(packagename));
				AppStoreDataReply reply = null;
				reply = postExecute(parameters, "favoriteMobileApps");

				if (reply == null) {
					reply = assembleData(null, MobileCommonResultReply.class);
				}
				postBack(listener, 0, reply);

			}
		});
	}

	/**
	 * 手机日志上报
	 * 
	 * @param data
	 * @param needAppendIp
	 * @param listener
	 */
	public void reportMobileLogs(final String data, final boolean needAppendIp, final DataRetrieveListener listener) {
		if (!application.isNetworkFlag()) {
			postBack(listener, 0, assembleData(null, MobileCommonResultReply.class));
			return;
		}
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("logdata", data);
				// needAppendIp is sent as "1" or "0" under "ipflag".
				parameters.put("ipflag", needAppendIp ? "1" : "0");
				AppStoreDataReply reply = null;
				reply = postExecute(parameters, "reportMobileLogs");

				if (reply == null) {
					reply = assembleData(null, MobileCommonResultReply.class);
				}
				postBack(listener, 0, reply);

			}
		});

	}

	/**
	 * 应用评分接口
	 */
	public void gradeMobileApp(final int userscore, final String packagename,
			final DataRetrieveListener listener) {
		if (!application.isNetworkFlag()) {
			postBack(listener, 0, assembleData(null, MobileCommonResultReply.class));
			return;
		}
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> parameters = new HashMap<String, String>();
				// The score is halved with integer division before sending, so 7 becomes "3" and
				// 10 becomes "5".
				parameters.put("userscore", String.valueOf(userscore / 2));
				parameters.put("packagename", packagename);

				AppStoreDataReply reply = null;
				reply = postExecute(parameters, "gradeMobileApp");

				if (reply == null) {
					reply = assembleData(null, MobileCommonResultReply.class);
				}
				postBack(listener, 0, reply);

			}
		});
	}

	/**
	 * 获取我的评论列表
	 */
	public void getMobileUserComments(final int start, final int rows,
			final int what, final DataRetrieveListener listener) {
		// The caller's what value is the request id both offline and online.
		if (!application.isNetworkFlag()) {
			postBack(listener, what,
					assembleData(null, MobileCommentAppInfoReply.class));
			return;
		}
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("start", String.valueOf(start));
				parameters.put("rows", String.valueOf(rows));
				AppStoreDataReply reply = null;
				reply = postExecute(parameters, "getMobileUserComments");

				if (reply == null) {
					reply = assembleData(null, MobileCommentAppInfoReply.class);
				}
				postBack(listener, what, reply);
			}
		});

	}

	/**
	 * 手机端系统设置接口
	 * 
	 * @param listener
	 */
	public void getMobileSysConfig(final DataRetrieveListener listener) {
		if (!application.isNetworkFlag()) {
			postBack(listener, 0, assembleData(null, MobileSysConfigReply.class));
			return;
		}
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				AppStoreDataReply reply = null;
				// Sends no parameters (null map). Its fallback type matches getMobileSystemInfo,
				// but the result goes out with id 0.
				reply = postExecute(null, "getMobileSysConfig");

				if (reply == null) {
					reply = assembleData(null, MobileSysConfigReply.class);
				}
				postBack(listener, 0, reply);

			}
		});
	}

	/**
	 * 获取应用评论
	 */
	public void getMobileAppComments(final long objectid, final int start,
			final int rows,final String packagename, final int what,
			final DataRetrieveListener listener) {
		// what is the request id on both paths, and a null package name is sent as "null".
		if (!application.isNetworkFlag()) {
			postBack(listener, what,
					assembleData(null, MobileCommentInfoReply.class));
			return;
		}
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters
						.put("objectid", String.valueOf(objectid));
				parameters.put("start", String.valueOf(start));
				parameters.put("rows", String.valueOf(rows));
				parameters.put("packagename", String.valueOf(packagename));
				AppStoreDataReply reply = null;
				reply = postExecute(parameters, "getMobileAppComments");

				if (reply == null) {
					reply = assembleData(null, MobileCommentInfoReply.class);
				}
				postBack(listener, what, reply);
			}
		});

	}

	/**
	 * 功能描述 : 评论应用
	 */
	public void commentMobileApp(final int userscore, final String comment,final long objectid,
			final String packagename,final String versionname,final long versionCode,
			final String objectname,
			final DataRetrieveListener listener) {
		if (!application.isNetworkFlag()) {
			postBack(listener, 0, assembleData(null, MobileCommonResultReply.class));
			return;
		}
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> parameters = new HashMap<String, String>();
				// The score is halved the same way as in gradeMobileApp. coverflag is always "1",
				// and postExecute makes one attempt for commentMobileApp.
				parameters.put("userscore", String.valueOf(userscore / 2));
				parameters.put("comment", comment);
				parameters.put("objectid", String.valueOf(objectid));
				parameters.put("packagename", packagename);
				parameters.put("versionname", versionname);
				parameters.put("objectname", objectname);
				parameters.put("coverflag",
	                    String.valueOf(1));
				// The device model is read on the worker thread when the task runs.
				parameters.put("device",
						DeviceUtil.getPhoneModel());
				parameters.put("versioncode",
						String.valueOf(versionCode));
				AppStoreDataReply reply = null;
				reply = postExecute(parameters,"commentMobileApp");
				
				if (reply == null) {
					reply = assembleData(null, MobileCommonResultReply.class);
				}
				postBack(listener, 0, reply);
			}
		});
	}

	/**
	 * 获取某条评论下的所有回复
	 * 
	 * @param commentid
	 * @param start
	 * @param rows
	 * @param what
	 * @param listener
	 */
	public void getMobileAppCommentsReply(final long commentid,
			final int start, final int rows, final int what,
			final DataRetrieveListener listener) {
		// what is the request id both offline and online, and the empty fallback is a
		// MobileCommentInfoReply.
		if (!application.isNetworkFlag()) {
			postBack(listener, what,
					assembleData(null, MobileCommentInfoReply.class));
			return;
		}
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("commentid", String.valueOf(commentid));
				parameters.put("start", String.valueOf(start));
				parameters.put("rows", String.valueOf(rows));
				AppStoreDataReply reply = null;
				reply = postExecute(parameters, "getMobileAppCommentsReply");

				if (reply == null) {
					reply = assembleData(null, MobileCommentInfoReply.class);
				}
				postBack(listener, what, reply);
			}
		});
	}

	/**
	 * 对评价和回复的操作
	 * 
	 * @param optype
	 *            操作类型
	 * @param content
	 *            回复的内容。
	 * @param commentid
	 *            评价ID
	 */
	public void handleMobileComment(final int optype, final String content,
			final long commentid, final DataRetrieveListener listener) {
		if (!application.isNetworkFlag()) {
			postBack(listener, 0,
					assembleData(null, MobileCommonResultReply.class));
			return;
		}
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("optype", String.valueOf(optype));
				parameters.put("comment", content);
				parameters.put("commentid", String.valueOf(commentid));
				// The comment operation carries the device model, read on the worker thread.
				parameters.put("device",
                    DeviceUtil.getPhoneModel());
				AppStoreDataReply reply = null;
				reply = postExecute(parameters, "handleMobileComment");

				if (reply == null) {
					reply = assembleData(null, MobileCommonResultReply.class);
				}
				postBack(listener, 0, reply);
			}
		});
	}

	/**
	 * 检查是否有新回复
	 */
	public void checkMobileCommentHasNewReply(
			final DataRetrieveListener listener) {
		if (!application.isNetworkFlag()) {
			postBack(listener, 0,
					assembleData(null, MobileCommonResultReply.class));
			return;
		}

		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				// Sends no parameters (null map); the fallback is a MobileCommonResultReply posted
				// with id 0.
				AppStoreDataReply reply = null;
				reply = postExecute(null, "checkMobileCommentHasNewReply");

				if (reply == null) {
					reply = assembleData(null, MobileCommonResultReply.class);
				}
				postBack(listener, 0, reply);
			}
		});
	}
	
	
	/**
	 * 功能描述 : 必备组合列表
	 * @param groupnum
	 * @param listener
	 */
	public void getMobileNecessaryApps(final int groupnum,
            final DataRetrieveListener listener) {
        if (!application.isNetworkFlag()) {
                postBack(listener, 0,
                                assembleData(null, MobileAppListReply.class));
                return;
        }

        mExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                        HashMap<String, String> parameters = new HashMap<String, String>();
                        // groupnum is sent as a decimal string; the result goes out with id 0.
                        parameters.put("groupnum", String.valueOf(groupnum));

                        AppStoreDataReply reply = null;
                        reply = postExecute(parameters, "getMobileNecessaryApps");

                        if (reply == null) {
                                reply = assembleData(null, MobileAppListReply.class);
                        }
                        postBack(listener, 0, reply);
                }
        });
	}	

	public void feedBackMobileInfo(final String content, final DataRetrieveListener listener)
	{
        if (!application.isNetworkFlag()) {
            postBack(listener, 0,
                            assembleData(null, MobileCommonResultReply.class));
            return;
    }

    mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                    HashMap<String, String> parameters = new HashMap<String, String>();
					// The device model and the feedback content are the only parameters sent.
					parameters.put("devicetype",
							DeviceUtil.getPhoneModel());
					parameters.put("content",
							content);
                    AppStoreDataReply reply = null;
                    reply = postExecute(parameters, "feedBackMobileInfo");
                    if (reply == null) {
                            reply = assembleData(null, MobileCommonResultReply.class);
                    }
                    postBack(listener, 0, reply);
            }
    });		
	}	


public void getMobileGiftInfo(final long giftId, final long appId, final String packagename, final String appname, final DataRetrieveListener listener)
{
    if (!application.isNetworkFlag()) {
        // Both the offline reply and the fallback use MobileCommonResultReply.
        postBack(listener, 0,
                        assembleData(null, MobileCommonResultReply.class));
        return;
}

mExecutorService.submit(new Runnable() {
        @Override
        public void run() {
                HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("giftid", String.valueOf(giftId));
				parameters.put("appid", String.valueOf(appId));
				parameters.put("packagename", packagename);
				parameters.put("appname", appname);
				parameters.put("devicetype",DeviceUtil.getPhoneModel());
				
                AppStoreDataReply reply = null;
                reply = postExecute(parameters, "getMobileGiftInfo");
                if (reply == null) {
                        reply = assembleData(null, MobileCommonResultReply.class);
                }
                postBack(listener, 0, reply);
        }
});	
}

/**
 *  功能描述 : 游戏页 爆款特权列表接口
 * @param listener
 */
public void getMobileGiftList(final DataRetrieveListener listener){
	
	if(!application.isNetworkFlag()){
		postBack(listener, 0, assembleData(null, MobileGiftListReply.class));
		return;
	}
	
	mExecutorService.submit(new Runnable() {
		
		@Override
		public void run() {
			// An empty map is sent; the fallback is a MobileGiftListReply.
			HashMap<String, String> parameters = new HashMap<String, String>();
			AppStoreDataReply reply = null;
			reply = postExecute(parameters , "getMobileGiftList");
			
			if(reply == null){
				reply = assembleData(null, MobileGiftListReply.class);
			}
			postBack(listener, 0, reply);
		}
	});
}

public void getMobileGiftAppList(final DataRetrieveListener listener){
	if(!application.isNetworkFlag()){
		postBack(listener, 0, assembleData(null, MobileAppListReply.class));
		return ;
	}
	
	mExecutorService.submit(new Runnable() {
		
		@Override
		public void run() {
			HashMap<String, String > parameters = new HashMap<String, String>();
			// Only the device model is sent; it is read inside the task.
			parameters.put("devicetype", DeviceUtil.getPhoneModel());
			
			AppStoreDataReply reply = null;
			reply = postExecute(parameters, "getMobileGiftAppList");
			
			if(reply == null){
				reply = assembleData(null, MobileAppListReply.class);
			}
			postBack(listener, 0, reply);
		}
	});
}

  /**
   * 功能描述 : 关联词列表接口
   * @param start
   * @param rows
   * @param key
   * @param listener
   * @param isStore
   */
public void getMobileAssociateList(final int start, final int rows, final String key,
		final DataRetrieveListener listener, final boolean isStore)
{
	if (!application.isNetworkFlag()) {
	postBack(listener, 0, assembleData(null, MobileAppListReply.class));
	return;
	}
	
	
	mExecutorService.submit(new Runnable() {
		@Override
		public void run() {
				
				// The first page (start 0) is reported as a list-view event of type "32" with the
				// typed key.
				if (start == 0)
				{
					// 当查询时，start为0时，表示是搜索时。                   
                    BusinessLogReport.reportAppListView(null, "", "",
                                    "32", key);
				}
				
			HashMap<String, String> parameters
			= new HashMap<String, String>();
			parameters.put("start", String.valueOf(start));
			parameters.put("rows", String.valueOf(rows));
			parameters.put("keyword", key);
			// isStore is sent as the text "true" or "false".
			parameters.put("isstore", String.valueOf(isStore));
			AppStoreDataReply reply = null;
			reply = postExecute(parameters, "getMobileAssociateList");
			if (reply == null) {
					reply = assembleData(null, MobileAppListReply.class);
			}
			postBack(listener, 0, reply);
	
		}
	});

}

	/**
	 * 首页预览
	 * 
	 * @param start
	 * @param rows
	 * @param listener
	 */
	public void getMobilePortalPreview(final int start, final int rows,
			final DataRetrieveListener listener) {

		if (!application.isNetworkFlag()) {
			postBack(listener, 0, assembleData(null, MobileAppListReply.class));
			return;
		}
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				// Preview pages are always fetched from the network and never cached; the result
				// goes out with id -1.
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("start", String.valueOf(start));
				parameters.put("rows", String.valueOf(rows));

				AppStoreDataReply reply = null;
				
				if (application.isNetworkFlag()) {
					reply = postExecute(parameters, "getMobilePortalPreview");
				}

				if (reply == null) {
					reply = assembleData(null, MobileAppListReply.class);
				}

				postBack(listener, -1, reply);
			}
		});
	}

	/**
	 * 预置应用列表
	 * @param listener
	 * @param isCache
	 */
	public void getMobilePresetApps(final DataRetrieveListener listener,
			final boolean isCache) {

		if (!application.isNetworkFlag()) {
			postBack(listener, 0, assembleData(null, MobileAppListReply.class));
			return;
		}
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				// The cache is read even when isCache is false, but it is used only when isCache
				// is true. A hit then posts the cached list and ends without any network call.
				String key = Key_Mobile_Preset_Apps;
				CacheItem item = mDataCache.get(key);
				if (item != null && isCache) {
					HiLog.d("CEXX ---> cache data");
					Log.d("hxyyzx", "Cache data");
					postBack(listener, DataRetrieveListener.FlagResult.FLAG_FROM_CACHE_SUC.ordinal(), item.getCacheData());
					return;
				}
				HashMap<String, String> parameters = new HashMap<String, String>();
				AppStoreDataReply reply = null;
				if (application.isNetworkFlag()) {
					reply = postExecute(parameters, "getMobilePresetApps");
				}
				if (reply == null) {
					reply = assembleData(null, MobileAppListReply.class);
				}

				postBack(listener, -1, reply);

				// Only a successful reply with a non-empty app list is stored, under the
				// version-suffixed preset key.
				if (reply != null && reply.getErrorData() == null) {
					MobileAppListReply data = (MobileAppListReply) reply;
					if (data.getMobileAppInfos() == null
							|| data.getMobileAppInfos().size() == 0) {
						return;
					}
					CacheItem newItem = mDataCache.generateCacheItem();
					newItem.setKey(key);
					newItem.setCacheData(reply);
					newItem.setValidDuration(ValidDuration_Key_Mobile_Preset_Apps);
					newItem.setClearDuration(ClearDuration_Key_Mobile_Preset_Apps);
					mDataCache.put(newItem);
				}

			}
		});
	}
	
	/**
	 * 获取应用扩展信息
	 */
	public void getMobileExtInfo(final long appid, final String packagename, final String app_ext_info_type, 
			final DataRetrieveListener listener) {

		if (!application.isNetworkFlag()) {
			postBack(listener, 0, assembleData(null, MobileAppExtInfoReply.class));
			return;
		}
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("objectid", String.valueOf(appid));
				parameters.put("packagename", packagename);
				// The extension type goes out under the upper-case key "APP_EXT_INFO_TYPE", unlike
				// the lower-case keys elsewhere.
				parameters.put("APP_EXT_INFO_TYPE", app_ext_info_type);
				
				HiLog.i(TAG, "objectid " + appid + " packagename " + packagename);

				AppStoreDataReply reply = null;
				
				reply = postExecute(parameters, "getMobileExtInfo");

				if (reply == null) {
					reply = assembleData(null, MobileAppExtInfoReply.class);
				}
				postBack(listener, 0, reply);
			}
		});
	}	
	
	public MobileAppListReply getGlobalSearch(final int limit, final String key)
	{
		// Synchronous and never null. Offline returns an empty error reply without calling the
		// server, and limit is sent as "searchCount".
		if (!application.isNetworkFlag()) 
		{
			return (MobileAppListReply) assembleData(null, MobileAppListReply.class);
		}

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("keyword", key);
		parameters.put("searchCount", String.valueOf(limit));

		HiLog.i(TAG, "limit " + limit + " keyword " + key);

		AppStoreDataReply reply = null;

		reply = postExecute(parameters, "getGlobalSearch");

		if (reply == null) {
			reply = assembleData(null, MobileAppListReply.class);
		}
		
		return (MobileAppListReply) reply;

	}
	
	public void getSuspensionWindow(final DataRetrieveListener listener) {

		if (!application.isNetworkFlag()) {
			postBack(listener, 0, assembleData(null, MobileAppInfoReply.class));
			return;
		}
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> parameters = new HashMap<String, String>();
				
				AppStoreDataReply reply = null;
				
				// Sends an empty map; the fallback type is MobileAppInfoReply.
				reply = postExecute(parameters, "getSuspensionWindow");

				if (reply == null) {
					reply = assembleData(null, MobileAppInfoReply.class);
				}
				postBack(listener, 0, reply);
			}
		});
	}	
	public void getGiftGroupDetail(final int grouptype, final long groupid, final int start, final int rows, final DataRetrieveListener listener) {
		if (!application.isNetworkFlag()) {
			postBack(listener, 0, assembleData(null, MobileAppListReply.class));
			return;
		}

		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> parameters = new HashMap<String, String>();
				// grouptype, groupid, start and rows are sent as decimal strings.
				parameters.put("grouptype", String.valueOf(grouptype));
				parameters.put("groupid", String.valueOf(groupid));
				parameters.put("start", String.valueOf(start));
				parameters.put("rows", String.valueOf(rows));

				AppStoreDataReply reply = null;
				reply = postExecute(parameters, "getGiftGroupDetail");

				if (reply == null) {
					reply = assembleData(null, MobileAppListReply.class);
				}
				postBack(listener, 0, reply);

			}
		});

	}
	
	public void getSearchGiftApps(final int grouptype, final long groupid, final String keyword, final DataRetrieveListener listener)
	{
		 if (!application.isNetworkFlag()) {
	            postBack(listener, 0,
	                            assembleData(null, MobileAppListReply.class));
	            return;
	    }

	    mExecutorService.submit(new Runnable() {
	            @Override
	            public void run() {
	                    HashMap<String, String> parameters = new HashMap<String, String>();
	                    parameters.put("grouptype", String.valueOf(grouptype));
	                    parameters.put("groupid", String.valueOf(groupid));
	                    // String.valueOf sends a null keyword as the text "null".
	                    parameters.put("keyword", String.valueOf(keyword));
	                    AppStoreDataReply reply = null;
	                    reply = postExecute(parameters, "getSearchGiftApps");
	                    if (reply == null) {
	                            reply = assembleData(null, MobileAppListReply.class);
	                    }
	                    postBack(listener, 0, reply);
	            }
	    });
	}
	
	public void getBenifitsGroup(final DataRetrieveListener listener) {
		if (!application.isNetworkFlag()) {
			postBack(listener, 0, assembleData(null, BenifitsGroupReply.class));
			return;
		}

		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> parameters = new HashMap<String, String>();

				AppStoreDataReply reply = null;
				// Sends an empty map; the fallback type is BenifitsGroupReply.
				reply = postExecute(parameters, "getBenifitsGroup");

				if (reply == null) {
					reply = assembleData(null, BenifitsGroupReply.class);
				}
				postBack(listener, 0, reply);

			}
		});

	}
	public void getRecommendApps(final int rectype, final long objectID, final String packageName, final int requestId, final DataRetrieveListener listener)
	{
		if (!application.isNetworkFlag()) {
	            // The caller's requestId is used for both the offline reply and the worker's
	            // result.
	            postBack(listener, requestId,
	                            assembleData(null, MobileAppListReply.class));
	            return;
	    }

	    mExecutorService.submit(new Runnable() {
	            @Override
	            public void run() {
	                    HashMap<String, String> parameters = new HashMap<String, String>();
	                    parameters.put("rectype", String.valueOf(rectype));
	                    parameters.put("objectid", String.valueOf(objectID));
	                    parameters.put("packagename", String.valueOf(packageName));
	                    AppStoreDataReply reply = null;
	                    reply = postExecute(parameters, "getRecommendApps");
	                    if (reply == null) {
	                            reply = assembleData(null, MobileAppListReply.class);
	                    }
	                    postBack(listener, requestId, reply);
	            }
	    });
	}
	
	public void getAppDetailAwardList(final long objectID, final String packageName,final int requestId, final DataRetrieveListener listener)
	{
		if (!application.isNetworkFlag()) {
	            // The offline reply goes out with id 0, while the worker's result uses the
	            // caller's requestId.
	            postBack(listener, 0,
	                            assembleData(null, MobileAppListReply.class));
	            return;
	    }

	    mExecutorService.submit(new Runnable() {
	            @Override
	            public void run() {
	                    HashMap<String, String> parameters = new HashMap<String, String>();
	                    parameters.put("objectid", String.valueOf(objectID));
	                    parameters.put("packagename", String.valueOf(packageName));
	                    AppStoreDataReply reply = null;
	                    reply = postExecute(parameters, "getAppDetailAwardList");
	                    if (reply == null) {
	                            reply = assembleData(null, MobileAppListReply.class);
	                    }
	                    postBack(listener, requestId, reply);
	            }
	    });
	}
	public void getAppCouponActivities(final long objectid, final String packagename, final String extra1, final String extra2, final String extra3,final DataRetrieveListener listener)
	{
	    if (!application.isNetworkFlag()) {
            postBack(listener, 0,
                            assembleData(null, MobileAboutActivityReply.class));
            return;
    }
	    mExecutorService.submit(new Runnable() {
	        @Override
	        public void run() {
	                HashMap<String, String> parameters = new HashMap<String, String>();
	                // appid and packagename travel under "objectid" and "packagename"; the
	                // fallback type is MobileAboutActivityReply.
	                parameters.put("objectid", String.valueOf(objectid));
	                parameters.put("packagename", packagename);
	                AppStoreDataReply reply = null;
	                reply = postExecute(parameters, "getAppCouponActivities");
	                if (reply == null) {
	                        reply = assembleData(null, MobileAboutActivityReply.class);
	                }
	                postBack(listener, 0, reply);
	        }
	});
	}	

	
	public void getUserCoupon(final String extra1, final String extra2, final String extra3,final DataRetrieveListener listener)
	{
	    if (!application.isNetworkFlag()) {
            postBack(listener, 0,
                            assembleData(null, MobileCouponListReply.class));
            return;
	    }
	    mExecutorService.submit(new Runnable() {
	        @Override
	        public void run() {
	                // Sends an empty map; the fallback type is MobileCouponListReply.
	                HashMap<String, String> parameters = new HashMap<String, String>();
	                
	                AppStoreDataReply reply = null;
	                reply = postExecute(parameters, "getUserCoupon");
	                if (reply == null) {
	                        reply = assembleData(null, MobileCouponListReply.class);
	                }
	                postBack(listener, 0, reply);
	        }
	    });
	}	
	
	public void getCouponActivityDetail(final String id,final String extra1, final String extra2, final String extra3,final DataRetrieveListener listener)
	{
	    if (!application.isNetworkFlag()) {
            postBack(listener, 0,
                            assembleData(null, MobileCouponDetailReply.class));
            return;
	    }
	    mExecutorService.submit(new Runnable() {
	        @Override
	        public void run() {
	                HashMap<String, String> parameters = new HashMap<String, String>();
	                // The activity id is sent as given under "id".
	                parameters.put("id", id);
	                AppStoreDataReply reply = null;
	                reply = postExecute(parameters, "getCouponActivityDetail");
	                if (reply == null) {
	                        reply = assembleData(null, MobileCouponDetailReply.class);
	                }
	                postBack(listener, 0, reply);
	        }
	    });
	}

	public void getNewTab(final DataRetrieveListener listener)
	{
	    if (!application.isNetworkFlag()) {
            postBack(listener, 0,
                            assembleData(null, MobileTabReply.class));
            return;
	    }
	    mExecutorService.submit(new Runnable() {
	        @Override
	        public void run() {
	                HashMap<String, String> parameters = new HashMap<String, String>();
	                AppStoreDataReply reply = null;
	                // Calls the dao method getNewTab with an empty map; the fallback type is
	                // MobileTabReply.
	                reply = postExecute(parameters, "getNewTab");
	                if (reply == null) {
	                        reply = assembleData(null, MobileTabReply.class);
	                }
	                postBack(listener, 0, reply);
	        }
	   });
	}

	public void getNewTabTmp(final DataRetrieveListener listener)
	{
	    if (!application.isNetworkFlag()) {
            postBack(listener, 0,
                            assembleData(null, MobileTabReply.class));
            return;
	    }
	    mExecutorService.submit(new Runnable() {
	        @Override
	        public void run() {
	                HashMap<String, String> parameters = new HashMap<String, String>();
	                AppStoreDataReply reply = null;
	                // Same flow as getNewTab, but calls the dao method getNewTabTmp.
	                reply = postExecute(parameters, "getNewTabTmp");
	                if (reply == null) {
	                        reply = assembleData(null, MobileTabReply.class);
	                }
	                postBack(listener, 0, reply);
	        }
	   });
	}

	public void getNewChannelInfo(final int start, final int rows,
			final String channelid, final DataRetrieveListener listener)
	{
		if (!application.isNetworkFlag()) {
			postBack(listener, 0, assembleData(null, MobileAppListReply.class));
			return;
		}

		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
		    	// Unsuffixed key in which channel id and start run together. Channel "7", start 0
		    	// and rows 20 give "Key_Mobile_Channel70_20".
		    	String key = Key_Mobile_Channel + channelid + start + "_" + rows;
		    	CacheItem item;
		        if (start == 0) 
		        {
		        	item = mDataCache.get(key);
		        }
		        else
		        {
		        	item = null;
		        }
		        
		        long oldLastUpdateTime = 0;
		        // As in getMobilePortal, a cached first page is posted first with the cache flag
		        // ordinal, and its lastUpdateTime is sent to the server.
		        if (item != null) {
		                HiLog.d("CEXX --->getNewChannelInfo  cache data");
		                postBack(listener, DataRetrieveListener.FlagResult.FLAG_FROM_CACHE_SUC.ordinal(), item.getCacheData());
		                
		                oldLastUpdateTime = ((MobileAppListReply) item.getCacheData()).getLastUpdateTime(); 
		        }
		        
		        // The bare block below only limits the scope of parameters.
		        AppStoreDataReply reply = null; 
		        {
			        HashMap<String, String> parameters = new HashMap<String, String>();
					parameters.put("start", String.valueOf(start));
					parameters.put("rows", String.valueOf(rows));
					parameters.put("channelid", channelid);
					parameters.put("lastupdatetime", String.valueOf(oldLastUpdateTime));
					if (application.isNetworkFlag()) {
					reply = postExecute(parameters, "getNewChannelInfo");
					}
			     }
				
				if (reply == null) {
					reply = assembleData(null, MobileAppListReply.class);
				}
	        
				HiLog.d("CEXX --->getNewChannelInfo net data");
				// A successful but all-empty first page is swapped for the cached page before the
				// final callback with id -1.
				if(start == 0 && reply != null && reply.getErrorData() == null)
				{
					MobileAppListReply apps = (MobileAppListReply) reply;
					if(apps.getMobileAppInfos().size() == 0 
							&& apps.getBannersAppInfos().size() == 0
							&& apps.getTagsAppInfos().size() == 0)
					{
						if(item != null)
						{
							reply = (MobileAppListReply) item.getCacheData();
						}
					}
				}
				
				postBack(listener, -1, reply);
				// Only a successful, non-empty first page is cached, using the portal durations.
				if(start == 0 && reply != null && reply.getErrorData() == null)
				{
					MobileAppListReply apps = (MobileAppListReply) reply;
					if(apps.getMobileAppInfos().size() == 0 
							&& apps.getBannersAppInfos().size() == 0
							&& apps.getTagsAppInfos().size() == 0)
					{
						return;
					}
					CacheItem newItem = mDataCache.generateCacheItem();
					newItem.setKey(key);
					newItem.setCacheData(reply);
					newItem.setValidDuration(ValidDuration_MobilePortal);
					newItem.setClearDuration(ClearDuration_MobilePortal);
					mDataCache.put(newItem);
				}
			}
		});

	}	
	
}
