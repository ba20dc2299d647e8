/*
 * Stops the app bar from being dragged directly by touch unless this is enabled; it starts
 * disabled. setCanMove toggles that rule, and an ACTION_DOWN on the bar is refused while it is
 * off.
 */
package com.zalmevik.hiphone.base.util;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TitleBehavior extends AppBarLayout.Behavior {
    private boolean isCanMove = false;

    public TitleBehavior(){
        super();
    }

    /**
     * CoordinatorLayout uses this constructor when the behavior is declared in a layout XML.
     */
    public TitleBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        // Only ACTION_DOWN is refused while moving is off. Any other event goes to the base
        // behavior unchanged.
        if(!isCanMove&&ev.getAction() == MotionEvent.ACTION_DOWN){
            return false;
        }
        return super.onTouchEvent(parent, child, ev);
    }

    //设置是否可以移动Title
    public void setCanMove(boolean canMove) {
        this.isCanMove = canMove;
    }

    //判断Title是否可以移动，false顶部标题栏禁止滚动、true顶部标题栏允许滚动
    public boolean isCanMove() {
        return isCanMove;
    }
}
