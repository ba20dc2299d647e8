package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text with a line through it, for the old size or price beside the new one.
 */
public class TextViewDelLine extends AppCompatTextView {

    public TextViewDelLine(Context context) {
        super(context);
        init();
    }

    public TextViewDelLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewDelLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getPaint().setFlags(getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }
}
