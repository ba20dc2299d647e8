/*
 * Provides a RecyclerView that hides its vertical scroll bar whenever HiAppBaseStore.isInk202N is
 * set.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.zalmevik.hiphone.base.HiAppBaseStore;

public class InkRecycleView extends RecyclerView {
    public InkRecycleView(Context context) {
        super(context);
        init();
    }

    public InkRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InkRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The flag is read once per construction, so views created before it changes keep their
        // scroll bar setting.
        if(HiAppBaseStore.isInk202N) {
            setVerticalScrollBarEnabled(false);
        }

    }
}
