/*
 * Pull-to-refresh header that inflates its own layout into itself and switches an arrow, a
 * progress view and two text views among four numbered states. setState drives the changes and
 * records the state in mPullState, and setTime shows the last refresh time; setPercent does
 * nothing here. The two rotations share one duration and interpolator and keep their end angle, so
 * the arrow stays flipped between calls.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.hiphone.base.R;

import java.text.SimpleDateFormat;

/**
 * <p>
 * Description:下拉刷新view
 * </p>
 */
public class RefreshViewNormal extends RefreshView {
	/** 下拉箭头倒转动画 */
	private RotateAnimation mArrowAnim;
	/** 下拉箭头动画 */
	private RotateAnimation mArrowReverseAnim;
	private ImageView mArrowImage;
	private View mProgressBar;
	private TextView mRefreshType;
	private TextView mTimeText;

	public RefreshViewNormal(Context context) {
		super(context);
	}

	public RefreshViewNormal(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 加载head
	 */
	@Override
	protected void initHeadView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.neteaselist_headview, this);

		// Built before the views are looked up. setState needs both animations and all four views,
		// so it must not run before this method.
		initPullImageAnimation(200);
		mArrowImage = (ImageView) this.findViewById(R.id.head_arrowImageView);
		mProgressBar = (View) this.findViewById(R.id.head_progressBar);
		mRefreshType = (TextView) this.findViewById(R.id.head_tipsTextView);
		mTimeText = (TextView) this.findViewById(R.id.head_lastUpdatedTextView);
	}

	private void initPullImageAnimation(int duration) {
		LinearInterpolator interpolator = new LinearInterpolator();
		// Both rotations pivot on the arrow's centre, and setFillAfter keeps the final angle after
		// the animation ends.
		mArrowAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mArrowAnim.setInterpolator(interpolator);
		mArrowAnim.setDuration(duration);
		mArrowAnim.setFillAfter(true);
		mArrowReverseAnim = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
		        0.5f);
		mArrowReverseAnim.setInterpolator(interpolator);
		mArrowReverseAnim.setDuration(duration);
		mArrowReverseAnim.setFillAfter(true);
	}

	@Override
	public void setTime(long lastTime) {
		if (mTimeText.getVisibility() != View.VISIBLE) {
			mTimeText.setVisibility(View.VISIBLE);
		}

		// Formats month-day and 24-hour time with a trailing space, then inserts it into the
		// last-refresh string resource; lastTime is in epoch milliseconds.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm ");
		String time = dateFormat.format(lastTime);
		mTimeText.setText(String.format(context.getResources().getString(R.string.neteaselist_refresh_lasttime),
		        time));
	}

	@Override
	protected void setPercent(float percent) {
	}

	@Override
	public void setState(int state) {
		// Asking for the current state again returns here, so its arrow animation is not
		// restarted.
		if (state == mPullState) {
			return;
		}

		// Values other than 0 to 3 change nothing, not even mPullState.
		switch (state) {
		case 0:
			mArrowImage.clearAnimation();
			mArrowImage.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			mRefreshType.setText(R.string.neteaselist_pull_to_refresh);
			mPullState = state;
			break;
		case 1:
			mArrowImage.clearAnimation();
			mArrowImage.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			// The arrow rotates back from -180 to 0 only when coming from state 2 or 3; entering 1
			// from 0 shows it without animation.
			if (mPullState != 0) {
				mArrowImage.startAnimation(mArrowReverseAnim);
			}
			mRefreshType.setText(R.string.neteaselist_pull_to_refresh);
			mPullState = state;
			break;
		case 2:
			mArrowImage.clearAnimation();
			mArrowImage.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			// Each entry into state 2 rotates the arrow from 0 to -180 degrees.
			mArrowImage.startAnimation(mArrowAnim);
			mRefreshType.setText(R.string.neteaselist_release_refresh);
			mPullState = state;
			break;
		case 3:
			mArrowImage.clearAnimation();
			mArrowImage.setVisibility(View.INVISIBLE);
			// State 3 swaps the arrow for the progress view.
			mProgressBar.setVisibility(View.VISIBLE);
			mRefreshType.setText(R.string.neteaselist_doing_head_refresh);
			mPullState = state;
			break;
		}
	}
}
