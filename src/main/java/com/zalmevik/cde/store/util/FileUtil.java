package com.zalmevik.cde.store.util;

import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;

import java.io.File;

public class FileUtil {
	private static final String TAG = "FileUtil";
	private static final String APK_SUFFIX = ".apk";
	private static final String TMP_SUFFIX = ".tmp";

	/**
	 * The name a downloaded package of this app id is saved under; the patch of the same app adds
	 * DownloadTask.PATCH_SUFFIX to it.
	 */
	public static String getFileName(long appId) {
		return appId + APK_SUFFIX;
	}

	/**
	 * Removes the task's package, its unfinished ".tmp" copy and its patch file.
	 */
	public static void deleteDownloadFile(DownloadTask task) {
		if (task == null) {
			return;
		}
		File saveFile = task.getSaveFile();
		deleteFile(saveFile);
		deleteFile(new File(saveFile.getAbsolutePath() + TMP_SUFFIX));
		deleteFile(task.getPatchSaveFile());
	}

	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		boolean deleted = file.delete();
		HiLog.d(TAG, "delete " + file.getAbsolutePath() + ":" + deleted);
		return deleted;
	}
}
