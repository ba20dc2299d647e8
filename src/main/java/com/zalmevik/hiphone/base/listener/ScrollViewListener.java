/*
 * Callback for a scroll of an ObservableScrollView, given the new and the previous x and y
 * offsets.
 */
package com.zalmevik.hiphone.base.listener;

import com.zalmevik.hiphone.base.view.ObservableScrollView;

public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
