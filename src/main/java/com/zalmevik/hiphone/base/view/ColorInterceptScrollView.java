/*
 * A ScrollView that turns off its vertical scroll bar when HiAppBaseStore.isInk202N is set. Every
 * constructor runs the same init, so views built from code or from XML behave alike. Touch
 * interception is left to ScrollView.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.zalmevik.hiphone.base.HiAppBaseStore;

/**
 * Description: Ink202N屏上隐藏竖向滑动条
 */

public class ColorInterceptScrollView extends ScrollView {

    public ColorInterceptScrollView(Context context) {
        super(context);
        init();
    }

    public ColorInterceptScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorInterceptScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The flag is read once at construction; later changes to it do not affect existing views.
        if (HiAppBaseStore.isInk202N) {
            setVerticalScrollBarEnabled(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ev.getAction();
        return super.onInterceptTouchEvent(ev);
    }
}
