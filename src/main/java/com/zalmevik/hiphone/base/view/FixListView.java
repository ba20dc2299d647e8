/*
 * Keeps a list view nested in a ScrollView from losing its gesture to that parent, except when the
 * list is already at its top and the finger moves down, or at its bottom and the finger moves up.
 * The parent must be supplied through setScrollView; without it, or when notAllowParentScroll is
 * false, touches go straight to the superclass. mLastY carries the previous event's Y between
 * calls. Drawing exceptions are logged instead of thrown.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class FixListView extends InkListView {
	private static final String TAG = "FixListView";
	private ScrollView scrollView;
	/**
	 * Y of the previous touch event, stored after every dispatch so each move is compared with the
	 * event just before it.
	 */
	private float mLastY;
	private boolean notAllowParentScroll = true;

	public void setNotAllowParentScroll(boolean notAllowParentScroll) {
		this.notAllowParentScroll = notAllowParentScroll;
	}

	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	public FixListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FixListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixListView(Context context) {
		super(context);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			super.dispatchDraw(canvas);
		} catch (IndexOutOfBoundsException e) {
			Log.e(TAG, "dispatchDraw ", e);
		} catch (Exception e) {
			Log.e(TAG, "dispatchDraw ", e);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (notAllowParentScroll && scrollView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Lets the list's own intercept logic see the down event, then blocks the parent
				// for the rest of the gesture.
				super.onInterceptTouchEvent(ev);
				scrollView.requestDisallowInterceptTouchEvent(true);
				break;
			// The delta is the current Y minus the previous one: a move from 200 to 215 gives +15,
			// a downward drag, so at position 0 the parent may scroll.
			case MotionEvent.ACTION_MOVE:
				// 当到达最顶部时，当向下滑动时，listview 不消费事件，让父视图滚动
				if (getFirstVisiblePosition() == 0 && (ev.getY() - mLastY) > 0) {
					scrollView.requestDisallowInterceptTouchEvent(false);

				} else {
					// 当LV滑动到最底部时，向上滑动时，LV不消费事件，父视图滚动
					if (getLastVisiblePosition() == getCount() - 1 && (ev.getY() - mLastY) < 0) {
						scrollView.requestDisallowInterceptTouchEvent(false);
					} else {
						scrollView.requestDisallowInterceptTouchEvent(true);
					}

				}
				break;
			case MotionEvent.ACTION_UP:
				scrollView.requestDisallowInterceptTouchEvent(true);
				break;
			default:
				break;
			}
		}

		// Updated only after the switch, so the comparisons above used the prior event.
		mLastY = ev.getY();
		return super.dispatchTouchEvent(ev);
	}
}
