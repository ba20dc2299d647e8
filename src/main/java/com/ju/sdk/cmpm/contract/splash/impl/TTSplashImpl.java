/*
 * Loads a splash ad through the ByteDance open ad SDK with a 3000 ms timeout and maps its error,
 * timeout and load callbacks onto JuSplashAdListener. A loaded ad's view replaces the container's
 * children; the splash time is saved, the countdown UI is added, the listener is notified and an
 * impression is reported. The SDK's own countdown is turned off, and clicks are the only
 * interaction forwarded from the ad. Errors, timeouts and a null ad each end in onAdFail plus an
 * exception log.
 */
package com.ju.sdk.cmpm.contract.splash.impl;

import android.content.Context;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.ju.sdk.cmpm.JuSDKManager;
import com.ju.sdk.cmpm.bean.PolicyDetailBean;
import com.ju.sdk.cmpm.contract.splash.impl.base.BaseSplashImpl;
import com.ju.sdk.cmpm.data.impl.SPImpl;
import com.ju.sdk.cmpm.listener.JuSplashAdListener;
import com.ju.sdk.cmpm.util.ADLog;
import com.ju.sdk.cmpm.util.CommonUtils;
import com.ju.sdk.cmpm.util.ReportLogHelper;
import com.ju.sdk.cmpm.util.ReportUtils;
import com.ju.sdk.cmpm.util.TTAdManagerHolder;

public class TTSplashImpl extends BaseSplashImpl {
      private static final String TAG = "TTSplashImpl";

      /**
       * 开屏广告加载超时时间(ms)
       */
      private static final int AD_TIME_OUT = 3000;

      @Override
      protected int getCountDownTime() {
            return 5;
      }

      @Override
      public void loadSplashAd(Context context, RelativeLayout viewGroup, JuSplashAdListener adListener, PolicyDetailBean bean) {
            ADLog.d(TAG, "loadSplashAd() codeId = " + (bean == null ? "" : bean.getCodeId()));
            // An empty code id is treated as missing. The ad manager is fetched with the SDK-wide
            // context from JuSDKManager and the bean's app id, while createAdNative receives the
            // caller's context.
            if (bean != null && !TextUtils.isEmpty(bean.getCodeId())) {
                  //step3:创建开屏广告请求参数AdSlot,具体参数含义参考文档
                  AdSlot adSlot = new AdSlot.Builder()
                          .setCodeId(bean.getCodeId())
                          .setSupportDeepLink(true)
                          .setImageAcceptedSize(1080, 1920)//根据广告平台选择的尺寸，传相应尺寸的图片
                          .build();
                  //step4:请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
                  TTAdManagerHolder.getInstance(JuSDKManager.getInstance().getContext(), bean.getAppId())
                          .createAdNative(context).loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                        @MainThread
                        @Override
                        public void onError(int code, String message) {
                              // The numeric code is only logged; adListener gets just the SDK's
                              // message.
                              ADLog.d(TAG, "onError() code = " + code + ", message = " + message);
                              if (null != adListener) {
                                    adListener.onAdFail(message);
                              }
                              ReportLogHelper.reportExceptionLog("TT splash: " + message, "ad_mob_op");
                        }

                        @MainThread
                        @Override
                        public void onTimeout() {
                              ADLog.d(TAG, "onTimeout");
                              if (null != adListener) {
                                    // A fixed message is used because the SDK gives no detail on
                                    // timeout.
                                    adListener.onAdFail("开屏广告超时");
                              }
                              ReportLogHelper.reportExceptionLog("TT splash onTimeout", "ad_mob_op");
                        }

                        @MainThread
                        @Override
                        public void onSplashAdLoad(TTSplashAd ad) {
                              ADLog.d(TAG, "onSplashAdLoad");

                              // Returning here avoids calling getSplashView on null and skips
                              // attaching the interaction listener.
                              if (ad == null) {
                                    ADLog.e(TAG, "ad is null");
                                    if (null != adListener) {
                                          adListener.onAdFail("ad is null");
                                    }
                                    ReportLogHelper.reportExceptionLog("TT splash ad is null", "ad_mob_op");
                                    return;
                              }
                              //获取SplashView
                              View view = ad.getSplashView();
                              // With a null container nothing is shown: no splash date is saved,
                              // no onAdShow is sent and no impression is reported, yet the SDK
                              // countdown is still disabled and the click listener still attached.
                              if (viewGroup != null) {
                                    SPImpl.getInstance().saveLastSplashDate(context, System.currentTimeMillis());
                                    // Clearing first leaves the splash view as the only child
                                    // before addCountDownUI adds to the container.
                                    viewGroup.removeAllViews();
                                    //把SplashView 添加到ViewGroup中
                                    viewGroup.addView(view);

                                    // The countdown UI is added only after the splash view is in
                                    // place.
                                    addCountDownUI(context, viewGroup, adListener, bean);
                                    // adListener's onAdShow fires here, when the view is attached,
                                    // not from the SDK's onAdShow callback below.
                                    if (null != adListener) {
                                          adListener.onAdShow();
                                    }
                                    // Event code 1 is the impression and code 2, sent on click, is
                                    // the click; both channels get the same source type and code
                                    // id map.
                                    ReportUtils.getInstance().reportFluentd(1, bean, CommonUtils.getThirdMap(bean.getAdSourceType(), bean.getCodeId()));
                                    ReportUtils.getInstance().reportThirdMonitorLog(1, bean, CommonUtils.getThirdMap(bean.getAdSourceType(), bean.getCodeId()));
                              }
                              //不使用SDK自带倒计时,由自定义倒计时处理
                              ad.setNotAllowSdkCountdown();

                              //设置广告互动监听回调
                              ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                                    // Each click notifies adListener and reports event code 2 on
                                    // both channels.
                                    @Override
                                    public void onAdClicked(View view, int type) {
                                          ADLog.d(TAG, "onAdClicked");
                                          if (null != adListener) {
                                                adListener.onAdClicked();
                                          }
                                          ReportUtils.getInstance().reportFluentd(2, bean, CommonUtils.getThirdMap(bean.getAdSourceType(), bean.getCodeId()));
                                          ReportUtils.getInstance().reportThirdMonitorLog(2, bean, CommonUtils.getThirdMap(bean.getAdSourceType(), bean.getCodeId()));
                                    }

                                    // This is only logged; the show notification was already sent
                                    // when the view was attached.
                                    @Override
                                    public void onAdShow(View view, int type) {
                                          ADLog.d(TAG, "onAdShow");
                                    }

                                    // Skip is only logged and does not reach adListener.
                                    @Override
                                    public void onAdSkip() {
                                          ADLog.d(TAG, "onAdSkip");
                                    }

                                    // Time-over is only logged and does not reach adListener.
                                    @Override
                                    public void onAdTimeOver() {
                                          ADLog.d(TAG, "onAdTimeOver");
                                    }
                              });
                        }
                  }, AD_TIME_OUT);
            } else {
                  // This path covers both a null bean and an empty code id, and no request is
                  // made.
                  if (adListener != null) {
                        adListener.onAdFail("PolicyDetailBean or codId is null");
                  }
            }
      }
}
