/*
 * Shows one group of hot words as a title and a horizontal staggered grid that pages through the
 * words at most nine at a time. setHotWords parses the group's JSON array string into
 * mPresetHotStringList, sets the title and starts at the first page. Each click on the change text
 * moves to the next page, wrapping back to the start. interceptHotString copies the current page
 * into mHotStringList, which the adapter reads. It also sizes the grid to 1, 2 or 3 rows and
 * passes that count to the layout manager, the spacing decoration and the adapter. Tapping a word
 * forwards its text to the listener.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Description: 搜索热词项
 */
public class SearchHotWordView extends LinearLayout {

    private static final String TAG = "SearchHotWordView";
    /**
     * The page currently on screen; the adapter binds and counts from this list.
     */
    private final List<String> mHotStringList = new ArrayList<>();
    /**
     * All words parsed from the last successful setHotWords call.
     */
    private final List<String> mPresetHotStringList = new ArrayList<>();
    private HotStringAdapter mHotStringAdapter;
    private StaggeredGridLayoutManager mLayoutManager;
    private LayoutInflater mLayoutInflater;
    private RecyclerView mSearchHotGridView;
    private TextView mSearchHotChange;
    private TextView mSearchHotTitle;
    private LinearLayout mMoreTopicData;
    private GridSpacingItemDecoration mItemDecoration;
    private View mSearchHotView;
    /**
     * Start index of the next page. It is reset to 0 by showHotString and wrapped to 0 once it
     * reaches the list size.
     */
    private int hotLastIndex;
    private SearchHotContainerView.OnHotWordClickListener mOnHotWordClickListener;

    public SearchHotWordView(Context context) {
        this(context, null);
    }

    public SearchHotWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchHotWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mLayoutInflater.inflate(R.layout.layout_search_hot_string, this);

        mSearchHotView = (View) findViewById(R.id.search_hot_view);
        mSearchHotTitle = (TextView) findViewById(R.id.hotWordTitle);
        mSearchHotGridView = (RecyclerView) findViewById(R.id.hot_string_gridview);
        mSearchHotChange = (TextView) findViewById(R.id.hot_string_change);
        mMoreTopicData = (LinearLayout) findViewById(R.id.moreTopicData);

        mSearchHotChange.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances to the next page and refreshes the grid with the new slice.
                interceptHotString();
                mHotStringAdapter.notifyDataSetChanged();
            }
        });
        AppCompatImageView arrowRight = (AppCompatImageView) findViewById(R.id.hot_string_right);
        ResourceManager.getInstance().setArrowRightNormal(arrowRight);
        if (HiAppBaseStore.isInk202N) {
        	mSearchHotTitle.setTextColor(context.getResources().getColor(R.color.black));
        	mSearchHotChange.setTextColor(context.getResources().getColor(R.color.black));
        }
        // With HORIZONTAL orientation the span count is the number of rows, and items flow across
        // the rows while the grid scrolls sideways.
        mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL);
        mSearchHotGridView.setLayoutManager(mLayoutManager);
        int v = context.getResources().getDimensionPixelOffset(R.dimen.demen_20);
        int h = context.getResources().getDimensionPixelOffset(R.dimen.demen_24);
        // The constructor stores its first argument as the bottom gap and its second as the left
        // gap. So demen_20 ends up below items and demen_24 sits between columns.
        mItemDecoration = new GridSpacingItemDecoration(v, h, false);
        mSearchHotGridView.addItemDecoration(mItemDecoration);
        mHotStringAdapter = new HotStringAdapter();
        mSearchHotGridView.setAdapter(mHotStringAdapter);
    }

    public void setHotWords(MobileAppInfo info) {
        // 设置热词数据
        String hotwords = info.getHotwords();
        mSearchHotTitle.setText(info.getName());
        List<String> tempList = new ArrayList<>();
        try {
            // If parsing throws, the exception is only printed. The preset list then keeps its old
            // words, tempList stays empty and the view is hidden below.
            JSONArray jsonArray = new JSONArray(hotwords);

            for (int i = 0; i < jsonArray.length(); i++) {
                tempList.add(jsonArray.optString(i));
            }
            // The preset list is replaced only after every element was read, so a failed parse
            // never leaves a partial list.
            mPresetHotStringList.clear();
            mPresetHotStringList.addAll(tempList);
            showHotString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No words hide the whole view. One to nine words fit on one page, so mMoreTopicData is
        // made INVISIBLE, which keeps its space. More than nine words leave it as the layout set
        // it.
        if (tempList.size() == 0) {
            setVisibility(View.GONE);
        } else if (tempList.size() <= 9) {
            mMoreTopicData.setVisibility(View.INVISIBLE);
        }
    }

    private void showHotString() {
        // Starting from index 0 makes every new word set show its first page.
        hotLastIndex = 0;
        interceptHotString();
    }


    /**
     * Copies the next page of at most nine words into mHotStringList. With 20 words, the pages are
     * [0,9), [9,18) and [18,20). After that the start, now 20, is at or past the size 20, so
     * it wraps to 0.
     */
    private void interceptHotString() {
        int lastIndex;
        if (mPresetHotStringList.size() > 0) {
            if (hotLastIndex >= mPresetHotStringList.size()) {
                hotLastIndex = 0;
            }

            // Equivalent to hotLastIndex + 9 >= size, so the page is cut at the list end. With 9
            // words and start 0, 9 > 8 gives lastIndex 9, which is the whole list.
            if (hotLastIndex + 9 > mPresetHotStringList.size() - 1) {
                lastIndex = mPresetHotStringList.size();
            } else {
                lastIndex = hotLastIndex + 9;
            }
            mHotStringList.clear();
            mHotStringList.addAll(mPresetHotStringList.subList(hotLastIndex, lastIndex));
            hotLastIndex = lastIndex;
            // The row count follows the page size. For example, 9 or 7 words give 3 rows, 5 words
            // give 2 rows, and the last page of a 20-word list, with 2 words, gives 1 row.
            if (mHotStringList.size() > 6) {
                mLayoutManager.setSpanCount(3);
            } else if (mHotStringList.size() > 3) {
                mLayoutManager.setSpanCount(2);
            } else {
                mLayoutManager.setSpanCount(1);
            }

            // The decoration needs both the row count and the item count to find the last
            // spanCount items, which get no bottom gap.
            mItemDecoration.setSpanCount(mLayoutManager.getSpanCount());
            mHotStringAdapter.setSpanCount(mLayoutManager.getSpanCount());
            mItemDecoration.setItemCount(mHotStringList.size());

            mHotStringAdapter.notifyDataSetChanged();
        }
    }

    public SearchHotContainerView.OnHotWordClickListener getmOnHotWordClickListener() {
        return mOnHotWordClickListener;
    }

    public void setmOnHotWordClickListener(SearchHotContainerView.OnHotWordClickListener mOnHotWordClickListener) {
        this.mOnHotWordClickListener = mOnHotWordClickListener;
    }

    private class HotStringAdapter extends RecyclerView.Adapter<HotStringAdapter.AppViewHolder> {

        private int spanCount;

        public void setSpanCount(int spanCount) {
            this.spanCount = spanCount;
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView appItemView = (TextView) mLayoutInflater.inflate(R.layout.item_search_hot_string, parent, false);
            return new AppViewHolder(appItemView);
        }

        @Override
        public void onBindViewHolder(final AppViewHolder vh, int position) {
            // Captured as final so the click listener below forwards exactly the word bound at
            // this position.
            final String msg = mHotStringList.get(position);
            vh.mAppName.setText(msg);
            // On this device the text is black, and on an ink color screen it is switched again to
            // the elink_color_0000ff color.
            if (HiAppBaseStore.isInk202N) {
            	vh.mAppName.setTextColor(HiAppBaseStore.mApp.getResources().getColor(R.color.black));
            	if (ResourceManager.getInstance().isInkColorScreen()) {
            		vh.mAppName.setTextColor(HiAppBaseStore.mApp.getResources().getColor(R.color.elink_color_0000ff));
            	}
            }
            ResourceManager.getInstance().setTextBgFill(vh.mAppName);
            vh.mAppName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored when no listener has been set.
                    if (mOnHotWordClickListener != null) {
                        mOnHotWordClickListener.clickHotWord(msg);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mHotStringList == null ? 0 : mHotStringList.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        class AppViewHolder extends RecyclerView.ViewHolder {

            private TextView mAppName;

            public AppViewHolder(View itemView) {
                super(itemView);
                mAppName = (TextView) itemView;
            }
        }
    }

    /**
     * Spaces grid items by giving every item outside column 0 a left gap and every item except the
     * last spanCount items a bottom gap.
     */
    private class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int width;
        private int height;

        private int spanCount;
        private int itemCount;

        private boolean includeEdge;

        public int getSpanCount() {
            return spanCount;
        }

        public void setSpanCount(int spanCount) {
            this.spanCount = spanCount;
        }

        /**
         * The first argument is stored as height, the bottom gap, despite its name. The second is
         * stored as width, the left gap.
         */
        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.width = spacing;
            this.height = spanCount;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position

            // Items whose position + 1 exceeds this value are the last spanCount items. For
            // example, with 9 items in 3 spans, lastRow is 6, so positions 6, 7 and 8 get no
            // bottom gap.
            int lastRow = itemCount - spanCount;

            // position % spanCount gives 0 for positions 0, 3 and 6 when spanCount is 3. Those
            // items get no left gap.
            int column = position % spanCount; // item column

            outRect.set(
                    column == 0 ? 0 : width,
                    0, // item top
                    0,
                    (position + 1) > lastRow ? 0 : height);//item bottom
            Log.d(TAG, "position:" + position + " lastRow:" + lastRow + " column:" + column + " outRect:" + outRect);
        }

        public int getItemCount() {
            return itemCount;
        }

        public void setItemCount(int itemCount) {
            this.itemCount = itemCount;
        }
    }


}
