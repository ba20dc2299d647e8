/*
 * Makes a square framed copy of a bitmap. The source is first rescaled from the bounds of its
 * non-transparent pixels, then the frame drawable is drawn on a new ARGB_8888 bitmap and the photo
 * is drawn centred over it with SRC_ATOP. With SRC_ATOP the photo shows only where the frame has
 * alpha. The shared static Canvas and Rect are used only inside synchronized(sCanvas). Both
 * allocation helpers retry once after System.gc() on OutOfMemoryError and return null if the retry
 * fails too.
 */
package com.zalmevik.hiphone.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class FrameBitmap {

	/**
	 * PaintFlagsDrawFilter clears DITHER_FLAG and sets FILTER_BITMAP_FLAG on every draw through
	 * this canvas.
	 */
	private static final Canvas sCanvas = new Canvas();
	private static final Rect sOldBounds = new Rect();
	static {
		sCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG,
				Paint.FILTER_BITMAP_FLAG));
	}
	/**
	 * Threshold for the ratio of edge pixel counts to content perimeter in getSmartScaledBitmap.
	 */
	private static final double RETANGLE_SAME_PERCENT = 0.630;

	/**
	 * Returns null for a null bitmap and the unchanged source if the frame is missing.
	 * defaultPhotoSize is overwritten by the source width, so the output is width by width and the
	 * source height does not size it.
	 */
	public static Bitmap framePhoto(Bitmap bitmap, int resId,
			int defaultPhotoSize, Context context) {
		if (bitmap == null) {
			return null;
		}
		synchronized (sCanvas) {
			final Drawable frame = context.getResources().getDrawable(resId);
			if (frame == null) {
				return bitmap;
			}
			if (bitmap != null) {
				defaultPhotoSize = bitmap.getWidth();
			}

			// If scaling yields null, the unscaled source is drawn instead.
			Bitmap scaled = getSmartScaledBitmap(context, bitmap);
			if (scaled != null) {
				bitmap = scaled;
			}
			frame.setBounds(0, 0, defaultPhotoSize, defaultPhotoSize);

			Rect padding = new Rect();
			int width = defaultPhotoSize;
			frame.getPadding(padding);
			int height = defaultPhotoSize;
			// the frame is square, so it is drawn without offset
			int dx1 = (width - height) / 2;
			int dy1 = (width - height) / 2;
			Bitmap photoToCrop = createBitmap(width, height,
					Bitmap.Config.ARGB_8888);

			Canvas canvas = sCanvas;
			canvas.setBitmap(photoToCrop);

			// The frame bounds are saved and restored at the end so the drawable keeps the bounds
			// it had before drawing.
			sOldBounds.set(frame.getBounds());

			frame.setBounds(dx1, dy1, dx1 + width, dy1 + height);
			frame.draw(canvas);

			Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			photoPaint.setColor(Color.RED);
			photoPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
			// Integer centring can go negative: a 100-pixel canvas and a 158-pixel photo give an
			// offset of -29, cropping both sides.
			canvas.drawBitmap(
					bitmap,
					(width - bitmap.getWidth()) / 2,
					(height - bitmap.getHeight()) / 2,
					photoPaint);
			frame.setBounds(sOldBounds);
			return photoToCrop;
		}
	}

	// Scales the bitmap according to the bounds of its non-transparent content
	private static Bitmap getSmartScaledBitmap(Context mContext,
			Bitmap mOriginBitmap) {
		// Scans inward from each edge for the first row or column holding any non-transparent
		// pixel, saving its index and pixel count. minXPos holds top, right, bottom, left, while
		// leftUpCount holds top, bottom, left, right. Each scan calls getPixel per pixel, so a
		// mostly transparent image costs up to a full pass per edge. A fully transparent image
		// leaves all bounds 0, giving a 1x1 content box and total 0, and so scale 0.7.
		int width = mOriginBitmap.getWidth();
		int height = mOriginBitmap.getHeight();
		int[] minXPos = { 0, 0, 0, 0 }; // t,r,b,l
		int[] leftUpCount = { 0, 0, 0, 0 }; // t,b,l,r

		// top
		int firstTop = 0;
		for (int i = 0; i < height; ++i) {
			int tempCount = 0;
			for (int j = 0; j < width; ++j) {
				if (mOriginBitmap.getPixel(j, i) != Color.TRANSPARENT) {
					++tempCount;
				}
			}

			if (tempCount > 0) {
				firstTop = i;
				leftUpCount[0] = tempCount;
				break;
			}
		}
		minXPos[0] = firstTop;

		// bottom
		int firstBottom = 0;
		for (int i = height - 1; i >= 0; --i) {
			int tempCount = 0;
			for (int j = 0; j < width; ++j) {
				if (mOriginBitmap.getPixel(j, i) != Color.TRANSPARENT) {
					++tempCount;
				}
			}

			if (tempCount > 0) {
				firstBottom = i;
				leftUpCount[1] = tempCount;
				break;
			}
		}
		minXPos[2] = firstBottom;

		// left
		int firstLeft = 0;
		for (int i = 0; i < width; ++i) {
			int tempCount = 0;
			for (int j = 0; j < height; ++j) {
				if (mOriginBitmap.getPixel(i, j) != Color.TRANSPARENT) {
					++tempCount;
				}
			}

			if (tempCount > 0) {
				firstLeft = i;
				leftUpCount[2] = tempCount;
				break;
			}
		}
		minXPos[3] = firstLeft;

		// right
		int firstRight = 0;
		for (int i = width - 1; i >= 0; --i) {
			int tempCount = 0;
			for (int j = 0; j < height; ++j) {
				if (mOriginBitmap.getPixel(i, j) != Color.TRANSPARENT) {
					++tempCount;
				}
			}

			if (tempCount > 0) {
				firstRight = i;
				leftUpCount[3] = tempCount;
				break;
			}
		}
		minXPos[1] = firstRight;

		int contentWidth = minXPos[1] - minXPos[3] + 1;
		int contentHeight = minXPos[2] - minXPos[0] + 1;
		int total = leftUpCount[0] + leftUpCount[1] + leftUpCount[2]
				+ leftUpCount[3];
		// The content box perimeter. A solid 100x100 square counts 400 edge pixels over a
		// perimeter of 400, a ratio of 1.0, while a disc has sparse edge rows, a low ratio and
		// scale 0.7.
		double contentSize = (contentHeight + contentWidth) * 2;

		if (total / contentSize < RETANGLE_SAME_PERCENT) {
			return scaledBitmap(mOriginBitmap, .7f);
		}

		// The shorter content side; scaledContent is the aspect ratio, at least 1.
		float percentScaledContent = (contentWidth >= contentHeight) ? contentHeight
				: contentWidth;
		float scaledContent = (float) Math.max(contentWidth, contentHeight)
				/ Math.min(contentWidth, contentHeight);
		boolean isHorizontal = percentScaledContent < width;

		float percent1 = (float) width / contentWidth;
		float percent2 = (float) height / contentHeight;
		// Keeps the smaller of the two fill ratios in percent2.
		if (!(percent1 >= percent2)) {
			percent2 = percent1;
		}

		// Aspect 1.4 or more, or a short side not narrower than the bitmap, keeps scale 1.0.
		// Because percent starts at 1.05, the else branch runs only when percent2 is 1.0, giving
		// 1.05. Example: 100x100 with 80x80 content gives percent2 1.25 and 1.25 * (1.25 + 0.02) =
		// 1.5875.
		float percent = 1.05f;
		if (!isHorizontal || scaledContent >= 1.4f) {
			percent = 1.0f;
		} else if (percent >= 1.0f && percent2 != 1.0f) {
			percent = percent2 * ((float) width / percentScaledContent + .02f);
		} else {
			percent = percent2 * percent;
		}

		return scaledBitmap(mOriginBitmap, percent);

	}
	
	private static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        Bitmap bm = null;
        try {
            bm = Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            handleOutOfMemory();
            try {
                bm = Bitmap.createBitmap(width, height, config);
            } catch (OutOfMemoryError e2) {
            }
        }
        return bm;
    }
	
	private static void handleOutOfMemory() {
		System.gc();
	}
	
	/**
	 * The int casts truncate, so 100 * 1.5875 = 158.75 becomes 158.
	 */
	private static Bitmap scaledBitmap(Bitmap src, float percent) {
        return scaledBitmap(src, (int) (src.getWidth() * percent), (int) (src.getHeight() * percent), true);
    }
	
	private static Bitmap scaledBitmap(Bitmap src, int w, int h, boolean filter) {
        Bitmap bm = null;
        try {
            bm = Bitmap.createScaledBitmap(src, w, h, filter);
        } catch (OutOfMemoryError e) {
            handleOutOfMemory();
            try {
                bm = Bitmap.createScaledBitmap(src, w, h, filter);
            } catch (OutOfMemoryError e2) {
            }
        }
        return bm;
    }
}
