/*
 * Turns an image URL or asset path into a Bitmap by checking a memory LRU cache, then the disk
 * cache, then the network or the app's assets. Callers first create the shared instance with
 * newInstance(dirPath), and getInstance only returns it. Decoded bitmaps are keyed in memory by
 * URL hash, file name and target size. Raw bytes on disk are keyed by URL hash and file name
 * alone, so one download serves every size. Disk writes run on a single background thread and do
 * not delay the returned bitmap.
 */
package com.zalmevik.hiphone.service.message.imagedownload;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.zalmevik.hiphone.base.HiAppBaseStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageDownloader {
	private static final String TAG = "ImageDownloader";
	private LruCache<String,Bitmap> memCache;
	private DiskLruCache diskCache;
	private ExecutorService executorService;
	private File cacheDirectory;
	private static ImageDownloader instance = null;
	
	@SuppressLint("NewApi")
	private ImageDownloader(String dirPath){
		// cacheDirectory holds a disk cache capped at 1024*1024*80 bytes. The single-thread
		// executor makes disk writes run one after another.
		cacheDirectory = new File(dirPath);
		executorService = new ThreadPoolExecutor(0, 1,
				60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		//Initialize memory cache
		int maxMemorySize = (int) (Runtime.getRuntime().maxMemory() /1024);
		// The budget is one eighth of the heap limit in KB, and sizeOf reports each bitmap in KB,
		// so both use the same unit. For example, a 256 MB heap gives 262144 KB and a cache of
		// 32768 KB.
		memCache = new LruCache<String,Bitmap>(maxMemorySize / 8){
			@Override
			protected int sizeOf(String key,Bitmap value){
				return value.getByteCount() /1024;
			}
		};
		//Initialize disk cache
		diskCache = DiskLruCache.open(cacheDirectory, 1024*1024*80);
	}
	
	/**
	 * Returns null until newInstance has run.
	 */
	public static ImageDownloader getInstance(){
		return instance;
	}
	/**
	 * Each call replaces the shared instance with fresh memory and disk caches over dirPath.
	 */
	public static ImageDownloader newInstance(String dirPath){
		instance = new ImageDownloader(dirPath);
		return instance;
	}
	/**
	 * Both public overloads pass syncFlash true, so disk caching is always on for callers.
	 */
	public Bitmap downloadImageFile(String urlString, int dstWidth, int dstHeight, boolean netOrLocal){
		return downloadImageFile(urlString,dstWidth,dstHeight,true,netOrLocal);
	}
	/**
	 * Width and height of 0 mean the image is decoded at full size.
	 */
	public Bitmap downloadImageFile(String urlString,boolean netOrLocal){
		return downloadImageFile(urlString, 0, 0,true,netOrLocal);
	}
	private Bitmap downloadImageFile(String urlString,int dstWidth,int dstHeight,boolean syncFlash,boolean netOrLocal){
		if(TextUtils.isEmpty(urlString)){
			Log.w(TAG, "can't get null bitmap");
			return null;
		}
		String name = urlString;
		// lastIndexOf gives -1 when there is no '/', so index is never negative. The URL's hash
		// keeps two URLs ending in the same file name apart. Example: ".../a.png" at 100x80 gives
		// the key "<hash>_a.png_100_80".
		int index =urlString.lastIndexOf('/')+1;
		if(index >=0){
			name = Integer.toHexString(urlString.hashCode())+"_"+urlString.substring(index)+"_"+dstWidth+"_"+dstHeight;
		}
		Bitmap result = null;
		result = memCache.get(name);
		// A recycled bitmap counts as a miss and is loaded again.
		if(result == null || result.isRecycled()){
			Log.d(TAG, "not in memcache or recycled:"+name);
			// When netOrLocal is true the image is fetched over HTTP. When it is false, urlString
			// is opened as a path in the app's assets.
			if(netOrLocal){
				Log.d(TAG, "this pic needs download from net"+name);
				result = downloadAndSync(urlString, dstWidth, dstHeight,syncFlash);
			}else{
				Log.d(TAG, "this pic is a local pic"+name);
				result = loadLocalAndSync(urlString, dstWidth, dstHeight,syncFlash);
			}
			Log.d(TAG, "downloadAndSync down over"+name);
			// A null result is not cached, so the next call for the same key tries again.
			if(result != null){
				memCache.put(name, result);
				Log.d(TAG,"put into memCache:"+name+memCache.size());
			}else{
				Log.d(TAG,"result == null");
			}
		}
		return result;
	}

	private Bitmap loadLocalAndSync(String urlString, int dstWidth,int dstHeight, boolean syncFlash) {
		// The disk key is the URL's hash and file name, so every size of one image shares a single
		// disk entry.
		String name =  Integer.toHexString(urlString.hashCode())+"_"+urlString.substring(urlString.lastIndexOf('/')+1);
		Bitmap result = null;
		// Cached disk bytes are checked first and decoded at the requested size.
		if(syncFlash){
			result = getImageFromDiskCache(name,dstWidth,dstHeight);
		}
		if(result == null){
			AssetManager am = HiAppBaseStore.getApplication().getResources().getAssets();
			byte [] bytes;
			try {
				InputStream ins = am.open(urlString);
				try {
					bytes = input2byte(ins);
				} finally {
					ins.close();
				}
				// Bytes go to disk before decoding, so they are kept even if decoding fails.
				if(bytes != null && bytes.length>0){
					if(syncFlash){
						cacheImageToDisk(name, bytes);
					}
					Log.d(TAG, "load finished get bytes: "
							+bytes.length+" & decoding:"+name);

					BitmapFactory.Options opts = new BitmapFactory.Options();
					if(dstWidth > 0 && dstHeight > 0){
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(bytes, 0, bytes.length,opts);
						int originalHeight = opts.outHeight;
						int originalWidth = opts.outWidth;
						float sx,sy,scale = 1.0f;
						// The scale is the larger of the two ratios, so both sides fit the target.
						// For example, 1000x600 into 200x200 gives sx 5, sy 3 and scale 5, while
						// 300x100 gives scale 1.5 and, after rounding, an inSampleSize of 2.
						if(originalHeight > dstHeight || originalWidth > dstWidth){
							sx = (float) originalWidth / dstWidth;
							sy = (float) originalHeight / dstHeight;
							if(sx > sy){
								scale = sx; 
							}else{
								scale = sy;
							}
						}
						if(scale < 1.0f){
							scale = 1.0f;
						}
						// RGB_565 drops alpha and uses 2 bytes per pixel.
						opts.inPreferredConfig = Bitmap.Config.RGB_565;  
						opts.inJustDecodeBounds = false;
						opts.inSampleSize = Math.round(scale);  
						opts.inDither = false;   
						opts.inPurgeable = true;
						opts.inInputShareable = true;
					}
					// Without a positive target size, opts keeps its defaults and the image
					// decodes at full size.
					result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,opts);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Drains the stream into memory 100 bytes at a time until read returns no more data.
	 */
	private static byte[] input2byte(InputStream inStream) throws IOException {
		ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
		byte[] buff = new byte[100];
		int rc = 0;
		while ((rc = inStream.read(buff, 0, 100)) > 0) {
			swapStream.write(buff, 0, rc);
		}
		byte[] in2b = swapStream.toByteArray();
		return in2b;
	}

	private Bitmap downloadAndSync(String urlString,int dstWidth,int dstHeight,boolean syncFlash) {
		String name = Integer.toHexString(urlString.hashCode())+"_"+urlString.substring(urlString.lastIndexOf('/')+1);
		Bitmap result = null;
		if(syncFlash){
			result = getImageFromDiskCache(name,dstWidth,dstHeight);
		}
		if(result == null){
			Log.d(TAG, "not in disk cache:"+name);
			// Reached only on a disk miss. Null or empty bytes leave result null.
			byte[] bytes = HttpDownloader.httpGetByteArray(urlString);
			if(bytes != null && bytes.length>0){
				Log.d(TAG, "bytes.length=="+bytes.length+"==syncToFlash==="+syncFlash);
				if(syncFlash){
					cacheImageToDisk(name, bytes);
				}
				Log.d(TAG, "download finished get bytes: "
						+bytes.length+" & decoding:"+name);

				BitmapFactory.Options opts = new BitmapFactory.Options();
				if(dstWidth > 0 && dstHeight > 0){
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(bytes, 0, bytes.length,opts);
					int originalHeight = opts.outHeight;
					int originalWidth = opts.outWidth;
					float sx,sy,scale = 1.0f;
					// Uses the same sampling rule as loadLocalAndSync.
					if(originalHeight > dstHeight || originalWidth > dstWidth){
						sx = (float) originalWidth / dstWidth;
						sy = (float) originalHeight / dstHeight;
						if(sx > sy){
							scale = sx; 
						}else{
							scale = sy;
						}
					}
					if(scale < 1.0f){
						scale = 1.0f;
					}
					opts.inPreferredConfig = Bitmap.Config.RGB_565;  
					opts.inJustDecodeBounds = false;
					opts.inSampleSize = Math.round(scale);  
					opts.inDither = false;   
					opts.inPurgeable = true;
					opts.inInputShareable = true;
				}
				result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,opts);
			}else if(bytes ==null){
				Log.d(TAG,"bytes == null");
			}else{
				Log.d(TAG, "bytes != null" + bytes.length);
			}
		}
		return result;
	}
	
	private Bitmap getImageFromDiskCache(String name, int dstWidth,
			int dstHeight) {
		Bitmap result = null;
		// get marks the entry as recently used in the disk LRU. Null means the image is not cached
		// or its file is gone.
		InputStream ins = diskCache.get(name);
		if(ins != null){
			byte[] bytes = null;
			Log.d(TAG, "read ins from flash cache and decode");
			try {
				bytes = InputStreamToByte(ins);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					// The stream is closed even if reading failed, and close errors are ignored.
					ins.close();
				} catch (IOException e) {
				}
			}
			if(bytes != null && bytes.length>0){
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(bytes, 0, bytes.length,opts);
				int originalHeight = opts.outHeight;
				int originalWidth = opts.outWidth;
				if(dstWidth > 0 && dstHeight > 0){
					float scale = 1.0f,sx,sy;
					if(originalHeight > dstHeight || originalWidth > dstWidth){
						sx = (float) originalWidth / dstWidth;
						sy = (float) originalHeight / dstHeight;
						if(sx > sy){
							scale = sx; 
						}else{
							scale = sy;
						}
					}
					if(scale < 1.0f){
						scale = 1.0f;
					}
					opts.inPreferredConfig = Bitmap.Config.RGB_565;  
					opts.inJustDecodeBounds = false;
					opts.inSampleSize = Math.round(scale);  
					opts.inDither = false;   
					opts.inPurgeable = true;
					opts.inInputShareable = true;
				}
				result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,opts);
			}
		}
		return result;
	}

	/**
	 * Works like input2byte but with a 1024-byte buffer.
	 */
	private byte[] InputStreamToByte(InputStream ins) throws IOException {
		ByteArrayOutputStream bis =  new ByteArrayOutputStream();
		byte []buf = new byte[1024];
		int len = 0;
		while((len = ins.read(buf,0,1024))>0){
			bis.write(buf,0,len);
		}
		return bis.toByteArray();
	}
	/**
	 * Runs the write on executorService so the caller gets its bitmap without waiting for the
	 * disk.
	 */
	private void cacheImageToDisk(final String name,final byte[] bytes) {
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG,"saving to flash:"+name+diskCache.size());
				DiskLruCache.Editor editor = diskCache.edit(name);
				OutputStream ous = null ;
				try {
					// Write errors are absorbed by the editor's stream and make commit discard the
					// file. This catch covers a failure to open the .tmp file.
					ous = editor.newOutputStream();
					ous.write(bytes,0,bytes.length);
					editor.commit();
				} catch (IOException e) {
					editor.abort();
				}finally{
					if(ous != null){
						try {
							// The stream is closed after commit or abort, and a close error is
							// ignored.
							ous.close();
						} catch (IOException e) {
						}
					}
					Log.d(TAG,"saving to flash:over");
				}
			}
		};
		executorService.submit(r);
	}
}
