/*
 * Relative layout that, only in ink-A7 style, draws a black line near its bottom while pressed,
 * focused, selected, hovered or touched, and a transparent one otherwise. XML attributes choose
 * whether the line spans the full width, where it sits vertically, and whether it starts at a
 * fixed left inset. Touch state is tracked in both dispatchTouchEvent and onTouchEvent, and every
 * event invalidates, so the line follows the finger.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;

public class RelativeLayoutBottomLine extends RelativeLayout {

	private Paint mPaint = null;

	private int mBottomLineHeight;
	private int mStartX;
	private int mStartY;
	private boolean mIsMatchWidth = false;// 是否全部充满
	private boolean mIsMatchHeight = false;// 是否全部充满
	private boolean mIsVertical = false;// 是否垂直

	private boolean mIsTouched = false;// 是否被点击
	private int mOffsetLeftX = 0;// 设置长度偏移值

	private Context mContext;

	public RelativeLayoutBottomLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// View groups skip onDraw unless this flag is cleared.
		setWillNotDraw(false);
		initPaint(attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		// Only presses trigger a redraw here; redraws on release come from the touch handlers.
		if (pressed) {
			postInvalidate();
		}
		super.setPressed(pressed);
	}

	private void initPaint(AttributeSet attrs) {
		mPaint = new Paint();
		mPaint.setColor(getResources().getColor(android.R.color.black));
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setAntiAlias(true);
		mBottomLineHeight = (int) getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline6);
		mPaint.setStrokeWidth(mBottomLineHeight);
		if (attrs != null) {
			// Reads the ICPBAttrs set; each attribute falls back to false or 0 when it is absent.
			TypedArray array = mContext.obtainStyledAttributes(attrs, R.styleable.ICPBAttrs);
			mIsMatchWidth = array.getBoolean(R.styleable.ICPBAttrs_match_width, false);
			mIsMatchHeight = array.getBoolean(R.styleable.ICPBAttrs_match_height, false);
			mOffsetLeftX = array.getDimensionPixelOffset(R.styleable.ICPBAttrs_offsetLeftX, 0);
			mIsVertical = array.getBoolean(R.styleable.ICPBAttrs_vertical, false);
			// 记得回收，release
			array.recycle();
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (ResourceManager.getInstance().isInkA7Style()) {
			if (mPaint == null) {
				initPaint(null);
			}

			float childWidth = 0;// 容器内部view宽度
			int disPlayWidth = getWidth();
			if (mIsMatchWidth) {
				childWidth = disPlayWidth;
			} else {
				// With no child, getChildAt(0) is null and the caught exception leaves childWidth
				// at 0. paddingLeft then becomes half the width, so the line has zero length.
				try {
					childWidth = getChildAt(0).getWidth();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			float paddingBottom = 0f;// 底部线偏移量
			// Match-height puts the line one divider thickness above the bottom, and vertical
			// centres it with the same formula as RadioButtonBottomLine. Otherwise the layout
			// gives itself a bottom padding of demen_8 and draws the line demen_4 up from the
			// bottom.
			if (mIsMatchHeight) {
				paddingBottom = getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline6);
			} else if (mIsVertical) {
				paddingBottom = (getHeight() - getResources().getDimensionPixelOffset(R.dimen.demen_12)) / 2
				        - 3 * mBottomLineHeight;
			} else {
				setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.demen_8));
				paddingBottom = getResources().getDimensionPixelOffset(R.dimen.demen_4);
			}
			float paddingLeft = (disPlayWidth - childWidth) / 2;// 计算左右padding

			float startX = paddingLeft;
			float stopX = disPlayWidth - paddingLeft;
			// 如果设置偏移值
			if (mOffsetLeftX > 0) {
				startX = mOffsetLeftX;
				stopX = mIsMatchWidth ? disPlayWidth : disPlayWidth - mOffsetLeftX;
			}
			if (!(isPressed() || isFocused() || isSelected() || isHovered() || mIsTouched)) {
				mPaint.setColor(getResources().getColor(android.R.color.transparent));
				canvas.drawLine(startX, getHeight() - paddingBottom, stopX, getHeight() - paddingBottom, mPaint);
			} else {
				mPaint.setColor(getResources().getColor(android.R.color.black));
				canvas.drawLine(startX, getHeight() - paddingBottom, stopX, getHeight() - paddingBottom, mPaint);
			}
		}

	}

	@Override
	public void setBackgroundResource(int id) {
		super.setBackgroundResource(id);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down position is stored only here, not in dispatchTouchEvent.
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
		}
		invalidate();
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Runs before children get the event, so touching a child still shows the line even when
		// the child consumes the touch and onTouchEvent never runs.
		switch (event.getAction()) {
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
		}
		invalidate();
		return super.dispatchTouchEvent(event);
	}

}
