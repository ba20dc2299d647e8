/*
 * Shows a divider spacer whose look depends on the screen type reported by ResourceManager. init
 * inflates layout_space_view, reads the singleLine attribute into mIsSingle and picks a line
 * thickness from the ink or ink-colour dimension. On ink screens it then shows a top line and
 * either shrinks the whole view to that thickness (single mode) or adds a bottom line; in the A7
 * style, dot views replace the solid lines and are handed to ResourceManager.setSplitSpaceView.
 * onMeasure repeats the same thickness and visibility steps on every measure pass, while on
 * non-ink screens both methods stop early and leave the inflated layout in place.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;

public class SplitSpaceView extends RelativeLayout {

    private View mBg;
    private View mTopLine;
    private View mBottomLine;
    private View mTopLineDot;
    private View mBottomLineDot;
    /**
     * Set from the singleLine attribute only when the view comes from XML; the code-only
     * constructor passes null attrs, so it stays false there.
     */
    private boolean mIsSingle = false;

    private Context mContext;

    public SplitSpaceView(Context context) {
        super(context);
        mContext = context;
        init(null);
    }

    public SplitSpaceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    public SplitSpaceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater.from(mContext).inflate(R.layout.layout_space_view, this);

        if (attrs != null) {
            // The attribute array must be recycled after reading, which is why the value is copied
            // into mIsSingle first.
            TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.ICPBAttrs);
            mIsSingle = typedArray.getBoolean(R.styleable.ICPBAttrs_singleLine, false);
            typedArray.recycle();
        }

        mBg = findViewById(R.id.space_bg);
        mTopLine = findViewById(R.id.space_top_line);
        mBottomLine = findViewById(R.id.space_bottom_line);
        mTopLineDot = findViewById(R.id.space_top_line_dot);
        mBottomLineDot = findViewById(R.id.space_bottom_line_dot);
        // Stays 0 on screens that are neither ink nor ink-colour; unlike onMeasure, init never
        // reads the plain divider dimension.
        int height = 0;

        if (ResourceManager.getInstance().isInkScreen()) {
            height = mContext.getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline2);
        } else if (ResourceManager.getInstance().isInkColorScreen()) {
            height = mContext.getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline3);
        } else {
            mBg.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }

        // Everything below applies only to ink screens; on the rest, only the background colour
        // set above can have changed.
        if (ResourceManager.getInstance().isNotInkScreen()) {
            return;
        }
        mBg.setBackgroundColor(mContext.getResources().getColor(R.color.white));

        mTopLine.setVisibility(VISIBLE);
        // Cast to RelativeLayout params so a left margin can be set; in single mode the top line
        // is inset by demen_24 on the left.
        LayoutParams layoutParams1 = (LayoutParams) mTopLine.getLayoutParams();
        if (mIsSingle) {
            layoutParams1.leftMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.demen_24);
        }
        if (layoutParams1 != null) {
            layoutParams1.height = height;
            mTopLine.setLayoutParams(layoutParams1);
        } else {
            // getWidth() is still 0 here because the view has not been laid out during
            // construction.
            mTopLine.setLayoutParams(new ViewGroup.LayoutParams(getWidth(), height));
        }

        // Single mode shrinks the whole view to one line's thickness, or to 0 in the A7 style; for
        // example, with a 1 px ink divider the view becomes 1 px tall with only the top line
        // showing.
        if (mIsSingle) {
            int exactHeight = 0;

            if (!ResourceManager.getInstance().isInkA7Style()) {
                exactHeight = height;
            }
            setMinimumHeight(exactHeight);

            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = exactHeight;
                setLayoutParams(layoutParams);
            } else {
                setLayoutParams(new ViewGroup.LayoutParams(getWidth(), exactHeight));
            }

            // Background and bottom line are hidden so that the top line is the only visible part.
            mBg.setVisibility(GONE);
            mBottomLine.setVisibility(GONE);
        } else {
            mBottomLine.setVisibility(VISIBLE);
            ViewGroup.LayoutParams layoutParams2 = mBottomLine.getLayoutParams();
            if (layoutParams2 != null) {
                layoutParams2.height = height;
                mBottomLine.setLayoutParams(layoutParams2);
            } else {
                mBottomLine.setLayoutParams(new ViewGroup.LayoutParams(getWidth(), height));
            }

            // In the A7 style the solid lines are hidden and only the bottom dot view is shown,
            // yet both dot views are still passed to ResourceManager.
            if (ResourceManager.getInstance().isInkA7Style()) {
                mTopLineDot.setVisibility(GONE);
                mBottomLineDot.setVisibility(VISIBLE);
                mTopLine.setVisibility(GONE);
                mBottomLine.setVisibility(GONE);

                ResourceManager.getInstance().setSplitSpaceView(mTopLineDot);
                ResourceManager.getInstance().setSplitSpaceView(mBottomLineDot);
            } else {
                mTopLineDot.setVisibility(GONE);
                mBottomLineDot.setVisibility(GONE);
                mTopLine.setVisibility(VISIBLE);
                mBottomLine.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * status is a View visibility constant; on ink screens in non-single mode, the next onMeasure
     * resets the top line to VISIBLE or GONE.
     */
    public void setTopLineStatus(int status){
        if(mTopLine!=null){
            mTopLine.setVisibility(status);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Chosen the same way as in init, but here non-ink screens fall back to the plain divider
        // dimension.
        int height = 0;

        if (ResourceManager.getInstance().isInkScreen()) {
            height = mContext.getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline2);
        }else if (ResourceManager.getInstance().isInkColorScreen()) {
            height = mContext.getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline3);
        } else {
            height = mContext.getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline);
        }

        // super.onMeasure has already run, so non-ink screens keep the framework's measurement
        // unchanged.
        if(ResourceManager.getInstance().isNotInkScreen()){
            return;
        }

        ViewGroup.LayoutParams topLineLayoutParams = mTopLine.getLayoutParams();
        if (topLineLayoutParams != null) {
            topLineLayoutParams.height = height;
            mTopLine.setLayoutParams(topLineLayoutParams);
        } else {
            mTopLine.setLayoutParams(new ViewGroup.LayoutParams(getWidth(), height));
        }

        // Mirrors the non-single branch of init, so visibilities are reapplied on each measure
        // pass.
        if (!mIsSingle) {
            mBottomLine.setVisibility(VISIBLE);
            ViewGroup.LayoutParams bottomLineLayoutParams = mBottomLine.getLayoutParams();
            if (bottomLineLayoutParams != null) {
                bottomLineLayoutParams.height = height;
                mBottomLine.setLayoutParams(bottomLineLayoutParams);
            } else {
                mBottomLine.setLayoutParams(new ViewGroup.LayoutParams(getWidth(), height));
            }

            if (ResourceManager.getInstance().isInkA7Style()) {
                mTopLineDot.setVisibility(GONE);
                mBottomLineDot.setVisibility(VISIBLE);
                mTopLine.setVisibility(GONE);
                mBottomLine.setVisibility(GONE);

                ResourceManager.getInstance().setSplitSpaceView(mTopLineDot);
                ResourceManager.getInstance().setSplitSpaceView(mBottomLineDot);
            } else {
                mTopLineDot.setVisibility(GONE);
                mBottomLineDot.setVisibility(GONE);
                mTopLine.setVisibility(VISIBLE);
                mBottomLine.setVisibility(VISIBLE);
            }
        } else {
            // Single mode collapses the view to 0 height in the A7 style, and otherwise to one
            // line's thickness, matching the height chosen in init.
            if (ResourceManager.getInstance().isInkA7Style()) {
                height = 0;
            }

            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = height;
                setLayoutParams(layoutParams);
            } else {
                setLayoutParams(new ViewGroup.LayoutParams(getWidth(), height));
            }
        }
    }
}
