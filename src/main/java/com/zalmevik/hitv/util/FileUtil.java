/*
 * File and process helpers for downloads: deletion with a logged result, permission changes, and
 * process teardown.
 */
package com.zalmevik.hitv.util;

import com.zalmevik.hitv.logging.HiLog;

import java.io.File;

public class FileUtil {

	private static final String TAG = "FileUtil";

	public static boolean deleteDownloadFile(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		boolean deleted = file.delete();
		HiLog.d(TAG, "delete " + file.getAbsolutePath() + " : " + deleted);
		return deleted;
	}

	/** 让安装器等其他进程可读 */
	public static void chmodFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Readable by everyone, writable only by the owner; the parent directory gets execute for
		// everyone so other processes can reach the file.
		file.setReadable(true, false);
		file.setWritable(true, true);
		File parent = file.getParentFile();
		if (parent != null) {
			parent.setExecutable(true, false);
		}
	}

	public static void processDestroy(Process process) {
		if (process == null) {
			return;
		}
		// Streams are closed before destroy; a failure closing one skips the rest, but destroy
		// still runs.
		try {
			process.getInputStream().close();
			process.getOutputStream().close();
			process.getErrorStream().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		process.destroy();
	}
}
