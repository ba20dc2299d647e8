/*
 * Lays out every item from a BaseAdapter in one horizontal row inside a scroll view, with a
 * fixed-width empty view between neighbours. Taps on an item are turned back into its adapter
 * position for an AdapterView.OnItemClickListener.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class MyGallery extends HorizontalScrollView implements View.OnClickListener
{
	private Context mContext;
	private LinearLayout mContainer;

	/**
	 * Width in pixels of each spacer. Only the next setAdapter call uses it, because spacers are
	 * built there.
	 */
	private int mSpacing = 0;

	// adapter
	private BaseAdapter mBaseAdapter;

	private AdapterView.OnItemClickListener mOnItemClickListener;

	public MyGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView()
	{
		mContainer = new LinearLayout(mContext);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		mContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		addView(mContainer, params);

	}

	public void setSpacing(int spacing)
	{
		if (spacing < 0)
		{
			spacing = 0;
		}

		this.mSpacing = spacing;
	}

	/**
	 * Rebuilds the whole row on each call, asking for every view with no view to reuse. With three
	 * items the children are item0, spacer, item1, spacer, item2.
	 */
	public void setAdapter(BaseAdapter adapter)
	{
		mBaseAdapter = adapter;
		mContainer.removeAllViews();
		final int COUNT = mBaseAdapter.getCount();

		for (int i = 0; i < COUNT; i++)
		{
			View itemView = mBaseAdapter.getView(i, null, mContainer);
			itemView.setOnClickListener(this);

			if (i > 0)
			{
				// add spacing
				View spacingView = new View(mContext);
				// Spacer mSpacing pixels wide and 1 pixel high.
				mContainer.addView(spacingView, mSpacing, 1);
			}
			mContainer.addView(itemView, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		mOnItemClickListener = listener;
	}

	@Override
	public void onClick(View v)
	{
		if (null != mOnItemClickListener)
		{
			// every item after the first is preceded by a spacing view
			int position = mContainer.indexOfChild(v) / 2;
			// No AdapterView exists here, so null is passed as the parent.
			mOnItemClickListener.onItemClick(null, v, position,
					mBaseAdapter.getItemId(position));
		}
	}
}
