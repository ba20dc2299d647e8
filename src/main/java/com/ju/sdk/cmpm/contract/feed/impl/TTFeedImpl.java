/*
 * Loads feed ads from the TTAdNative SDK for one placement and turns each returned TTFeedAd into
 * an Android view in one of four layouts chosen by feedType. loadFeedAd checks the policy bean,
 * keeps it and the listener in fields, builds an AdSlot and hands off to requestAd. The load
 * callback in requestAd renders ads with a draw method and reports a show event for each view that
 * rendered. A single-ad listener gets the first ad's view or a failure, while a multiple-ad
 * listener gets views gathered in mAdViewList, which requestAd fills by repeating the request
 * until adSize is reached. Each rendered view is registered with the SDK so that clicks are
 * reported through reportClickLog.
 */
package com.ju.sdk.cmpm.contract.feed.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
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
import com.ju.sdk.cmpm.util.TTAdManagerHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance keeps the listener, bean and view list of its latest load in fields, so a second
 * load on the same instance replaces the first one's listener and bean and shares its view list.
 */
public class TTFeedImpl implements FeedAdManager.CallBack<TTFeedAd> {

    private static final String TAG = "TTFeedImpl";
    /**
     * Listener of the most recent successful loadFeedAd call; the dislike click in drawBigImage
     * reads it at click time, not at draw time.
     */
    private JuFeedAdBaseListener mAdListener;
    /**
     * Views gathered for a multiple-ad listener across chained requests; it is created once per
     * instance and nothing in this class empties it, so views from an earlier load still count
     * toward adSize and are included in later onSuccess deliveries.
     */
    private List<View> mAdViewList = new ArrayList<>();
    /**
     * Bean of the most recent load; click reports read this field, so a click on a view drawn by
     * an earlier load is reported with the latest bean.
     */
    private PolicyDetailBean mPolicyDetailBean;

    @Override
    public void loadFeedAd(Context context, int feedType, JuFeedAdBaseListener adListener, int adSize, PolicyDetailBean bean) {
        ADLog.d(TAG, "loadFeedAd() codeId = " + (bean == null ? "" : bean.getCodeId()) + ", adSize = " + adSize);
        // A missing bean or code id ends the call before any field is assigned, so the listener
        // and bean of the previous load stay in place.
        if (bean == null || TextUtils.isEmpty(bean.getCodeId())) {
            if (adListener != null) {
                adListener.onFail("bean or codId is null");
            }
            return;
        }
        mPolicyDetailBean = bean;
        mAdListener = adListener;
        // The SDK entry is obtained with the SDK-wide context and the bean's app id, while the ad
        // loader itself is created with the caller's context.
        TTAdNative mTTAdNative = TTAdManagerHolder.getInstance(JuSDKManager.getInstance().getContext(), bean.getAppId()).createAdNative(context);
        // Each request asks for three ads with images sized 640 by 320; an adSize above what one
        // batch yields is met only through the repeated requests in requestAd.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(bean.getCodeId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(3)
                .build();
        requestAd(context, feedType, adListener, adSize, bean, mTTAdNative, adSlot);
    }

    @Override
    public View drawGroupThree(TTFeedAd ad, Context context) {
        ADLog.d(TAG, "drawGroupThree()");
        // All three images must exist before the layout is inflated; a shorter list returns null,
        // which requestAd treats as an ad that did not render.
        if (ad == null || ad.getImageList() == null || ad.getImageList().size() < 3) {
            ADLog.d(TAG, "response is not correct");
            return null;
        }
        View rootView = LayoutInflater.from(context).inflate(R.layout.ad_view_feed_group_three, null, false);
        TextView textView = rootView.findViewById(R.id.tv_title);
        ImageView iv_left = rootView.findViewById(R.id.iv_left);
        ImageView iv_center = rootView.findViewById(R.id.iv_center);
        ImageView iv_right = rootView.findViewById(R.id.iv_right);
        textView.setText(ad.getTitle());
        ADLog.d(TAG, "drawGroupThree() tv_title = " + ad.getTitle());

        List<TTImage> groupImages = ad.getImageList();
        TTImage image1 = groupImages.get(0);
        TTImage image2 = groupImages.get(1);
        TTImage image3 = groupImages.get(2);
        // Each image is loaded on its own: a null or invalid entry leaves that slot untouched, and
        // a loader exception is printed rather than thrown, so the view is still returned.
        if (image1 != null && image1.isValid()) {
            try {
                // If getGlideListener returns null, the resulting NullPointerException is also
                // absorbed by this catch.
                JuSDKManager.getInstance().getGlideListener().loadImageView(context, iv_left,
                        image1.getImageUrl(),
                        R.drawable.ad_default,
                        R.drawable.ad_default);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ADLog.d(TAG, "drawGroupThree() url1 = " + image1.getImageUrl());
        }
        if (image2 != null && image2.isValid()) {
            try {
                JuSDKManager.getInstance().getGlideListener().loadImageView(context, iv_center,
                        image2.getImageUrl(),
                        R.drawable.ad_default,
                        R.drawable.ad_default);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ADLog.d(TAG, "drawGroupThree() url2 = " + image2.getImageUrl());
        }
        if (image3 != null && image3.isValid()) {
            try {
                JuSDKManager.getInstance().getGlideListener().loadImageView(context, iv_right,
                        image3.getImageUrl(),
                        R.drawable.ad_default,
                        R.drawable.ad_default);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ADLog.d(TAG, "drawGroupThree() url3 = " + image3.getImageUrl());
        }
        // Registration makes the whole root clickable and ties its clicks to click reporting.
        registerViewForInteraction(rootView, ad);

        return rootView;
    }

    @Override
    public View drawTwoImage(TTFeedAd ad, Context context) {
        ADLog.d(TAG, "drawTwoImage()");
        // Needs at least two images; only the first two are shown even if the list is longer.
        if (ad == null || ad.getImageList() == null || ad.getImageList().size() < 2) {
            ADLog.d(TAG, "response is not correct");
            return null;
        }
        View rootView = LayoutInflater.from(context).inflate(R.layout.ad_view_feed_two_image, null, false);
        ImageView imageView1 = rootView.findViewById(R.id.iv_left);
        ImageView imageView2 = rootView.findViewById(R.id.iv_right);
        List<TTImage> groupImages = ad.getImageList();
        TTImage image1 = groupImages.get(0);
        TTImage image2 = groupImages.get(1);
        if (image1 != null && image1.isValid()) {
            try {
                JuSDKManager.getInstance().getGlideListener().loadImageView(context, imageView1,
                        image1.getImageUrl(),
                        R.drawable.ad_default,
                        R.drawable.ad_default);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ADLog.d(TAG, "drawTwoImage() url1 = " + image1.getImageUrl());
        }
        if (image2 != null && image2.isValid()) {
            try {
                JuSDKManager.getInstance().getGlideListener().loadImageView(context, imageView2,
                        image2.getImageUrl(),
                        R.drawable.ad_default,
                        R.drawable.ad_default);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ADLog.d(TAG, "drawTwoImage() url2 = " + image2.getImageUrl());
        }
        registerViewForInteraction(rootView, ad);

        return rootView;
    }

    @Override
    public View drawImageText(TTFeedAd ad, Context context) {
        ADLog.d(TAG, "drawImageText()");
        // Unlike the other layouts, no image list is required; only the ad itself must be
        // non-null.
        if (ad == null) {
            ADLog.d(TAG, "response is not correct");
            return null;
        }
        View rootView = LayoutInflater.from(context).inflate(R.layout.ad_view_feed_image_text, null, false);

        ImageView imageView = rootView.findViewById(R.id.iv_left);
        TextView tv_title = rootView.findViewById(R.id.tv_title);
        TextView tv_content = rootView.findViewById(R.id.tv_content);
        // The loader is called even when no valid icon exists, so the image slot is still handed
        // the ad_default placeholder and error drawables.
        String url = "";
        if (ad.getIcon() != null && ad.getIcon().isValid()) {
            url = ad.getIcon().getImageUrl();
        }
        try {
            JuSDKManager.getInstance().getGlideListener().loadImageView(context, imageView,
                    url,
                    R.drawable.ad_default,
                    R.drawable.ad_default);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_title.setText(ad.getTitle());
        tv_content.setText(ad.getDescription());
        ADLog.d(TAG, "drawImageText() url = " + url);
        ADLog.d(TAG, "drawImageText() title = " + ad.getTitle());
        ADLog.d(TAG, "drawImageText() content = " + ad.getDescription());
        registerViewForInteraction(rootView, ad);

        return rootView;
    }

    @Override
    public View drawBigImage(TTFeedAd ad, Context context) {
        ADLog.d(TAG, "drawBigImage()");
        // Only the first image of the list is used; an empty list returns null.
        if (ad == null || ad.getImageList() == null || ad.getImageList().size() < 1) {
            ADLog.d(TAG, "drawBigImage() response is not correct");
            return null;
        }
        View rootView = LayoutInflater.from(context).inflate(R.layout.ad_view_feed_big_image, null, false);
        ImageView imageView = rootView.findViewById(R.id.image);
        TextView tv_title = rootView.findViewById(R.id.tv_title);
        RelativeLayout mRlDeleteRoot = rootView.findViewById(R.id.layout_delete);

        TTImage image = ad.getImageList().get(0);
        if (image != null && image.isValid()) {
            try {
                JuSDKManager.getInstance().getGlideListener().loadImageView(context, imageView,
                        image.getImageUrl(),
                        R.drawable.ad_default,
                        R.drawable.ad_default);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ADLog.d(TAG, "drawBigImage() url = " + image.getImageUrl());
        }
        tv_title.setText(ad.getTitle());
        ADLog.d(TAG, "drawBigImage() title = " + ad.getTitle());
        // Only this layout wires a dislike control; its click goes to the listener held in the
        // field at click time and does not remove the view.
        mRlDeleteRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ADLog.d(TAG, "drawBigImage() dislike onclick");
                if (mAdListener != null) {
                    mAdListener.onDislikeClick();
                }
            }
        });
        registerViewForInteraction(rootView, ad);

        return rootView;
    }

    /**
     * Sends event code 2 for a click to both reporting channels, the same pair that requestAd
     * calls with code 1 for shows; a null bean sends nothing.
     */
    private void reportClickLog(PolicyDetailBean bean) {
        if (bean != null) {
            ReportUtils.getInstance().reportFluentd(2, bean, CommonUtils.getThirdMap(bean.getAdSourceType(), bean.getCodeId()));
            ReportUtils.getInstance().reportThirdMonitorLog(2, bean, CommonUtils.getThirdMap(bean.getAdSourceType(), bean.getCodeId()));
        }
    }

    /**
     * Issues one SDK request and, from its callback, either finishes by calling the listener or
     * calls itself again with the same arguments; each repeat is a new asynchronous request
     * started from the callback.
     */
    private void requestAd(Context context, int feedType, JuFeedAdBaseListener adListener, int adSize, PolicyDetailBean bean, TTAdNative mTTAdNative, AdSlot adSlot) {
        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                ADLog.d(TAG, "onError. code = " + code + ", message = " + message);
                // On error a single-ad listener fails at once, while a multiple-ad listener that
                // already holds views from earlier batches receives them as a partial result; a
                // listener of neither type hears nothing.
                if (adListener instanceof JuFeedAdListener) {
                    adListener.onFail("onError. code = " + code + ", message = " + message);
                } else if (adListener instanceof JuMultipleFeedAdListener) {
                    if (mAdViewList != null && mAdViewList.size() > 0) {
                        ((JuMultipleFeedAdListener) adListener).onSuccess(mAdViewList);
                    } else {
                        adListener.onFail("onError. code = " + code + ", message = " + message);
                    }
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> adList) {
                // An empty or null batch ends the chain exactly as an error does, with the same
                // partial-result rule for a multiple-ad listener.
                if (adList == null || adList.size() == 0) {
                    ADLog.d(TAG, "onFeedAdLoad. adList is null or size is 0");
                    if (adListener instanceof JuFeedAdListener) {
                        adListener.onFail("adList is null or size is 0");
                    } else if (adListener instanceof JuMultipleFeedAdListener) {
                        if (mAdViewList != null && mAdViewList.size() > 0) {
                            ((JuMultipleFeedAdListener) adListener).onSuccess(mAdViewList);
                        } else {
                            adListener.onFail("adList is null or size is 0");
                        }
                    }
                    return;
                }
                ADLog.d(TAG, "onFeedAdLoad size = " + adList.size());
                // Remembered to tell whether this batch added any view, which decides between
                // another request and stopping.
                int sizeBefore = mAdViewList.size();
                View adView;
                for (int i = 0; i < adList.size(); i++) {
                    // feedType picks the layout: 1 three images, 2 two images, 3 icon with title
                    // and description, 4 big image with a dislike control; any other value fails
                    // on the first ad and stops the chain.
                    switch (feedType) {
                        case 1:
                            adView = drawGroupThree(adList.get(i), context);
                            break;
                        case 2:
                            adView = drawTwoImage(adList.get(i), context);
                            break;
                        case 3:
                            adView = drawImageText(adList.get(i), context);
                            break;
                        case 4:
                            adView = drawBigImage(adList.get(i), context);
                            break;
                        default:
                            if (adListener != null) {
                                adListener.onFail("IllegalArgument feedType");
                            }
                            return;
                    }
                    //触发show日志
                    if (adView != null) {
                        ReportUtils.getInstance().reportFluentd(1, bean, CommonUtils.getThirdMap(bean.getAdSourceType(), bean.getCodeId()));
                        ReportUtils.getInstance().reportThirdMonitorLog(1, bean, CommonUtils.getThirdMap(bean.getAdSourceType(), bean.getCodeId()));
                    }
                    // The show log above is sent only for ads that rendered.
                    if (adListener instanceof JuFeedAdListener) {
                        // A single-ad listener only ever gets the first ad of the batch: that ad
                        // decides success or failure and the method returns, so the remaining ads
                        // are neither shown nor reported.
                        if (adView == null) {
                            adListener.onFail("toutiao response not correct");
                        } else {
                            ((JuFeedAdListener) adListener).onSuccess(adView);
                        }
                        return;
                    } else if (adListener instanceof JuMultipleFeedAdListener) {
                        // For example, with adSize 5 and three renderable ads per batch, the first
                        // batch leaves 3 views and triggers a new request, and the second ad of
                        // the next batch brings the count to 5 and delivers them, leaving the
                        // third ad unused.
                        if (adView != null) {
                            mAdViewList.add(adView);
                        }
                        // The check runs even when this ad did not render, so an adSize of zero or
                        // less delivers at the first ad of the batch, possibly with an empty list.
                        if (mAdViewList.size() >= adSize) {
                            ((JuMultipleFeedAdListener) adListener).onSuccess(mAdViewList);
                            return;
                        }
                    }
                }

                // Reached only while a multiple-ad listener is still short of adSize, or for a
                // listener of neither type, which gets no callback; a batch that added nothing
                // ends the chain by delivering partial views or failing.
                if (mAdViewList.size() == sizeBefore) {
                    ADLog.d(TAG, "onFeedAdLoad. no view collected from this batch");
                    if (adListener instanceof JuMultipleFeedAdListener) {
                        if (mAdViewList.size() > 0) {
                            ((JuMultipleFeedAdListener) adListener).onSuccess(mAdViewList);
                        } else {
                            adListener.onFail("toutiao response not correct");
                        }
                    }
                    return;
                }
                ADLog.d(TAG, "continue to getAD. adSize = " + adSize + ", mAdViewList.size() =  " + mAdViewList.size());
                // Repeats the same slot request until adSize views are collected, a request
                // errors or comes back empty, or a batch adds no view.
                requestAd(context, feedType, adListener, adSize, bean, mTTAdNative, adSlot);
            }
        });
    }

    /**
     * The root serves both as the click view and as the creative view; a null ad or a root that is
     * not a ViewGroup is only logged, leaving the view without click reporting.
     */
    private void registerViewForInteraction(View view, TTFeedAd ad) {
        if (ad == null || !(view instanceof ViewGroup)) {
            ADLog.e(TAG, "ad is null or view is not ViewGroup");
            return;
        }
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(view);
        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(view);

        ad.registerViewForInteraction((ViewGroup) view, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                // Only the plain click is reported; creative clicks and SDK show callbacks are
                // just logged, while the show event is reported at render time in requestAd.
                if (ad != null) {
                    ADLog.d(TAG, "onAdClicked() title = " + ad.getTitle());
                    reportClickLog(mPolicyDetailBean);
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (ad != null) {
                    ADLog.d(TAG, "onAdCreativeClick() title = " + ad.getTitle());
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if (ad != null) {
                    ADLog.d(TAG, "onAdShow() title = " + ad.getTitle());
                }
            }
        });
    }
}
