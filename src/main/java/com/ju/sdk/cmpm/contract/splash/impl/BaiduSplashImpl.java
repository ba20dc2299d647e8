/*
 * Requests a Baidu splash ad into the given container and turns the SDK's callbacks into
 * JuSplashAdListener calls plus reporting. When the bean has a code id, the bean's app id is
 * registered and a SplashAd is built with an anonymous listener. When the ad is presented, the
 * splash time is saved, the countdown UI is added, the listener is notified and an impression is
 * reported; failures are logged and forwarded.
 */
package com.ju.sdk.cmpm.contract.splash.impl;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdView;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.ju.sdk.cmpm.bean.PolicyDetailBean;
import com.ju.sdk.cmpm.contract.splash.impl.base.BaseSplashImpl;
import com.ju.sdk.cmpm.data.impl.SPImpl;
import com.ju.sdk.cmpm.listener.JuSplashAdListener;
import com.ju.sdk.cmpm.util.ADLog;
import com.ju.sdk.cmpm.util.CommonUtils;
import com.ju.sdk.cmpm.util.ReportLogHelper;
import com.ju.sdk.cmpm.util.ReportUtils;

public class BaiduSplashImpl extends BaseSplashImpl {
    private static final String TAG = "BaiduSplashImpl";

    @Override
    protected int getCountDownTime() {
        return 5;
    }

    @Override
    public void loadSplashAd(Context context, RelativeLayout viewGroup,
                             JuSplashAdListener adListener, PolicyDetailBean bean) {
        ADLog.d(TAG, "loadSplashAd() codeId = " + (bean == null ? "" : bean.getCodeId()));
        // An empty code id counts as missing, just like a null bean: no request is made and the
        // else branch reports the failure.
        if (bean != null && !TextUtils.isEmpty(bean.getCodeId())) {
            // The app id is set before the SplashAd below is constructed, so it is already
            // registered when the request starts.
            AdView.setAppSid(context, bean.getAppId());
            // The listener captures context, viewGroup, adListener and bean; bean is known
            // non-null inside this branch, so the callbacks read it without checking.
            SplashAdListener splashListener = new SplashAdListener() {
                @Override
                public void onAdDismissed() {

                }

                @Override
                public void onAdFailed(String s) {
                    ADLog.d(TAG, "onAdFailed--->>" + s);
                    if (adListener != null) {
                        adListener.onAdFail(s);
                    }
                    // The exception log is sent under the "ad_mob_op" category even when there is
                    // no adListener to tell.
                    ReportLogHelper.reportExceptionLog("Baidu splash: " + s, "ad_mob_op");
                }

                @Override
                public void onAdPresent() {
                    ADLog.d(TAG, "onAdPresent");
                    // The show time is stored through SPImpl when the ad appears, before the
                    // countdown UI is added and onAdShow is sent.
                    SPImpl.getInstance().saveLastSplashDate(context, System.currentTimeMillis());
                    addCountDownUI(context, viewGroup, adListener, bean);
                    if (adListener != null) {
                        adListener.onAdShow();
                    }
                    // Event code 1 marks an impression here and code 2 marks a click below; each
                    // goes to both report channels with a map built from the source type and code
                    // id.
                    ReportUtils.getInstance().reportFluentd(1, bean, CommonUtils.getThirdMap(bean.getAdSourceType(), bean.getCodeId()));
                    ReportUtils.getInstance().reportThirdMonitorLog(1, bean, CommonUtils.getThirdMap(bean.getAdSourceType(), bean.getCodeId()));
                }

                @Override
                public void onAdClick() {
                    ADLog.d(TAG, "onAdClick");
                    if (adListener != null) {
                        adListener.onAdClicked();
                    }
                    ReportUtils.getInstance().reportFluentd(2, bean, CommonUtils.getThirdMap(bean.getAdSourceType(), bean.getCodeId()));
                    ReportUtils.getInstance().reportThirdMonitorLog(2, bean, CommonUtils.getThirdMap(bean.getAdSourceType(), bean.getCodeId()));
                }
            };
            // Constructing the SplashAd starts the request; the instance is not kept, so results
            // arrive only through splashListener.
            new SplashAd(context, viewGroup, splashListener, bean.getCodeId(), true);
        } else {
            if (adListener != null) {
                // The message also covers an empty code id, not just a null one.
                adListener.onAdFail("bean or codId is null");
            }
        }
    }
}
