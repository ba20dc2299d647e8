/*
 * Adds a footer to a list that asks for more rows, either when the user taps the footer or, with
 * auto loading on, when a scroll comes near the end. The list registers itself as its own scroll
 * listener and forwards each event to any outside listener set through setOnScrollListener. A load
 * starts by switching the footer to the loading state and then calling the OnLoadMoreListener. The
 * caller must then report onLoadMoreComplete or onLoadMoreFaild, because no new load starts while
 * the state is loading. setCanLoadMore shows or hides the footer's content.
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
import com.zalmevik.hiphone.base.common.ResourceManager;

public class LoadMoreListViewColor extends InkListView implements
        AbsListView.OnScrollListener {
    /**
     * Footer states kept in mEndState. Scrolling starts a load only from NORMAL, while a tap
     * starts one from NORMAL or FAILD.
     */
    private final static int ENDINT_NORMAL = 0;
    private final static int ENDINT_LOADING = 1;
    private final static int ENDINT_FAILD = 2;
    /**
     * 尾部刷新布局
     */
    private View mEndRootView;
    /**
     * 尾部刷新文字状态
     */
    private TextView mEndLoadTipsTextView;
    /**
     * 尾部刷新进度条
     */
    private View mEndLoadProgressBar;
    /**
     * 刷新状态, 0:正常, 1:正在刷新, 2:刷新失败
     */
    private int mEndState = ENDINT_NORMAL;
    /**
     * 是否可以加载更多
     */
    private boolean mCanLoadMore = false;
    /**
     * 滚动到列表末尾附近时是否自动加载更多, FALSE:需要点击加载, TRUE:滚动到指定位置自动加载
     */
    private boolean mIsAutoLoadMore = false;
    /**
     * Outside listener. The list gives itself to super in init, so the override below only stores
     * the caller's listener here, and both scroll callbacks pass each event on to it first.
     */
    private OnScrollListener mOnScrollListener;
    /**
     * Added as a list footer once in init and never removed. Showing or hiding the tip only adds
     * or removes mEndRootView inside it, so the list keeps an empty footer while loading more is
     * off.
     */
    private FrameLayout footContaner;

    private LayoutInflater mInflater;
    public LoadMoreListViewColor(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListViewColor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public LoadMoreListViewColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    public boolean isCanLoadMore() {
        return mCanLoadMore;
    }

    /**
     * The footer change is posted to the view's message queue and reads mCanLoadMore when it runs.
     * If true and then false are set before the posted runs, both runs see false and the footer
     * ends up empty.
     */
    public void setCanLoadMore(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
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

    public void setAutoLoadMore(boolean mIsAutoLoadMore) {
        this.mIsAutoLoadMore = mIsAutoLoadMore;
    }

    private void init(Context context) {
        setCacheColorHint(0);
        mInflater = LayoutInflater.from(context);
        footContaner = new FrameLayout(context);
        footContaner.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Added in the constructor, so the footer is in place before any adapter is set on the
        // list.
        addFooterView(footContaner);
        // Inflated once with no parent and kept, so the same view, with its click listener, is
        // reused each time the footer is shown again.
        mEndRootView =  mInflater.inflate(R.layout.neteaselist_loadmoreview, null);
        mEndLoadProgressBar = mEndRootView.findViewById(R.id.load_more_progress);
        mEndLoadTipsTextView = (TextView)mEndRootView.findViewById(R.id.load_more_tx);
        mEndRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while a load is running is ignored, so a second load cannot start until
                // the caller reports the result.
                if (mCanLoadMore && mEndState != ENDINT_LOADING) {
                    changeEndViewByState(ENDINT_LOADING);
                    onLoadMore();
                }
            }
        });

        // Goes to super because the override of setOnScrollListener only stores the outside
        // listener.
        super.setOnScrollListener(this);
    }

    @SuppressLint("InflateParams")
    private void addFooterView(){
        // The tip view is added only when the container is empty, since adding a view that already
        // has a parent throws.
        if(footContaner.getChildCount()==0) {
            footContaner.addView(mEndRootView);
        }
    }

    private void removeFooterView(){
        if(footContaner.getChildCount()>0) {
            footContaner.removeAllViews();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }

        // Auto load more once the list is scrolled near its end
        if (mCanLoadMore
                && ((firstVisibleItem + visibleItemCount) >= totalItemCount - 6)
                && (mEndState == ENDINT_NORMAL) && mIsAutoLoadMore) {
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

    /**
     * 设置底部的加载更多状态
     */
    private void changeEndViewByState(int state) {
        // The state is stored even when loading more is off, so the footer is right when it is
        // shown again. Repeating the current state does not redraw the footer.
        if (state != mEndState) {
            // The tip text is visible in all three states, and the progress view shows only while
            // loading.
            mEndState = state;
            switch (mEndState) {
                case ENDINT_NORMAL:
                    mEndLoadTipsTextView
                            .setText(R.string.neteaselist_end_load_more);
                    mEndLoadTipsTextView.setVisibility(View.VISIBLE);
                    mEndLoadProgressBar.setVisibility(View.GONE);
                    break;
                case ENDINT_LOADING:
                    mEndLoadTipsTextView
                            .setText(R.string.neteaselist_doing_end_refresh);
                    mEndLoadTipsTextView.setVisibility(View.VISIBLE);
                    mEndLoadProgressBar.setVisibility(View.VISIBLE);
                    break;
                case ENDINT_FAILD:
                    mEndLoadTipsTextView
                            .setText(R.string.neteaselist_end_click_load_more);
                    mEndLoadTipsTextView.setVisibility(View.VISIBLE);
                    mEndLoadProgressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * 加载更多监听
     */
    private OnLoadMoreListener mLoadMoreListener;

    // 加载更多接口
    public interface OnLoadMoreListener {
        /**
         * 加载更多
         */
        void onLoadMore();
    }

    public void setOnLoadListener(OnLoadMoreListener l) {
        mLoadMoreListener = l;
    }

    /**
     * Runs after the footer has been switched to loading. If no listener is set, the state stays
     * LOADING until onLoadMoreComplete or onLoadMoreFaild is called.
     */
    private void onLoadMore() {
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore();
        }
    }

    /**
     * 加载更多完成
     */
    public void onLoadMoreComplete() {
        // Going back to NORMAL lets the next scroll near the end start another load when auto
        // loading is on.
        changeEndViewByState(ENDINT_NORMAL);
    }

    public void onLoadMoreFaild() {
        // Shows the tap-to-load text. Loads from here start only by tapping the footer.
        changeEndViewByState(ENDINT_FAILD);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with AT_MOST and a very large height so the ListView adds up the heights of all
        // its rows instead of keeping to the parent's height. Otherwise the spec passed in is used
        // unchanged.
        boolean isNotInkScreen = ResourceManager.getInstance().isNotInkScreen();
        if(isNotInkScreen){
            super.onMeasure(widthMeasureSpec, MeasureSpec
                    .makeMeasureSpec(Integer.MAX_VALUE >> 2,
                            MeasureSpec.AT_MOST));
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
