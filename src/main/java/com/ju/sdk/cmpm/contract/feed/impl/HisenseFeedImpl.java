/*
 * Builds one ad view from a policy's content entity and hands it to the caller's listener.
 * loadFeedAd stores the policy, then showAd picks a layout builder by uiStyle. It attaches a touch
 * listener that records the press position and, when the entity has click content, a click
 * listener that starts the click action and sends the click reports. Show reports go out once per
 * built view, before the listener hears of success. The press coordinates and the view list are
 * instance state shared by every view this instance has built.
 */
package com.ju.sdk.cmpm.contract.feed.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ju.sdk.cmpm.JuSDKManager;
import com.ju.sdk.cmpm.R;
import com.ju.sdk.cmpm.bean.AdPolicyBean;
import com.ju.sdk.cmpm.bean.PolicyDetailBean;
import com.ju.sdk.cmpm.contract.feed.FeedAdManager;
import com.ju.sdk.cmpm.listener.JuFeedAdBaseListener;
import com.ju.sdk.cmpm.listener.JuFeedAdListener;
import com.ju.sdk.cmpm.listener.JuMultipleFeedAdListener;
import com.ju.sdk.cmpm.util.ADLog;
import com.ju.sdk.cmpm.util.ClickUtils;
import com.ju.sdk.cmpm.util.ReportUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HisenseFeedImpl implements FeedAdManager.CallBack<AdPolicyBean.ContentEntityX> {
    private static final String TAG = "HisenseFeedImpl";
    private List<View> mAdViewList;

    /**
     * Press coordinates in view pixels, truncated to int; -999 means no press has been seen yet.
     * The touch listener writes them and the click listener reads them, and because they are
     * instance fields, a press on any view from this instance overwrites them for all of them.
     */
    private int CLK_D_X = -999;  // downX
    private int CLK_D_Y = -999;  // downY
    private int CLK_U_X = -999;  // upX
    private int CLK_U_Y = -999;  // upY

    private PolicyDetailBean mPolicyDetailBean;

    public HisenseFeedImpl() {
        mAdViewList = new ArrayList<>();
    }

    /**
     * adCount is logged and passed along, but showAd builds at most one view per call whatever its
     * value.
     */
    @Override
    public void loadFeedAd(Context context, int uiStyle,
                           JuFeedAdBaseListener feedBaseListener, int adCount,
                           PolicyDetailBean policyDetailBean) {
        ADLog.d(TAG, "loadFeedAd() codeId = "
                + (policyDetailBean == null ? "" : policyDetailBean.getCodeId())
                + ", adSize = " + adCount);
        // Kept in a field for showAd. Each view's click listener keeps the policy it was built
        // with, so a later loadFeedAd on this instance does not change an earlier view's report.
        this.mPolicyDetailBean = policyDetailBean;
        showAd(context, uiStyle, adCount, feedBaseListener);
    }

    private void showAd(final Context context, int uiStyle, int adCount,
                        JuFeedAdBaseListener feedBaseListener) {
        // Both checks run before anything is inflated or reported; the failure goes out only when
        // a listener was given, otherwise the call just returns.
        if (mPolicyDetailBean == null || mPolicyDetailBean.getContentEntityX() == null) {
            if (feedBaseListener != null) {
                feedBaseListener.onFail("mPolicyDetailBean is NULL or ContentEntityX is NULL");
            }
            return;
        }
        final AdPolicyBean.ContentEntityX entityX = mPolicyDetailBean.getContentEntityX();
        final PolicyDetailBean clickPolicyBean = mPolicyDetailBean;
        View view = null;
        // 1: three-image group, 2: two images, 3: image with text
        switch (uiStyle) {
            // The three-image group needs a non-empty first url; with an empty one the view stays
            // null and the caller gets the "feedUI is NULL" failure.
            case 1:
                if (entityX != null && !TextUtils.isEmpty(entityX.getUrl())){
                    view = drawGroupThree(entityX, context);
                }
                break;
            // No url check here, so drawTwoImage inflates its layout even when both urls are
            // empty, leaving the image views as the layout defines them.
            case 2:
                view = drawTwoImage(entityX, context);
                break;
            case 3:
                view = drawImageText(entityX, context);
                break;
            // Any other style, 0 included, fails before any view is built or any report is sent.
            default:
                if (feedBaseListener != null) {
                    feedBaseListener.onFail("IllegalArgument feedType");
                }
                return;
        }

        if (view == null) {
            if (feedBaseListener != null) {
                feedBaseListener.onFail("feedUI is NULL");
            }
            return;
        }
        // touch event
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only DOWN events are recorded; later move and up events leave the fields as they
                // are.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    CLK_D_X = (int) event.getX();
                    CLK_D_Y = (int) event.getY();
                    // The up coordinates come from the same DOWN event, so a press at (120.7,
                    // 45.2) reports 120 and 45 for both the up and the down pair.
                    CLK_U_X = (int) event.getX();
                    CLK_U_Y = (int) event.getY();
                }
                // Returning false leaves the event unconsumed, so the view still goes on to fire
                // its click listener.
                return false;
            }
        });
        // click listener
        if (entityX.getClickContent() != null){
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ADLog.d(TAG, "drawTwoImage() onClick");
                    ADLog.d(TAG, "skip = " + entityX.getClickContent().getSkip());
                    // The map carries the last recorded press position and the view's size in
                    // pixels at click time; the same map goes to the click handler and to the
                    // monitor click report.
                    HashMap<String, String> headMap = new HashMap<>();
                    // click log
                    headMap.put("CLK_UP_X", "" + CLK_U_X);
                    headMap.put("CLK_UP_Y", "" + CLK_U_Y);
                    headMap.put("CLK_D_X", "" + CLK_D_X);
                    headMap.put("CLK_D_Y", "" + CLK_D_Y);
                    headMap.put("AD_W", "" + v.getWidth());
                    headMap.put("AD_H", "" + v.getHeight());
                    ClickUtils.getInstance().startClick(context, entityX.getClickContent(), headMap);
                    reportClickLog(clickPolicyBean, headMap);
                }
            });
        }
        // 1: show report
        ReportUtils.getInstance().reportFluentd(1, mPolicyDetailBean, null);
        ReportUtils.getInstance().reportThirdMonitorLog(1, mPolicyDetailBean, null);

        // A listener of neither type gets no success callback, though the show reports above were
        // already sent.
        if (feedBaseListener instanceof JuFeedAdListener) {
            if (view == null) {
                feedBaseListener.onFail("baidu response not correct");
            } else {
                ((JuFeedAdListener) feedBaseListener).onSuccess(view);
            }
        } else if (feedBaseListener instanceof JuMultipleFeedAdListener) {
            if (view != null) {
                // The list lives as long as this instance and the same list is passed each time,
                // so after three loads the listener receives three views, the oldest first.
                mAdViewList.add(view);
            }
            ((JuMultipleFeedAdListener) feedBaseListener).onSuccess(mAdViewList);
        }
    }

    @Override
    public View drawBigImage(AdPolicyBean.ContentEntityX xAd, Context context) {
        // showAd's switch has no case that calls this builder; it returns null.
        return null;
    }

    @Override
    public View drawGroupThree(AdPolicyBean.ContentEntityX xAd, Context context) {
        ADLog.d(TAG, "drawGroupThree()");
        // Inflated with no parent, so the root's layout params from the XML are not applied; the
        // container the caller adds it to supplies them.
        View view = LayoutInflater.from(context).inflate(R.layout.ad_view_feed_group_three, null, false);
        TextView tv_title = view.findViewById(R.id.tv_title);
        ImageView iv_left = view.findViewById(R.id.iv_left);
        ImageView iv_center = view.findViewById(R.id.iv_center);
        ImageView iv_right = view.findViewById(R.id.iv_right);

        tv_title.setText(xAd.getAdText());

        ADLog.d(TAG, "drawGroupThree() tv_title = " + xAd.getAdText());
        // Each image loads only when its own url is non-empty, and a loader exception is printed
        // and swallowed, so one failed image does not stop the others or keep the view from being
        // returned.
        if (!TextUtils.isEmpty(xAd.getUrl())) {
            try {
                JuSDKManager.getInstance().getGlideListener().loadImageView(context, iv_left,xAd.getUrl(), R.drawable.ad_default, R.drawable.ad_default);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ADLog.d(TAG, "drawGroupThree() url1 = " + xAd.getUrl());
        }
        if (!TextUtils.isEmpty(xAd.getUrl1())) {
            try {
                JuSDKManager.getInstance().getGlideListener().loadImageView(context, iv_center, xAd.getUrl1(), R.drawable.ad_default, R.drawable.ad_default);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ADLog.d(TAG, "drawGroupThree() url2 = " + xAd.getUrl1());
        }
        if (!TextUtils.isEmpty(xAd.getUrl2())) {
            try {
                JuSDKManager.getInstance().getGlideListener().loadImageView(context, iv_right, xAd.getUrl2(), R.drawable.ad_default, R.drawable.ad_default);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ADLog.d(TAG, "drawGroupThree() url3 = " + xAd.getUrl2());
        }
        return view;
    }

    @Override
    public View drawTwoImage(AdPolicyBean.ContentEntityX xAd, Context context) {
        ADLog.d(TAG, "drawTwoImage()");
        View view = LayoutInflater.from(context).inflate(R.layout.ad_view_feed_two_image, null, false);
        ImageView iv_left = view.findViewById(R.id.iv_left);
        ImageView iv_right = view.findViewById(R.id.iv_right);

        // Same rule as the group builder: each image is loaded only for a non-empty url, and
        // loader errors are swallowed.
        if (!TextUtils.isEmpty(xAd.getUrl())) {
            try {
                JuSDKManager.getInstance().getGlideListener().loadImageView(context, iv_left, xAd.getUrl(), R.drawable.ad_default, R.drawable.ad_default);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ADLog.d(TAG, "drawTwoImage() url1 = " + xAd.getUrl());
        }
        if (!TextUtils.isEmpty(xAd.getUrl1())) {
            try {
                JuSDKManager.getInstance().getGlideListener().loadImageView(context, iv_right, xAd.getUrl1(), R.drawable.ad_default, R.drawable.ad_default);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ADLog.d(TAG, "drawTwoImage() url2 = " + xAd.getUrl1());
        }
        return view;
    }

    @Override
    public View drawImageText(AdPolicyBean.ContentEntityX xAd, Context context) {
        ADLog.d(TAG, "drawImageText()");
        // Of the three builders used by showAd, only this one checks for a null entity; a null
        // return becomes the "feedUI is NULL" failure in showAd.
        if (xAd == null) {
            ADLog.d(TAG, "response is not correct");
            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.ad_view_feed_image_text, null, false);
        ImageView iv_left = view.findViewById(R.id.iv_left);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_content = view.findViewById(R.id.tv_content);
        // Unlike the other builders, the loader is always called here, with an empty string when
        // the entity has no url.
        String url = "";
        if (!TextUtils.isEmpty(xAd.getUrl())) {
            url = xAd.getUrl();
        }
        try {
            JuSDKManager.getInstance().getGlideListener().loadImageView(context, iv_left, url, R.drawable.ad_default, R.drawable.ad_default);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tv_title.setText(xAd.getAdText());
        tv_content.setText(xAd.getTextBack());
        ADLog.d(TAG, "drawImageText() url = " + url + " title = " + xAd.getAdText() + " content = " + xAd.getTextBack());
        return view;
    }

    /**
     * Click reports use code 2; the fluentd report gets no map, while the monitor log gets the
     * coordinates and size. With a null policy nothing is sent, though the click action has
     * already been started by then.
     */
    private void reportClickLog(PolicyDetailBean policyDetailBean, HashMap<String, String> headMap) {
        if (policyDetailBean != null) {
            // 2: click report
            ReportUtils.getInstance().reportFluentd(2, policyDetailBean, null);
            ReportUtils.getInstance().reportThirdMonitorLog(2, policyDetailBean, headMap);
        }
    }
}
