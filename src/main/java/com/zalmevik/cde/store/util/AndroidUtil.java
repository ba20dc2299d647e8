package com.zalmevik.cde.store.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.R;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AndroidUtil {
	private static final String TAG = "AndroidUtil";

	/** APK entry naming the channel, e.g. META-INF/channel_store gives "store" */
	private static final String CHANNEL_ENTRY_PREFIX = "META-INF/channel_";

	/** Extra of a custom broadcast naming the activity of this app to open */
	public static final String EXTRA_CUSTOM_CLASS = "customClassName";

	/** System broadcast that switches the TV source (silo) and then opens the intent it carries */
	public static final String ACTION_CHANGE_SILO = "com.zalmevik.intent.action.CHANGE_SILO";
	public static final String EXTRA_SILO_INTENT = "targetIntent";
	public static final String EXTRA_SILO_PACKAGE = "packageName";

	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

	/**
	 * This app's own package info; null only if the package manager cannot answer.
	 */
	public static PackageInfo getCurrentPackageInfo() {
		Context context = HiAppStore.mApp;
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			HiLog.e(TAG, "getCurrentPackageInfo:" + e.getMessage());
			return null;
		}
	}

	/**
	 * The channel the APK was packed for, from its META-INF/channel_&lt;name&gt; entry; "" when
	 * the APK has none.
	 */
	public static String getChannelFromApk(Context context) {
		String sourceDir = context.getApplicationInfo().sourceDir;
		if (TextUtils.isEmpty(sourceDir)) {
			return "";
		}
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(sourceDir);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				if (name.startsWith(CHANNEL_ENTRY_PREFIX)) {
					return name.substring(CHANNEL_ENTRY_PREFIX.length());
				}
			}
		} catch (IOException e) {
			HiLog.e(TAG, "getChannelFromApk:" + e.getMessage());
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}

	/**
	 * The current offset from UTC, daylight saving included, e.g. "GMT+08:00".
	 */
	public static String getCurrentTimeZone() {
		int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
		char sign = offsetMinutes < 0 ? '-' : '+';
		offsetMinutes = Math.abs(offsetMinutes);
		return String.format(Locale.US, "GMT%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
	}

	/**
	 * Milliseconds since the epoch (UTC), the unit the other report times use.
	 */
	public static long getCurrentUTCTime() {
		return System.currentTimeMillis();
	}

	/**
	 * The languageId the store server takes: "0" simplified Chinese, "8" traditional Chinese,
	 * "1" English; any other language is sent as "0".
	 */
	public static String getLocaleLanguage() {
		Locale locale = Locale.getDefault();
		String languageStr = locale.getLanguage() + "_" + locale.getCountry();
		if (languageStr.equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.toString())) {
			return "8";
		}
		if (locale.getLanguage().equalsIgnoreCase(Locale.ENGLISH.getLanguage())) {
			return "1";
		}
		return "0";
	}

	/**
	 * The first IPv4 address of an interface that is not loopback, or "" when there is none.
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			HiLog.e(TAG, "getLocalIpAddress:" + e.getMessage());
		}
		return "";
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getPhoneBrand() {
		return Build.BRAND;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static int getSystemSDK() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * The device type code (CDEConst.DEVICE_*) is the first three characters of a full-length
	 * device prefix; a missing, short or unknown prefix means a phone.
	 */
	public static String getDeviceType(String devicePrefix) {
		if (devicePrefix != null && devicePrefix.length() >= CDEConst.DEVICEPREFIXLENGTH) {
			String type = devicePrefix.substring(0, 3);
			if (CDEConst.DEVICE_DEFAULT.equals(type) || CDEConst.DEVICE_SMARTBOX.equals(type)
					|| CDEConst.DEVICE_SMARTTV.equals(type) || CDEConst.DEVICE_PAD.equals(type)
					|| CDEConst.DEVICE_SMARTPHONE.equals(type)) {
				return type;
			}
		}
		return CDEConst.DEVICE_SMARTPHONE;
	}

	/**
	 * Packages are saved in the app's files dir on every device type (UtilTools builds the
	 * download tasks there), so every type uses the data-files storage mode.
	 */
	public static int getDeviceStorageMode(String deviceType) {
		return CDEConst.STORAGEMODE_DATAFILES;
	}

	/**
	 * Free bytes on the data partition, where the packages are downloaded.
	 */
	public static long getAvailableInternalMemorySize() {
		try {
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
			return stat.getAvailableBytes();
		} catch (Exception e) {
			HiLog.e(TAG, "getAvailableInternalMemorySize:" + e.getMessage());
			return 0;
		}
	}

	/**
	 * Lets the package installer, which runs as another user, reach the packages downloaded into
	 * the app's files dir: the dirs on the way become searchable and the files readable.
	 */
	public static void checkDataFilesPermission() {
		File filesDir = HiAppStore.mApp.getFilesDir();
		if (filesDir == null || !filesDir.exists()) {
			return;
		}
		File packageDir = filesDir.getParentFile();
		if (packageDir != null) {
			packageDir.setExecutable(true, false);
		}
		filesDir.setExecutable(true, false);
		filesDir.setReadable(true, false);
		File[] files = filesDir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				file.setReadable(true, false);
			}
		}
	}

	public static String getPicCachePath(Context context) {
		File dir = new File(context.getCacheDir(), CDEConst.PICDOWNPATH);
		if (!dir.exists() && !dir.mkdirs()) {
			HiLog.e(TAG, "getPicCachePath: can't create " + dir.getAbsolutePath());
		}
		return dir.getAbsolutePath();
	}

	/**
	 * When the picture cache outgrows CDEConst.DEFAULT_PICCACHESPACE, or its partition has less
	 * than CDEConst.DEFAULT_LEFT_PICCACHESPACE free, the oldest pictures are deleted until the
	 * device's clear amount is freed and the cache fits again.
	 */
	public static void clearCachePic(Context context) {
		File dir = new File(getPicCachePath(context));
		File[] files = dir.listFiles();
		if (files == null || files.length == 0) {
			return;
		}
		long total = 0;
		for (File file : files) {
			total += file.length();
		}
		long free = dir.getUsableSpace();
		if (total <= CDEConst.DEFAULT_PICCACHESPACE && free >= CDEConst.DEFAULT_LEFT_PICCACHESPACE) {
			return;
		}
		List<File> oldestFirst = new ArrayList<File>(Arrays.asList(files));
		Collections.sort(oldestFirst, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				return Long.compare(lhs.lastModified(), rhs.lastModified());
			}
		});
		long clearSpace = getClearPicCacheSpace(CDEConst.DEVICETYPE);
		long cleared = 0;
		for (File file : oldestFirst) {
			if (cleared >= clearSpace && total - cleared <= CDEConst.DEFAULT_PICCACHESPACE) {
				break;
			}
			long length = file.length();
			if (file.isFile() && file.delete()) {
				cleared += length;
			}
		}
		HiLog.d(TAG, "clearCachePic: " + cleared + " of " + total + " bytes");
	}

	private static long getClearPicCacheSpace(String deviceType) {
		if (CDEConst.DEVICE_SMARTPHONE.equals(deviceType)) {
			return CDEConst.SMARTPHONE_CLEAR_PICCACHESPACE;
		} else if (CDEConst.DEVICE_PAD.equals(deviceType)) {
			return CDEConst.PAD_CLEAR_PICCACHESPACE;
		} else if (CDEConst.DEVICE_SMARTBOX.equals(deviceType)) {
			return CDEConst.SMARTBOX_CLEAR_PICCACHESPACE;
		} else if (CDEConst.DEVICE_SMARTTV.equals(deviceType)) {
			return CDEConst.SMARTTV_CLEAR_PICCACHESPACE;
		}
		return CDEConst.DEFAULT_CLEAR_PICCACHESPACE;
	}

	/**
	 * The text to show the user when a download fails, or "" when the failure needs no toast
	 * (the failed-download notification covers it): no network, or a write that failed for lack
	 * of space.
	 */
	public static String getDownloadErrorReason(Context context, Integer errorCode, String appName) {
		if (errorCode == null) {
			return "";
		}
		if (isNoNetworkError(errorCode)) {
			return context.getString(R.string.no_net_connect_hint);
		}
		if (isWriteError(errorCode) && isDownloadSpaceLow(context)) {
			return context.getString(R.string.download_failed_no_space, appName);
		}
		return "";
	}

	/**
	 * The errmsg of the download-failure report: what the code means, then the message the
	 * download engine kept for the task.
	 */
	public static String getDownloadErrorLogReason(Context context, Integer errorCode, String appName,
			DownloadTask task) {
		int code = errorCode == null ? 0 : errorCode.intValue();
		StringBuilder sb = new StringBuilder();
		sb.append(appName).append(':').append(describeDownloadError(code)).append('(').append(code).append(')');
		if (isWriteError(code)) {
			sb.append(" free:").append(getDownloadDirFreeSpace(context));
		}
		if (task != null && !TextUtils.isEmpty(task.getErrorMsg())) {
			sb.append(' ').append(task.getErrorMsg());
		}
		return sb.toString();
	}

	private static boolean isNoNetworkError(int code) {
		return code == 28 || code == 34 || code == 38 || code == 39 || code == 40;
	}

	private static boolean isWriteError(int code) {
		return code == 3 || code == 30;
	}

	private static long getDownloadDirFreeSpace(Context context) {
		File filesDir = context.getFilesDir();
		return filesDir == null ? 0 : filesDir.getUsableSpace();
	}

	private static boolean isDownloadSpaceLow(Context context) {
		long limit;
		String deviceType = CDEConst.DEVICETYPE;
		if (CDEConst.DEVICE_SMARTPHONE.equals(deviceType) || CDEConst.DEVICE_PAD.equals(deviceType)) {
			limit = CDEConst.PAD_LEFT_DOWNLOAD_STORAGESPACE;
		} else if (CDEConst.DEVICE_SMARTBOX.equals(deviceType)) {
			limit = CDEConst.SMARTBOX_LEFT_DOWNLOAD_STORAGESPACE;
		} else {
			limit = CDEConst.SMARTTV_LEFT_DOWNLOAD_STORAGESPACE;
		}
		return getDownloadDirFreeSpace(context) < limit;
	}

	private static String describeDownloadError(int code) {
		switch (code) {
			case 3:
				return "open download file failed";
			case 5:
				return "connect failed";
			case 22:
				return "download size mismatch";
			case 23:
				return "download file check failed";
			case 25:
				return "patch merge failed";
			case 26:
				return "patch download failed";
			case 28:
				return "no network connection";
			case 29:
				return "response stream null";
			case 30:
				return "write download file failed";
			case 31:
				return "read response failed";
			case 32:
				return "ssl protocol error";
			case 33:
				return "unexpected end of stream";
			case 34:
				return "unable to resolve host";
			case 35:
				return "read error";
			case 36:
				return "connection reset";
			case 37:
				return "connection aborted";
			case 38:
				return "failed to connect";
			case 39:
				return "no route to host";
			case 40:
				return "network unreachable";
			case 41:
				return "connection refused";
			default:
				if (code >= 100 && code < 600) {
					return "http response " + code;
				}
				return "download failed";
		}
	}

	/**
	 * A broadcast that names one of this app's activities in EXTRA_CUSTOM_CLASS opens that
	 * activity with the broadcast's data and other extras; any other broadcast gives null.
	 */
	public static Intent processCustomBroadcast(Intent intent, Context context) {
		if (intent == null) {
			return null;
		}
		String className = intent.getStringExtra(EXTRA_CUSTOM_CLASS);
		if (TextUtils.isEmpty(className)) {
			return null;
		}
		Intent target = new Intent();
		target.setComponent(new ComponentName(context.getPackageName(), className));
		if (context.getPackageManager().resolveActivity(target, 0) == null) {
			HiLog.e(TAG, "processCustomBroadcast: no activity " + className);
			return null;
		}
		Bundle extras = intent.getExtras();
		if (extras != null) {
			extras.remove(EXTRA_CUSTOM_CLASS);
			target.putExtras(extras);
		}
		target.setData(intent.getData());
		target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return target;
	}

	/**
	 * True when the system has a receiver for ACTION_CHANGE_SILO, i.e. a TV that switches its
	 * source before showing another app's page.
	 */
	public static boolean is3TvSupportChangeSilo(Context context) {
		List<ResolveInfo> receivers = context.getPackageManager()
				.queryBroadcastReceivers(new Intent(ACTION_CHANGE_SILO), 0);
		return receivers != null && !receivers.isEmpty();
	}

	/**
	 * Hands the intent to the silo switch, which opens it after switching; false if it could not
	 * be sent, so the caller starts the activity itself.
	 */
	public static boolean changeSiloJump(Context context, Intent intent, String packageName) {
		try {
			Intent silo = new Intent(ACTION_CHANGE_SILO);
			silo.putExtra(EXTRA_SILO_INTENT, intent);
			silo.putExtra(EXTRA_SILO_PACKAGE, packageName);
			context.sendBroadcast(silo);
			return true;
		} catch (Exception e) {
			HiLog.e(TAG, "changeSiloJump:" + e.getMessage());
			return false;
		}
	}
}
