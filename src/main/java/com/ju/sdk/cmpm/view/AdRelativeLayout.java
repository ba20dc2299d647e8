/*
 * A RelativeLayout that makes a one-time report the first time it is attached to a window and at
 * least partly visible on screen. While attached, it registers a global-layout listener and a
 * scroll listener on its view tree observer. Those listeners, attachment, and a visibility change
 * to VISIBLE all call adLogReport, which checks visibility through getGlobalVisibleRect. The first
 * check that passes sets hasReportedLog and unregisters the listeners, and detaching unregisters
 * them too.
 */
package com.ju.sdk.cmpm.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * 相对布局
 */
public class AdRelativeLayout extends RelativeLayout {
    private final String TAG = "AdRelativeLayout";


    /**
     * Once set to true, this flag is never reset, so the report happens at most once per instance,
     * even if the view is detached and attached again.
     */
    private boolean hasReportedLog = false;
    private boolean isAttachedToWindow = false;
    /**
     * Starts true because no listeners are registered yet. update and release flip it, so each
     * listener is added or removed at most once per cycle.
     */
    private boolean isReleased = true;


    public AdRelativeLayout(Context context) {
        super(context);
    }

    public AdRelativeLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttachedToWindow = true;
        // Listeners are registered before the first check. If the view is not on screen yet, a
        // later layout or scroll retries the check. If the check passes now, release removes the
        // listeners straight away.
        update();
        adLogReport();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttachedToWindow = false;
        release();
    }


    public void update() {
        if (!isReleased) return;
        isReleased = false;
        getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
    }


    public void release() {
        if (isReleased) return;
        isReleased = true;
        // removeOnGlobalLayoutListener exists only from API 16 (JELLY_BEAN), so older devices use
        // the older removeGlobalOnLayoutListener name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
        }
        getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
    }

    /**
     * 监听布局的可见状态变化
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == View.VISIBLE) {
            adLogReport();
        }
    }


    /**
     * 监听当前页面布局的变化
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (isOnScreen() && !hasReportedLog) {
                adLogReport();
            }
        }
    };

    /**
     * 监听当前页面滚动的变化
     */
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (isOnScreen() && !hasReportedLog) {
                adLogReport();
            }
        }
    };


    private boolean isOnScreen() {
        Rect rect = new Rect();
        // Returns true when some part of the view is still unclipped by its parents in window
        // coordinates. The rectangle itself is discarded.
        return getGlobalVisibleRect(rect);
    }

    private synchronized void adLogReport() {
        boolean onScreen = isOnScreen();
        // All three conditions must hold. isAttachedToWindow stops a visibility change that
        // arrives while detached from reporting.
        if (!hasReportedLog && onScreen && isAttachedToWindow) {
            hasReportedLog = true;

            // After the one report, the layout and scroll listeners have nothing left to do, so
            // they are removed.
            release();

            //todo 上报日志
        }
    }
}
