/*
 * Draws a horizontal progress bar used as a button, with a centered label whose color inverts as
 * progress advances. setProgress picks one of three text states from the progress value, the
 * enabled flag and the 202N device flag, and swaps in a disabled drawable when the view is
 * disabled. onDraw then draws an optional underline and the label. The label is rendered into an
 * off-screen bitmap, where a white rectangle as wide as the progress fraction is blended with
 * SRC_IN, so only the covered part of the text turns white. Nothing is drawn until setText
 * supplies a label, and touch events only drive the underline's visibility.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;

public class InverseColorProgressBar extends ProgressBar {
    /**
     * The three text states are consecutive ints starting at 101; onDraw treats any value other
     * than the white or disabled one as the blue state.
     */
    private static final int STATE_BLUE_TEXT = 101;
    private static final int STATE_WHITE_TEXT = STATE_BLUE_TEXT + 1;
    private static final int STATE_DISABLED_TEXT = STATE_WHITE_TEXT + 1;

    private Context mContext;
    private Paint mPaint;

    private PorterDuffXfermode mPorterDuffXfermode;

    /**
     * 存放当前ProgressBar的状态
     */
    private int mState = STATE_BLUE_TEXT;


    /**
     * Kept as a float so the overlay width getWidth() * mProgress / 100 is computed in floating
     * point; at width 300 and progress 45 the white cover is 135 pixels wide.
     */
    private float mProgress;

    /**
     * 存放ProgressBar显示的文本
     */
    private String mText;

    /**
     * 点击区域控制
     */
    private boolean mIsTouched = false;

    /**
     * 是否需要下划线
     */
    private boolean mNeedBottomLine = false;

    /**
     * 下划线高度
     */
    private int mBottomLineHeight;

    /**
     * Read from the type attribute in init; 0 selects the detail-page disabled drawables and 16sp
     * text, and any other value selects the list-button drawables and 12sp text.
     */
    private int mType = 0;

    /**
     * 图标与文字间距
     */
    private static final float ICON_TEXT_SPACING_DP = 5;

    public static final float TEXT_SIZE_LIST_SP = 12.0f;
    public static final float TEXT_SIZE_DETAIL_SP = 16.0f;

    /**
     * @param context 上下文
     */
    public InverseColorProgressBar(Context context) {
        // This constructor passes the platform horizontal style explicitly, while the two-argument
        // one leaves the style to the attributes and ProgressBar's default.
        super(context,null,android.R.attr.progressBarStyleHorizontal);
        mContext = context;
        init(null);
    }

    /**
     * @param context 上下文
     * @param attrs   属性集
     */
    public InverseColorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    /**
     * Each state change requests a redraw so onDraw picks up the new text color.
     */
    private synchronized void setState(int state) {
        mState = state;
        invalidate();
    }

    @Override
    public synchronized void setProgress(int progress) {
        // The value is stored before branching because on the 202N device an enabled bar at full
        // progress resets it to 0, which leaves both the bar and the white overlay empty and the
        // label blue.
        mProgress = progress;
        // At 100 or more an enabled bar shows white text, except on 202N. A disabled bar gets a
        // disabled drawable chosen by mType and grey text whatever the progress. Below 100 an
        // enabled bar keeps blue text.
        if (progress >= 100) {
            if (isEnabled()) {
                if (HiAppBaseStore.isInk202N) { //202N
                    mProgress = 0;
                    setState(STATE_BLUE_TEXT);
                } else {
                    setState(STATE_WHITE_TEXT);
                }
            } else {
                if (mType == 0) {
                    if (HiAppBaseStore.isInk202N) { //202N
                        setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.elink_app_detail_progressbar_drawable_disabled));
                    } else {
                        setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.app_detail_progressbar_drawable_disabled));
                    }
                } else {
                    if (HiAppBaseStore.isInk202N) { //202N
                        setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.elink_progressbar_drawable_list_btn_disabled));
                    } else {
                        setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.progressbar_drawable_list_btn_disabled));
                    }
                }
                setState(STATE_DISABLED_TEXT);
            }

        } else {
            if (isEnabled()) {
                setState(STATE_BLUE_TEXT);
            } else {
                if (mType == 0) {
                    if (HiAppBaseStore.isInk202N) { //202N
                        setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.elink_app_detail_progressbar_drawable_disabled));
                    } else {
                        setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.app_detail_progressbar_drawable_disabled));
                    }
                } else {
                    if (HiAppBaseStore.isInk202N) { //202N
                        setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.elink_progressbar_drawable_list_btn_disabled));
                    } else {
                        setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.progressbar_drawable_list_btn_disabled));
                    }
                }
                setState(STATE_DISABLED_TEXT);
            }
        }
        // Hands ProgressBar the possibly reset value so the drawn bar matches mProgress; the cast
        // loses nothing because mProgress only ever receives an int.
        super.setProgress((int) mProgress);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 按钮普通下划线为A7机型专属
        if (ResourceManager.getInstance().isInkA7Style()) {
            drawBottomLine(canvas);
        }

        // The state only chooses the text color; passing false always takes the inverse-color
        // bitmap path in drawIconAndText.
        switch (mState) {
            case STATE_WHITE_TEXT:
                drawIconAndText(canvas, STATE_WHITE_TEXT, false);
                break;
            case STATE_DISABLED_TEXT:
                drawIconAndText(canvas, STATE_DISABLED_TEXT, false);
                break;
            default: {
                drawIconAndText(canvas, STATE_BLUE_TEXT, false);
            }
            break;
        }
    }

    /**
     * 初始化
     *
     * @param attrs 属性集
     */
    private void init(AttributeSet attrs) {
        // With null attrs, as from the one-argument constructor, no attribute values are found and
        // the defaults 0 and false apply.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.ICPBAttrs);
        mType = typedArray.getInt(R.styleable.ICPBAttrs_type, 0);
        mNeedBottomLine = typedArray.getBoolean(R.styleable.ICPBAttrs_bottom_line, false);

        setIndeterminate(false);
        setIndeterminateDrawable(ContextCompat.getDrawable(mContext, android.R.drawable.progress_indeterminate_horizontal));
        // A max of 100 matches both the full-progress test in setProgress and the division by 100
        // in the overlay width.
        setMax(100);

        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTypeface(Typeface.DEFAULT);

        // SRC_IN keeps only the parts of the white rectangle that land on text pixels already in
        // the bitmap, which recolors just the covered letters.
        mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        ResourceManager.getInstance().setProgressbarDrawable(mContext, this);
        ResourceManager.getInstance().setBtnBgNormalBlue(this);

        if (mType == 0) {
            // sp2px rounds to the nearest pixel: 16sp at a scaledDensity of 2.0 gives 32.5,
            // truncated to 32.
            mPaint.setTextSize(sp2px(mContext, 16));
        } else {
            mPaint.setTextSize(sp2px(mContext, 12));
        }

        // Recycled only after every attribute has been read from the array.
        typedArray.recycle();
    }

    /**
     * 不同状态下的初始化
     *
     * @param state 状态值
     */
    private void initForState(int state) {
        // The default branch serves the blue state; its color also depends on whether
        // ResourceManager reports a color ink screen on 202N.
        switch (state) {
            case STATE_WHITE_TEXT:
                mPaint.setColor(Color.WHITE);
                break;
            case STATE_DISABLED_TEXT:
                if (HiAppBaseStore.isInk202N) {
                    mPaint.setColor(ContextCompat.getColor(mContext, R.color.color_cccccc));//202N
                } else {
                    mPaint.setColor(ContextCompat.getColor(mContext, R.color.color_a9a9a9));
                }
                break;
            default: {
                if (HiAppBaseStore.isInk202N) {
                    if (ResourceManager.getInstance().isInkColorScreen()) {
                        mPaint.setColor(ContextCompat.getColor(mContext, R.color.elink_color_0000ff));
                    } else {
                        mPaint.setColor(ContextCompat.getColor(mContext, R.color.black));
                    }
                } else {
                    mPaint.setColor(ContextCompat.getColor(mContext, R.color.hisense_vision_five));
                }
            }
            break;
        }
    }

    /**
     * 在画布上绘制字符串，使其处于中心位置
     *
     * @param canvas     画布
     * @param state      当前状态值
     * @param needBottom 为true时直接绘制文字，否则按进度反色绘制
     */
    private void drawIconAndText(Canvas canvas, int state, boolean needBottom) {
        String text = getText();
        // A null or empty label draws nothing, not even the progress overlay.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // The color is reset on every draw because the previous bitmap pass left the paint white
        // and drawBottomLine may have set it black or transparent.
        initForState(state);

        Rect rect = new Rect();
        mPaint.setStrokeWidth(0);
        // The bounds center the text: at width 200 and height 60, with bounds left 0, right 80,
        // top -20, bottom 4, centerX is 40 and centerY is -8, so the text is drawn at x 60 with
        // its baseline at y 38.
        mPaint.getTextBounds(text, 0, text.length(), rect);

        if (needBottom) {
            canvas.drawText(text, (getWidth() / 2 - rect.centerX()), getHeight() / 2 - rect.centerY(),
                    mPaint);
        } else {
            float textX = getWidth() / 2 - rect.centerX();
            float textY = getHeight() / 2 - rect.centerY();

            // A new bitmap the size of the view is built on every frame, so this path needs a
            // laid-out view, since createBitmap rejects a zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(bitmap);

            // 画蓝色字体
            canvas2.drawText(text, textX, textY, mPaint);

            // 设置混合模式
            mPaint.setXfermode(mPorterDuffXfermode);

            // 画白色矩形(根据Progress的变化，逐渐扩大)。与蓝色的文字交集部分由蓝色变成白色，而蓝色的圆角矩形不受影响。依然是蓝色
            mPaint.setColor(Color.WHITE);
            // The cover grows from the left edge; at width 200 and progress 40 it spans x 0 to 80.
            canvas2.drawRect(new RectF(0, 0, getWidth() * mProgress / 100, getHeight()), mPaint);

            // 将bitmap绘制到屏幕
            canvas.drawBitmap(bitmap, 0, 0, null);
            // Clearing the xfermode makes later draws with the shared paint blend normally again.
            mPaint.setXfermode(null);

            if (!bitmap.isRecycled()) {
                // The bitmap is released right after use because the next frame builds a new one.
                bitmap.recycle();
            }
        }
    }

    private void drawBottomLine(Canvas canvas) {
        // The flag comes from the bottom_line attribute; onDraw calls this only in the A7 style.
        if (mNeedBottomLine) {
            mPaint.setColor(getResources().getColor(android.R.color.black));
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // 抗锯齿
            mPaint.setAntiAlias(true);
            mBottomLineHeight = getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline3);
            mPaint.setStrokeWidth(mBottomLineHeight);

            float mlineWidth = getWidth();
            // The line is inset by demen_6 on each side, so startX equals that inset: at width 200
            // with an inset of 12 the line runs from x 12 to x 188.
            float lineWidth = mlineWidth - 2 * getResources().getDimensionPixelOffset(R.dimen.demen_6);
            float height = getResources().getDimensionPixelOffset(R.dimen.commononepxfordividerline3);
            float startX = (mlineWidth - lineWidth) / 2;

            // While the bar is not focused, hovered or touched, the line is drawn transparent and
            // so cannot be seen; otherwise it is black.
            if (!isFocused() && !isHovered() && !mIsTouched) {
                mPaint.setColor(getResources().getColor(android.R.color.transparent));
                canvas.drawLine(startX, getHeight() - height, mlineWidth - startX, getHeight() - height,
                        mPaint);
            } else {
                mPaint.setColor(getResources().getColor(android.R.color.black));
                canvas.drawLine(startX, getHeight() - height, mlineWidth - startX, getHeight() - height,
                        mPaint);
            }
        }
    }

    /**
     * @return mText
     */
    private String getText() {
        return mText;
    }

    /**
     * @param text 文本
     */
    public void setText(String text) {
        mText = text;
        invalidate();
    }

    /**
     * @param resid 资源文本id
     */
    public void setText(int resid) {
        mText = mContext.getString(resid);
        invalidate();
    }

    /**
     * @param textWidth 字符串的宽
     * @param padding   left padding和right padding
     * @param iconWidth 图标的宽
     * @param onLeft    图标是否在字符串左边
     * @return 字符串起始的x值
     */
    private float getOffsetX(float textWidth, float padding, float iconWidth, boolean onLeft) {
        float totalWidth = textWidth + padding * 2 + dip2px(mContext, iconWidth);
        float iconT = iconWidth;
        if (!onLeft) {
            iconT = 0;
        }
        return (totalWidth) / 2 - textWidth - iconT;
    }

    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 5dp at density
        // 1.5 gives 7.5 + 0.5 = 8.
        return (int) (dpValue * scale + 0.5f);
    }

    private static int sp2px(Context context, float spValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down and move show the underline, up and cancel hide it. invalidate runs on every event
        // so the change appears at once, and super still handles clicks.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsTouched = true;
                break;
            case MotionEvent.ACTION_MOVE:
                mIsTouched = true;
                break;
            case MotionEvent.ACTION_UP:
                mIsTouched = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsTouched = false;
                break;
            default:
                break;
        }
        invalidate();
        return super.onTouchEvent(event);
    }

}
