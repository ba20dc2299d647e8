/*
 * Draws a horizontal line near the bottom of a FrameLayout, black while the view is pressed,
 * focused, selected, hovered or touched and white otherwise. The line is drawn only when
 * ResourceManager reports the ink A7 style. Paint and layout flags are read from XML attributes
 * once, in the constructor. onDraw computes the line's ends from the view width, the first child's
 * width or fixed offsets. Both touch handlers update mIsTouched and invalidate on every event, so
 * the colour follows the finger.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;

/**
 * 带底线的FrameLayout类型按钮
 */
public class FrameLayoutBottomLine extends FrameLayout {
    private Paint mPaint = null;
    private Context mContext;
    private int mStartX;
    private int mStartY;
    private int mBottomLineHeight;
    private final int mScaledTouchSlop = 30;
    /**
     * True spans the line across the whole view instead of the first child's width.
     */
    private boolean mIsMatchWidth = false;
    /**
     * True places the line a fixed demen_2 above the bottom instead of at an offset derived from
     * the height.
     */
    private boolean mIsMatchHeight = false;
    /**
     * Pixel insets from XML; zero means the inset is not applied.
     */
    private int mOffsetLeftX = 0;
    private int mOffsetRightX = 0;

    /**
     * A press schedules a redraw from here so the line turns black; releasing adds no extra redraw
     * in this method.
     */
    @Override
    public void setPressed(boolean pressed) {
        if (pressed) {
            postInvalidate();
        }
        super.setPressed(pressed);
    }

    private boolean mIsTouched = false;

    public FrameLayoutBottomLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // A ViewGroup skips onDraw by default, so without this the line would not be drawn.
        setWillNotDraw(false);
        initPaint(attrs);
    }

    /**
     * Stroke width equals the divider dimension, and the same value feeds the vertical offset in
     * onDraw. Attributes are read only when attrs is non-null, and the TypedArray is recycled
     * after use.
     */
    private void initPaint(AttributeSet attrs) {
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(android.R.color.black));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setAntiAlias(true);
        mBottomLineHeight = getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline6);
        mPaint.setStrokeWidth(mBottomLineHeight);
        if (attrs != null) {
            TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.ICPBAttrs);
            mIsMatchWidth = typedArray.getBoolean(R.styleable.ICPBAttrs_match_width, false);
            mIsMatchHeight = typedArray.getBoolean(R.styleable.ICPBAttrs_match_height, false);
            mOffsetLeftX = typedArray.getDimensionPixelOffset(R.styleable.ICPBAttrs_offsetLeftX, 0);
            mOffsetRightX = typedArray.getDimensionPixelOffset(R.styleable.ICPBAttrs_offsetRightX, 0);
            typedArray.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!ResourceManager.getInstance().isInkA7Style())
            return;
        // Re-creating the paint without attributes leaves the flags and offsets at their current
        // values.
        if (mPaint == null) {
            initPaint(null);
        }
        int mMeasuredWidth = getWidth();
        // 底线显示
        View testView = null;
        float mChildWidth = 0;
        if (mIsMatchWidth) {
            mChildWidth = mMeasuredWidth;
        } else {
            // getChildAt(0) gives null when there are no children; the resulting exception is
            // caught and mChildWidth stays 0, so the line collapses to the horizontal centre.
            try {
                testView = getChildAt(0);
                mChildWidth = testView.getWidth();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        float offset;
        if (mIsMatchHeight) {
            offset = getResources().getDimensionPixelOffset(R.dimen.demen_2);
        } else {
            // The inner division is integer division. With height 100, demen_12 at 24 px and a
            // line height of 2: (100-24)/2 - 6 = 32, so the line is drawn at y = 68.
            offset = (getHeight() - getResources().getDimensionPixelOffset(R.dimen.demen_12)) / 2 - mBottomLineHeight * 3;
        }

        // The line is centred on the child: width 300 and child 200 give startx 50 and stopx 250;
        // a right inset of 40 alone moves stopx to 260.
        float startx = (mMeasuredWidth - mChildWidth) / 2;
        float stopx = mMeasuredWidth - startx;
        if (mOffsetRightX > 0) {
            stopx = mMeasuredWidth - mOffsetRightX;
        }
        // A left inset takes effect only together with a right inset.
        if (mOffsetLeftX > 0 && mOffsetRightX > 0) {
            startx = mOffsetLeftX;
            stopx = mMeasuredWidth - mOffsetRightX;
        }
        // Both branches draw the same line; only the colour differs.
        if (isPressed() || isFocused() || isSelected() || isHovered() || mIsTouched) {
            mPaint.setColor(getResources().getColor(android.R.color.black));

            canvas.drawLine(startx, getHeight() - offset, stopx,
                    getHeight() - offset, mPaint);
        } else {
            mPaint.setColor(getResources().getColor(android.R.color.white));
            canvas.drawLine(startx, getHeight() - offset, stopx,
                    getHeight() - offset, mPaint);
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The default branch clears the flag for any other action, including pointer up or down.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 按下事件
                mStartX = (int) event.getX();
                mStartY = (int) event.getY();
                mIsTouched = true;
                break;
            case MotionEvent.ACTION_UP: // 抬起事件
                mIsTouched = false;
                break;
            case MotionEvent.ACTION_MOVE: // 移动事件
                mIsTouched = true;
                break;
            case MotionEvent.ACTION_CANCEL: // 取消事件
                mIsTouched = false;
                break;

            default:
                mIsTouched = false;
                break;
        }

        invalidate();

        return super.onTouchEvent(event);
    }

    /**
     * Setting the flag here, before children receive the event, lets touches that land on child
     * views highlight the line as well; onTouchEvent runs only when the event reaches this view
     * itself.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsTouched = true;
                break;
            case MotionEvent.ACTION_UP:
                mIsTouched = false;
                break;
            case MotionEvent.ACTION_MOVE:
                mIsTouched = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsTouched = false;
                break;

            default:
                mIsTouched = false;
                break;
        }
        // Invalidates on every event, including each move, so a redraw happens throughout the
        // gesture.
        invalidate();
        return super.dispatchTouchEvent(ev);
    }
}
