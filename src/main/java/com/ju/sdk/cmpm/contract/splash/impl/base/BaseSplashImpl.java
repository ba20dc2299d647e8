/*
 * Base for splash ad implementations: it places a countdown-and-skip overlay, or a full image ad
 * with that overlay, into a caller's RelativeLayout and tells a JuSplashAdListener when the ad is
 * shown, clicked or dismissed. setCountDownUi stores optional styling that both add methods read
 * when they inflate, so it must come first to take effect. Both add methods write the shared
 * listener, countdown value and time TextView, then start a once-per-second tick on a main-looper
 * Handler that ends in onAdDismissed. Subclasses supply the default duration through
 * getCountDownTime, which a parsed duration in the policy content overrides.
 */
package com.ju.sdk.cmpm.contract.splash.impl.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ju.sdk.cmpm.JuSDKManager;
import com.ju.sdk.cmpm.R;
import com.ju.sdk.cmpm.bean.AdPolicyBean;
import com.ju.sdk.cmpm.bean.ClickContentEntity;
import com.ju.sdk.cmpm.bean.PolicyDetailBean;
import com.ju.sdk.cmpm.contract.ADGlideCallBack;
import com.ju.sdk.cmpm.contract.splash.SplashAdManager;
import com.ju.sdk.cmpm.data.impl.SPImpl;
import com.ju.sdk.cmpm.listener.JuSplashAdListener;
import com.ju.sdk.cmpm.util.ADLog;
import com.ju.sdk.cmpm.util.ClickUtils;
import com.ju.sdk.cmpm.util.CommonUtils;
import com.ju.sdk.cmpm.util.ParamUtils;
import com.ju.sdk.cmpm.util.ReportUtils;

import java.util.HashMap;

/**
 * 开屏广告抽象类(封装需要统一处理的步骤,比如开屏相关的广告展示/退出倒计时等)
 */

public abstract class BaseSplashImpl implements SplashAdManager.CallBack {
    private static final String TAG = "BaseSplashImpl";
    /**
     * What identifies countdown ticks; removeUpdateMsg and dispatchMessage both filter on it, so
     * other message codes are ignored.
     */
    private static final int MSG_UPDATE_TIME = 1000;
    /**
     * Pixel size of the logo placed in the band below a scaled image.
     */
    private static final int LOGO_WIDTH = 180;
    private static final int LOGO_HEIGHT = 180;
    /**
     * Smallest leftover height, in pixels, that still gets a logo band; below this the image is
     * cropped to fill the screen.
     */
    private static final int MIN_HEIGHT = 260;

    /**
     * Touch-down and touch-up coordinates of the last gesture on the ad image, sent with the click
     * report; each stays -999 until a matching touch event records it.
     */
    private int CLK_D_X = -999;
    private int CLK_D_Y = -999;
    private int CLK_U_X = -999;
    private int CLK_U_Y = -999;

    /**
     * Zero in either field means "use the layout default": a background of shadow_time_corner, and
     * whatever text colour the layout sets.
     */
    private int mBgResourceId;
    private int mTextColorResourceId;

    //显示多少秒时间
    private int mCloseActivityDelayS;

    //倒计时秒数显示
    private TextView mTimeTV;
    //开屏广告监听
    private JuSplashAdListener mListener;

    @Override
    public void setCountDownUi(int bgResourceId, int textColorResourceId) {
        // Only stored here; the values are applied when an add method inflates its layout, so a
        // later call does not restyle a countdown already on screen.
        mBgResourceId = bgResourceId;
        mTextColorResourceId = textColorResourceId;
    }

    @Override
    public void pauseCountdown() {
        ADLog.d(TAG, "pauseCountdown()");
        // Stops the tick without resetting mCloseActivityDelayS, so sending MSG_UPDATE_TIME again
        // would resume from the remaining seconds.
        removeUpdateMsg();
    }

    /**
     * Bound to the main looper so the tick can update mTimeTV and call the listener on the UI
     * thread, whatever thread created this object.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == MSG_UPDATE_TIME) {
                // Clearing pending ticks first keeps at most one tick queued. Trace for 5 seconds:
                // shows 5 and decrements to 4, then 4, 3, 2 and 1, and one second after "1" the
                // value is 0 and onAdDismissed fires.
                removeUpdateMsg();
                ADLog.d(TAG, "handle MSG_UPDATE_TIME, mCloseActivityDelayS = " + mCloseActivityDelayS);
                if (mCloseActivityDelayS > 0) {
                    mTimeTV.setText(String.valueOf(mCloseActivityDelayS));
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
                    mCloseActivityDelayS--;
                }else{
                    if (mListener != null){
                        mListener.onAdDismissed();
                    }
                }
            }
        }
    };

    /**
     * Overlays only the countdown and skip control on an existing view; unlike the image method,
     * it does not call onAdShow or save the splash date.
     */
    protected void addCountDownUI(Context context, RelativeLayout viewGroup
            , JuSplashAdListener listener, PolicyDetailBean policyDetailBean) {
        ADLog.d(TAG, "addCountDownUI() mBgResourceId = " + mBgResourceId + ", mTextColorResourceId = " + mTextColorResourceId);
        // A missing context or container ends the splash at once through onAdDismissed, so the
        // caller is not left waiting.
        if (context == null || viewGroup == null) {
            ADLog.e(TAG, "context or viewGroup is null");
            if (listener != null){
                listener.onAdDismissed();
            }
            return;
        }
        mListener = listener;
        // The subclass default is used unless the content gives a parsable duration; a failed
        // parse leaves this default in place.
        mCloseActivityDelayS = getCountDownTime();
        if (policyDetailBean.getContentEntityX() != null) {
            AdPolicyBean.ContentEntityX contentEntityX = policyDetailBean.getContentEntityX();
            try {
                if (!TextUtils.isEmpty(contentEntityX.getDur())) {
                    // The duration is read as milliseconds and cut to whole seconds by integer
                    // division: "5000" gives 5, "1500" gives 1, and "800" gives 0, which dismisses
                    // on the first tick.
                    mCloseActivityDelayS = Integer.parseInt(contentEntityX.getDur());
                    mCloseActivityDelayS = mCloseActivityDelayS / 1000;
                    ADLog.d(TAG, "mCloseActivityDelayS = " + mCloseActivityDelayS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Attaching to viewGroup returns viewGroup itself, so the lookups below search the whole
        // container.
        View view = LayoutInflater.from(context).inflate(R.layout.ad_view_count_down, viewGroup, true);
        LinearLayout timeLayout = (LinearLayout) view.findViewById(R.id.layout_time);
        mTimeTV = (TextView) view.findViewById(R.id.text_time);
        TextView secondsText = (TextView) view.findViewById(R.id.text_seconds);
        TextView skipText = (TextView) view.findViewById(R.id.text_cancel);
        if (mBgResourceId != 0) {
            timeLayout.setBackgroundResource(mBgResourceId);
        }else{
            timeLayout.setBackgroundResource(R.drawable.shadow_time_corner);
        }
        if (mTextColorResourceId != 0) {
            mTimeTV.setTextColor(context.getResources().getColor(mTextColorResourceId));
            secondsText.setTextColor(context.getResources().getColor(mTextColorResourceId));
            skipText.setTextColor(context.getResources().getColor(mTextColorResourceId));
        }
        //跳过单击事件
        view.findViewById(R.id.layout_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ADLog.d(TAG, "skip onClick");
                // Stops the tick before dismissing, so a tick still queued cannot fire
                // onAdDismissed a second time.
                pauseCountdown();
                if (listener != null) {
                    listener.onAdDismissed();
                }
                // 上报关闭
                ReportUtils.getInstance().reportFluentd(4, policyDetailBean,CommonUtils.getThirdMap(policyDetailBean.getAdSourceType(),policyDetailBean.getCodeId()));
                ReportUtils.getInstance().reportThirdMonitorLog(4, policyDetailBean,CommonUtils.getThirdMap(policyDetailBean.getAdSourceType(),policyDetailBean.getCodeId()));
            }
        });
        //倒计时
        removeUpdateMsg();
        mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
    }

    /**
     * Shows a full image ad from the policy content. The countdown starts only once the image load
     * reports back: on success it runs for the parsed duration, and on failure it ends at once.
     */
    protected void addHisenseUI(final Context context, final RelativeLayout viewGroup, final JuSplashAdListener juSplashAdListener
            , final PolicyDetailBean policyDetailBean) {
        ADLog.d(TAG, "addHisenseUI() mBgResourceId = " + mBgResourceId + ", mTextColorResourceId = " + mTextColorResourceId);
        if (context == null || viewGroup == null || policyDetailBean == null) {
            ADLog.e(TAG, "context or viewGroup or policyDetailBean is null");
            if (juSplashAdListener != null){
                juSplashAdListener.onAdDismissed();
            }
            return;
        }
        // 保存日期
        SPImpl.getInstance().saveLastSplashDate(context, System.currentTimeMillis());
        if (juSplashAdListener != null) {
            // onAdShow is reported here, before the image has loaded.
            juSplashAdListener.onAdShow();
        }
        mListener = juSplashAdListener;
        mCloseActivityDelayS = getCountDownTime();
        View view = LayoutInflater.from(context).inflate(R.layout.ad_view_splash, viewGroup, true);
        mTimeTV = (TextView) view.findViewById(R.id.text_time);
        final ImageView imageView = (ImageView) view.findViewById(R.id.image_mobile_bg);
        final View okView = view.findViewById(R.id.layout_ok);
        final TextView clickAndViewText = (TextView) view.findViewById(R.id.text_click_and_view);
        final LinearLayout layoutTime = (LinearLayout) view.findViewById(R.id.layout_time);
        TextView secondsText = (TextView) view.findViewById(R.id.text_seconds);
        TextView skipText = (TextView) view.findViewById(R.id.text_cancel);
        if (mBgResourceId != 0) {
            layoutTime.setBackgroundResource(mBgResourceId);
        }else{
            layoutTime.setBackgroundResource(R.drawable.shadow_time_corner);
        }
        if (mTextColorResourceId != 0) {
            mTimeTV.setTextColor(context.getResources().getColor(mTextColorResourceId));
            secondsText.setTextColor(context.getResources().getColor(mTextColorResourceId));
            skipText.setTextColor(context.getResources().getColor(mTextColorResourceId));
        }

        final RelativeLayout imageLLayout = (RelativeLayout) view.findViewById(R.id.layout_image_mobile_logo);
        if (policyDetailBean.getContentEntityX() != null) {
            final AdPolicyBean.ContentEntityX contentEntityX = policyDetailBean.getContentEntityX();
            try {
                if (!TextUtils.isEmpty(contentEntityX.getDur())) {
                    mCloseActivityDelayS = Integer.parseInt(contentEntityX.getDur());
                    mCloseActivityDelayS = mCloseActivityDelayS / 1000;
                    ADLog.d(TAG, "mCloseActivityDelayS = " + mCloseActivityDelayS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            final String imageURL = policyDetailBean.getContentEntityX().getUrl();
            ADLog.d(TAG, "imageURL = " + imageURL);

            // A destroyed Activity ends the ad with onAdDismissed before the image load is
            // started.
            if (context instanceof Activity && ((Activity)context).isDestroyed()){
                ADLog.e(TAG, "activity is Destroyed");
                if (juSplashAdListener != null) {
                    juSplashAdListener.onAdDismissed();
                }
                return;
            }
            // Both callbacks below restart the tick, so the countdown is tied to the load result
            // rather than to this method's return.
            JuSDKManager.getInstance().getGlideListener().loadImageView(context, imageView, imageURL, new ADGlideCallBack() {

                @Override
                public void onResourceReady(final Drawable drawable, int imageWidth, int imageHeight) {
                    ADLog.i(TAG, "onResourceReady()");
                    //图片曝光上报
                    ReportUtils.getInstance().reportFluentd(1, policyDetailBean,null);
                    ReportUtils.getInstance().reportThirdMonitorLog(1, policyDetailBean,null);
                    imageView.setImageDrawable(drawable);
                    // The skip control is only made visible once an image is ready.
                    layoutTime.setVisibility(View.VISIBLE);
                    removeUpdateMsg();
                    mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
                    int remainHeight = getRemainHeight(context,imageWidth,imageHeight);
                    ADLog.i(TAG, "remainHeight = " + remainHeight+ ", adLayout = " + contentEntityX.getAdLayout());
                    // A nonzero layout mode always crops to fill. Otherwise, on a 1080x1920 screen
                    // a 1080x1350 image leaves 570 px, enough for a logo band, while a 720x1280
                    // image scales to 1920 and leaves 0, so it is cropped.
                    if (remainHeight< MIN_HEIGHT || contentEntityX.getAdLayout() != 0){
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ADLog.i(TAG, "set full screen remainHeight = " + remainHeight + ", adLayout = " + contentEntityX.getAdLayout());
                    }else{
                        ADLog.i(TAG, "set full screen with LOGO remainHeight = " + remainHeight + ", adLayout = " + contentEntityX.getAdLayout());
                        // The band is the leftover strip: full width, remainHeight tall, pinned to
                        // the bottom of imageLLayout, with the logo centred in it.
                        RelativeLayout logoParentLayout = new RelativeLayout(context);
                        RelativeLayout.LayoutParams screenLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, remainHeight);
                        screenLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        logoParentLayout.setLayoutParams(screenLayoutParams);
                        imageLLayout.addView(logoParentLayout);

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LOGO_WIDTH,LOGO_HEIGHT);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        ImageView imageLogoView = new ImageView(context);
                        imageLogoView.setImageResource(policyDetailBean.getLogoId());
                        imageLogoView.setLayoutParams(layoutParams);
                        logoParentLayout.addView(imageLogoView);
                    }
                }

                @Override
                public void onLoadFailed() {
                    ADLog.e(TAG, "onLoadFailed()");
                    // Setting zero makes the tick sent next dismiss at once instead of counting
                    // down.
                    mCloseActivityDelayS = 0;
                    removeUpdateMsg();
                    mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
                }
            });

            // With no click content or a link type of 0, the call-to-action is hidden and no click
            // handling is attached to the image.
            if (contentEntityX.getClickContent() == null || contentEntityX.getClickContent().getAdLinkType() == 0) {
                okView.setVisibility(View.INVISIBLE);
            } else {
                String clickButtonStr = contentEntityX.getTextBack();
                final ClickContentEntity clickContentEntity = contentEntityX.getClickContent();
                int adLinkType = contentEntityX.getClickContent().getAdLinkType();

                ADLog.d(TAG, "textBack = " + clickButtonStr);
                ADLog.d(TAG, "adLinkType = " + adLinkType);

                // The call-to-action is shown only when its label text is non-empty, but the image
                // stays clickable whenever the link type is nonzero.
                if (TextUtils.isEmpty(clickButtonStr)) {
                    okView.setVisibility(View.INVISIBLE);
                } else {
                    okView.setVisibility(View.VISIBLE);
                    clickAndViewText.setText(clickButtonStr);
                }

                imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Coordinates are relative to the image view. Returning false lets the
                        // event go on, so the click listener still fires after ACTION_UP.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                CLK_D_X = (int) event.getX();
                                CLK_D_Y = (int) event.getY();
                                break;
                            case MotionEvent.ACTION_UP:
                                CLK_U_X = (int) event.getX();
                                CLK_U_Y = (int) event.getY();
                                break;
                        }
                        return false;
                    }
                });
                //点击单击事件
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        ADLog.d(TAG, "imageView clicked!");
                        if (mListener != null){
                            mListener.onAdClicked();
                        }
                        // The touch points and the image's size go both to the click handler and
                        // to the monitor report, so the report sees the same values as the click.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("CLK_UP_X", "" + CLK_U_X);
                        map.put("CLK_UP_Y", "" + CLK_U_Y);
                        map.put("CLK_D_X", "" + CLK_D_X);
                        map.put("CLK_D_Y", "" + CLK_D_Y);
                        map.put("AD_W", "" + v.getWidth());
                        map.put("AD_H", "" + v.getHeight());
                        //跳转
                        ClickUtils.getInstance().startClick(context, clickContentEntity, map);
                        //上报点击
                        ReportUtils.getInstance().reportFluentd(2, policyDetailBean,null);
                        ReportUtils.getInstance().reportThirdMonitorLog(2, policyDetailBean,map);
                    }
                });
            }
        }

        // Skip in this layout reports with no extra map, unlike the overlay-only skip above.
        layoutTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ADLog.d(TAG, "skip onClick");
                pauseCountdown();
                if (juSplashAdListener != null) {
                    juSplashAdListener.onAdDismissed();
                }
                ReportUtils.getInstance().reportFluentd(4, policyDetailBean,null);
                ReportUtils.getInstance().reportThirdMonitorLog(4, policyDetailBean,null);
            }
        });
    }

    private void removeUpdateMsg(){
        // hasMessages only guards removeMessages; removing when nothing is queued would do nothing
        // either.
        if (mHandler != null){
            if (mHandler.hasMessages(MSG_UPDATE_TIME)){
                mHandler.removeMessages(MSG_UPDATE_TIME);
            }
        }
    }

    // 屏幕高度减去按屏宽等比缩放后的图片高度
    private int getRemainHeight(Context context, int imageWidth, int imageHeight){
        // The image is scaled to the screen width, so its shown height is
        // screenWidth*imageHeight/imageWidth. The multiplication happens before the integer
        // division, which keeps precision. A negative result means the scaled image is taller than
        // the screen.
        int miWidth = ParamUtils.getMiScreenPixelWidth(context);
        int miHeight = ParamUtils.getMiScreenPixelHeight(context);
        int remainHeight = miHeight - miWidth*imageHeight/imageWidth;
        return remainHeight;
    }

    /**
     * 获取倒计时时长(s)
     */
    protected abstract int getCountDownTime();

    /**
     * The method body is empty, so calling it on this class loads nothing.
     */
    @Override
    public void loadSplashAd(final Context context, final RelativeLayout viewGroup, final JuSplashAdListener listener, final PolicyDetailBean policyDetailBean) {

    }
}
