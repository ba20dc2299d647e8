/*
 * Process-wide singleton around an android LruCache of bitmaps keyed by string. sizeOf is not
 * overridden, so every bitmap counts as one entry toward maxCount.
 */
package com.zalmevik.hitv.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/** 进程内的图片缓存，容量为图片张数 */
public class ImageCache {

	private static ImageCache sInstance;

	private final LruCache<String, Bitmap> mCache;

	private ImageCache(int maxCount) {
		mCache = new LruCache<String, Bitmap>(maxCount);
	}

	/**
	 * Only the first call's maxCount takes effect. Later calls get the same instance whatever
	 * count they pass, and synchronized keeps two threads from creating two caches.
	 */
	public static synchronized ImageCache getInstance(int maxCount) {
		if (sInstance == null) {
			sInstance = new ImageCache(maxCount);
		}
		return sInstance;
	}

	public void clearCache() {
		mCache.evictAll();
	}
}
