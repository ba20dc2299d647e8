/*
 * An EditText that draws a grey underline after its normal drawing, 2 px above the bottom edge and
 * ending 2 px short of the right edge.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zalmevik.hiphone.base.R;

public class UnderLineEditText extends EditText {

    private Paint paint;


    public UnderLineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        // The stroke width is left at the default 0, which Android draws as a one-pixel hairline.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.color_a9a9a9));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        canvas.drawLine(0, getHeight()-2,  -2 + getWidth(), getHeight()-2, paint);
    }

}
