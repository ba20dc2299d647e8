/*
 * Grid view whose only change is in measuring, so that its height covers every row rather than the
 * height its parent offers.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class SearchGridView extends GridView {

  public SearchGridView(Context context) {
    super(context);
  }

  public SearchGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }


  public SearchGridView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  // Measure with the largest AT_MOST height so the grid expands to show all items
  @Override

  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    // A measure spec stores its mode in the top two bits, so the size is shifted right by two to
    // fit the remaining 30 bits.
    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
            MeasureSpec.AT_MOST));

  }

}
