/*
 * Draws a horizontal line under the button's text after normal button drawing, but only when
 * ResourceManager reports the InkA7 style. The line is black while the button is selected or
 * pressed and transparent otherwise. The constructor builds the paint and reads two boolean XML
 * flags. onDraw uses those flags to choose the line's width and height above the bottom edge. The
 * setTextColor and setBackgroundResource overrides request a redraw, so the line follows the new
 * look. CommonDialog uses this class for both of its buttons.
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
 * Description:InkA7风格 下划线 按钮,选中或按下时绘制下划线
 */
public class ButtonBottomLineColor extends Button {

    private Paint mPaint = null;
    private boolean mIsMatchWidth = false;
    private boolean mIsMatchHeight = false;
    /**
     * Stroke width of the line in pixels; onDraw also uses three of it as a unit when placing the
     * line.
     */
    private int mBottomLineHeight;

    private Context mContext;

    public ButtonBottomLineColor(Context context, AttributeSet attrs) {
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
            // Without an attribute set both flags keep their false defaults; the TypedArray is
            // recycled once both values are read.
            TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.ICPBAttrs);
            mIsMatchWidth = ta.getBoolean(R.styleable.ICPBAttrs_match_width, false);
            mIsMatchHeight = ta.getBoolean(R.styleable.ICPBAttrs_match_height, false);
            ta.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ResourceManager.getInstance().isInkA7Style()) {
            if (mPaint == null) {
                // Rebuilds the paint without attributes; the two match flags keep their current
                // values.
                initPaint(null);
            }

            int width = getWidth();
            float textWidth = 0;
            if (mIsMatchWidth) {
                // With match_width the line spans the full width less one demen_6 inset on each
                // side, so offset below equals that inset.
                textWidth = width - getResources().getDimensionPixelOffset(R.dimen.demen_6) * 2;
            } else {
                // Otherwise the line is as wide as the text, measured with the button's own text
                // paint; width 200 and text 80 give offset 60 and a line from x 60 to 140.
                textWidth = getPaint().measureText(getText().toString());
            }
            float yOffset = 0;
            if (mIsMatchHeight) {
                yOffset = getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline3);
            } else {
                // Integer arithmetic: height 100, that dimension 20 and line height 2 give 80/2 -
                // 6 = 34, so the line sits at y 66.
                yOffset = ((getHeight() - getResources().getDimensionPixelOffset(R.dimen.demen_12))/2  - mBottomLineHeight*3);
            }
            float offset = (width - textWidth) / 2;
            if (isSelected() || isPressed()) {
                mPaint.setColor(getResources().getColor(android.R.color.black));
                // This is the override below, so it also calls invalidate.
                setTextColor(getResources().getColor(android.R.color.black));
                canvas.drawLine(offset, getHeight() - yOffset, width - offset,
                        getHeight() - yOffset, mPaint);

            } else {
                // A transparent paint makes the line invisible when the button is neither selected
                // nor pressed.
                mPaint.setColor(getResources().getColor(android.R.color.transparent));
                canvas.drawLine(offset, getHeight() - yOffset, width - offset,
                       getHeight() - yOffset, mPaint);
            }
        }
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // Redraw so onDraw repaints the line with the current state.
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
