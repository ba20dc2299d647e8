/*
 * A title bar that inflates include_title into itself and keeps references to the title text, back
 * icon and search icon. When HiAppBaseStore.isInk202N is set, init swaps in ink back and search
 * drawables and resizes the search icon to demen_18 square. With the A7 style on API 21 or later,
 * it also removes the back container's state list animator. onMeasure then fixes the bar height at
 * demen_68 in A7 style or demen_44 otherwise by rewriting the view's own layout params after the
 * framework measure.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;

public class TitleView extends RelativeLayout {
    private RelativeLayout mContainer;
    private TextView mCenterTitle;
    private AppCompatImageView mRigntSearch;
    private AppCompatImageView mLeftBack;
    private FrameLayout mRigntSearchContainer;
    private Context mContext;
    private View mLeftBackContainer;

    public TitleView(Context context) {
        super(context);
        mContext = context;
        init(null);
    }

    public TitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    public TitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // inflate with a root attaches the layout and returns that root, so mContainer is this
        // view itself.
        mContainer = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.include_title, this);
        mCenterTitle = (TextView) findViewById(R.id.tv_title);
        mRigntSearch = (AppCompatImageView) findViewById(R.id.actionbar_right_img);
        mLeftBack = (AppCompatImageView) findViewById(R.id.actionbar_left_img);
        mRigntSearchContainer = (FrameLayout) findViewById(R.id.app_detail_top_bar_btn_search);
        mLeftBackContainer =  findViewById(R.id.actionbar_left);


        if (HiAppBaseStore.isInk202N) {
            mLeftBack.setImageResource(R.drawable.ic_elink_svg_back_img);
            // Relies on the search icon having layout params from the inflated layout.
            ViewGroup.LayoutParams lp=mRigntSearch.getLayoutParams();
            lp.width=getResources().getDimensionPixelOffset(R.dimen.demen_18);
            lp.height=getResources().getDimensionPixelOffset(R.dimen.demen_18);
            mRigntSearch.setLayoutParams(lp);
            mRigntSearch.setImageResource(R.drawable.ic_elink_svg_search_img);

            if(ResourceManager.getInstance().isInkA7Style()&& Build.VERSION.SDK_INT>=21){
                // setStateListAnimator exists only from API 21, hence the version check; null
                // removes the animation that runs on state changes.
                mLeftBackContainer.setStateListAnimator(null);
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // super.onMeasure has already set this pass's size; the new height goes in through the
        // layout params and applies on a later layout pass.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        int height = 0;

        if(ResourceManager.getInstance().isInkA7Style()){
            height = mContext.getResources().getDimensionPixelOffset(R.dimen.demen_68);
        }else{
            height = mContext.getResources().getDimensionPixelOffset(R.dimen.demen_44);
        }

        if (layoutParams != null) {
            layoutParams.height = height;
            setLayoutParams(layoutParams);
        } else {
            // getWidth() is 0 until the view has been laid out once.
            setLayoutParams(new ViewGroup.LayoutParams(getWidth(), height));
        }
    }
}
