/*
 * Static helpers for the download engine: string and exception formatting, file hashing, APK
 * parsing and per-task checks. isDownloadTaskFinish ties them together, choosing between a
 * patch-file size check, a server MD5 check, video size checks and an APK parse. isValidApk needs
 * HiCommonService to hold a context already; before that it returns null, so APK-based checks
 * fail.
 */
package com.zalmevik.hitv.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.download.bean.DownloadTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;

public class CommonTools {

	private static final String APK_SUFFIX = ".apk";
	private static final String MD5_PREFIX = "MD5:";
	private static final int EXCEPTION_INFO_MAX_LENGTH = 1024;

	/**
	 * Treats null, whitespace-only text and the literal word null in any case as empty; for
	 * example " NULL " gives true.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	public static String getUserAgentString() {
		String agent = System.getProperty("http.agent");
		// Falls back to a Dalvik-style agent built from the OS release and device model when the
		// system property is absent or empty.
		if (isEmpty(agent)) {
			agent = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; "
					+ Build.MODEL + ")";
		}
		return agent;
	}

	public static String getExceptionInfo(Exception e) {
		if (e == null) {
			return "";
		}
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		String info = writer.toString();
		if (info.length() > EXCEPTION_INFO_MAX_LENGTH) {
			info = info.substring(0, EXCEPTION_INFO_MAX_LENGTH);
		}
		return info;
	}

	public static void setDownloadErrorMsg(DownloadTask task, String msg) {
		if (task != null) {
			task.setErrorMsg(msg);
		}
	}

	/**
	 * Returns the lowercase hex MD5 of the file, or an empty string when the file is missing, not
	 * a regular file, or reading fails; that empty result never matches a real hash.
	 */
	public static String getFileMD5String(File file) {
		if (file == null || !file.isFile()) {
			return "";
		}
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				int v = b & 0xff;
				// Pads small bytes so every byte gives two characters; byte 0x0a becomes "0a"
				// rather than "a".
				if (v < 0x10) {
					hex.append('0');
				}
				hex.append(Integer.toHexString(v));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 文件能被解析为 apk 时返回其包信息 */
	public static PackageInfo isValidApk(File file) {
		if (file == null || !file.isFile() || file.length() == 0) {
			return null;
		}
		HiCommonService service = HiCommonService.getInstance();
		Context context = service == null ? null : service.getContext();
		if (context == null) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 非 apk 的保存文件（如 .cipher、.ts 合并文件）是视频任务 */
	public static boolean isVideoTask(DownloadTask task) {
		// Any name not ending in .apk, compared without regard to case, counts as video; a task
		// with no file name is not a video task.
		if (task == null || TextUtils.isEmpty(task.getFileName())) {
			return false;
		}
		return !task.getFileName().toLowerCase().endsWith(APK_SUFFIX);
	}

	/** 附加信息中带 OBJ_LIST 文件列表的视频任务 */
	public static boolean isMultiTask(DownloadTask task) {
		if (!isVideoTask(task) || TextUtils.isEmpty(task.getExtraInfo())) {
			return false;
		}
		try {
			// Malformed or non-object extraInfo is caught and counts as not multi-file.
			JSONArray array = new JSONObject(task.getExtraInfo()).optJSONArray("OBJ_LIST");
			return array != null && array.length() > 0;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isHttpsTask(DownloadTask task) {
		return task != null && task.isHttpsTask();
	}

	public static void setHttpsTask(DownloadTask task, boolean https) {
		if (task != null) {
			task.setHttpsTask(https);
			// Switching protocol restarts the https retry count at zero.
			task.setHttpsRetryCount(0);
		}
	}

	public static void addHttpsRetryCount(DownloadTask task) {
		if (task != null) {
			task.setHttpsRetryCount(task.getHttpsRetryCount() + 1);
		}
	}

	public static int getHttpsRetryCount(DownloadTask task) {
		return task == null ? 0 : task.getHttpsRetryCount();
	}

	/** 任务地址改用 https */
	public static String getHttpsUrl(DownloadTask task) {
		String url = task.isPatchTask() ? task.getPatchUrl() : task.getAppDownloadUrl();
		if (url != null && url.regionMatches(true, 0, "http://", 0, 7)) {
			return "https://" + url.substring(7);
		}
		return url;
	}

	/** 与 DownloadThread 判断下载完成的规则相同；合成中（PATCHING）的差分任务只认合成出的文件，与完整下载一样校验（服务器给的 MD5） */
	public static boolean isDownloadTaskFinish(DownloadTask task) {
		if (task == null) {
			return false;
		}
		// Outside PATCHING, a patch task whose patch file already has the expected nonzero size
		// counts as finished before the full file is looked at.
		if (task.isPatchTask() && task.getState() != DownloadContext.PATCHING) {
			File patchFile = task.getPatchSaveFile();
			if (patchFile.exists() && task.getPatchFileSize() != 0
					&& patchFile.length() == task.getPatchFileSize()) {
				return true;
			}
		}
		File file = task.getSaveFile();
		String developer = task.getDeveloper();
		// A developer field of "MD5:" followed by a hash makes the hash comparison decisive,
		// whatever the file type.
		if (!TextUtils.isEmpty(developer) && developer.startsWith(MD5_PREFIX)
				&& developer.length() > MD5_PREFIX.length()) {
			return developer.substring(MD5_PREFIX.length()).equalsIgnoreCase(getFileMD5String(file));
		}
		if (isVideoTask(task)) {
			if (isMultiTask(task)) {
				try {
					JSONArray array = new JSONObject(task.getExtraInfo()).optJSONArray("OBJ_LIST");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						// Each listed part is FILEID followed by SUFFIXNAME in the save path and
						// must have exactly SIZE bytes; a missing part reads as length 0.
						File part = new File(task.getSavePath(), obj.optLong("FILEID") + obj.optString("SUFFIXNAME"));
						if (part.length() != obj.optLong("SIZE")) {
							return false;
						}
					}
					return true;
				} catch (Exception e) {
					return false;
				}
			}
			// A single-file video is finished when its length equals appSize; otherwise it falls
			// through to the APK parse below.
			if (file.exists() && file.length() == task.getAppSize()) {
				return true;
			}
		}
		return file.exists() && isValidApk(file) != null;
	}
}
