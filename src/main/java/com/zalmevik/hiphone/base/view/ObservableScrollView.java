/*
 * A NestedScrollView that passes each scroll-position change to a single ScrollViewListener set
 * through setScrollViewListener. A later call replaces the earlier listener, and null stops the
 * reports.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

import com.zalmevik.hiphone.base.listener.ScrollViewListener;

/**
 * Scroll view that reports every scroll change to a listener.
 */
public class ObservableScrollView extends NestedScrollView {
    private ScrollViewListener scrollViewListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // super runs first so the view's own scroll handling is finished before the listener hears
        // of it. The listener gets this view plus the new and old offsets, e.g. y 120 after oldy
        // 80.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
