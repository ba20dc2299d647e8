/*
 * A Universal Image Loader displayer that wraps each loaded bitmap in a drawable with selectable
 * rounded corners. The drawable stretches the bitmap over its bounds through a shader matrix and
 * draws a rounded rectangle. It then paints square patches of the same image over each corner
 * whose bit is not set in the mask, so those corners come out sharp.
 */
package com.zalmevik.hiphone.base.view.roundimageview;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Image-loader displayer that rounds only the chosen corners of a picture. corners is a sum of
 * CORNER_TOP_LEFT, CORNER_TOP_RIGHT, CORNER_BOTTOM_LEFT and CORNER_BOTTOM_RIGHT; 15 rounds all four.
 */
public class FlexibleRoundedBitmapDisplayer implements BitmapDisplayer {
    /**
     * Each corner has its own bit, so any subset can be ORed together. For example,
     * CORNER_TOP_LEFT | CORNER_TOP_RIGHT is 3 and rounds only the top edge.
     */
    public static final int CORNER_TOP_LEFT = 1;
    public static final int CORNER_TOP_RIGHT = 1 << 1;
    public static final int CORNER_BOTTOM_LEFT = 1 << 2;
    public static final int CORNER_BOTTOM_RIGHT = 1 << 3;
    public static final int CORNER_ALL = CORNER_TOP_LEFT | CORNER_TOP_RIGHT | CORNER_BOTTOM_LEFT | CORNER_BOTTOM_RIGHT;

    protected final int cornerRadius;
    protected final int corners;

    public FlexibleRoundedBitmapDisplayer(int cornerRadiusPixels, int corners) {
        this.cornerRadius = cornerRadiusPixels;
        this.corners = corners;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // A new drawable is made on each display call, so the radius and corner mask are fixed for
        // that bitmap.
        imageAware.setImageDrawable(new FlexibleRoundedDrawable(bitmap, cornerRadius, corners));
    }

    public static class FlexibleRoundedDrawable extends Drawable {
        private final float cornerRadius;
        private final int corners;
        private final RectF mRect = new RectF();
        private final RectF mBitmapRect;
        private final BitmapShader bitmapShader;
        private final Paint paint;
        private final android.graphics.Matrix shaderMatrix = new android.graphics.Matrix();

        public FlexibleRoundedDrawable(Bitmap bitmap, int cornerRadius, int corners) {
            this.cornerRadius = cornerRadius;
            this.corners = corners;
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mBitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(bitmapShader);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            mRect.set(0, 0, bounds.width(), bounds.height());
            // FILL maps the whole bitmap onto the whole bounds without keeping its aspect ratio: a
            // 200x100 bitmap in 100x100 bounds is squeezed to half its width.
            shaderMatrix.setRectToRect(mBitmapRect, mRect, android.graphics.Matrix.ScaleToFit.FILL);
            bitmapShader.setLocalMatrix(shaderMatrix);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, paint);
            float w = mRect.width();
            float h = mRect.height();
            // For the patches, the radius is limited to half the shorter side: radius 40 in a
            // 60x200 drawable gives r 30.
            float r = Math.min(cornerRadius, Math.min(w, h) / 2f);
            // A clear bit means that corner stays square. An r-by-r square is painted over the
            // rounded corner with the shader paint, filling it with the bitmap's own pixels.
            if ((corners & CORNER_TOP_LEFT) == 0) {
                canvas.drawRect(0, 0, r, r, paint);
            }
            if ((corners & CORNER_TOP_RIGHT) == 0) {
                canvas.drawRect(w - r, 0, w, r, paint);
            }
            if ((corners & CORNER_BOTTOM_LEFT) == 0) {
                canvas.drawRect(0, h - r, r, h, paint);
            }
            if ((corners & CORNER_BOTTOM_RIGHT) == 0) {
                canvas.drawRect(w - r, h - r, w, h, paint);
            }
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the rounded corners leave transparent pixels.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }
    }
}
