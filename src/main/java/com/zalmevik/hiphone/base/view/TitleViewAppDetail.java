/*
 * Builds the app-detail title bar by inflating include_title_app_detail into itself and keeping
 * references to its title, icons and containers. Unlike TitleView, init has no ink-device icon
 * swaps. onMeasure, after the framework measure, sets the bar height to demen_108 through the
 * view's own layout params whatever the screen type, so the height applies on a later layout pass.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.hiphone.base.R;

public class TitleViewAppDetail extends RelativeLayout {
    private RelativeLayout mContainer;
    private TextView mCenterTitle;
    private AppCompatImageView mRigntSearch;
    private AppCompatImageView mLeftBack;
    private FrameLayout mRigntSearchContainer;
    private Context mContext;
    private View mLeftBackContainer;

    public TitleViewAppDetail(Context context) {
        super(context);
        mContext = context;
        init(null);
    }


    public TitleViewAppDetail(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    public TitleViewAppDetail(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // inflate with a root returns that root, so mContainer is this view itself.
        mContainer = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.include_title_app_detail, this);
        mCenterTitle = (TextView) findViewById(R.id.tv_title);
        mRigntSearch = (AppCompatImageView) findViewById(R.id.actionbar_right_img);
        mLeftBack = (AppCompatImageView) findViewById(R.id.actionbar_left_img);
        mRigntSearchContainer = (FrameLayout) findViewById(R.id.app_detail_top_bar_btn_search);
        mLeftBackContainer =  findViewById(R.id.actionbar_left);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A fixed height, unlike TitleView, which picks one by style.
        int height = mContext.getResources().getDimensionPixelOffset(R.dimen.demen_108);

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = height;
            setLayoutParams(layoutParams);
        } else {
            // getWidth() is 0 before the first layout, so these fallback params start with zero
            // width.
            setLayoutParams(new ViewGroup.LayoutParams(getWidth(), height));
        }
    }
}
