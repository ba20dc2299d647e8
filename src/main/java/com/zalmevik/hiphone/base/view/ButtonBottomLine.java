/*
 * Draws a horizontal line near the bottom of a button while it is selected or pressed. On non-ink
 * screens the line and text are blue; on ink screens they are black. When the button is neither
 * selected nor pressed, the line is drawn transparent and the text is black. The line spans either
 * the width minus two side margins (match_width) or the text width, and it is centred. Its height
 * comes from match_height or from the button's height.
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
 * used to display the line in the bottom of the button and change the text color when selected or pressed
 */
public class ButtonBottomLine extends Button {
    /**
     * Built in initPaint; onDraw rebuilds it if it is still null.
     */
    private Paint mPaint = null;
    /**
     * Stroke thickness, a thicker dimension on non-ink screens than on ink ones.
     */
    private int mBottomLineHeight;
    private Context mContext;
    private boolean mIsMatchWidth = false;
    private boolean mIsMatchHeight = false;

    public ButtonBottomLine(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        this.mContext = mContext;
        initPaint(attrs);
    }

    private void initPaint(AttributeSet attrs) {
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(android.R.color.black));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setAntiAlias(true);
        if (ResourceManager.getInstance().isNotInkScreen()) {
            mBottomLineHeight = getResources().getDimensionPixelOffset(R.dimen.demen_2);
        } else {
            mBottomLineHeight = getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline3);
        }
        mPaint.setStrokeWidth(mBottomLineHeight);
        if (attrs != null) {
            // Reads the two matching flags from the ICPBAttrs styleable; both default to false,
            // and the TypedArray is recycled after use.
            TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.ICPBAttrs);
            mIsMatchWidth = typedArray.getBoolean(R.styleable.ICPBAttrs_match_width, false);
            mIsMatchHeight = typedArray.getBoolean(R.styleable.ICPBAttrs_match_height, false);
            typedArray.recycle();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Ink screens other than the A7 style draw no line and keep whatever text colour was set.
        if (ResourceManager.getInstance().isInkA7Style() || ResourceManager.getInstance().isNotInkScreen()) {
            if (mPaint == null) {
                // Passing null leaves the match flags as they already are.
                initPaint(null);
            }
            float lineLength = getWidth();
            int alignWidth = getResources().getDimensionPixelOffset(R.dimen.demen_6) * 2;
            //set the value to real lineLength after minus its padding
            if (mIsMatchWidth) {
                lineLength = lineLength - alignWidth;
            } else {
                // Without match_width, the line is as long as the text as measured by the button's
                // own paint.
                lineLength = getPaint().measureText(getText().toString());

            }
            float y;
            if (mIsMatchHeight) {
                y = getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline3);
            } else {
                // y is the distance from the bottom edge. Example: height 100, demen_12 at 24px
                // and a 2px stroke give (100 - 24) / 2 - 6 = 32, so the line sits 68px from the
                // top.
                y = (getHeight() - getResources().getDimensionPixelOffset(R.dimen.demen_12)) / 2 - mBottomLineHeight * 3;
            }
            // startX and stopX mirror each other, centring the line horizontally.
            float startX = (getWidth() - lineLength) / 2;
            float stopX = getWidth() - startX;
            if (isSelected() || isPressed()) {
                if (ResourceManager.getInstance().isNotInkScreen()) {
                    mPaint.setColor(getResources().getColor(R.color.color_258BFA));
                    // setTextColor here goes through the override below, which calls invalidate.
                    setTextColor(getResources().getColor(R.color.color_258BFA));
                } else {
                    mPaint.setColor(getResources().getColor(android.R.color.black));
                    setTextColor(getResources().getColor(android.R.color.black));
                }
                canvas.drawLine(startX, getHeight() - y, stopX, getHeight() - y, mPaint);
            } else {
                // A transparent paint makes the line invisible while keeping the same drawing
                // call.
                mPaint.setColor(getResources().getColor(android.R.color.transparent));
                setTextColor(getResources().getColor(android.R.color.black));
                canvas.drawLine(startX, getHeight() - y, stopX, getHeight() - y, mPaint);
            }
        }
    }

    /**
     * Both setTextColor overrides and setBackgroundResource call invalidate so the line is redrawn
     * to match.
     */
    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        this.invalidate();

    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        this.invalidate();

    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        this.invalidate();
    }
}
