package com.zalmevik.hiphone.base.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.adapter.AppDetailCouponAdapter;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.MyGallery;
import java.util.ArrayList;
import java.util.List;

public class AppDetailActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, UtilTools.CPDListener {
    private  AppStatusManager mAppStatusManager;


    private int from = -1;
    /**
     * Final, so this stays the same list instance handed to the coupon adapter in
     * LayoutHandleDetail. Change its contents in place rather than replacing it.
     */
    private final List<MobileAppInfo> mAppCouponList = new ArrayList<MobileAppInfo>();
    AppDetailCouponAdapter mAppDetailCouponAdapter;

    /** 布局详情的相关处理 */
    private class LayoutHandleDetail implements View.OnClickListener, AdapterView.OnItemClickListener {

        private LayoutInflater mLayoutInflater;
        /** The view. */
        private ScrollView mContainerDetail;

        private MyGallery mGalleryScreenshots;
        private TextView mTvAppIntroduceContent;
        private TextView mTvUpdateExplainContent;
        private String mIntroduceStr = "";
        private String mIntroduceSubStr = "";
        private String mUpdateStr = "";
        private String mUpdateSubStr = "";
        private String mHavePrizeStr = "";
        private String mHavePrizeSubStr = "";
        private TextView mTvAppIntroduceAll;
        /**
         * Every truncation offset and branch test in both pre-draw listeners is derived from this
         * value. Changing it changes how many lines each column may share.
         */
        private final int LIMIT_LINES = 3;
        private RelativeLayout mRelHavePrize;
        private TextView mTvHavePrizeExplainContent;
        private TextView mTvHavePrizeDesc;
        private AppCompatImageView mTvHavePrizeExplainAll;
        private LinearLayout mLlGiftContainer;
        private RelativeLayout mRlAppLabelContainer;
        private View mViewAppLableLineSpecial;

        private LinearLayout mLlPrizeContainer;
        private LinearLayout mLlAwardContainer;
        private RecyclerView mRvCoupon;

        private AppCompatImageView mJurisdictionTvIcon;
        private AppCompatImageView mPrivacyProtocolLinkIcon;
        private AppCompatImageView mAppDetailDeveloperIcon;


        private final String TagLabel = "tag_label";

        private int mDimenLabelTextSize;
        private int mDimenLabelHeight;
        private int mDimenLabelSpacing;
        private int mDimenLabelSpacing2;

        private TextView tvUpDateVersion;

        private TextView mTvDeveloper;
        private RelativeLayout jurisdictionRl;
        private TextView jurisdictionTv;
        private TextView mTvAllProduct;

        private RelativeLayout mPrivacyProtocolLinkRl;
        private TextView mPrivacyProtocolLinkTv;

        public LayoutHandleDetail() {
            mLayoutInflater = LayoutInflater.from(AppDetailActivity.this);
            // Inflated with a null parent, so the root's XML layout params are not applied until
            // the caller attaches the view returned by getView().
            mContainerDetail = (ScrollView) mLayoutInflater.inflate(R.layout.app_detail_activity_tab_layout_detail,
                    null);
            mGalleryScreenshots = (MyGallery) mContainerDetail.findViewById(R.id.app_detail_gallery);
            mTvAppIntroduceContent = (TextView) mContainerDetail.findViewById(R.id.app_detail_tv_app_introduce_des_tv_content);
            mTvUpdateExplainContent = (TextView) mContainerDetail.findViewById(R.id.app_detail_tv_update_explain_des_tv_content);
            mTvAppIntroduceAll = (TextView) mContainerDetail.findViewById(R.id.app_detail_tv_app_introduce_des_tv_all);

            mRelHavePrize = (RelativeLayout) mContainerDetail.findViewById(R.id.app_detail_rel_haveprize);
            mTvHavePrizeExplainContent = (TextView) mContainerDetail.findViewById(R.id.app_detail_tv_haveprize_des_tv_content1);
            mTvHavePrizeDesc = (TextView) mContainerDetail.findViewById(R.id.app_detail_tv_haveprize_explain);
            mTvHavePrizeExplainAll = (AppCompatImageView) mContainerDetail.findViewById(R.id.app_detail_tv_haveprize_des_tv_all);
            mLlGiftContainer = (LinearLayout) mContainerDetail.findViewById(R.id.app_detail_gift_container);
            mRlAppLabelContainer = (RelativeLayout) mContainerDetail.findViewById(R.id.app_detail_app_label_ll_container);

            mViewAppLableLineSpecial = mContainerDetail.findViewById(R.id.app_detail_split_line_300);
            tvUpDateVersion = (TextView) mContainerDetail.findViewById(R.id.app_detail_tv_update_explain_des_tv_content300);

            mLlPrizeContainer = (LinearLayout) mContainerDetail.findViewById(R.id.app_detail_prize_container);
            mLlAwardContainer = (LinearLayout) mContainerDetail.findViewById(R.id.app_detail_award_container);
            mRvCoupon = (RecyclerView) mContainerDetail.findViewById(R.id.rv_coupon);
            // A RecyclerView lays out no items without a layout manager, so this is set before the
            // adapter.
            mRvCoupon.setLayoutManager(new LinearLayoutManager(AppDetailActivity.this));
            // The adapter is stored on the outer activity field, so each LayoutHandleDetail built
            // replaces the activity's adapter reference.
            mAppDetailCouponAdapter = new AppDetailCouponAdapter(AppDetailActivity.this, mAppCouponList);
            mAppDetailCouponAdapter.setOnItemClickListener(new AppDetailCouponAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(MobileAppInfo info) {
                    // The coupon id is passed as a String built from info.getId(), not as a
                    // number.
                    Intent detailIntent = new Intent(AppDetailActivity.this, CouponDetailActivity.class);
                    detailIntent.putExtra("parent_type", "19");
                    detailIntent.putExtra("parent_msg", "");
                    detailIntent.putExtra("couponId", String.valueOf(info.getId()));
                    startActivity(detailIntent);
                }
            });
            mRvCoupon.setAdapter(mAppDetailCouponAdapter);

            mJurisdictionTvIcon = (AppCompatImageView) mContainerDetail.findViewById(R.id.tv_jurisdiction_icon);
            mPrivacyProtocolLinkIcon = (AppCompatImageView) mContainerDetail.findViewById(R.id.tv_privacyProtocolLink_icon);
            mAppDetailDeveloperIcon = (AppCompatImageView) mContainerDetail.findViewById(R.id.app_detail_developer_icon);


            // The "all" arrow for the prize text starts with the open icon. mUpdateExplainOPDL
            // shows or hides it by line count.
            ResourceManager.getInstance().setArrowOpenIcon(mTvHavePrizeExplainAll);
            ResourceManager.getInstance().setRightFlagIcon(mJurisdictionTvIcon);
            ResourceManager.getInstance().setRightFlagIcon(mAppDetailDeveloperIcon);
            ResourceManager.getInstance().setRightFlagIcon(mPrivacyProtocolLinkIcon);

            mGalleryScreenshots.setOnItemClickListener(this);
            // getDimensionPixelOffset converts the dimen to whole pixels, truncating any fraction.
            // The label dimensions below are converted the same way.
            mGalleryScreenshots.setSpacing(getResources().getDimensionPixelOffset(R.dimen.demen_6));

            // Both "all" controls are handled by this class's onClick.
            mTvAppIntroduceAll.setOnClickListener(this);
            mTvHavePrizeExplainAll.setOnClickListener(this);

            mDimenLabelTextSize = getResources().getDimensionPixelOffset(R.dimen.app_detail_app_label_textsize);
            mDimenLabelHeight = getResources().getDimensionPixelOffset(R.dimen.app_detail_app_label_height);
            mDimenLabelSpacing = getResources().getDimensionPixelOffset(R.dimen.app_detail_app_label_spacing);
            mDimenLabelSpacing2 = getResources().getDimensionPixelOffset(R.dimen.app_detail_app_label_spacing2);


            mTvDeveloper = (TextView) mContainerDetail.findViewById(R.id.app_detail_developer);

            jurisdictionRl = (RelativeLayout) mContainerDetail.findViewById(R.id.rl_jurisdiction);
            jurisdictionTv = (TextView) mContainerDetail.findViewById(R.id.tv_jurisdiction);
            mTvAllProduct = (TextView) mContainerDetail.findViewById(R.id.app_detail_developer_all);

            mPrivacyProtocolLinkRl = (RelativeLayout) mContainerDetail.findViewById(R.id.rl_privacyProtocolLink);
            mPrivacyProtocolLinkTv = (TextView) mContainerDetail.findViewById(R.id.tv_privacyProtocolLink);

            // Both start hidden. The introduction pre-draw listener decides whether the split line
            // and the update column appear.
            mViewAppLableLineSpecial.setVisibility(View.GONE);
            mTvUpdateExplainContent.setVisibility(View.GONE);

            mTvDeveloper.setOnClickListener(this);
            mTvAllProduct.setOnClickListener(this);
            jurisdictionTv.setOnClickListener(this);
            mPrivacyProtocolLinkTv.setOnClickListener(this);

            UtilTools.processInkTextColorByView(mContainerDetail);

            ResourceManager.getInstance().setTextViewColor(mTvAllProduct);
            ResourceManager.getInstance().setTextViewColor(mTvAppIntroduceAll);
            ResourceManager.getInstance().setTextViewColor(jurisdictionTv);
        }

        /**
         * Returns the inflated detail root, which has no parent until the caller adds it.
         */
        public ScrollView getView() {
            return mContainerDetail;
        }

        /** Truncates the introduction and update texts to the line limit. */
        private final ViewTreeObserver.OnPreDrawListener mAppIntroduceOPDL = new ViewTreeObserver.OnPreDrawListener() {

            // Line counts and the text Layout are only valid after measurement, which is why
            // truncation runs in a pre-draw pass rather than right after setText.
            @Override
            public boolean onPreDraw() {
                int introduceLines = mTvAppIntroduceContent.getLineCount();
                if (introduceLines > LIMIT_LINES) {
                    mTvAppIntroduceAll.setVisibility(View.VISIBLE);
                    // When the first column alone overflows, the second column is hidden, whatever
                    // its content.
                    mTvUpdateExplainContent.setVisibility(View.GONE);

                    // status values 2 and 3 swap which text is shown first
                    if(mAppStatusManager.mAppStatusManager != 2 && mAppStatusManager.mAppStatusManager != 3)
                    {
                        // When the source string is empty, the sub string is not recomputed and
                        // keeps its previous value. Its initial value is "".
                        if (!TextUtils.isEmpty(mIntroduceStr)) {
                            // getLineEnd(LIMIT_LINES - 1) is the character offset just past the
                            // third visible line. index - 1 is passed as the end so one character
                            // is dropped before "..." is appended.
                            int index = mTvAppIntroduceContent.getLayout()
                                    .getLineEnd(LIMIT_LINES - 1);
                            mIntroduceSubStr = UtilTools.subTextString(mIntroduceStr, 0, index - 1);
                            mIntroduceSubStr = mIntroduceSubStr + "...";
                        }

                        mTvAppIntroduceContent.setText(mIntroduceSubStr);

                        mTvUpdateExplainContent.setText("" + mUpdateSubStr);
                    }
                    else
                    {
                        if (!TextUtils.isEmpty(mUpdateStr)) {
                            // The cut point is measured on mTvAppIntroduceContent's current layout
                            // even though the text being cut is mUpdateStr. The count therefore
                            // follows whatever text that view holds at this moment.
                            int index = mTvAppIntroduceContent.getLayout()
                                    .getLineEnd(LIMIT_LINES - 1);
                            mUpdateSubStr = UtilTools.subTextString(mUpdateStr, 0, index-1);
                            mUpdateSubStr = mUpdateSubStr + "...";
                        }

                        mTvAppIntroduceContent.setText("" + mUpdateSubStr);

                        mTvUpdateExplainContent.setText("" + mIntroduceSubStr);
                    }
                    // Removed only after truncating, because the setText calls above would
                    // otherwise re-run this listener against the shortened text on the next
                    // pre-draw.
                    mTvAppIntroduceContent.getViewTreeObserver().removeOnPreDrawListener(
                            this);
                }
                else
                {
                    int introduceUpdateLines = mTvUpdateExplainContent.getLineCount();
                    int countLineNum = introduceLines+introduceUpdateLines;
                    // Both columns are shown only when the first has 1 or 2 lines and the two
                    // together overflow. A first column of exactly LIMIT_LINES is handled by the
                    // next branch.
                    if(countLineNum > LIMIT_LINES && introduceLines < LIMIT_LINES && introduceLines > 0)// 两列都显示
                    {
                        mViewAppLableLineSpecial.setVisibility(View.VISIBLE);
                        mTvAppIntroduceContent.setVisibility(View.VISIBLE);
                        mTvUpdateExplainContent.setVisibility(View.VISIBLE);
                        mTvAppIntroduceAll.setVisibility(View.VISIBLE);

                        if(mAppStatusManager.mAppStatusManager != 2 && mAppStatusManager.mAppStatusManager != 3)
                        {
                            if (!TextUtils.isEmpty(mUpdateStr)) {
                                // The second column only gets the lines the first one leaves. With
                                // introduceLines = 1, getLineEnd(3 - 1 - 1) = getLineEnd(1), the
                                // end of its second line, so both columns total three lines.
                                int index = mTvUpdateExplainContent.getLayout()
                                        .getLineEnd(LIMIT_LINES - 1 - introduceLines);
                                mUpdateSubStr = UtilTools.subTextString(mUpdateStr, 0, index-1);
                                mUpdateSubStr = mUpdateSubStr + "...";
                            }
                            mTvAppIntroduceContent.setText(mIntroduceSubStr);

                            mTvUpdateExplainContent.setText("" + mUpdateSubStr);
                        }
                        else
                        {
                            if (!TextUtils.isEmpty(mIntroduceStr)) {
                                int index = mTvUpdateExplainContent.getLayout()
                                        .getLineEnd(LIMIT_LINES - 1 - introduceLines);
                                mIntroduceSubStr = UtilTools.subTextString(mIntroduceStr, 0, index - 1);
                                mIntroduceSubStr = mIntroduceSubStr + "...";
                            }
                            mTvAppIntroduceContent.setText("" + mUpdateSubStr);

                            mTvUpdateExplainContent.setText("" + mIntroduceSubStr);
                        }
                    }
                    else if(countLineNum > LIMIT_LINES && introduceLines == LIMIT_LINES) //左列要显示3行，右列不显示
                    {
                        mTvAppIntroduceContent.setVisibility(View.VISIBLE);
                        mTvUpdateExplainContent.setVisibility(View.GONE);
                        mTvAppIntroduceAll.setVisibility(View.VISIBLE);

                        if(mAppStatusManager.mAppStatusManager != 2 && mAppStatusManager.mAppStatusManager != 3)
                        {
                            if (!TextUtils.isEmpty(mIntroduceStr)) {
                                int index = mTvAppIntroduceContent.getLayout()
                                        .getLineEnd(LIMIT_LINES - 1);
                                mIntroduceSubStr = UtilTools.subTextString(mIntroduceStr, 0, index-1);
                                mIntroduceSubStr = mIntroduceSubStr + "...";
                            }
                            mTvAppIntroduceContent.setText(mIntroduceSubStr);

                            mTvUpdateExplainContent.setText("" + mUpdateSubStr);

                        }
                        else
                        {
                            if (!TextUtils.isEmpty(mUpdateStr)) {
                                int index = mTvAppIntroduceContent.getLayout()
                                        .getLineEnd(LIMIT_LINES - 1);
                                mUpdateSubStr = UtilTools.subTextString(mUpdateStr, 0, index - 1);
                                mUpdateSubStr = mUpdateSubStr + "...";
                            }
                            mTvAppIntroduceContent.setText(""+mUpdateSubStr);

                            mTvUpdateExplainContent.setText("" + mIntroduceSubStr);
                        }

                    }
                    else if(countLineNum < LIMIT_LINES || countLineNum == LIMIT_LINES) //不需要显示"全部"
                    {
                        mTvAppIntroduceAll.setVisibility(View.GONE);

                        if(mAppStatusManager.mAppStatusManager != 2 && mAppStatusManager.mAppStatusManager != 3)
                        {
                            if (!TextUtils.isEmpty(mIntroduceStr) && !TextUtils.isEmpty(mUpdateStr)) //左右不为空
                            {
                                mTvAppIntroduceContent.setVisibility(View.VISIBLE);
                                mTvUpdateExplainContent.setVisibility(View.VISIBLE);
                                mViewAppLableLineSpecial.setVisibility(View.VISIBLE);

                            }
                            else if(!TextUtils.isEmpty(mIntroduceStr) && TextUtils.isEmpty(mUpdateStr)) //左不为空，右为空
                            {
                                mTvAppIntroduceContent.setVisibility(View.VISIBLE);
                                mTvUpdateExplainContent.setVisibility(View.GONE);
                                mViewAppLableLineSpecial.setVisibility(View.GONE);

                            }
                            else if(TextUtils.isEmpty(mIntroduceStr) && !TextUtils.isEmpty(mUpdateStr)) //左为空，右不为空
                            {
                                mTvAppIntroduceContent.setVisibility(View.GONE);
                                mTvUpdateExplainContent.setVisibility(View.VISIBLE);
                                mViewAppLableLineSpecial.setVisibility(View.GONE);
                            }
                            else if(TextUtils.isEmpty(mIntroduceStr) && TextUtils.isEmpty(mUpdateStr)) //左右都为空
                            {
                                mTvAppIntroduceContent.setVisibility(View.GONE);
                                mTvUpdateExplainContent.setVisibility(View.GONE);
                                mViewAppLableLineSpecial.setVisibility(View.GONE);
                            }
                            mTvAppIntroduceContent.setText(mIntroduceSubStr);

                            mTvUpdateExplainContent.setText("" + mUpdateSubStr);
                        }
                        else
                        {
                            if (!TextUtils.isEmpty(mUpdateStr) && !TextUtils.isEmpty(mIntroduceStr)) //左右不为空
                            {
                                mTvAppIntroduceContent.setVisibility(View.VISIBLE);
                                mTvUpdateExplainContent.setVisibility(View.VISIBLE);
                                mViewAppLableLineSpecial.setVisibility(View.VISIBLE);
                            }
                            else if(!TextUtils.isEmpty(mUpdateStr) && TextUtils.isEmpty(mIntroduceStr)) //左不为空，右为空
                            {
                                mTvAppIntroduceContent.setVisibility(View.VISIBLE);
                                mTvUpdateExplainContent.setVisibility(View.GONE);
                                mViewAppLableLineSpecial.setVisibility(View.GONE);
                            }
                            else if(TextUtils.isEmpty(mUpdateStr) && !TextUtils.isEmpty(mIntroduceStr)) //左为空，右不为空
                            {
                                mTvAppIntroduceContent.setVisibility(View.VISIBLE);
                                mTvUpdateExplainContent.setVisibility(View.GONE);
                                mViewAppLableLineSpecial.setVisibility(View.GONE);
                            }
                            else if(TextUtils.isEmpty(mUpdateStr) && TextUtils.isEmpty(mIntroduceStr)) //左右都为空
                            {
                                mTvAppIntroduceContent.setVisibility(View.GONE);
                                mTvUpdateExplainContent.setVisibility(View.GONE);
                                mViewAppLableLineSpecial.setVisibility(View.GONE);
                            }

                            mTvAppIntroduceContent.setText(""+mUpdateSubStr);

                            mTvUpdateExplainContent.setText("" + mIntroduceSubStr);
                        }
                    }

                    // Every branch of the two-column case ends here, so this listener runs once
                    // that path is taken. If introduceLines is 0 and the total exceeds
                    // LIMIT_LINES, no branch above matches and only this removal happens.
                    mTvAppIntroduceContent.getViewTreeObserver().removeOnPreDrawListener(
                            this);
                }

                // Returning true lets the current frame draw. The texts set above show up on the
                // next layout pass.
                return true;
            }
        };


        /** Truncates the prize explanation to the line limit. */
        private final ViewTreeObserver.OnPreDrawListener mUpdateExplainOPDL = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Only this branch removes the listener. Below the limit, the listener stays
                // registered and runs on every pre-draw.
                if (mTvHavePrizeExplainContent.getLineCount() > LIMIT_LINES) {
                    mTvHavePrizeExplainAll.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(mHavePrizeStr)) {
                        int index = mTvHavePrizeExplainContent.getLayout()
                                .getLineEnd(LIMIT_LINES - 1);
                        // Same cut rule as the introduction: the end of line three, minus one
                        // character, plus "...".
                        mHavePrizeSubStr = UtilTools.subTextString(mHavePrizeStr, 0, index - 1);
                        mHavePrizeSubStr = mHavePrizeSubStr + "...";
                    }
                    mTvHavePrizeExplainContent.setText(mHavePrizeSubStr);
                    mTvHavePrizeExplainContent.getViewTreeObserver().removeOnPreDrawListener(
                            this);
                } else {
                    // Because this runs on every frame while the text fits, visibility is changed
                    // only when it is not already INVISIBLE.
                    if (mTvHavePrizeExplainAll.getVisibility() != View.INVISIBLE)
                        mTvHavePrizeExplainAll.setVisibility(View.INVISIBLE);
                }

                return true;
            }
        };

    }
}
