/*
 * Control runs from SelfUpgrader.upgrade through check, which starts this service with the check
 * action; a worker thread queries the server and posts the parsed UpgradeInfo to the Global
 * handler. When the user agrees, the handler calls download, and that second command runs
 * downloadAndInstall with the UpgradeInfo the check left in mInfo, so it only works while the same
 * service instance is alive. Every path ends in stopSelf except a successful check that offers a
 * version, which waits for download or finish.
 */
package com.zalmevik.upgrade;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.zalmevik.upgrade.util.SUSLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one self-upgrade: asks the upgrade server (GET &lt;domain&gt;/sus/checkupgrade) for the
 * newest version of this app, reports the answer, and after the user agrees downloads the APK
 * with Downloader, checks it and hands it to the system installer. Downloader stops as soon as
 * this service is gone (sInstance null).
 */
public class SelfUpgradeService extends Service {
	private static final String TAG = "SelfUpgradeService";

	/**
	 * Set in onCreate and cleared in onDestroy; SelfUpgrader.upgrade drops new calls while it is
	 * non-null.
	 */
	static volatile SelfUpgradeService sInstance;

	static final String CHECK_PATH = "/sus/checkupgrade";

	private static final String ACTION_CHECK = "com.zalmevik.upgrade.action.CHECK";
	private static final String ACTION_DOWNLOAD = "com.zalmevik.upgrade.action.DOWNLOAD";
	/** DownloadManagerReceiver follows the answer through this broadcast (+ package name) */
	private static final String ACTION_UPGRADE_REPLY = "com.zalmevik.hicloud.update.appUpgradeReply";
	private static final String APK_MIME = "application/vnd.android.package-archive";
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * Written by the worker thread after a successful check and read on the main thread when the
	 * download command arrives; without it the download command just stops the service.
	 */
	private UpgradeInfo mInfo;
	private Thread mWorker;

	static void check(Context context) {
		context.startService(new Intent(context, SelfUpgradeService.class).setAction(ACTION_CHECK));
	}

	static void download(Context context) {
		context.startService(new Intent(context, SelfUpgradeService.class).setAction(ACTION_DOWNLOAD));
	}

	static void finish(Context context) {
		if (context != null) {
			context.stopService(new Intent(context, SelfUpgradeService.class));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	@Override
	public void onDestroy() {
		sInstance = null;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, an unknown action, or a download command before any check result all end
		// in stopSelf.
		String action = intent == null ? null : intent.getAction();
		SUSLog.d(TAG, "onStartCommand " + action);
		if (ACTION_CHECK.equals(action)) {
			startWorker(new Runnable() {
				@Override
				public void run() {
					checkUpgrade();
				}
			});
		} else if (ACTION_DOWNLOAD.equals(action) && mInfo != null) {
			startWorker(new Runnable() {
				@Override
				public void run() {
					downloadAndInstall(mInfo);
				}
			});
		} else {
			stopSelf();
		}
		// START_NOT_STICKY: the system does not recreate the service after killing the process, so
		// an interrupted run must be started again through SelfUpgrader.
		return START_NOT_STICKY;
	}

	private synchronized void startWorker(Runnable job) {
		// At most one worker runs; a command arriving while it is alive is dropped, not queued,
		// and the service keeps running for the current job.
		if (mWorker != null && mWorker.isAlive()) {
			SUSLog.d(TAG, "worker busy");
			return;
		}
		mWorker = new Thread(job, TAG);
		mWorker.start();
	}

	/**
	 * The handler runs on the main looper, so worker threads post events through it; with no
	 * handler set, events are silently dropped.
	 */
	private void sendEvent(int what, Object obj) {
		UpgradeEventHandler handler = Global.getHandler();
		if (handler != null) {
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}

	private void checkUpgrade() {
		UpgradeInfo info = null;
		try {
			info = requestUpgradeInfo();
		} catch (Exception e) {
			SUSLog.e(TAG, "checkUpgrade " + e);
		}
		// Exceptions and null results are treated alike: one failure event, then the service
		// stops.
		if (info == null) {
			sendEvent(UpgradeEventHandler.MSG_STRATEGY_FAILED, null);
			stopSelf();
			return;
		}
		SUSLog.i(TAG, "checkUpgrade " + info);
		mInfo = info;
		// The action carries the package name and setPackage limits delivery to this app, so
		// several apps using this code do not see each other's answers.
		Intent reply = new Intent(ACTION_UPGRADE_REPLY + getPackageName());
		reply.setPackage(getPackageName());
		reply.putExtra("updateFlag", info.getUpdateFlag());
		sendBroadcast(reply);
		sendEvent(UpgradeEventHandler.MSG_STRATEGY_SUCCESS, info);
		if (info.getUpdateFlag() == UpgradeInfo.UPDATE_NONE) {
			stopSelf();
		}
	}

	/**
	 * The upgrade server's base: the domain as given when it names its scheme (e.g.
	 * "http://127.0.0.1:8080"), else http:// in front of it.
	 */
	static String buildCheckUrl(String domain, String packageName, int versionCode,
			String versionName, int checkType, String token) throws IOException {
		String base = domain.startsWith("http://") || domain.startsWith("https://") ? domain
				: "http://" + domain;
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base + CHECK_PATH
				+ "?packageName=" + URLEncoder.encode(packageName, "UTF-8")
				+ "&versionCode=" + versionCode
				+ "&versionName=" + URLEncoder.encode(versionName == null ? "" : versionName, "UTF-8")
				+ "&checkType=" + checkType
				+ "&token=" + URLEncoder.encode(token == null ? "" : token, "UTF-8");
	}

	private UpgradeInfo requestUpgradeInfo() throws IOException, JSONException,
			PackageManager.NameNotFoundException {
		String domain = Global.getDomain();
		// A missing domain returns null, which checkUpgrade reports as a failed check.
		if (TextUtils.isEmpty(domain)) {
			SUSLog.e(TAG, "no upgrade domain");
			return null;
		}
		PackageInfo current = getPackageManager().getPackageInfo(getPackageName(), 0);
		String url = buildCheckUrl(domain, getPackageName(), current.versionCode,
				current.versionName, Global.getCheckType(), Global.getToken());
		SUSLog.d(TAG, "requestUpgradeInfo " + url);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				SUSLog.e(TAG, "upgrade server answered " + code);
				return null;
			}
			return parseUpgradeInfo(readString(connection.getInputStream()), current.versionCode);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * A version not newer than the installed one counts as no update, whatever the flag says.
	 */
	static UpgradeInfo parseUpgradeInfo(String body, int currentVersion) throws JSONException {
		JSONObject json = new JSONObject(body);
		// A missing resultCode reads as -1, so only an explicit 0 counts as success.
		if (json.optInt("resultCode", -1) != 0) {
			SUSLog.e(TAG, "upgrade server error " + json.optString("errorCode") + " "
					+ json.optString("errorDesc"));
			return null;
		}
		UpgradeInfo info = new UpgradeInfo();
		info.setTargetVersion(json.optInt("targetVersion"));
		info.setUpdateFlag(json.optInt("updateFlag"));
		info.setVersionName(json.optString("versionName"));
		info.setDownloadUrl(json.optString("downloadUrl"));
		info.setFileSize(json.optLong("fileSize"));
		info.setMd5(json.optString("md5"));
		info.setDescription(json.optString("description"));
		// Example: installed versionCode 12 and targetVersion 12 with updateFlag 2 yield
		// UPDATE_NONE; an empty downloadUrl or a non-positive fileSize does the same. The other
		// fields are kept, so the handler can still show the description.
		if (info.getTargetVersion() <= currentVersion || TextUtils.isEmpty(info.getDownloadUrl())
				|| info.getFileSize() <= 0) {
			info.setUpdateFlag(UpgradeInfo.UPDATE_NONE);
		}
		return info;
	}

	private static String readString(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private void downloadAndInstall(UpgradeInfo info) {
		// The APK goes in the app's private files directory as package_targetVersion.apk, with the
		// .tmp path passed to Downloader alongside it.
		File apk = new File(getFilesDir(), getPackageName() + "_" + info.getTargetVersion() + ".apk");
		int code = Downloader.download(info.getDownloadUrl(), info.getFileSize(),
				apk.getAbsolutePath(), apk.getAbsolutePath() + ".tmp");
		// Success needs both a zero code from Downloader and the size and MD5 checks of
		// isComplete.
		if (code == 0 && isComplete(apk, info)) {
			sendEvent(UpgradeEventHandler.MSG_DOWNLOAD_FINISHED, apk);
			install(apk);
		} else {
			SUSLog.e(TAG, "download failed " + code);
			// Deletes the APK, and only when that delete fails, for instance because no APK
			// exists, deletes the .tmp file.
			if (!apk.delete()) {
				new File(apk.getAbsolutePath() + ".tmp").delete();
			}
			sendEvent(UpgradeEventHandler.MSG_DOWNLOAD_FAILED, null);
		}
		// Stopping in both branches clears sInstance through onDestroy, so a new upgrade can start
		// afterwards.
		stopSelf();
	}

	/**
	 * The file must have the announced size and, when the server gave one, its MD5.
	 */
	static boolean isComplete(File apk, UpgradeInfo info) {
		// The size check runs before hashing; a missing file fails here too.
		if (!apk.exists() || apk.length() != info.getFileSize()) {
			SUSLog.e(TAG, "size " + apk.length() + " != " + info.getFileSize());
			return false;
		}
		if (TextUtils.isEmpty(info.getMd5())) {
			return true;
		}
		String md5 = md5Of(apk);
		if (!info.getMd5().equalsIgnoreCase(md5)) {
			SUSLog.e(TAG, "md5 " + md5 + " != " + info.getMd5());
			return false;
		}
		return true;
	}

	private static String md5Of(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			SUSLog.e(TAG, "md5Of " + e);
			// An empty result never equals a non-empty expected MD5, so read errors fail
			// isComplete.
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// From Android N on, file URIs handed to other apps throw FileUriExposedException, so a
		// content URI from the FileProvider with authority package + ".fileProvider" is used and
		// read access is granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", apk);
			intent.setDataAndType(uri, APK_MIME);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			// Older versions pass a file URI, so the private APK is made world-readable for the
			// installer process.
			apk.setReadable(true, false);
			intent.setDataAndType(Uri.fromFile(apk), APK_MIME);
		}
		// NEW_TASK is required when a Service rather than an activity starts an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A missing installer is only logged; the finished event has already been sent.
		try {
			startActivity(intent);
		} catch (Exception e) {
			SUSLog.e(TAG, "install " + e);
		}
	}
}
