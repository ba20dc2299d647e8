/*
 * Wraps PackageManager and activity launches for downloaded apps: it reads package info from an
 * apk file or an installed package, hands a task's apk to the system installer, and starts an
 * installed app by package name. The installer path reports the install start through
 * RemoteService before the install screen opens. The launcher path returns one of the RUN_ codes
 * instead of throwing.
 */
package com.zalmevik.hitv.download.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.remoteservice.service.RemoteService;

import java.io.File;

/** 应用的安装、启动与包信息 */
public class AppService {

	private static final String TAG = "AppService";
	private static final String APK_MIME = "application/vnd.android.package-archive";

	public static final int RUN_OK = 0;
	public static final int RUN_NOT_INSTALLED = 1;
	public static final int RUN_FAILED = 2;

	private final RemoteService remoteService;

	public AppService(RemoteService remoteService) {
		this.remoteService = remoteService;
	}

	public PackageManager getPackageManager(Context context) {
		return context.getPackageManager();
	}

	@SuppressWarnings("deprecation")
	public PackageInfo getPackageInfoFromApkFile(Context context, String apkPath) {
		try {
			// GET_SIGNATURES asks for signing info as well; any exception, such as an unreadable
			// archive, yields null.
			return context.getPackageManager().getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public PackageInfo getPackageInfoByPackageName(Context context, String packageName) {
		if (packageName == null) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 交给系统安装界面安装任务下载好的 apk */
	public void appInstall(Context context, DownloadTask task) {
		File apkFile = task.getSaveFile();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// From Android N a plain file URI cannot be handed to another app, so the apk goes through
		// the FileProvider whose authority is this package name plus ".fileProvider", with
		// temporary read permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apkFile);
			intent.setDataAndType(uri, APK_MIME);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			intent.setDataAndType(Uri.fromFile(apkFile), APK_MIME);
		}
		// Needed because the context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Sent before the launch, so it is reported even if startActivity fails and is only
		// logged.
		remoteService.reportAppInstallStart(task);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			HiLog.e(TAG, "appInstall " + task.getAppPackName() + " : " + e);
		}
	}

	/** 0 启动成功；1 未安装或没有启动界面；2 启动失败 */
	public int runApk(Context context, String packageName) {
		Intent intent = packageName == null ? null
				: context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return RUN_NOT_INSTALLED;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return RUN_OK;
		} catch (Exception e) {
			HiLog.e(TAG, "runApk " + packageName + " : " + e);
			return RUN_FAILED;
		}
	}
}
