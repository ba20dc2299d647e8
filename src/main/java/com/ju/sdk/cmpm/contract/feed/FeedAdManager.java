/*
 * Turns a feed ad request into a policy lookup and hands the result to a loader for the chosen ad
 * source. Both public load methods funnel into one private loadFeedAd. It maps the feed type to a
 * requested size and asks ADManager for a policy. Its success callback builds a PolicyDetailBean
 * and creates a TTFeedImpl, BaiduFeedImpl or HisenseFeedImpl for it. Every path that cannot
 * dispatch calls onFail on the caller's listener when one is given. The class is a lazily created
 * singleton whose only instance state is the loader from the latest dispatch.
 */
package com.ju.sdk.cmpm.contract.feed;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.ju.sdk.cmpm.bean.AdPolicyBean;
import com.ju.sdk.cmpm.bean.PolicyDetailBean;
import com.ju.sdk.cmpm.contract.ADInterface;
import com.ju.sdk.cmpm.contract.feed.impl.BaiduFeedImpl;
import com.ju.sdk.cmpm.contract.feed.impl.HisenseFeedImpl;
import com.ju.sdk.cmpm.contract.feed.impl.TTFeedImpl;
import com.ju.sdk.cmpm.data.ADManager;
import com.ju.sdk.cmpm.listener.GetAdPolicyListener;
import com.ju.sdk.cmpm.listener.JuFeedAdBaseListener;
import com.ju.sdk.cmpm.listener.JuFeedAdListener;
import com.ju.sdk.cmpm.listener.JuMultipleFeedAdListener;
import com.ju.sdk.cmpm.util.ADLog;

/**
 * description: 动态广告管理类
 */

public class FeedAdManager implements ADInterface.FeedAdContract {

    private final static String TAG = "FeedAdManager";

    /**
     * Loader picked by the latest policy response. A new one is created and stored on every
     * successful dispatch, replacing the previous one.
     */
    private CallBack mCallBack;

    private static FeedAdManager sAdManager;

    private FeedAdManager() {
    }

    /**
     * Creates the shared instance on first use. The second null check inside the lock keeps two
     * threads that both passed the first check from each creating an instance.
     */
    public static FeedAdManager getInstance() {
        if (sAdManager == null) {
            synchronized (FeedAdManager.class) {
                if (sAdManager == null) {
                    sAdManager = new FeedAdManager();
                }
            }
        }
        return sAdManager;
    }

    @Override
    public void loadFeedAd(Context context,
                           String appId, String pid,
                           int feedType,
                           JuFeedAdListener feedAdListener) {
        ADLog.d(TAG, "loadFeedAd()");
        // A single-ad request passes an adSize of 0. BaiduFeedImpl answers such a request after
        // the first response.
        loadFeedAd(context, appId, pid, feedType, 0, feedAdListener);
    }

    @Override
    public void loadMultipleFeedAd(Context context,
                                   String appId, String pid,
                                   int feedType, int adSize,
                                   JuMultipleFeedAdListener feedAdListener) {
        ADLog.d(TAG, "loadMultipleFeedAd()");
        // The multiple-ad listener shares JuFeedAdBaseListener with the single one, so both
        // requests use one code path. Loaders tell them apart by type.
        loadFeedAd(context, appId, pid, feedType, adSize, feedAdListener);
    }


    private void loadFeedAd(Context context,
                            String appId, String pid,
                            int feedType, int adSize,
                            JuFeedAdBaseListener feedAdListener) {
        // The size stays 0x0 for any feed type outside 1 to 4, yet the policy is still requested.
        // For example, feed type 2 (large image) asks for 168x84.
        int width = 0, height = 0;
        switch (feedType) {
            case 3://单图文
                width = 88;
                height = 59;
                break;
            case 1://三图
                width = 102;
                height = 68;
                break;
            case 2://大图
                width = 168;
                height = 84;
                break;
            case 4://全屏广告
                width = 375;
                height = 226;
                break;
        }
        ADManager.getInstance().getAdPolicy(appId, pid, width, height, context, new GetAdPolicyListener() {
            @Override
            public void onSuccess(AdPolicyBean adPolicyBean) {
                // Logging is wrapped so that a JSON serialization failure is only printed and
                // never stops the dispatch below.
                try {
                    Gson gson = new Gson();
                    ADLog.print(TAG, "loadFeedAd onSuccess()", gson.toJson(adPolicyBean));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PolicyDetailBean policyDetailBean = new PolicyDetailBean();
                // The pid is set before the null check, but the bean is only used on the dispatch
                // paths further down.
                policyDetailBean.setPid(pid);
                if (null != adPolicyBean) {
                    policyDetailBean.setAdpolicyId(adPolicyBean.getPolicyId());
                    // Status 1 means a third-party source serves the ad. The source type string
                    // picks the loader by exact, case-sensitive match, and any other value fails.
                    if (adPolicyBean.getStatus() == 1) {
                        policyDetailBean.setAppId(adPolicyBean.getAppId());
                        policyDetailBean.setAdSourceType(adPolicyBean.getAdSourceType());
                        policyDetailBean.setCodeId(adPolicyBean.getCodeId());
                        if ("toutiao".equals(adPolicyBean.getAdSourceType())) {
                            mCallBack = new TTFeedImpl();
                            mCallBack.loadFeedAd(context, feedType, feedAdListener, adSize, policyDetailBean);
                        } else if ("baidu".equals(adPolicyBean.getAdSourceType())) {
                            mCallBack = new BaiduFeedImpl();
                            mCallBack.loadFeedAd(context, feedType, feedAdListener, adSize, policyDetailBean);
                        } else {
                            ADLog.e(TAG, "AdPolicyBean is not correct");
                            if (feedAdListener != null) feedAdListener.onFail("AdPolicyBean is not correct");
                        }
                    } else if (adPolicyBean.getStatus() == 0) {
                        if (adPolicyBean.getAdContent() != null && adPolicyBean.getAdContent().size() > 0 && adPolicyBean.getAdContent().get(0) != null
                        ) {
                            policyDetailBean.setContentEntityX(adPolicyBean.getAdContent().get(0));
                            mCallBack = new HisenseFeedImpl();
                            mCallBack.loadFeedAd(context, feedType, feedAdListener, adSize, policyDetailBean);
                        } else {
                            ADLog.e(TAG, "AdPolicyBean is not correct");
                            if (feedAdListener != null)
                                feedAdListener.onFail("AdPolicyBean is not correct");
                        }
                    } else {
                        // Any status other than 0 or 1 is treated as a bad policy.
                        ADLog.e(TAG, "AdPolicyBean is not correct");
                        if (feedAdListener != null) feedAdListener.onFail("AdPolicyBean is not correct");
                    }
                } else {
                    ADLog.e(TAG, "AdPolicyBean is not correct");
                    if (feedAdListener != null) feedAdListener.onFail("AdPolicyBean is not correct");
                }
            }

            @Override
            public void onFail(String message) {
                // A failed policy lookup passes ADManager's message through unchanged.
                ADLog.e(TAG, "loadFeedAd onFail(), message = " + message);
                if (feedAdListener != null) feedAdListener.onFail(message);
            }
        });
    }


    /**
     * Only logs. Neither the singleton nor the stored loader is released.
     */
    public void onDestroy() {
        ADLog.d(TAG, "onDestroy");
    }


    /**
     * Contract for one ad source, generic over that source's native response type T. loadFeedAd
     * starts the request and reports through the listener. Each draw method turns one response
     * into a View, and in BaiduFeedImpl it returns null when the response lacks what the layout
     * needs.
     */
    public interface CallBack<T> {

        void loadFeedAd(Context context, int feedType, JuFeedAdBaseListener feedAdBaseListener, int adSize, PolicyDetailBean policyDetailBean);

        View drawGroupThree(T nativeResponse,Context context);

        View drawBigImage(T nativeResponse,Context context);

        View drawTwoImage(T nativeResponse,Context context);

        View drawImageText(T nativeResponse,Context context);
    }


}
