package com.zalmevik.hiphone.base.activity;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileGiftInfo;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.detail.LayoutHandleDetailAward;
import com.zalmevik.hiphone.base.adapter.AppDetailGalleryAdapter;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.MyGallery;
import com.zalmevik.hitv.logging.HiLog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppDetailActivity extends BaseActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener, UtilTools.CPDListener {
    private AppDetailGalleryAdapter mAppDetailGalleryAdapter;
    private AppStatusManager mAppStatusManager;
    /**
     * Bound to the main looper so the delayed label layout runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 详情页列表项视图操作类
     */
    private class LayoutHandleDetail implements View.OnClickListener,
            AdapterView.OnItemClickListener {
        private MyGallery mGalleryScreenshots;
        private TextView mTvAppIntroduceContent, mTvUpdateExplainContent,
                mTvDeveloper, mTvAllProduct,
                tvUpDateVersion, mTvHavePrizeExplainContent, mTvHavePrizeDesc;
        private AppCompatImageView mTvHavePrizeExplainAll;
        private LinearLayout mLlPrizeContainer, mLlGiftContainer,
                mLlAwardContainer;
        private RelativeLayout mRlAppLabelContainer;
        private View mViewAppLableLineSpecial;
        private ScrollView mContainerDetail;
        private int mDimenLabelTextSize, mDimenLabelSpacing,
                mDimenLabelSpacing2;
        private LayoutHandleDetailGift mLayoutHandleDetailGift;
        private RelativeLayout mPrivacyProtocolLinkRl;
        private RelativeLayout jurisdictionRl;

        private String mIntroduceStr = "", mIntroduceSubStr = "",
                mUpdateStr = "", mUpdateSubStr = "", mHavePrizeStr = "",
                mHavePrizeSubStr = "", mHavePrizeName = "", versionState;
        private RelativeLayout mRelHavePrize;

        // Runs once before the next draw of the introduction text, then unregisters itself
        private final ViewTreeObserver.OnPreDrawListener mAppIntroduceOPDL = new ViewTreeObserver.OnPreDrawListener() {

            // Returning true lets the pending draw go ahead.
            @Override
            public boolean onPreDraw() {
                if (mTvAppIntroduceContent != null) {
                    mTvAppIntroduceContent.getViewTreeObserver()
                            .removeOnPreDrawListener(this);
                }
                return true;
            }
        };

        // Runs once before the next draw of the prize explanation text, then unregisters itself
        private final ViewTreeObserver.OnPreDrawListener mUpdateExplainOPDL = new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (mTvHavePrizeExplainContent != null) {
                    mTvHavePrizeExplainContent.getViewTreeObserver()
                            .removeOnPreDrawListener(this);
                }
                return true;
            }
        };

        @Override
        public void onClick(View v) {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }

        /**
         * Scrolls back to the top and empties the prize, award and gift containers before new data
         * is shown; mContainerDetail must already be bound.
         */
        public void reset() {

            Log.e("sun", "reset() == >>>");

            mContainerDetail.scrollTo(0, 0);
            if (mViewAppLableLineSpecial != null) {
                mViewAppLableLineSpecial.setVisibility(View.GONE);
            }
            if (mLlPrizeContainer != null) {
                mLlPrizeContainer.removeAllViews();
            }

            if (mLlAwardContainer != null) {
                mLlAwardContainer.removeAllViews();
                mLlAwardContainer.setVisibility(View.GONE);
            }
            if (mLlGiftContainer != null) {
                mLlGiftContainer.removeAllViews();
                mLlGiftContainer.setVisibility(View.GONE);
            }
        }

        /**
         * Fills the detail views from appInfo. Call reset() first to clear the containers that
         * were filled dynamically.
         */
        public void setData(MobileAppInfo appInfo) {

            Log.e("sun", "setData() == >>>");

            // The screenshot and label lists are dereferenced without null checks, so appInfo must
            // supply non-null lists.
            List<String> screenList = appInfo.getScreenShots();
            HiLog.d("CEXX => screenShots : " + screenList.size());
            if (screenList.size() > 0) {
                handleGalleryLayout(screenList, appInfo);
            }
            mTvDeveloper.setText("" + appInfo.getDeveloperName());
            jurisdictionRl.setVisibility(View.VISIBLE);
            mPrivacyProtocolLinkRl.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(appInfo.getDeveloperName())) {
                mTvAllProduct.setVisibility(View.GONE);
            } else {
                mTvAllProduct.setVisibility(View.VISIBLE);
            }
            mTvAppIntroduceContent.setVisibility(View.VISIBLE);
            mTvAppIntroduceContent.setText("");
            mTvUpdateExplainContent.setVisibility(View.VISIBLE);
            mTvUpdateExplainContent.setText("");

            // Remove before adding so repeated setData calls never register the listener twice.
            mTvAppIntroduceContent.getViewTreeObserver()
                    .removeOnPreDrawListener(mAppIntroduceOPDL);
            mTvAppIntroduceContent.getViewTreeObserver()
                    .addOnPreDrawListener(mAppIntroduceOPDL);

            String versionName = appInfo.getVersionName();
            // The date is formatted in the device's default time zone, with the update time read
            // as epoch milliseconds.
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
            String date = s.format(new Date(appInfo.getLastUpdateTime()));
            String size = UtilTools.appSizeToString(appInfo.getPackageSize());
            versionState = getResources().getString(
                    R.string.app_detail_version_name)
                    + versionName
                    + getResources().getString(R.string.app_detail_size) + size;
            mUpdateStr = UtilTools.stringCovert(appInfo.getReleaseNotes());
            if (!TextUtils.isEmpty(mUpdateStr)) {
                mUpdateSubStr = mUpdateStr;
            }
            mIntroduceStr = UtilTools.stringCovert(appInfo.getDescription());
            mIntroduceSubStr = mIntroduceStr;

            // Appointment apps never show the version and size line.
            if (!TextUtils.isEmpty(versionState) && !appInfo.isAppointmentApp()) {
                tvUpDateVersion.setText("" + versionState);
            } else {
                tvUpDateVersion.setVisibility(View.GONE);
            }

            // In status 2 or 3 the two text views swap roles: release notes go in the introduction
            // view and the description in the update view.
            if (mAppStatusManager.mAppStatusManager == 2
                    || mAppStatusManager.mAppStatusManager == 3) {
                mTvAppIntroduceContent.setText(mUpdateSubStr);
                mTvUpdateExplainContent.setText(mIntroduceSubStr);
                if (TextUtils.isEmpty(mUpdateSubStr)) {
                    mTvAppIntroduceContent.setVisibility(View.GONE);
                    mViewAppLableLineSpecial.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(mIntroduceSubStr)) {
                    mTvUpdateExplainContent.setVisibility(View.GONE);
                    mViewAppLableLineSpecial.setVisibility(View.GONE);
                }
            } else {
                mTvAppIntroduceContent.setText(mIntroduceSubStr);
                mTvUpdateExplainContent.setText(mUpdateSubStr);
                if (TextUtils.isEmpty(mIntroduceStr)) {
                    mTvAppIntroduceContent.setVisibility(View.GONE);
                    mViewAppLableLineSpecial.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(mUpdateSubStr)) {
                    mViewAppLableLineSpecial.setVisibility(View.GONE);
                    mTvUpdateExplainContent.setVisibility(View.GONE);
                }
            }

            if (appInfo.getPrizeInfo() != null) {
                if (!TextUtils.isEmpty(appInfo.getPrizeInfo().getPrizeDesc())
                        && !TextUtils.isEmpty(appInfo.getPrizeInfo()
                        .getPrizeName())) {
                    // 获奖直接显示全部文字
                    mHavePrizeStr = UtilTools.stringCovert(appInfo
                            .getPrizeInfo().getPrizeDesc());
                    mHavePrizeSubStr = mHavePrizeStr;
                    mHavePrizeName = UtilTools.stringCovert(appInfo
                            .getPrizeInfo().getPrizeName());
                }
            }

            // The prize block shows only when the prize flag is 1 and both a prize description and
            // a prize name are set.
            if (appInfo != null && appInfo.getPrizeFlag() == 1
                    && !TextUtils.isEmpty(mHavePrizeStr)
                    && !TextUtils.isEmpty(mHavePrizeName)) {
                mRelHavePrize.setVisibility(View.VISIBLE);
                mTvHavePrizeDesc.setVisibility(View.VISIBLE);
                mTvHavePrizeExplainContent.setVisibility(View.VISIBLE);
                mTvHavePrizeExplainContent.setText(mHavePrizeStr);
                mTvHavePrizeDesc.setText(mHavePrizeName);
                mTvHavePrizeExplainContent.getViewTreeObserver()
                        .removeOnPreDrawListener(mUpdateExplainOPDL);
                mTvHavePrizeExplainContent.getViewTreeObserver()
                        .addOnPreDrawListener(mUpdateExplainOPDL);
                mLlPrizeContainer.setVisibility(View.VISIBLE);
                mTvHavePrizeExplainAll.setVisibility(View.VISIBLE);
            } else {
                mRelHavePrize.setVisibility(View.GONE);
                mTvHavePrizeDesc.setVisibility(View.GONE);
                mTvHavePrizeExplainContent.setVisibility(View.GONE);
                mTvHavePrizeExplainAll.setVisibility(View.GONE);
                mLlPrizeContainer.setVisibility(View.GONE);
            }
            List<String> labelList = appInfo.getLabels();
            HiLog.d("CEXX => labelList : " + labelList.size());
            if (labelList.size() > 0) {
                handleLabelLayout(labelList);
            }

        }

        public void handleGiftLayout(List<MobileGiftInfo> giftList) {
            mLlGiftContainer.setVisibility(View.VISIBLE);
            // The gift helper is created once and reused for later gift lists.
            if (mLayoutHandleDetailGift == null) {
                mLayoutHandleDetailGift = new LayoutHandleDetailGift(
                        AppDetailActivity.this, mLlGiftContainer);
            }
            mLayoutHandleDetailGift.setData(giftList);
        }

        public void handleAwardLayout(List<MobileAppInfo> awardList) {
            mLlAwardContainer.setVisibility(View.VISIBLE);
            // A new award helper is built on each call; reset() is what empties this container
            // between apps.
            LayoutHandleDetailAward layoutHandleDetailAward = new LayoutHandleDetailAward(
                    AppDetailActivity.this, mLlAwardContainer, null);
            layoutHandleDetailAward.setData(awardList);
        }

        /**
         * Sizes the screenshot gallery from the screenshot's own dimensions and the screen width,
         * then attaches a new adapter.
         */
        private void handleGalleryLayout(List<String> screenList,
                                         MobileAppInfo appInfo) {
            int width = RelativeLayout.LayoutParams.MATCH_PARENT;
            int height = RelativeLayout.LayoutParams.MATCH_PARENT;
            int shotWidth = appInfo.getScreenShotWidth();
            int shotHeight = appInfo.getScreenShotHeight();
            HiLog.d("CEXX ---> shotWidth : " + shotWidth);
            HiLog.d("CEXX ---> shotHeight : " + shotHeight);

            // Without both screenshot dimensions, the adapter gets MATCH_PARENT for width and
            // height and the gallery keeps its current layout params.
            if (shotWidth > 0 && shotHeight > 0) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(
                        displayMetrics);
                int screenWidth = displayMetrics.widthPixels;
                int screenHeight = displayMetrics.heightPixels;
                HiLog.d("CEXX ---> screenWidth : " + screenWidth);
                HiLog.d("CEXX ---> screenHeight : " + screenHeight);

                float scale = 0f;
                // The reference width is 1920 for a landscape screen and 1080 for a portrait one.
                // For example, a 720 px wide portrait screen gives a scale of 0.667, so a
                // 1080x1920 screenshot is shown at 720x1280.
                if (screenWidth > screenHeight) {
                    scale = screenWidth / 1920f;
                } else {
                    scale = screenWidth / 1080f;
                }

                if (scale > 0) {
                    width = (int) (shotWidth * scale);
                    height = (int) (shotHeight * scale);
                    HiLog.d("CEXX ---> width : " + width);
                    HiLog.d("CEXX ---> height : " + height);

                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, height);
                    mGalleryScreenshots.setLayoutParams(param);
                }
            }

            mAppDetailGalleryAdapter = new AppDetailGalleryAdapter(
                    AppDetailActivity.this, appInfo, screenList, width, height);
            mGalleryScreenshots.setAdapter(mAppDetailGalleryAdapter);
        }

        /**
         * Builds one TextView per label, then after a delay positions them in wrapped rows inside
         * mRlAppLabelContainer.
         */
        private void handleLabelLayout(List<String> labelList) {
            // Clear the labels from any earlier call so repeated data loads do not stack them.
            mRlAppLabelContainer.removeAllViews();
            int dimenPadding = getResources().getDimensionPixelOffset(
                    R.dimen.app_detail_app_label_padding);
            int dimenPadding2 = getResources().getDimensionPixelOffset(
                    R.dimen.demen_10);
            int dimenPadding3 = getResources().getDimensionPixelOffset(
                    R.dimen.demen_9);
            // The list is final so the delayed runnable can read the labels created here.
            final List<TextView> tvList = new ArrayList<TextView>();

            int labelTextColor = getResources().getColor(
                    R.color.hisense_vision_five);
            int labelBackground = ResourceManager.getInstance()
                    .setBtnBgNormalBlue(null);
            int color_02 = getResources().getColor(R.color.color_e25d43);
            int bg_02 = ResourceManager.getInstance()
                    .setBtnBgNormalRed(null);

            // On ink screens only the text colors change; both labels then use the same color, and
            // the blue and red backgrounds stay as they are.
            if (HiAppBaseStore.isInk202N) {
                labelTextColor = getResources().getColor(R.color.black);
                if (ResourceManager.getInstance().isInkColorScreen()) {
                    labelTextColor = getResources().getColor(R.color.elink_color_0000ff);
                }
                color_02 = labelTextColor;
            }

            // Labels alternate between the blue and the red style
            boolean isFirst = true;
            for (String label : labelList) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = dimenPadding3;
                TextView tv = new TextView(AppDetailActivity.this);
                tv.setText(label);
                tv.setGravity(Gravity.CENTER);
                if (isFirst) {
                    tv.setTextColor(labelTextColor);
                    tv.setBackgroundResource(labelBackground);
                } else {
                    tv.setTextColor(color_02);
                    tv.setBackgroundResource(bg_02);
                }
                isFirst = !isFirst;
                // Labels are added invisible rather than gone so they still get measured; each
                // becomes visible only after it has been moved to its final place.
                tv.setVisibility(View.INVISIBLE);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDimenLabelTextSize);
                tv.setPadding(dimenPadding2, dimenPadding, dimenPadding2,
                        dimenPadding);
                tv.setOnClickListener(LayoutHandleDetail.this);
                tv.setTag("tag_label");
                // Every label is first added at the container's top-left corner; the delayed pass
                // below moves each one into its row.
                mRlAppLabelContainer.addView(tv, params);
                tvList.add(tv);
            }
            // Once the labels are measured, flow them into rows that fit the container width
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // If the container has not been laid out yet its width is 0, and every label,
                    // even the first, then wraps onto its own row starting at row 1.
                    int containerWidth = mRlAppLabelContainer.getWidth();
                    HiLog.d("CEXX ---> containerWidth : " + containerWidth);
                    int left = 0;
                    int top = 0;
                    // Worked example with containerWidth 300, mDimenLabelSpacing 10 and three
                    // labels each 100 wide: the first sits at x 0 (left becomes 110), the second
                    // at x 110 (left 220), and the third would reach left 330, so it wraps to row
                    // 1 at x 0.
                    for (int i = 0, count = tvList.size(); i < count; i++) {
                        TextView tv = tvList.get(i);
                        int tvWidth = tv.getWidth();
                        int tvHeight = tv.getHeight();
                        left += tvWidth + mDimenLabelSpacing;
                        // The trailing spacing of the last label in a row is left out of the fit
                        // test, so a row may end flush with the container edge.
                        if (left - mDimenLabelSpacing > containerWidth) {
                            top++;
                            left = tvWidth + mDimenLabelSpacing;
                        }
                        // Row offsets use the current label's height, so rows line up only while
                        // all labels share the same height.
                        int deltaH = (mDimenLabelSpacing2 + tvHeight)
                                * top;
                        int deltaW = left - mDimenLabelSpacing
                                - tvWidth;
                        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                                tvWidth, tvHeight);
                        lp2.setMargins(deltaW, deltaH, 0, 0);
                        tv.setLayoutParams(lp2);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
            }, 500);
        }
    }

}
