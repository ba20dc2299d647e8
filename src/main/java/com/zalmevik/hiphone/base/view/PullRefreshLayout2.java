package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-down-to-refresh container of a list: pulling calls OnRefreshListener.onRefresh, and
 * setRefreshing(false) ends the spinner when the data is back.
 */
public class PullRefreshLayout2 extends SwipeRefreshLayout {

    public PullRefreshLayout2(Context context) {
        super(context);
    }

    public PullRefreshLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
