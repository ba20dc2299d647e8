/*
 * Provides a ScrollView that hides its vertical scroll bar whenever HiAppBaseStore.isInk202N is
 * set.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.zalmevik.hiphone.base.HiAppBaseStore;

public class InkScrollView extends ScrollView {
    public InkScrollView(Context context) {
        super(context);
        init();
    }

    public InkScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InkScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The flag is read once per construction, so changing it later has no effect on views that
        // already exist.
        if(HiAppBaseStore.isInk202N) {
            setVerticalScrollBarEnabled(false);
        }
    }
}
