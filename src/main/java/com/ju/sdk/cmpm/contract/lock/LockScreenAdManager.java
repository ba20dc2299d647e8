/*
 * Fetches lock-screen ad policies under the fixed key "ad_mobile_lock" and turns the first
 * non-null content entry into a one-element list of LockScreenAdBean for the host app. A single
 * instance, created on the first getInstance() call, registers a ScreenReceiver for screen on and
 * off broadcasts. loadLockScreenAd delivers results straight to the listener. logReport reports
 * the shown ad and, once per screen-off cycle, prefetches the next ad into mLastAdList.
 * handleAdWhenScreenOff re-arms that prefetch and replays the cached list to the listener that
 * logReport saved, so nothing is replayed until logReport has run at least once.
 */
package com.ju.sdk.cmpm.contract.lock;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ju.sdk.cmpm.JuSDKManager;
import com.ju.sdk.cmpm.bean.AdPolicyBean;
import com.ju.sdk.cmpm.bean.LockScreenAdBean;
import com.ju.sdk.cmpm.bean.PolicyDetailBean;
import com.ju.sdk.cmpm.contract.ADInterface;
import com.ju.sdk.cmpm.data.ADManager;
import com.ju.sdk.cmpm.listener.GetAdPolicyListener;
import com.ju.sdk.cmpm.listener.JuLockScreenAdListener;
import com.ju.sdk.cmpm.receiver.ScreenReceiver;
import com.ju.sdk.cmpm.util.ADLog;
import com.ju.sdk.cmpm.util.ParamUtils;
import com.ju.sdk.cmpm.util.ReportUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 锁屏广告管理
 */
public class LockScreenAdManager implements ADInterface.LockScreenAdContract {
    private static LockScreenAdManager sAdManager;

    private static final String TAG = "SplashAdManager";
    private JuLockScreenAdListener mListener;
    private ScreenReceiver mScreenReceiver;
    /**
     * True until logReport starts a prefetch; set back to true by handleAdWhenScreenOff or
     * setFirstGetLockAdWhenLogReport, so at most one prefetch starts between resets.
     */
    private boolean isFirstGetLockAdWhenLogReport = true;
    /**
     * Written only by the prefetch path (isBackDataToApp false) and read when the screen goes off.
     */
    private List<LockScreenAdBean> mLastAdList;
    /**
     * Maps policy id to the position of the ad already sent through reportFluentd, so that report
     * goes out once per policy id while reportThirdMonitorLog runs on every logReport call with a
     * bean.
     */
    private Map<String, Integer> mReportPolicyMap = new ConcurrentHashMap<>();

    public static LockScreenAdManager getInstance() {
        if (sAdManager == null) {
            synchronized (LockScreenAdManager.class) {
                if (sAdManager == null)
                    sAdManager = new LockScreenAdManager();
            }
        }
        return sAdManager;
    }

    /**
     * The receiver is registered on the application from JuSDKManager; if that is null when the
     * singleton is built, the receiver is not registered and no later call here retries it.
     */
    private LockScreenAdManager() {
        mScreenReceiver = new ScreenReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);


        if (JuSDKManager.getInstance().getApplication() != null) {
            JuSDKManager.getInstance().getApplication().registerReceiver(mScreenReceiver, intentFilter);
        }
    }

    @Override
    public void loadLockScreenAd(Context context, String pid, String adPosition, JuLockScreenAdListener listener) {
        ADLog.d(TAG, "loadLockScreenAd()");

        // With isBackDataToApp true, both success and failure reach the listener and mLastAdList
        // is left as it was.
        getLockAd(context, adPosition, listener, true);
    }

    @Override
    public void logReport(final Context context, final String pid, String adPosition, LockScreenAdBean lockScreenAdBean, int backDataPosition, JuLockScreenAdListener listener) {
        ADLog.d(TAG, "logReport()");

        // A null bean skips all reporting but can still start the prefetch below.
        if (lockScreenAdBean != null) {
            PolicyDetailBean bean = new PolicyDetailBean();
            bean.setPid(pid);
            bean.setAdpolicyId(lockScreenAdBean.getPolicyId());
            bean.setContentEntityX(lockScreenAdBean.getContentEntityX());

            if (mReportPolicyMap == null) {
                mReportPolicyMap = new ConcurrentHashMap<>();
            }

            // ConcurrentHashMap throws NullPointerException for a null key. Example: the first
            // call with policy id "p1" at position 0 sends reportFluentd and stores p1 -> 0; a
            // later call for "p1" sends only the monitor log.
            boolean isContainsKey = mReportPolicyMap.containsKey(lockScreenAdBean.getPolicyId());
            ADLog.d(TAG, "isContainsKey------>>" + isContainsKey + ", policyId = " + lockScreenAdBean.getPolicyId() + ", position = " + lockScreenAdBean.getPosition());
            if (!isContainsKey) {
                ReportUtils.getInstance().reportFluentd(1, bean, null);
                mReportPolicyMap.put(lockScreenAdBean.getPolicyId(), lockScreenAdBean.getPosition());
            }

            ReportUtils.getInstance().reportThirdMonitorLog(1, bean, null);
        }

        // Saves the listener for handleAdWhenScreenOff and fetches without delivering: a result is
        // cached, and a failure is only logged.
        if (isFirstGetLockAdWhenLogReport) {
            isFirstGetLockAdWhenLogReport = false;
            mListener = listener;
            getLockAd(context, adPosition, listener, false);
        }
    }

    /**
     * 灭屏时重置请求标记，并回传上次缓存的广告
     */
    public void handleAdWhenScreenOff() {
        ADLog.d(TAG, "handleAdWhenScreenOff()");
        // Re-arming here lets the first logReport after the screen comes back on fetch a fresh ad.
        isFirstGetLockAdWhenLogReport = true;

        if (mListener != null) {
            // The cache is not cleared, so repeated screen-off events replay the same list until a
            // new prefetch replaces it.
            if (mLastAdList != null && mLastAdList.size() > 0) {
                ADLog.d(TAG, "handleAdWhenScreenOff() onAdSuccess");
                mListener.onAdSuccess(mLastAdList);
            }
        }
    }

    /**
     * Returns the map itself, so a caller that changes it changes which policy ids count as
     * already reported.
     */
    public Map<String, Integer> getReportPolicyMap() {
        return mReportPolicyMap;
    }

    public void setFirstGetLockAdWhenLogReport(boolean firstGetLockAdWhenLogReport) {
        isFirstGetLockAdWhenLogReport = firstGetLockAdWhenLogReport;
    }

    public void onDestroy() {
        ADLog.d(TAG, "onDestroy");
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered; the catch absorbs that case.
        try {
            if (JuSDKManager.getInstance().getApplication() != null) {
                JuSDKManager.getInstance().getApplication().unregisterReceiver(mScreenReceiver);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The screen width and height from ParamUtils are sent with the policy request.
     */
    private void getLockAd(Context context, String adPosition, JuLockScreenAdListener listener, boolean isBackDataToApp) {
        int width = ParamUtils.getMiScreenPixelWidth(context);
        int height = ParamUtils.getMiScreenPixelHeight(context);
        ADManager.getInstance().getAdPolicy("ad_mobile_lock", adPosition, width, height, context, new GetAdPolicyListener() {
            @Override
            public void onSuccess(AdPolicyBean bean) {
                ADLog.d(TAG, "loadLockScreenAd onSuccess()");
                if (bean != null) {
                    List<LockScreenAdBean> adList = new ArrayList<>();
                    // Only status 0 with non-empty content yields ads. The break keeps just the
                    // first non-null entry, with its index as position; for example, content
                    // [null, A, B] gives one bean for A with position 1.
                    if (bean.getStatus() == 0 && bean.getAdContent() != null && bean.getAdContent().size() > 0) {
                        for (int i = 0; i < bean.getAdContent().size(); i++) {
                            AdPolicyBean.ContentEntityX contentEntityX = bean.getAdContent().get(i);
                            if (contentEntityX != null) {
                                LockScreenAdBean splashAdBean = new LockScreenAdBean();
                                splashAdBean.setPolicyId(bean.getPolicyId());
                                splashAdBean.setPosition(i);
                                splashAdBean.setContentEntityX(contentEntityX);
                                adList.add(splashAdBean);
                                break;
                            }
                        }
                    }

                    // With a null listener the list is neither delivered nor cached, and control
                    // falls through to the error log below.
                    if (adList.size() > 0) {
                        if (listener != null) {
                            ADLog.d(TAG, "loadLockScreenAd onAdSuccess()---->>" + adList.size() + ", backDataToApp = " + isBackDataToApp);

                            if (isBackDataToApp) {
                                listener.onAdSuccess(adList);
                            } else {
                                mLastAdList = adList;
                            }
                            return;
                        }
                    }
                }

                ADLog.e(TAG, "AdPolicyBean is not correct");
                // When prefetching (isBackDataToApp false) a bad policy is only logged.
                if (listener != null && isBackDataToApp)
                    listener.onAdFail("AdPolicyBean is not correct");
            }

            @Override
            public void onFail(String errMsg) {
                ADLog.e(TAG, "loadLockScreenAd onFail(), message = " + errMsg);
                if (listener != null && isBackDataToApp)
                    listener.onAdFail(errMsg);
            }
        });
    }
}
