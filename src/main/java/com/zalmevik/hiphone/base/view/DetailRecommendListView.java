/*
 * A vertical list built from a BaseAdapter inside an InkScrollView, with no ListView scrolling or
 * virtualisation. setAdapter recycles the current item views and binds one view per adapter
 * position. It adds up to six at once and the rest after a 500 ms delay. getItemViewByIndex only
 * sees views already added to the container.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.util.UtilTools;

import java.util.LinkedList;

public class DetailRecommendListView extends InkScrollView {

    private Context mContext;
    /**
     * Vertical LinearLayout holding the item views.
     */
    private LinearLayout mContainer;
    private BaseAdapter mBaseAdapter;

    //view 回收
    private final LinkedList<View> mRecycledItemViewList = new LinkedList<View>();
    //待添加到容器的view
    private final LinkedList<View> mViewList = new LinkedList<View>();

    /**
     * Items added at once; later items wait ADD_VIEW_DELAY_TIME milliseconds.
     */
    private final static int MAX_RECOMMENDED_COUNT = 6;
    private final static int ADD_VIEW_DELAY_TIME = 500;

    public DetailRecommendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        mContainer = new LinearLayout(mContext);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        addView(mContainer, lp);
    }

    public View getItemViewByIndex(int index) {
        if (index < mContainer.getChildCount()) {
            // Returns null for an index past the added children, including items still waiting for
            // the delayed add.
            return mContainer.getChildAt(index);
        }
        return null;
    }

    public void setAdapter(BaseAdapter mBaseAdapter) {
        this.mBaseAdapter = mBaseAdapter;

        // Current children and still-pending views both go into the recycled pool before the
        // container is cleared; extra pooled views stay there when the new count is smaller.
        int viewSize = mContainer.getChildCount();
        for (int i = 0; i < viewSize; i++) {
            mRecycledItemViewList.add(mContainer.getChildAt(i));
        }

        mRecycledItemViewList.addAll(mViewList);
        mViewList.clear();

        mContainer.removeAllViews();
        int count = this.mBaseAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View view = mRecycledItemViewList.poll();
            if (view == null) {
                // Only new views get the list_item_selector background; a recycled view is bound
                // in place and the adapter's return value is ignored.
                view = this.mBaseAdapter.getView(i, null, mContainer);
                view.setBackgroundResource(R.drawable.list_item_selector);

            } else {
                this.mBaseAdapter.getView(i, view, mContainer);
            }
            UtilTools.processInkTextColorByView(view);
            mViewList.add(view);
        }

        //先添加前几项,其余延时添加
        int addViewCount = 0;
        // With 10 items, six are added now and four after the delay.
        while (mViewList.size() > 0 && addViewCount < MAX_RECOMMENDED_COUNT) {
            addViewCount++;
            mContainer.addView(mViewList.poll(), FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
        }

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable reads mViewList when it runs, so it adds whatever is pending at
                // that moment.
                while (mViewList.size() > 0) {
                    mContainer.addView(mViewList.poll(), FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                }
            }
        }, ADD_VIEW_DELAY_TIME);
    }
}
