/*
 * Shows a rating from 0 to 10 as five stars, where each star is worth two points and an odd value
 * shows a half star. Star size and whether taps change the rating come from the ICPBAttrs
 * attributes at construction. setRating clamps the value, tells the listener, and picks the images
 * from ResourceManager, while a tap on a star sets its full even value.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;

public class MyRatingBar extends LinearLayout implements View.OnClickListener {

	/**
	 * Called from setRating with the new, already clamped value, and only when it differs from the
	 * current one.
	 */
	public interface RatingChangeListener{
		void ratingChanged(int rating);
	}
	
	private Context mContext;
	private AppCompatImageView mStar0;
	private AppCompatImageView mStar1;
	private AppCompatImageView mStar2;
	private AppCompatImageView mStar3;
	private AppCompatImageView mStar4;
	/**
	 * Stored rating in points, kept from 0 to 10 by setRating.
	 */
	private int mCurrentRating = 0;
	private RatingChangeListener mRatingChangeListener;
	
	public MyRatingBar(Context context) {
		super(context);
		mContext = context;
		initView(null);
	}

	public MyRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(attrs);
	}

	public void setRatingChangeListener(RatingChangeListener listener){
		mRatingChangeListener = listener;
	}
	
	private void initView(AttributeSet attrs) {
		LayoutInflater.from(mContext).inflate(R.layout.my_rating_bar, this,
				true);
		
		mStar0 = (AppCompatImageView)findViewById(R.id.my_rating_bar_0);
		mStar1 = (AppCompatImageView)findViewById(R.id.my_rating_bar_1);
		mStar2 = (AppCompatImageView)findViewById(R.id.my_rating_bar_2);
		mStar3 = (AppCompatImageView)findViewById(R.id.my_rating_bar_3);
		mStar4 = (AppCompatImageView)findViewById(R.id.my_rating_bar_4);
		
		// In this style the stars start with the unchecked image. Otherwise they keep whatever the
		// inflated layout gives them until setRating runs.
		if (ResourceManager.getInstance().isInkA7Style()) {
			int resId = ResourceManager.getInstance().getRatingBarUncheck();
        	mStar0.setImageResource(resId);
        	mStar1.setImageResource(resId);
			mStar2.setImageResource(resId);
			mStar3.setImageResource(resId);
			mStar4.setImageResource(resId);
        }

		// attrs is null when built from code, and then every attribute below falls back to its
		// default.
		TypedArray typedArray = mContext.obtainStyledAttributes(attrs,R.styleable.ICPBAttrs);
		int gap = mContext.getResources().getDimensionPixelOffset(R.dimen.demen_15);
		
		// Width and height both default to the demen_15 dimension when the attribute is absent.
		int w = typedArray.getDimensionPixelOffset(R.styleable.ICPBAttrs_ratingwidth, gap);
		int h = typedArray.getDimensionPixelOffset(R.styleable.ICPBAttrs_ratingheight, gap);
		LayoutParams lp0 = (LayoutParams)mStar0.getLayoutParams();
		lp0.width = w;
		lp0.height = h;
		LayoutParams lp1 = (LayoutParams)mStar1.getLayoutParams();
		lp1.width = w;
		lp1.height = h;
		LayoutParams lp2 = (LayoutParams)mStar2.getLayoutParams();
		lp2.width = w;
		lp2.height = h;
		LayoutParams lp3 = (LayoutParams)mStar3.getLayoutParams();
		lp3.width = w;
		lp3.height = h;
		LayoutParams lp4 = (LayoutParams)mStar4.getLayoutParams();
		lp4.width = w;
		lp4.height = h;
		mStar0.setLayoutParams(lp0);
		mStar1.setLayoutParams(lp1);
		mStar2.setLayoutParams(lp2);
		mStar3.setLayoutParams(lp3);
		mStar4.setLayoutParams(lp4);
		// Taps are handled only when canrating is set. Otherwise the bar only displays and
		// setRating is the only way to change it.
		if(typedArray.getBoolean(R.styleable.ICPBAttrs_canrating, false)){
			mStar0.setOnClickListener(this);
			mStar1.setOnClickListener(this);
			mStar2.setOnClickListener(this);
			mStar3.setOnClickListener(this);
			mStar4.setOnClickListener(this);
		}
		// The TypedArray is recycled once all attributes have been read and must not be used after
		// this.
		typedArray.recycle();
	}

	public int getCurrentRating(){
		return mCurrentRating;
	}
	
	/**
	 * Values above 10 become 10 and values below 0 become 0 before anything else happens, so
	 * setRating(12) behaves like setRating(10).
	 */
	public void setRating(int rating) {
		if (rating > 10) {
			rating = 10;
		}

		if (rating < 0) {
			rating = 0;
		}

		if ((rating != mCurrentRating) && (null != mRatingChangeListener)) {
			// The listener runs before mCurrentRating and the images are updated, so
			// getCurrentRating inside the callback still returns the old value.
			mRatingChangeListener.ratingChanged(rating);
		}

		mCurrentRating = rating;
		int uncheckId = ResourceManager.getInstance().getRatingBarUncheck();
		int checkedId = ResourceManager.getInstance().getRatingBarChecked();
		int halfCheckedId = ResourceManager.getInstance().getRatingBarHalfChecked();
		// Star k shows checked when rating is at least 2k+2 and half checked when rating equals
		// 2k+1. For example, 5 gives two full stars, a half third star and two empty ones.
		switch (rating) {
		case 0:
			mStar0.setImageResource(uncheckId);
			mStar1.setImageResource(uncheckId);
			mStar2.setImageResource(uncheckId);
			mStar3.setImageResource(uncheckId);
			mStar4.setImageResource(uncheckId);
			break;
		case 1:
			mStar0.setImageResource(halfCheckedId);
			mStar1.setImageResource(uncheckId);
			mStar2.setImageResource(uncheckId);
			mStar3.setImageResource(uncheckId);
			mStar4.setImageResource(uncheckId);
			break;
		case 2:
			mStar0.setImageResource(checkedId);
			mStar1.setImageResource(uncheckId);
			mStar2.setImageResource(uncheckId);
			mStar3.setImageResource(uncheckId);
			mStar4.setImageResource(uncheckId);
			break;
		case 3:
			mStar0.setImageResource(checkedId);
			mStar1.setImageResource(halfCheckedId);
			mStar2.setImageResource(uncheckId);
			mStar3.setImageResource(uncheckId);
			mStar4.setImageResource(uncheckId);
			break;
		case 4:
			mStar0.setImageResource(checkedId);
			mStar1.setImageResource(checkedId);
			mStar2.setImageResource(uncheckId);
			mStar3.setImageResource(uncheckId);
			mStar4.setImageResource(uncheckId);
			break;
		case 5:
			mStar0.setImageResource(checkedId);
			mStar1.setImageResource(checkedId);
			mStar2.setImageResource(halfCheckedId);
			mStar3.setImageResource(uncheckId);
			mStar4.setImageResource(uncheckId);
			break;
		case 6:
			mStar0.setImageResource(checkedId);
			mStar1.setImageResource(checkedId);
			mStar2.setImageResource(checkedId);
			mStar3.setImageResource(uncheckId);
			mStar4.setImageResource(uncheckId);
			break;
		case 7:
			mStar0.setImageResource(checkedId);
			mStar1.setImageResource(checkedId);
			mStar2.setImageResource(checkedId);
			mStar3.setImageResource(halfCheckedId);
			mStar4.setImageResource(uncheckId);
			break;
		case 8:
			mStar0.setImageResource(checkedId);
			mStar1.setImageResource(checkedId);
			mStar2.setImageResource(checkedId);
			mStar3.setImageResource(checkedId);
			mStar4.setImageResource(uncheckId);
			break;
		case 9:
			mStar0.setImageResource(checkedId);
			mStar1.setImageResource(checkedId);
			mStar2.setImageResource(checkedId);
			mStar3.setImageResource(checkedId);
			mStar4.setImageResource(halfCheckedId);
			break;
		case 10:
			mStar0.setImageResource(checkedId);
			mStar1.setImageResource(checkedId);
			mStar2.setImageResource(checkedId);
			mStar3.setImageResource(checkedId);
			mStar4.setImageResource(checkedId);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// A tap always sets an even value, two points per star up to the tapped one, so half stars
		// come only from setRating.
		if (v.equals(mStar0)) {
			setRating(2);
		} else if (v.equals(mStar1)) {
			setRating(4);
		} else if (v.equals(mStar2)) {
			setRating(6);
		} else if (v.equals(mStar3)) {
			setRating(8);
		} else if (v.equals(mStar4)) {
			setRating(10);
		}
	}
}
