/*
 * Radio button that, in ink-A7 style or on non-ink screens, draws a line under its text when
 * selected, pressed or checked, and a transparent line otherwise. The line is as wide as the
 * measured text and centred under it. The text-color and background setters invalidate so that a
 * change shows at once.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;

public class RadioButtonBottomLine extends RadioButton {

	private Paint mPaint = null;

	private int mBottomLineHeight;

	public RadioButtonBottomLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		mPaint = new Paint();
		// Black by default; onDraw recolors the paint on every pass.
		mPaint.setColor(getResources().getColor(android.R.color.black));
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setAntiAlias(true);
		mBottomLineHeight = (int) getResources().getDimensionPixelOffset(R.dimen.demen_2);
		mPaint.setStrokeWidth(mBottomLineHeight);
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (ResourceManager.getInstance().isInkA7Style() || ResourceManager.getInstance().isNotInkScreen()) {
			if (mPaint == null) {
				initPaint();
			}
			float txtWidth = getPaint().measureText(getText().toString());
			// The subtraction and halving happen in int before conversion to float, so an odd
			// difference loses half a pixel. The line sits at getHeight() minus this value less
			// three line heights.
			float paddingHeight = (getHeight() - getResources().getDimensionPixelOffset(R.dimen.demen_12)) / 2;
			float paddingBottom = paddingHeight - 3 * mBottomLineHeight;
			// Half the space left beside the text becomes each side margin, which centres the
			// line; for example, width 200 and text width 80 give a line from 60 to 140.
			float paddingLeft = (getWidth() - txtWidth) / 2;
			if (!(isSelected() || isPressed() || isChecked())) {
				mPaint.setColor(getResources().getColor(android.R.color.transparent));
				canvas.drawLine(paddingLeft, getHeight() - paddingBottom, getWidth() - paddingLeft, getHeight()
				        - paddingBottom, mPaint);
			} else {
				// Non-ink screens use the blue color resource for both line and text; ink-A7 style
				// uses black for both.
				if (ResourceManager.getInstance().isNotInkScreen()) {
					mPaint.setColor(getResources().getColor(R.color.color_258BFA));
					setTextColor(getResources().getColor(R.color.color_258BFA));
				} else {
					mPaint.setColor(getResources().getColor(android.R.color.black));
					setTextColor(getResources().getColor(android.R.color.black));
				}
				canvas.drawLine(paddingLeft, getHeight() - paddingBottom, getWidth() - paddingLeft, getHeight()
				        - paddingBottom, mPaint);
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
	public void setBackgroundResource(int id) {
		super.setBackgroundResource(id);
		invalidate();
	}
}
