package com.zalmevik.hiphone.base.view.roundimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zalmevik.hiphone.base.common.ResourceManager;

/**
 * Round head picture of the personal page. On ink screens it is ringed with a thin black line so
 * the circle stays visible on a white page.
 */
public class RoundImageViewColor extends RoundImageView {
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundImageViewColor(Context context) {
        super(context);
        init();
    }

    public RoundImageViewColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundImageViewColor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.BLACK);
        mBorderPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    @Override
    protected void onDrawBorder(Canvas canvas, float cx, float cy, float radius) {
        if (ResourceManager.getInstance().isNotInkScreen()) {
            return;
        }
        canvas.drawCircle(cx, cy, radius - mBorderPaint.getStrokeWidth() / 2f, mBorderPaint);
    }
}
