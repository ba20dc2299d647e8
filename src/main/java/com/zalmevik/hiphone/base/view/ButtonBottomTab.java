/*
 * A tab button that draws a line under its text after normal button drawing. It does so when
 * ResourceManager reports the InkA7 style or a non-ink screen. While the button is selected or
 * pressed, the line and the text take the colour color_258BFA on non-ink screens and black
 * otherwise. In any other state the line is drawn transparent. Two boolean XML flags from
 * ICPBAttrs decide whether the line spans the whole width and how high it sits. The setter
 * overrides invalidate so a new colour or background is redrawn.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;

/**
 * Description:InkA7风格及非墨水屏 下划线 Tab按钮,选中或按下时绘制下划线
 */
public class ButtonBottomTab extends Button {

    private Paint mPaint = null;
    private boolean mIsMatchWidth = false;
    private boolean mIsMatchHeight = false;
    /**
     * Line stroke width in pixels; onDraw also uses three of it as a unit when placing the line.
     */
    private int mBottomLineHeight;

    private Context mContext;

    public ButtonBottomTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initPaint(attrs);
    }

    private void initPaint(AttributeSet attrs) {
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(android.R.color.black));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setAntiAlias(true);
        mBottomLineHeight = getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline3);
        mPaint.setStrokeWidth(mBottomLineHeight);
        if (attrs != null) {
            // Without an attribute set both flags stay false; the TypedArray is recycled after the
            // two reads.
            TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.ICPBAttrs);
            mIsMatchWidth = ta.getBoolean(R.styleable.ICPBAttrs_match_width, false);
            mIsMatchHeight = ta.getBoolean(R.styleable.ICPBAttrs_match_height, false);
            ta.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ResourceManager.getInstance().isInkA7Style()
                || ResourceManager.getInstance().isNotInkScreen()) {
            if (mPaint == null) {
                // Rebuilds the paint without attributes, leaving the match flags unchanged.
                initPaint(null);
            }

            int width = getWidth();
            float textWidth = 0;
            if (mIsMatchWidth) {
                // With match_width the line covers the width minus one demen_6 on each side, so
                // the offset computed below equals demen_6.
                textWidth = width - getResources().getDimensionPixelOffset(R.dimen.demen_6) * 2;
            } else {
                // Otherwise the line matches the measured text width; width 200 and text 80 give
                // offset 60, so the line runs from x 60 to 140.
                textWidth = getPaint().measureText(getText().toString());
            }
            float yOffset = 0;
            if (mIsMatchHeight) {
                yOffset = getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline3);
            } else {
                // Integer arithmetic: height 100, that dimension 20 and line height 2 give 80/2 -
                // 6 = 34, putting the line at y 66.
                yOffset = ((getHeight() - getResources().getDimensionPixelOffset(R.dimen.demen_12))/2  - mBottomLineHeight*3);
            }
            float offset = (width - textWidth) / 2;
            if (isSelected() || isPressed()) {

                // Non-ink screens take the colour resource for both line and text; ink screens use
                // black.
                if (ResourceManager.getInstance().isNotInkScreen()) {
                    mPaint.setColor(getResources().getColor(R.color.color_258BFA));
                    // The setTextColor overrides here also call invalidate.
                    setTextColor(getResources().getColor(R.color.color_258BFA));
                } else {
                    mPaint.setColor(getResources().getColor(android.R.color.black));
                    setTextColor(getResources().getColor(android.R.color.black));
                }

                canvas.drawLine(offset, getHeight() - yOffset, width - offset,
                        getHeight() - yOffset, mPaint);

            } else {
                // When the button is neither selected nor pressed the line is painted transparent,
                // so nothing is visible.
                mPaint.setColor(getResources().getColor(android.R.color.transparent));
                canvas.drawLine(offset, getHeight() - yOffset, width - offset,
                       getHeight() - yOffset, mPaint);
            }
        }
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // Redraw so the underline is repainted for the new text colour.
        invalidate();
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        invalidate();
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        invalidate();
    }
}
