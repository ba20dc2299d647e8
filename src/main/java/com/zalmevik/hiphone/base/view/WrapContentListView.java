/*
 * A ListView whose onMeasure, on non-ink screens, passes an unbounded height so the list grows to
 * fit every item. On ink screens the parent's spec is used unchanged. On ink 202N devices, init
 * turns off the vertical scroll bar.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.common.ResourceManager;

public class WrapContentListView extends ListView {

	public WrapContentListView(Context context) {
		super(context);
		init();
	}

	public WrapContentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WrapContentListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init()
    {
        if(HiAppBaseStore.isInk202N)
        {
            setVerticalScrollBarEnabled(false);
        }
    }

	/**
	 * On non-ink screens, measures with an unbounded height so that all items are shown.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(ResourceManager.getInstance().isNotInkScreen()){
			// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold; with AT_MOST,
			// ListView sums all its item heights.
			int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					View.MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		}else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
