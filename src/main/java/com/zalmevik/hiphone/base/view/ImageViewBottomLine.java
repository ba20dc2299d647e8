/*
 * Draws a line along the bottom edge of an image only while it is pressed, and only when the ink
 * A7 style is active. When the view is not pressed, the line is drawn transparent, so nothing
 * shows. The touch handler asks for redraws on down, up, cancel and larger moves, so the line
 * follows the pressed state. Touch handling itself is left to the superclass.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;

public class ImageViewBottomLine extends AppCompatImageView {

    /**
     * onDraw checks it for null and re-runs initPaint before drawing.
     */
    private Paint mPaint = null;
    private int mBottomLineHeight;

    public ImageViewBottomLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();

    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(android.R.color.black));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setAntiAlias(true);
        // The stroke width comes from a divider dimension, and onDraw reads the same dimension
        // again as the line's offset from the bottom.
        mBottomLineHeight = getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline6);
        mPaint.setStrokeWidth(mBottomLineHeight);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ResourceManager.getInstance().isInkA7Style()) {
            if (mPaint == null) {
                initPaint();
            }
            // With a 100 px tall view and a 2 px dimension, the line runs across the full width at
            // y = 98.
            float offsetLine = getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline6);
            if (isPressed()) {
                mPaint.setColor(getResources().getColor(android.R.color.black));
                canvas.drawLine(0, getHeight() - offsetLine, getWidth() - 0, getHeight() - offsetLine, mPaint);
            } else {
                // When the view is not pressed, a transparent line is drawn, which leaves the
                // image unchanged.
                mPaint.setColor(getResources().getColor(android.R.color.transparent));
                canvas.drawLine(0, getHeight() - offsetLine, getWidth() - 0, getHeight() - offsetLine, mPaint);
            }
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        // Forces a redraw so the line is painted again over the new background.
        invalidate();
    }

    private int mStartX;
    private int mStartY;
    /**
     * A fixed 30 px threshold used in place of the system touch slop.
     */
    private final int mScaledTouchSlop = 30;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("sssssss", "onTouchEvent: " + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = (int) event.getX();
                mStartY = (int) event.getY();
                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:

                int mMoveX = (int) event.getX();
                int mMoveY = (int) event.getY();

                // Both axes must move past 30 px: a move of 40 px across and 10 px down does not
                // redraw.
                if (Math.abs(mMoveX - mStartX) > mScaledTouchSlop &&
                        Math.abs(mMoveY - mStartY) > mScaledTouchSlop) {
                    postInvalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
                postInvalidate();
                break;
            case MotionEvent.ACTION_CANCEL:

                postInvalidate();
                break;
            default:
                break;
        }
        // postInvalidate only schedules the redraw, so by the time onDraw runs, the superclass has
        // updated isPressed() from this event.
        return super.onTouchEvent(event);
    }

}
