/*
 * Builds the hot-search area by filling an inner LinearLayout with one child per entry of the
 * shared HiAppBaseStore.hotWords list. Entries of info type 7 with non-empty hot words become a
 * SearchHotWordView, and entries of type 1 become a HorizontalAppListView. showHotString asks
 * UtilTools.getHotWords to load the list when it is empty, and builds directly when it is not. In
 * both cases the build runs only when a listener is set and its canShowHotString returns true. The
 * listener must be set before showHotString, because it is handed to each word view as that view
 * is created.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.logging.HiLog;

public class SearchHotContainerView extends LinearLayout {
	private Context mContext;
    private LinearLayout mLayout_search_hot_container;
    /**
     * Set on the first build so that later showHotString calls cannot add the same children again;
     * only init resets it.
     */
    private boolean isAddedView = false;
    private LayoutInflater mLayoutInflater;
    private OnHotWordClickListener mOnHotWordClickListener;

    public SearchHotContainerView(Context context) {
        this(context, null);
    }

    public SearchHotContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchHotContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mLayoutInflater.inflate(R.layout.layout_search_word_container, this);
        mLayout_search_hot_container = (LinearLayout) findViewById(R.id.layout_search_hot_container);
        isAddedView = false;
    }

    public void showHotString(){
        // An empty shared list is treated as not loaded yet. Only the success callback is handled,
        // so nothing is built when the load does not report success.
        if (HiAppBaseStore.hotWords.size() == 0) {
            UtilTools.getHotWords(new UtilTools.OnHotWordsLoadListener() {
                @Override
                public void onLoadSuccess() {
                    // The listener is checked inside the callback as well, since it is read when
                    // the load reports success rather than when showHotString was called.
                    if (mOnHotWordClickListener != null && mOnHotWordClickListener.canShowHotString()) {
                        addItemShowView();
                    }
                }
            });
        } else {
            if (mOnHotWordClickListener != null && mOnHotWordClickListener.canShowHotString()) {
                addItemShowView();
            }
        }
    }

    private void addItemShowView() {
        // Only the first call adds children. Any later call skips straight to making the view
        // visible, so entries added to the shared list afterwards are not shown.
        if (!isAddedView) {
            isAddedView = true;
            for (int i = 0; i < HiAppBaseStore.hotWords.size(); i++) {
                MobileAppInfo info = HiAppBaseStore.hotWords.get(i);
                // type 7: hot word group, type 1: topic app list
                if (info.getInfoType() == 7) {
                    if (!TextUtils.isEmpty(info.getHotwords())) {
                        SearchHotWordView hotWordView = new SearchHotWordView(mContext);
                        // The listener is copied into the word view when the view is created, so a
                        // listener set later does not reach word views that already exist.
                        hotWordView.setmOnHotWordClickListener(mOnHotWordClickListener);
                        hotWordView.setHotWords(info);
                        LinearLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        mLayout_search_hot_container.addView(hotWordView, layoutParams);
                    }
                } else if (info.getInfoType() == 1) {
                    HorizontalAppListView horizontalAppListView = new HorizontalAppListView(mContext);
                    // The loop index is passed along as the entry's position in the shared list.
                    horizontalAppListView.setTopicData(info, i);
                    LinearLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    mLayout_search_hot_container.addView(horizontalAppListView, layoutParams);
                }
            }
            HiLog.d("addItemShowView:" + HiAppBaseStore.hotWords.size());
        }
        // Runs on every call, even when no entry matched type 7 or type 1 and the container stayed
        // empty.
        setVisibility(View.VISIBLE);
    }

    public OnHotWordClickListener getmOnHotWordClickListener() {
        return mOnHotWordClickListener;
    }

    public void setmOnHotWordClickListener(OnHotWordClickListener mOnHotWordClickListener) {
        this.mOnHotWordClickListener = mOnHotWordClickListener;
    }

    /**
     * clickHotWord receives the text of a tapped word. canShowHotString decides whether a build
     * may run at all.
     */
    public interface OnHotWordClickListener {
        void clickHotWord(String word);
        boolean canShowHotString();
    }
}
