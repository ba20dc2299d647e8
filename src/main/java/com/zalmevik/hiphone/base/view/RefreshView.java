package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Head of a pull-to-refresh list. States: 0 idle, 1 pulling, 2 pulled far enough to refresh on
 * release, 3 refreshing.
 */
public abstract class RefreshView extends LinearLayout {
	protected Context context;
	/** 当前下拉状态 */
	protected int mPullState = -1;

	public RefreshView(Context context) {
		super(context);
		this.context = context;
		initHeadView(context);
	}

	public RefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initHeadView(context);
	}

	protected abstract void initHeadView(Context context);

	/** 设置上次刷新时间 */
	public abstract void setTime(long lastTime);

	/** 下拉距离与刷新距离之比 */
	protected abstract void setPercent(float percent);

	public abstract void setState(int state);

	public int getState() {
		return mPullState;
	}
}
