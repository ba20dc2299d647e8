/*
 * A LinearLayout that, when ResourceManager reports the A7 style, draws a horizontal line near its
 * bottom edge, black while the layout is focused, hovered or touched and transparent otherwise.
 * The match_width attribute makes the line span the layout minus side insets; otherwise it is as
 * wide as the first child. The match_height attribute chooses how far above the bottom the line
 * sits, and without it the layout forces its own bottom padding. The touch flag is set in both
 * dispatchTouchEvent and onTouchEvent, so touches that land on children also show the line.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;

public class LinearLayoutBottomLine extends LinearLayout {
    private Paint mPaint = null;
    private int mStartX;
    private int mStartY;
    private final int mScaledTouchSlop = 30;
    private boolean mIsMatchWidth = false;
    private boolean mIsMatchHeight = false;
    private boolean mIsTouched = false;
    private int mBottomLineHeight;
    private Context mContext;

    @Override
    public void setPressed(boolean pressed) {
        if (pressed) {
            postInvalidate();
        }
        super.setPressed(pressed);
    }

    public LinearLayoutBottomLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // ViewGroups skip onDraw by default, and the line is drawn in onDraw, so drawing must be
        // enabled.
        setWillNotDraw(false);
        initPaint(attrs);
    }

    private void initPaint(AttributeSet attrs) {
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(android.R.color.black));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // 抗锯齿
        mPaint.setAntiAlias(true);
        mBottomLineHeight = getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline6);
        mPaint.setStrokeWidth(mBottomLineHeight);
        // Without attributes both flags stay false: the line matches the first child's width and
        // uses the padded bottom offset.
        if (attrs != null) {
            TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.ICPBAttrs);
            mIsMatchWidth = typedArray.getBoolean(R.styleable.ICPBAttrs_match_width, false);
            mIsMatchHeight = typedArray.getBoolean(R.styleable.ICPBAttrs_match_height, false);
            typedArray.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 按钮普通下划线为A7机型专属
        if (ResourceManager.getInstance().isInkA7Style()) {
            if (mPaint == null) {
                initPaint(null);
            }
            // 计算下划线长度
            float mlineWidth = 0;
            float lineWidth = getWidth();
            if (mIsMatchWidth) {// 控件宽度减去两侧边距
                // Example: at width 300 with demen_24 of 48 pixels, the line is 204 wide and
                // starts at x 48.
                mlineWidth = lineWidth - 2 * getResources().getDimensionPixelOffset(R.dimen.demen_24);
            } else {// 与第一个子控件同宽
                // With no children getChildAt(0) returns null; the exception is caught and logged,
                // mlineWidth stays 0, and the line collapses to the center point.
                try {
                    float mStartXLocation = getChildAt(0).getWidth();
                    mlineWidth = mStartXLocation;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            float height = 0;
            if (mIsMatchHeight) {
                height = getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline6);
            } else {
                // The bottom padding is forced to demen_8 so the line drawn demen_4 above the
                // bottom lies in padding space; setPadding is called only when the value differs,
                // so each draw does not request a new layout.
                int bottomPadding = getResources().getDimensionPixelOffset(R.dimen.demen_8);
                if (getPaddingBottom() != bottomPadding) {
                    setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottomPadding);
                }
                height = getResources().getDimensionPixelOffset(R.dimen.demen_4);
            }
            // Centers the line: at width 300 with a first child 120 wide, startX is 90 and the
            // line runs from 90 to 210.
            float startX = (lineWidth - mlineWidth) / 2;
            if (!isFocused() && !isHovered() && !mIsTouched) {
                mPaint.setColor(getResources().getColor(android.R.color.transparent));
                canvas.drawLine(startX, getHeight() - height, lineWidth - startX, getHeight() - height, mPaint);
            } else {
                mPaint.setColor(getResources().getColor(android.R.color.black));
                canvas.drawLine(startX, getHeight() - height, lineWidth - startX, getHeight() - height, mPaint);
            }
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        // The new background is drawn under the line, so a redraw follows at once.
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = (int) event.getX();
                mStartY = (int) event.getY();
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
                break;
        }
        invalidate();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The container sees every event even when a child consumes it, so the line appears while
        // a child is pressed; invalidate runs each time so the line follows the flag.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsTouched = true;
                break;
            case MotionEvent.ACTION_MOVE:
                mIsTouched = true;
                break;
            case MotionEvent.ACTION_UP:
                mIsTouched = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsTouched = false;
                break;
            default:
                break;
        }
        invalidate();
        return super.dispatchTouchEvent(ev);
    }
}
