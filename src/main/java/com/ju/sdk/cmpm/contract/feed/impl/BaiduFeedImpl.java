/*
 * Loads feed ads from the Baidu native SDK and turns each response into an inflated View, using
 * the policy chosen by FeedAdManager. loadFeedAd checks the policy, registers the app id, builds
 * one BaiduNative loader and requests a batch. Its listener draws each response with the draw
 * method for the feed type and reports an impression for each view it builds. A single-ad listener
 * gets the result of the first response. A multiple-ad listener collects views across repeated
 * requests until adSize is reached. A click on a drawn view goes to the SDK first and then to the
 * click report.
 */
package com.ju.sdk.cmpm.contract.feed.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdView;
import com.ju.sdk.cmpm.JuSDKManager;
import com.ju.sdk.cmpm.R;
import com.ju.sdk.cmpm.bean.PolicyDetailBean;
import com.ju.sdk.cmpm.contract.feed.FeedAdManager;
import com.ju.sdk.cmpm.listener.JuFeedAdBaseListener;
import com.ju.sdk.cmpm.listener.JuFeedAdListener;
import com.ju.sdk.cmpm.listener.JuMultipleFeedAdListener;
import com.ju.sdk.cmpm.util.ADLog;
import com.ju.sdk.cmpm.util.CommonUtils;
import com.ju.sdk.cmpm.util.ReportUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 百度信息流实现
 */

public class BaiduFeedImpl implements FeedAdManager.CallBack<NativeResponse> {

    /**
     * Policy of the current load, stored before any view exists, so click handlers on drawn views
     * always find it set.
     */
    private PolicyDetailBean mPolicyDetailBean;
    private static final String TAG = "BaiduFeedImpl";
    /**
     * One loader per load, reused by every follow-up request. Its network listener is fixed when
     * it is built.
     */
    private BaiduNative baiduNative;

    @Override
    public void loadFeedAd(Context context, int feedType, JuFeedAdBaseListener feedAdBaseListener, int adSize, PolicyDetailBean policyDetailBean) {
        ADLog.d(TAG, "loadFeedAd()" + " codeId = " + (policyDetailBean == null ? "" : policyDetailBean.getCodeId()) + ", adSize = " + adSize);
        // A code id is required to build the loader. Without one, the caller is told at once and
        // no request is made.
        if (policyDetailBean == null || TextUtils.isEmpty(policyDetailBean.getCodeId())) {
            if (feedAdBaseListener != null)
                feedAdBaseListener.onFail("bean or codId is null");
            return;
        }

        mPolicyDetailBean = policyDetailBean;
        // Registers the policy's app id with the Baidu SDK before the native loader is built.
        AdView.setAppSid(context, policyDetailBean.getAppId());

        baiduNative = new BaiduNative(context, policyDetailBean.getCodeId(), new BaiduNative.BaiduNativeNetworkListener() {
            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                ADLog.d(TAG, "onNativeFail. reason--->>" + errorCode.name());
                // A request failure ends the load. A multiple-ad caller still receives any views
                // collected in earlier rounds.
                if (feedAdBaseListener instanceof JuFeedAdListener) {
                    feedAdBaseListener.onFail("onNativeFail reason: " + errorCode.name());
                } else if (feedAdBaseListener instanceof JuMultipleFeedAdListener) {
                    if (mAdViewList != null && mAdViewList.size() > 0) {
                        ((JuMultipleFeedAdListener) feedAdBaseListener).onSuccess(mAdViewList);
                    } else {
                        feedAdBaseListener.onFail("onNativeFail reason: " + errorCode.name());
                    }
                }

            }

            @Override
            public void onNativeLoad(List<NativeResponse> nativeResponses) {
                if (nativeResponses == null || nativeResponses.size() == 0) {
                    ADLog.d(TAG, "onNativeLoad. adList is null or size is 0");
                    if (feedAdBaseListener instanceof JuFeedAdListener) {
                        feedAdBaseListener.onFail("adList is null or size is 0");
                    } else if (feedAdBaseListener instanceof JuMultipleFeedAdListener) {
                        if (mAdViewList != null && mAdViewList.size() > 0) {
                            ((JuMultipleFeedAdListener) feedAdBaseListener).onSuccess(mAdViewList);
                        } else {
                            feedAdBaseListener.onFail("adList is null or size is 0");
                        }
                    }
                    return;
                }
                ADLog.d(TAG, "onNativeLoad size = " + nativeResponses.size());
                // Count before this batch, compared after the loop to tell whether the batch added
                // anything.
                int sizeBefore = mAdViewList.size();
                for (int i = 0; i < nativeResponses.size(); i++) {
                    View view;
                    // Feed type 3 maps to image-with-text, 1 to three images and 2 to the
                    // two-image layout. Any other type, including 4, fails on the first response
                    // and ends the load.
                    switch (feedType) {
                        case 3:
                            view = drawImageText(nativeResponses.get(i), context);
                            break;
                        case 1:
                            view = drawGroupThree(nativeResponses.get(i), context);
                            break;
                        case 2:
                            view = drawTwoImage(nativeResponses.get(i), context);
                            break;
                        default:
                            if (null != feedAdBaseListener) {
                                feedAdBaseListener.onFail("IllegalArgument feedType");
                            }
                            return;
                    }
                    // Impression event 1 is reported only for a response whose view was built.
                    if (null != view) {
                        ReportUtils.getInstance().reportFluentd(1, policyDetailBean, CommonUtils.getThirdMap(policyDetailBean.getAdSourceType(), policyDetailBean.getCodeId()));
                        ReportUtils.getInstance().reportThirdMonitorLog(1, policyDetailBean, CommonUtils.getThirdMap(policyDetailBean.getAdSourceType(), policyDetailBean.getCodeId()));
                    }
                    // For a single-ad caller, only the first response is used. Its view, or a
                    // failure if it could not be built, ends the load.
                    if (feedAdBaseListener instanceof JuFeedAdListener) {
                        if (null == view) {
                            feedAdBaseListener.onFail("baidu response not correct");
                        } else {
                            ((JuFeedAdListener) feedAdBaseListener).onSuccess(view);
                        }
                        return;
                    } else if (feedAdBaseListener instanceof JuMultipleFeedAdListener) {
                        if (null != view) {
                            mAdViewList.add(view);
                        }
                        // Views are added one at a time, so the list holds exactly adSize views
                        // when delivered here, as long as adSize is at least 1. Example: with
                        // adSize 3, a first batch of 2 views falls short and triggers another
                        // request. The next batch adds one view, reaching 3, and delivers. With
                        // adSize 0, this check passes on the first response.
                        if (mAdViewList.size() >= adSize) {
                            ((JuMultipleFeedAdListener) feedAdBaseListener).onSuccess(mAdViewList);
                            return;
                        }
                    }
                }

                // A round that adds no view ends the load: partial results win over failure.
                if (mAdViewList.size() == sizeBefore) {
                    if (feedAdBaseListener instanceof JuMultipleFeedAdListener && mAdViewList.size() > 0) {
                        ((JuMultipleFeedAdListener) feedAdBaseListener).onSuccess(mAdViewList);
                    } else if (null != feedAdBaseListener) {
                        feedAdBaseListener.onFail("baidu response not correct");
                    }
                    return;
                }

                ADLog.d(TAG, "continue to getAD. adSize = " + adSize + ", mAdViewList.size() =  " + mAdViewList.size());

                // Too few views were collected, so another batch is requested with the same
                // listener. This repeats until the count is reached or a failed, empty or
                // viewless round ends the load.
                requestAd(baiduNative);
            }

        });
        // First request. Follow-up requests come from onNativeLoad when a multiple-ad load still
        // needs views.
        requestAd(baiduNative);
    }

    /**
     * Instance field initialised at construction, so it is non-null before any SDK callback runs.
     * It is never cleared. FeedAdManager builds a new BaiduFeedImpl per load, so each load starts
     * with an empty list.
     */
    private List<View> mAdViewList = new ArrayList<>();


    @Override
    public View drawGroupThree(NativeResponse nativeResponse, Context context) {
        ADLog.d(TAG, "drawGroupThree()");
        // The three-image layout needs at least three picture URLs. Otherwise null is returned,
        // and the caller treats that as a bad response.
        if (nativeResponse == null || nativeResponse.getMultiPicUrls() == null || nativeResponse.getMultiPicUrls().size() < 3 ) {
            ADLog.d(TAG, "response is not correct");
            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.ad_view_feed_group_three, null, false);
        TextView tv_title = view.findViewById(R.id.tv_title);
        ImageView iv_left = view.findViewById(R.id.iv_left);
        ImageView iv_center = view.findViewById(R.id.iv_center);
        ImageView iv_right = view.findViewById(R.id.iv_right);

        // The whole view is the click area. The SDK handles the click first, then the click event
        // is reported.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                nativeResponse.handleClick(paramView);
                reportClickLog(mPolicyDetailBean);
            }
        });

        tv_title.setText(nativeResponse.getTitle());
        ADLog.d(TAG, "drawGroupThree() tv_title = " + nativeResponse.getTitle());

        List<String> imageUrls = nativeResponse.getMultiPicUrls();
        // Each image load is wrapped separately, so an exception in one leaves the other images
        // and the rest of the view intact.
        try {
            JuSDKManager.getInstance().getGlideListener().loadImageView(context, iv_left, imageUrls.get(0), R.drawable.ad_default, R.drawable.ad_default);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ADLog.d(TAG, "drawGroupThree() url1 = " + imageUrls.get(0));
        try {
            JuSDKManager.getInstance().getGlideListener().loadImageView(context, iv_center, imageUrls.get(1), R.drawable.ad_default, R.drawable.ad_default);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ADLog.d(TAG, "drawGroupThree() url2 = " + imageUrls.get(1));
        try {
            JuSDKManager.getInstance().getGlideListener().loadImageView(context, iv_right, imageUrls.get(2), R.drawable.ad_default, R.drawable.ad_default);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ADLog.d(TAG, "drawGroupThree() url3 = " + imageUrls.get(2));

        // Registers the built view with the SDK as shown. This call comes after the view is filled
        // in.
        nativeResponse.recordImpression(view);
        return view;
    }

    /**
     * Always returns null. The switch in onNativeLoad sends feed type 2 to drawTwoImage instead.
     */
    public View drawBigImage(NativeResponse nativeResponse, Context context) {
        return null;
    }

    @Override
    public View drawTwoImage(NativeResponse nativeResponse, Context context) {
        ADLog.d(TAG, "drawTwoImage()");
        // The two-image layout needs at least two picture URLs. Otherwise null is returned.
        if (nativeResponse == null || nativeResponse.getMultiPicUrls() == null || nativeResponse.getMultiPicUrls().size() < 2 ) {
            ADLog.d(TAG, "response is not correct");
            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.ad_view_feed_two_image, null, false);
        ImageView iv_left = view.findViewById(R.id.iv_left);
        ImageView iv_right = view.findViewById(R.id.iv_right);

        // 点击回调
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                // 点击广告后的动作，点击区域为整个view
                ADLog.d(TAG, "drawTwoImage() onClick");
                nativeResponse.handleClick(paramView);
                reportClickLog(mPolicyDetailBean);
            }

        });

        List<String> imageUrls = nativeResponse.getMultiPicUrls();
        try {
            JuSDKManager.getInstance().getGlideListener().loadImageView(context, iv_left, imageUrls.get(0), R.drawable.ad_default, R.drawable.ad_default);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ADLog.d(TAG, "drawTwoImage() url1 = " + imageUrls.get(0));

        try {
            JuSDKManager.getInstance().getGlideListener().loadImageView(context, iv_right, imageUrls.get(1), R.drawable.ad_default, R.drawable.ad_default);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ADLog.d(TAG, "drawTwoImage() url2 = " + imageUrls.get(1));

        nativeResponse.recordImpression(view);

        return view;
    }

    @Override
    public View drawImageText(NativeResponse nativeResponse, Context context) {
        ADLog.d(TAG, "drawImageText()");
        // Only a null response is rejected. The single image URL, title and description are used
        // as the SDK returns them.
        if (nativeResponse == null) {
            ADLog.d(TAG, "response is not correct");
            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.ad_view_feed_image_text, null, false);

        ImageView iv_left = view.findViewById(R.id.iv_left);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_content = view.findViewById(R.id.tv_content);
        try {
            JuSDKManager.getInstance().getGlideListener().loadImageView(context, iv_left, nativeResponse.getImageUrl(), R.drawable.ad_default, R.drawable.ad_default);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        tv_title.setText(nativeResponse.getTitle());
        tv_content.setText(nativeResponse.getDesc());

        nativeResponse.recordImpression(view);

        ADLog.d(TAG, "drawImageText() url = " + nativeResponse.getImageUrl());
        ADLog.d(TAG, "drawImageText() title = " + nativeResponse.getTitle());
        ADLog.d(TAG, "drawImageText() content = " + nativeResponse.getDesc());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nativeResponse.handleClick(view);
                reportClickLog(mPolicyDetailBean);
            }
        });
        return view;
    }

    /**
     * Event 2 is the click report, sent to the same two reporters as impression event 1. Nothing
     * is sent when no policy is set.
     */
    private void reportClickLog(PolicyDetailBean policyDetailBean) {
        if (null != policyDetailBean) {
            ReportUtils.getInstance().reportFluentd(2, policyDetailBean, CommonUtils.getThirdMap(policyDetailBean.getAdSourceType(), policyDetailBean.getCodeId()));
            ReportUtils.getInstance().reportThirdMonitorLog(2, policyDetailBean, CommonUtils.getThirdMap(policyDetailBean.getAdSourceType(), policyDetailBean.getCodeId()));
        }
    }

    /**
     * Both the first request and every follow-up request go through here, so all of them use the
     * same parameters. A null loader sends nothing.
     */
    private void requestAd(BaiduNative baiduNative2) {
        // 设置请求广告的参数
        if (baiduNative2 != null) {
            RequestParameters requestParameters = new RequestParameters.Builder()
                    .downloadAppConfirmPolicy(1)
                    .build();
            // 调用makeRequest方法请求广告
            baiduNative2.makeRequest(requestParameters);
        }
    }
}
