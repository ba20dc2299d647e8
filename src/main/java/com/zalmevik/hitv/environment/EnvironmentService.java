/*
 * Reports download conditions: whether a network is connected, free space at a path, buffer and
 * progress-save sizes, and storage limits whose defaults are fixed constants returned by
 * overridable instance methods.
 */
package com.zalmevik.hitv.environment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/** 下载环境：网络、存储空间、读写缓冲大小；子类按设备给出存储限制 */
public class EnvironmentService {

	private static final int DOWNLOAD_BUFFER_SIZE = 8 * 1024;
	private static final long MIN_SAVE_UNIT_SIZE = 64 * 1024L;
	/** 每下载约百分之一保存一次进度 */
	private static final int SAVE_UNIT_COUNT = 100;

	private static final long DEFAULT_LEFT_SIZE = 50 * 1024 * 1024L;
	private static final long DEFAULT_MAX_SIZE = 2 * 1024 * 1024 * 1024L;

	public static boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * fileSize is not used; every file gets the same 8 KB buffer.
	 */
	public static int getDownloadBufferSize(long fileSize) {
		return DOWNLOAD_BUFFER_SIZE;
	}

	/** 两次把已下载长度写入数据库之间的字节数 */
	public static int getDownloadSaveUnitSize(long fileSize) {
		// One hundredth of the file, at least 64 KB, capped at Integer.MAX_VALUE: 100 MB gives
		// 1,048,576 bytes, while 1 MB gives 10,485, which is raised to 65,536.
		long unit = fileSize / SAVE_UNIT_COUNT;
		if (unit < MIN_SAVE_UNIT_SIZE) {
			unit = MIN_SAVE_UNIT_SIZE;
		}
		return (int) Math.min(unit, Integer.MAX_VALUE);
	}

	/** 下载后存储上至少要留下的字节数 */
	public long getAppDownloadDirLeftSize() {
		return DEFAULT_LEFT_SIZE;
	}

	/** 下载目录最多占用的字节数 */
	public long getAppDownloadDirMaxSize() {
		return DEFAULT_MAX_SIZE;
	}

	public boolean isDownloadToDataFiles() {
		return false;
	}

	public long getAvailableExternalMemorySize() {
		File path = Environment.getExternalStorageDirectory();
		if (path == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		return getAvailableMemorySize(path.getAbsolutePath());
	}

	public long getAvailableMemorySize(String path) {
		if (path == null) {
			return 0;
		}
		File file = new File(path);
		// StatFs needs an existing path, so a download directory not yet created is measured at
		// its nearest existing ancestor; with no existing ancestor the result is 0.
		while (file != null && !file.exists()) {
			file = file.getParentFile();
		}
		if (file == null) {
			return 0;
		}
		try {
			StatFs stat = new StatFs(file.getAbsolutePath());
			return stat.getAvailableBytes();
		} catch (Exception e) {
			// If StatFs fails, the file's usable space is returned instead.
			return file.getUsableSpace();
		}
	}
}
