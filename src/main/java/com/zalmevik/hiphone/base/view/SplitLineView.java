/*
 * Draws a divider line whose color and thickness follow the screen mode reported by
 * ResourceManager. Ink and ink-color screens use black with their own thickness dimensions, and
 * other screens use color_dadada. The vertical attribute chooses whether the thickness is applied
 * as width or as height. In ink A7 style a horizontal line collapses to zero height unless the
 * persist attribute is set. init applies these rules once at construction, and onMeasure applies
 * them again on every measure pass, rewriting the layout params and the measured size.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;

/**
 * Description: 控制边框颜色
 */

public class SplitLineView extends View {

    private Context mContext;
    /**
     * Read from the ICPBAttrs vertical attribute; it decides whether the line is drawn across or
     * along its parent.
     */
    private boolean mIsVertical = false;
    /**
     * Read from the ICPBAttrs persist attribute; it keeps a horizontal line visible in ink A7
     * style.
     */
    private boolean mIsPersist = false;

    public SplitLineView(Context context) {
        super(context);
        mContext = context;
        // With no attribute set, the line is horizontal and not persistent.
        init(null);
    }

    public SplitLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    public SplitLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            // Missing attributes fall back to false for both flags.
            TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.ICPBAttrs);
            mIsVertical = ta.getBoolean(R.styleable.ICPBAttrs_vertical, false);
            mIsPersist = ta.getBoolean(R.styleable.ICPBAttrs_persist, false);
            // The TypedArray must be recycled once its values are read.
            ta.recycle();
        }
        // The line's thickness in pixels: its width when vertical and its height when horizontal.
        int height = 0;
        // The ink-screen check comes first, so a device reporting both modes gets the
        // commononepxfordividerline2 thickness.
        if (ResourceManager.getInstance().isInkScreen()) {
            setBackgroundColor(mContext.getResources().getColor(R.color.black));
            height = mContext.getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline2);
        } else if (ResourceManager.getInstance().isInkColorScreen()) {
            setBackgroundColor(mContext.getResources().getColor(R.color.black));
            height = mContext.getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline3);
        } else {
            setBackgroundColor(mContext.getResources().getColor(R.color.color_dadada));
            height = mContext.getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline);
        }
        // When no layout params exist yet, new ones are built with MATCH_PARENT along the line.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (mIsVertical) {
            if (lp != null) {
                lp.width = height;
                setLayoutParams(lp);
            } else {
                setLayoutParams(new ViewGroup.LayoutParams(height, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            setMinimumWidth(height);
        } else {
            // Only horizontal lines can collapse. A vertical line keeps its thickness in A7 style.
            if (ResourceManager.getInstance().isInkA7Style()) {
                if (!mIsPersist) {
                    height = 0;
                }
            }

            if (lp != null) {
                lp.height = height;
                setLayoutParams(lp);
            } else {
                setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
            setMinimumHeight(height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure runs first, and its result is then replaced by setMeasuredDimension
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Same screen-mode rules as init, applied again so the color and thickness hold on every
        // measure pass.
        int height = 0;
        if (ResourceManager.getInstance().isInkScreen()) {
            setBackgroundColor(mContext.getResources().getColor(R.color.black));
            height = mContext.getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline2);
        } else if (ResourceManager.getInstance().isInkColorScreen()) {
            setBackgroundColor(mContext.getResources().getColor(R.color.black));
            height = mContext.getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline3);
        } else {
            setBackgroundColor(mContext.getResources().getColor(R.color.color_dadada));
            height = mContext.getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline);
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (mIsVertical) {
            if (lp != null) {
                lp.width = height;
                setLayoutParams(lp);
            } else {
                setLayoutParams(new ViewGroup.LayoutParams(height, getHeight()));
            }
            setMinimumWidth(height);
            setMeasuredDimension(height, heightMeasureSpec);
        } else {
            // A non-persistent horizontal line measures zero high in A7 style, which hides it.
            if (ResourceManager.getInstance().isInkA7Style()) {
                if (!mIsPersist) {
                    height = 0;
                }
            }

            if (lp != null) {
                lp.height = height;
                setLayoutParams(lp);
            } else {
                setLayoutParams(new ViewGroup.LayoutParams(getWidth(), height));
            }
            setMinimumHeight(height);
            setMeasuredDimension(widthMeasureSpec, height);
        }
    }
}
