/*
 * A TextView that, only in the ink A7 style, draws a line under its text while it is pressed or
 * selected. initPaint makes a black fill-and-stroke paint whose width is demen_2. onDraw centres
 * the line on the measured text width and places it from the view height, switching to transparent
 * when the view is neither pressed nor selected. The overridden setters and the touch handler add
 * redraw requests so the line follows state changes.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;

public class TextViewBottomLine extends AppCompatTextView {
    private Paint mPaint = null;

    private int mStartY;
    private int mStartX;
    /**
     * A fixed 30-pixel movement threshold, used in onTouchEvent.
     */
    private final int mScaledTouchSlop = 30;
    private int mBottomLineHeight;

    public TextViewBottomLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint(){
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(android.R.color.black));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setAntiAlias(true);

        mBottomLineHeight = getResources().getDimensionPixelOffset(R.dimen.demen_2);
        mPaint.setStrokeWidth(mBottomLineHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (ResourceManager.getInstance().isInkA7Style()) {
            // In the A7 style, each draw sets demen_3 padding on top and bottom and none on the
            // sides.
            setPadding(0, getResources().getDimensionPixelOffset(R.dimen.demen_3),
                    0, getResources().getDimensionPixelOffset(R.dimen.demen_3));

            if (mPaint == null) {
                initPaint();
            }

            // The line spans the text width centred in the view: with width 200 and text width 80,
            // firstStartX is 60 and the line runs from 60 to 140.
            float styleTotalWidth = getPaint().measureText(getText().toString());
            int styleTotalHeight = getResources().getDimensionPixelOffset(R.dimen.demen_12);
            // The division is on ints, so it truncates first; with height 48, demen_12 of 12 and a
            // line height of 2, y = 18 - 6 = 12 and the line sits at 48 - 12 = 36.
            float y = (getHeight() - styleTotalHeight) / 2 - mBottomLineHeight * 3;
            float firstStartX = (getWidth() - styleTotalWidth) / 2;

            if(isPressed() || isSelected()){
                mPaint.setColor(getResources().getColor(android.R.color.black));
                canvas.drawLine(firstStartX, getHeight() - y, getWidth() - firstStartX,
                        getHeight() - y, mPaint);
            }else {
                // When neither pressed nor selected, the line is drawn transparent, so nothing
                // shows.
                mPaint.setColor(getResources().getColor(android.R.color.transparent));
                canvas.drawLine(firstStartX, getHeight() - y, getWidth() - firstStartX,
                        getHeight() - y, mPaint);
            }
        }
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventaction = event.getAction();

        switch (eventaction) {
            case MotionEvent.ACTION_DOWN:
                mStartX = (int) event.getX();
                mStartY = (int) event.getY();
                postInvalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                postInvalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                int offsetX = (int) event.getX();
                int offsetY = (int) event.getY();

                // A move redraws only when both axes pass the threshold; every event still goes to
                // super, which handles press state and clicks.
                if (Math.abs(offsetX - mStartX) > mScaledTouchSlop
                        && Math.abs(offsetY - mStartY) > mScaledTouchSlop) {
                    postInvalidate();
                }
                break;
        }

        return super.onTouchEvent(event);
    }
}
