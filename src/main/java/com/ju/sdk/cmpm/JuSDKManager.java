/*
 * Holds the SDK's process-wide state behind a lazily created singleton. init checks the host app's
 * parameters and listener, keeps the application context, passes the parameters to ParamUtils and
 * calls CommonUtils.hookWebView. It also stores the current time as the first-online time when
 * none is saved yet and the network is up, and registers a NetChangeReceiver for connectivity
 * changes. The contract getters return the ad manager singletons, and the splash one is
 * re-initialised for the requested position on each call. release sets a destroyed flag that the
 * next init clears again. Context, application and listener stay null until init succeeds.
 */
package com.ju.sdk.cmpm;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.ju.sdk.cmpm.bean.ParamBean;
import com.ju.sdk.cmpm.contract.ADGlideListener;
import com.ju.sdk.cmpm.contract.ADInterface;
import com.ju.sdk.cmpm.contract.feed.FeedAdManager;
import com.ju.sdk.cmpm.contract.lock.LockScreenAdManager;
import com.ju.sdk.cmpm.contract.splash.SplashAdManager;
import com.ju.sdk.cmpm.data.impl.SPImpl;
import com.ju.sdk.cmpm.receiver.NetChangeReceiver;
import com.ju.sdk.cmpm.util.ADLog;
import com.ju.sdk.cmpm.util.AndroidUtil;
import com.ju.sdk.cmpm.util.CommonUtils;
import com.ju.sdk.cmpm.util.ParamUtils;

/**
 * SDK入口类
 */
public class JuSDKManager {
    private static final String TAG = "JuSDKManager";

    /**
     * Declared volatile so the double-checked locking in getInstance cannot publish a partly
     * constructed instance to another thread.
     */
    private static volatile JuSDKManager sInstance;

    private ADGlideListener mGlideListener;

    private Context mContext = null;

    private Application mApplication;

    private boolean isDestroyed = false;

    private NetChangeReceiver mNetChangeReceiver;

    private JuSDKManager() {

    }

    /**
     * The first, unsynchronized check skips the lock once the instance exists. The second check
     * inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static JuSDKManager getInstance() {
        if (sInstance == null) {
            synchronized (JuSDKManager.class) {
                if (sInstance == null) {
                    sInstance = new JuSDKManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化SDK信息
     */
    public void init(Application application, ParamBean bean, ADGlideListener adGlideListener) {
        // The checks run in the order application, bean fields, listener. Each failure logs and
        // throws IllegalArgumentException before any field is assigned, so a rejected call leaves
        // earlier state as it was.
        ADLog.d(TAG, "init() SdkVersionName = " + ParamUtils.getSdkVersionName() + ", ParamBean = " + bean);

        if (application == null) {
            ADLog.e(TAG, "application is null");
            throw new IllegalArgumentException("application is null");
        }
        // If any one of the six required strings is null or empty, the whole call is rejected,
        // because TextUtils.isEmpty treats both the same.
        if (bean == null
                || TextUtils.isEmpty(bean.getAppKey())
                || TextUtils.isEmpty(bean.getAppSecret())
                || TextUtils.isEmpty(bean.getPackageName())
                || TextUtils.isEmpty(bean.getVersionName())
                || TextUtils.isEmpty(bean.getVersionCode())
                || TextUtils.isEmpty(bean.getAppName())) {
            ADLog.e(TAG, "invalid param");
            throw new IllegalArgumentException("invalid param");
        }

        if (adGlideListener == null) {
            ADLog.e(TAG, "listener is NULL");
            throw new IllegalArgumentException("listener is NULL");
        }
        mGlideListener = adGlideListener;

        // The application context is kept rather than an Activity, so this process-wide singleton
        // holds no reference to a screen.
        mContext = application.getApplicationContext();
        mApplication = application;
        // Clears the flag set by an earlier release, which lets the SDK be initialised again after
        // being released.
        isDestroyed = false;

        ParamUtils.init(mContext, bean);

        CommonUtils.hookWebView();

        // 首次联网时记录时间
        if (SPImpl.getInstance().getAppFirstNetTime(mContext) == 0 && AndroidUtil.isNetworkConnected(mContext)) {
            // If isValidTime rejects the clock value, nothing is stored and the saved value stays
            // 0, so the check runs again on the next init.
            long l = System.currentTimeMillis();
            if (CommonUtils.isValidTime(l)) {
                SPImpl.getInstance().setAppFirstNetTime(mContext, l);
            }
        }
        // 未联网时由 NetChangeReceiver 在首次联网时记录
        if (mNetChangeReceiver == null) {
            // The null check stops repeated init calls from registering a second receiver for the
            // same action.
            mNetChangeReceiver = new NetChangeReceiver();
            mApplication.registerReceiver(mNetChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }


    }


    /**
     * 广告位置属性
     */
    public ADInterface.SplashAdContract getSplashAdContract(int adPosition) {
        // Every call re-initialises the one shared splash manager. If two callers ask for
        // different positions, both get the same manager, set up for whichever position was
        // requested last.
        SplashAdManager.getInstance().init(adPosition);
        return SplashAdManager.getInstance();
    }

    /**
     * feeds流广告
     */
    public ADInterface.FeedAdContract getFeedAdContract() {
        return FeedAdManager.getInstance();
    }

    /**
     * 锁屏广告
     */
    public ADInterface.LockScreenAdContract getLockScreenAdContract() {
        return LockScreenAdManager.getInstance();
    }


    /**
     * 释放资源
     */
    public void release() {
        //标记是否释放对象
        isDestroyed = true;

        //释放闪屏广告
        SplashAdManager.getInstance().onDestroy();

        //释放feed信息流广告
        FeedAdManager.getInstance().onDestroy();
    }

    /**
     * 获取context
     */
    public Context getContext() {
        // Null until init has succeeded.
        return mContext;
    }

    /**
     * 获取Application
     */
    public Application getApplication() {
        return mApplication;
    }


    /**
     * False before the first init, true after release, and false again after the next init.
     */
    public boolean isDestroyed() {
        return isDestroyed;
    }

    public ADGlideListener getGlideListener() {
        return mGlideListener;
    }

}
