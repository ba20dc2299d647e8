/*
 * A list view that appends a footer showing load-more status and asks a listener for the next
 * page. A FrameLayout container is added as a footer once during construction, and setCanLoadMore
 * later posts adding or removing the inflated footer view inside it. Loading starts from a footer
 * click or, with auto-load on, from scrolling near the end; both move the end state to loading and
 * call the listener. The caller must then report onLoadMoreComplete or onLoadMoreFaild, or the
 * list stays in the loading state. The class registers itself as the scroll listener and forwards
 * events to any listener passed to setOnScrollListener.
 */
package com.zalmevik.hiphone.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalmevik.hiphone.base.R;

public class LoadMoreListView extends InkListView implements AbsListView.OnScrollListener {
    private static final int ENDINT_NORMAL = 0;
    private static final int ENDINT_LOADING = ENDINT_NORMAL + 1;
    private static final int ENDINT_FAILD = ENDINT_LOADING + 1;

    private LayoutInflater mInflater;
    private View mEndRootView;
    private View mEndLoadProgressBar;
    private TextView mEndLoadTipsTextView;

    /**
     * The end state guards against repeated requests: auto-load fires only from the normal state,
     * and a click works from any state except loading.
     */
    private int mEndState = ENDINT_NORMAL;

    private OnLoadMoreListener mLoadMoreListener;
    private OnScrollListener mOnScrollListener;
    private boolean mCanLoadMore = false;
    private boolean mIsAutoLoadMore = false;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the listener instead of registering it, so this class, registered in init, stays
        // the list's only scroll listener and forwards each event.
        this.mOnScrollListener = l;
    }

    public boolean isCanLoadMore() {
        return mCanLoadMore;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.mCanLoadMore = canLoadMore;
        // The footer change runs later on the message queue; each posted runnable reads
        // mCanLoadMore when it runs, so after quick repeated calls the last value wins.
        post(new Runnable() {
            @Override
            public void run() {
                if (mCanLoadMore) {
                    addFooterView();
                } else {
                    removeFooterView();
                }
            }
        });
    }

    public boolean isAutoLoadMore() {
        return mIsAutoLoadMore;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.mIsAutoLoadMore = autoLoadMore;
    }

    private void init(Context context) {
        setCacheColorHint(0);
        mInflater = LayoutInflater.from(context);

        footContaner = new FrameLayout(context);
        footContaner.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The empty container is added once here, so showing or hiding the footer later only
        // changes the container's children, not the list's footer views.
        addFooterView(footContaner);
        mEndRootView = mInflater.inflate(R.layout.neteaselist_loadmoreview, null);
        mEndLoadProgressBar = mEndRootView.findViewById(R.id.load_more_progress);
        mEndLoadTipsTextView = (TextView) mEndRootView.findViewById(R.id.load_more_tx);

        mEndRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click from the normal or failed state starts loading, which makes the failed
                // footer a retry button.
                if (mCanLoadMore && mEndState != ENDINT_LOADING) {
                    changeEndViewByState(ENDINT_LOADING);
                    LoadMoreListView.this.onLoadMore();
                }
            }
        });
        // 设置滚动监听
        super.setOnScrollListener(this);

    }

    @SuppressLint("InflateParams")
    private void addFooterView() {
        // addView would throw if the footer already had a parent, so it is added only when the
        // container is empty.
        if (footContaner.getChildCount() == 0) {
            footContaner.addView(mEndRootView);
        }
    }

    private void removeFooterView() {
        if (footContaner.getChildCount() > 0) {
            footContaner.removeAllViews();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibileItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibileItem, visibleItemCount, totalItemCount);
        }

        /*
         * 距列表末尾不足6项时自动触发加载更多
         */
        if (mCanLoadMore && firstVisibileItem + visibleItemCount >= totalItemCount - 6 && mEndState == ENDINT_NORMAL
                && mIsAutoLoadMore) {
            changeEndViewByState(ENDINT_LOADING);
            onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    private void changeEndViewByState(int endState) {
        // While loading more is off, only a return to the normal state is recorded. Repeating the
        // current state is also ignored.
        if (mCanLoadMore || endState == ENDINT_NORMAL) {
            if (endState != mEndState) {
                mEndState = endState;
                switch (mEndState) {
                    case ENDINT_LOADING:
                        mEndLoadTipsTextView.setText(R.string.neteaselist_doing_end_refresh);
                        mEndLoadTipsTextView.setVisibility(View.VISIBLE);
                        mEndLoadProgressBar.setVisibility(View.VISIBLE);
                        break;
                    case ENDINT_FAILD:
                        mEndLoadTipsTextView.setText(R.string.neteaselist_end_click_load_more);
                        mEndLoadTipsTextView.setVisibility(View.VISIBLE);
                        mEndLoadProgressBar.setVisibility(View.GONE);
                        break;
                    case ENDINT_NORMAL:
                        mEndLoadTipsTextView.setText(R.string.neteaselist_end_load_more);
                        mEndLoadTipsTextView.setVisibility(View.VISIBLE);
                        mEndLoadProgressBar.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Assigned in init before any footer method can run.
     */
    private FrameLayout footContaner;

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public void setOnLoadListener(OnLoadMoreListener loadMoreListener) {
        this.mLoadMoreListener = loadMoreListener;
    }

    /**
     * 当前状态为正在加载更多时不会触发onLoadMore() onLoadMore回调需要用户自己处理加载数据
     * 加载成功应该调用onLoadMoreComplete() 加载失败应该调用onLoadMoreFaild()
     */
    private void onLoadMore() {
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore();
        }
    }

    /**
     * 加载更多完成，不是所有数据加载完毕
     */
    public void onLoadMoreComplete() {
        // Returning to normal lets the next click or near-end scroll load again, and this applies
        // even while loading more is off.
        changeEndViewByState(ENDINT_NORMAL);

    }

    /**
     * 加载更多失败
     */
    public void onLoadMoreFaild() {
        // Ignored while loading more is off. The failed state shows the click-to-load text and
        // stops auto-loading, which requires the normal state.
        changeEndViewByState(ENDINT_FAILD);
    }

    public static interface OnLoadMoreListener {
        public void onLoadMore();
    }
}
