/*
 * Progress bar that each of its three constructors switches to indeterminate mode, so it shows an
 * endless animation instead of a progress value.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Spinning loading indicator shown while a page waits for its data.
 */
public class HmctLoadingView extends ProgressBar {

    public HmctLoadingView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public HmctLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public HmctLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }
}
