/*
 * A ListView that never scrolls by itself: it measures tall enough to show every item, for use
 * inside a scrolling parent. On Ink202N screens its vertical scroll bar is also hidden.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.zalmevik.hiphone.base.HiAppBaseStore;

/**
 * Description: Ink202N屏上隐藏竖向滑动条,高度按内容全部展开
 */

public class ColorMeasureListView extends ListView {

    public ColorMeasureListView(Context context) {
        super(context);
        init();
    }

    public ColorMeasureListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorMeasureListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (HiAppBaseStore.isInk202N) {
            setVerticalScrollBarEnabled(false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //高度不受父容器限制,展开显示全部条目
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
