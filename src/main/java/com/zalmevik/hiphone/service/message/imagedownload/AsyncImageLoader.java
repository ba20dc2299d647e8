/*
 * Runs image loads on one background looper thread and hands each result back through a Handler on
 * the thread that created the loader. A load request packs the URL, target size, tag and callback
 * into an ImageLoadBean and puts it on the loader thread's queue. That thread fetches the bitmap
 * from ImageDownloader and posts the same bean to imageHandler, which calls the callback. The
 * constructor blocks until the loader thread has created its Handler, so requests never find
 * imageLoopHandler null.
 */
package com.zalmevik.hiphone.service.message.imagedownload;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * 图片加载
 */
public class AsyncImageLoader {
	private static final String TAG = "AsyncImageLoader";
	/**
	 * Monitor the constructor waits on until the loader thread has set imageLoopHandler.
	 */
	private final Object objCloud = new Object();
	/**
	 * Marked volatile so that the double-checked locking in getInstance publishes a fully built
	 * loader.
	 */
	private static volatile AsyncImageLoader instance;
	private Thread imageThread;

	private Handler imageLoopHandler;

	// the class record the callback, urls and bitmap
	private class ImageLoadBean {
		private Bitmap bitmap;
		private String bitmapUrl;// 图片地址。
		private int width;// 图片宽度
		private int height;// 图片高度
		private Object tag;
		private BitmapCallback imageCallback;
		private boolean netOrLocal;

	}

	/**
	 * 加载网络图片的回调接口，在加载完一张图片后被调用，当然 这里也可按照需求扩展
	 * 
	 */
	public interface BitmapCallback {
		public void imageLoaded(Bitmap bitmap, String path, Object tag);
	}

	/**
	 * 回调消息队列，把加载线程的结果交给回调
	 */
	private final Handler imageHandler = new Handler() {
		// The enclosing Handler was created with no looper argument, so it is bound to the thread
		// that first called getInstance. Callbacks run on that thread, and they receive a null
		// bitmap when loading failed.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ImageLoadBean imageLoad = (ImageLoadBean) msg.obj;
			if (imageLoad == null) {
				Log.d(TAG, "imageloadbean 是空的");
				return;
			}
			imageLoad.imageCallback.imageLoaded(imageLoad.bitmap,
					imageLoad.bitmapUrl, imageLoad.tag);
		}
	};

	// singleton
	private AsyncImageLoader() {
		// 初始化加载图片的线程
		initImageLoadThread();
		// 这里要用wait-notify方式避免主线程比新启动的线程先运行导致imageLoopHandler为null
		synchronized (objCloud) {
			// The loop covers the case where the loader thread notifies before this thread waits.
			// An interrupt only resumes the waiting.
			while (imageLoopHandler == null) {
				try {
					objCloud.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static AsyncImageLoader getInstance() {
		if (instance == null) {
			synchronized (AsyncImageLoader.class) {
				if (instance == null) {
					instance = new AsyncImageLoader();
				}
			}
		}
		return instance;
	}

	/**
	 * load image bitmap from url, the callback will be called after complete
	 */
	public void loadBitmap(String bitmapUrl, boolean netOrLocal,
			BitmapCallback imageCallback) {
		// Width and height stay 0, so ImageDownloader decodes at full size, and the tag passed
		// back is null.
		ImageLoadBean imagLoadBean = new ImageLoadBean();
		imagLoadBean.bitmapUrl = bitmapUrl;
		imagLoadBean.imageCallback = imageCallback;
		imagLoadBean.netOrLocal = netOrLocal;

		// To loading the most recent images
		imageLoopHandler.sendMessageAtFrontOfQueue(imageLoopHandler
				.obtainMessage(0, imagLoadBean));
	}

	/**
	 * The tag is handed back unchanged to the callback together with the bitmap and the URL.
	 */
	public void loadBitmap(String bitmapUrl, int width, int height, Object tag,
			boolean netOrLocal, BitmapCallback imageCallback) {
		ImageLoadBean imagLoadBean = new ImageLoadBean();
		imagLoadBean.bitmapUrl = bitmapUrl;
		imagLoadBean.width = width;
		imagLoadBean.height = height;
		imagLoadBean.tag = tag;
		imagLoadBean.imageCallback = imageCallback;
		imagLoadBean.netOrLocal = netOrLocal;

		// To loading the most recent images
		imageLoopHandler.sendMessageAtFrontOfQueue(imageLoopHandler
				.obtainMessage(0, imagLoadBean));
	}

	/**
	 * 初始化图片加载线程
	 */
	private void initImageLoadThread() {
		imageThread = new Thread() {
			@Override
			public void run() {
				// The Handler below needs a Looper on this thread, so prepare must come first.
				Looper.prepare();
				imageLoopHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						ImageLoadBean imageLoadBean = (ImageLoadBean) msg.obj;
						if (null == imageLoadBean) {
							Log.d(TAG,
									"the imageLoadBean is null in ImageLoadThread");
							return;
						}
						Log.d(TAG, "图片地址 ：" + imageLoadBean.bitmapUrl);
						// ImageDownloader.getInstance only returns what newInstance stored, so
						// newInstance must have run before the first load. The download blocks
						// this thread, and later requests wait behind it.
						imageLoadBean.bitmap = ImageDownloader.getInstance()
								.downloadImageFile(imageLoadBean.bitmapUrl,
										imageLoadBean.width,
										imageLoadBean.height,
										imageLoadBean.netOrLocal);
						if (imageLoadBean.bitmap == null) {
							Log.d(TAG, "图片加载失败，加载默认图片");
						}
						Message message = imageHandler.obtainMessage(0,
								imageLoadBean);
						imageHandler.sendMessage(message);
					}
				};
				// notify， 图片加载线程启动，里面handler已经创建
				synchronized (objCloud) {
					objCloud.notify();
				}
				// From here on, loop processes the queued requests one at a time.
				Looper.loop();
			}
		};
		imageThread.start();
	}
}
