/*
 * Picks the implementation that shows a splash ad in the caller's RelativeLayout, based on the ad
 * policy fetched for the given pid. loadSplashAd first refuses requests that CommonUtils reports
 * as within the time space, then fills a PolicyDetailBean with the logo id, pid and policy id.
 * Status 1 chooses one of two implementations by source type, and status 0 uses the first content
 * entry if it has a URL. The chosen CallBack stays in mCallBack so pauseCountdown can reach it.
 * init and setCountDownUi affect only loads started after they are called.
 */
package com.ju.sdk.cmpm.contract.splash;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.ju.sdk.cmpm.bean.AdPolicyBean;
import com.ju.sdk.cmpm.bean.PolicyDetailBean;
import com.ju.sdk.cmpm.contract.ADInterface;
import com.ju.sdk.cmpm.contract.splash.impl.BaiduSplashImpl;
import com.ju.sdk.cmpm.contract.splash.impl.HisenseSplashImpl;
import com.ju.sdk.cmpm.contract.splash.impl.TTSplashImpl;
import com.ju.sdk.cmpm.data.ADManager;
import com.ju.sdk.cmpm.listener.GetAdPolicyListener;
import com.ju.sdk.cmpm.listener.JuSplashAdListener;
import com.ju.sdk.cmpm.util.ADLog;
import com.ju.sdk.cmpm.util.CommonUtils;
import com.ju.sdk.cmpm.util.ParamUtils;

/**
 * 开屏广告管理
 */
public class SplashAdManager implements ADInterface.SplashAdContract {
    private static SplashAdManager sAdManager;
    /**
     * Holds the implementation chosen by the latest successful load; null until then, so an
     * earlier pauseCountdown does nothing.
     */
    private CallBack mCallBack;

    private static final String TAG = "SplashAdManager";
    /**
     * These three values are copied into each new implementation; they stay 0 unless init or
     * setCountDownUi set them.
     */
    private int mLogoId;
    private int mBgResourceId;
    private int mTextColorResourceId;

    public static SplashAdManager getInstance() {
        if (sAdManager == null) {
            synchronized (SplashAdManager.class) {
                if (sAdManager == null)
                    sAdManager = new SplashAdManager();
            }
        }
        return sAdManager;
    }

    private SplashAdManager() {

    }

    public void init(int logoId) {
        mLogoId = logoId;
    }

    @Override
    public void loadSplashAd(Context context, String pid, String adPosition, RelativeLayout viewGroup, JuSplashAdListener listener) {
        ADLog.d(TAG, "loadSplashAd()");

        // This refusal reaches the listener before any policy request is made.
        if (CommonUtils.isWithinTimeSpace(pid, context)) {
            String errInfo = "within time space, so do not show ad";
            ADLog.e(TAG, errInfo);
            if (listener != null)
                listener.onAdFail(errInfo);
            return;
        }

        int width = ParamUtils.getMiScreenPixelWidth(context);
        int height = ParamUtils.getMiScreenPixelHeight(context);
        ADManager.getInstance().getAdPolicy(pid, adPosition, width, height, context, new GetAdPolicyListener() {
            @Override
            public void onSuccess(AdPolicyBean bean) {

                // The Gson output is used only for logging, and a serialization error does not
                // stop the load.
                try {
                    ADLog.print(TAG, "loadSplashAd onSuccess()", new Gson().toJson(bean));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AdPolicyBean.ContentEntityX contentEntityX = null;
                PolicyDetailBean detailBean = new PolicyDetailBean();
                detailBean.setLogoId(mLogoId);
                detailBean.setPid(pid);
                if (bean != null) {
                    detailBean.setAdpolicyId(bean.getPolicyId());
                    // A status-1 source type that matches neither string leaves contentEntityX
                    // null, so it ends in the failure branch below.
                    if (bean.getStatus() == 1) {// 1，上游
                        detailBean.setAppId(bean.getAppId());
                        detailBean.setAdSourceType(bean.getAdSourceType());
                        detailBean.setCodeId(bean.getCodeId());

                        ADLog.d(TAG, "adSourceType = " + bean.getAdSourceType() + ", adCodeId = " + detailBean.getCodeId());
                        if ("toutiao".equals(bean.getAdSourceType())) {
                            mCallBack = new TTSplashImpl();
                            mCallBack.setCountDownUi(mBgResourceId, mTextColorResourceId);
                            mCallBack.loadSplashAd(context, viewGroup, listener, detailBean);
                            return;
                        } else if ("baidu".equals(detailBean.getAdSourceType())) {
                            mCallBack = new BaiduSplashImpl();
                            mCallBack.setCountDownUi(mBgResourceId, mTextColorResourceId);
                            mCallBack.loadSplashAd(context, viewGroup, listener, detailBean);
                            return;
                        }
                    } else if (bean.getStatus() == 0) {// 0， 自身内容联盟
                        // Only the first element is checked; a null first entry means failure even
                        // if later entries exist.
                        if (bean.getAdContent() != null && bean.getAdContent().size() > 0 && bean.getAdContent().get(0) != null) {
                            contentEntityX = bean.getAdContent().get(0);
                            detailBean.setContentEntityX(bean.getAdContent().get(0));
                        }
                    }
                }

                if (contentEntityX != null) {
                    // An empty or null URL also ends in failure.
                    if (!TextUtils.isEmpty(contentEntityX.getUrl())) {
                        mCallBack = new HisenseSplashImpl();
                        mCallBack.setCountDownUi(mBgResourceId, mTextColorResourceId);
                        mCallBack.loadSplashAd(context, viewGroup, listener, detailBean);
                        return;
                    }
                }

                // Reached for a null bean, any other status, an unmatched source type or unusable
                // content.
                ADLog.e(TAG, "AdPolicyBean is not correct");
                if (listener != null)
                    listener.onAdFail("AdPolicyBean is not correct");
            }

            @Override
            public void onFail(String errMsg) {
                ADLog.e(TAG, "loadSplashAd onFail(), message = " + errMsg);
                if (listener != null)
                    listener.onAdFail(errMsg);
            }
        });
    }

    @Override
    public void pauseCountdown() {
        ADLog.d(TAG, "pauseCountdown()");
        // Pauses only the implementation picked by the latest load.
        if (mCallBack != null)
            mCallBack.pauseCountdown();
    }

    @Override
    public void setCountDownUi(int bgResourceId, int textColorResourceId) {
        ADLog.d(TAG, "setCountDownUi() bgResourceId = " + bgResourceId + ", textColorResourceId = " + textColorResourceId);
        // Each implementation receives these ids when it is created, so the change applies only to
        // later loads.
        mBgResourceId = bgResourceId;
        mTextColorResourceId = textColorResourceId;
    }

    public void onDestroy() {
        ADLog.d(TAG, "onDestroy");
    }

    /**
     * Contract for each splash source; loadSplashAd calls setCountDownUi and then loadSplashAd on
     * every new instance.
     */
    public interface CallBack {
        void setCountDownUi(int bgResourceId, int textColorResourceId);

        void loadSplashAd(Context context, RelativeLayout viewGroup, JuSplashAdListener listener, PolicyDetailBean bean);

        void pauseCountdown();
    }
}
