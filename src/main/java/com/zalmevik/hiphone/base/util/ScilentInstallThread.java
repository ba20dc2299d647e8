/*
 * Installs one finished download on a worker thread, looking the task up by package name and
 * version code. run() checks the apk file and calls installApkBySysVersion, which uses a
 * PackageInstaller session on Android P and later and a reflective PackageManager.installPackage
 * call before that. Both paths report their result by writing the volatile installStatus from a
 * callback, and run() polls that field every 100 ms until it leaves INSTALL_UNFINISHED. On success
 * the app is recorded and reported. On failure the task is either reset for a fresh download or
 * marked, and the reason is reported and may be shown as a toast. A run that finds a task and
 * skips the early hand-off ends by broadcasting the result.
 */
package com.zalmevik.hiphone.base.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.cde.store.util.AndroidUtil;
import com.zalmevik.cde.store.util.FileUtil;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.Part;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.HiCommonService;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;

/**
 * Extends Thread, so an instance can be started directly or handed to anything that takes a
 * Runnable.
 */
public class ScilentInstallThread extends Thread {
    private static final String TAG = "ScilentInstallThread";
    private final HiCommonService hiCommonService = HiCommonService.getInstance();
    /**
     * Read once when the object is built, so HiAppBaseStore.context has to be set by then; run()
     * calls getResources on it.
     */
    private final Context context = HiAppBaseStore.context;

    /**
     * Only the public accessors touch this field; inside run() a local String appName taken from
     * the task shadows it.
     */
    private long appName;
    private String appVersion;
    private int versionCode;

    /**
     * Shared between the polling loop in run() and whichever install callback finishes, which runs
     * on another thread; volatile makes each callback write visible to the loop.
     */
    private volatile int installStatus = INSTALL_UNFINISHED;
    /**
     * Stays -1 until a session is created; onFinished compares against it to ignore events from
     * other installer sessions.
     */
    private volatile int mSessionId = -1;
    /**
     * The negative codes are the ones getInstallFailedReason maps to messages; the reflective path
     * receives them from the observer.
     */
    private static final int INSTALL_SUCCEEDED = 1;
    /**
     * Passed as the flags argument of installPackage rather than used as a status.
     */
    private static final int INSTALL_REPLACE_EXISTING = 2;
    private static final int INSTALL_FAILED_ALREADY_EXISTS = -1;
    private static final int INSTALL_FAILED_INVALID_APK = -2;
    private static final int INSTALL_FAILED_INVALID_URI = -3;
    private static final int INSTALL_FAILED_INSUFFICIENT_STORAGE = -4;
    private static final int INSTALL_FAILED_DUPLICATE_PACKAGE = -5;
    private static final int INSTALL_FAILED_NO_PERMISSION = 99999;
    private static final int INSTALL_FAILED_REPLACE_COULDNT_DELETE = -10;
    /**
     * Set by the PackageInstaller path for every failure; no case in getInstallFailedReason
     * handles it, so it gets the generic error text.
     */
    private static final int INSTALL_FAILED_P = 3;
    private static final int INSTALL_FAILED_VERIFICATION_TIMEOUT = -21;
    private static final int INSTALL_FAILED_INVALID_INSTALL_LOCATION = -19;
    private static final int INSTALL_FAILED_MEDIA_UNAVAILABLE = -20;
    private static final int INSTALL_FAILED_UPDATE_INCOMPATIBLE = -7;
    /**
     * Has the same value, 2, as INSTALL_REPLACE_EXISTING.
     */
    private static final int INSTALL_UNFINISHED = 2;

    /**
     * Bound to the main looper; it delivers session callbacks and runs the failure toast, which
     * must not run on this worker thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled in by run() before either install path starts; both paths read its task id when the
     * apk being installed is this app's own package.
     */
    private DownloadTask tempDownloadTask;

    private void setInstallStatus(int installStatus) {
        this.installStatus = installStatus;
    }

    public long getAppName() {
        return appName;
    }

    public void setAppName(long appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    private void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getVersionCode() {
        return versionCode;
    }

    private void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    private String mPackageName;

    /**
     * Only stores the lookup keys; the download task itself is found when run() starts.
     */
    public ScilentInstallThread(String packageName,
            String appVersion,
            int versionCode) {
        super();
        mPackageName = packageName;
        this.setAppVersion(appVersion);
        this.setVersionCode(versionCode);
    }

    @Override
    public void run() {
        this.setPriority(Thread.MAX_PRIORITY);

        // When no task matches, run() ends here without installing or broadcasting anything.
        DownloadTask downloadTask = hiCommonService.getDownloadContext()
                .getDownloadTaskByPackageNameAndVersionCode(mPackageName, versionCode);
        if (downloadTask != null) {
            tempDownloadTask = downloadTask;
            long appId = downloadTask.getAppId();
            String appName = downloadTask.getAppName();
            String appVersion = downloadTask.getAppVersion();
            int downloadType = downloadTask.getDownloadType();

            // For patch tasks the broadcast AppSize is the patch size, not the full app size.
            long appSize;
            if (downloadTask.isPatchTask()) {
                appSize = downloadTask.getPatchFileSize();
            } else {
                appSize = downloadTask.getAppSize();
            }

            String appPackName = downloadTask.getAppPackName();
            String apkVersion = downloadTask.getApkVersion();
            String appIconUrl = downloadTask.getAppIconUrl();
            String appSavePath = downloadTask.getSavePath();
            String appFileName = downloadTask.getFileName();
            String developer = downloadTask.getDeveloper();
            Long subscriberId = downloadTask.getSubscriberId();

            // installApkOnSilence
            boolean isInstallSuccess = false;
            boolean silencedInstallFlag = false;
            // 0: installed, 1: install failed, 3: apk missing or download unfinished
            int installMsg = 3;
            // The apk is expected at the save directory joined with the file name; the same File
            // is checked, installed and, on reset, deleted.
            String downloadFilePath = appSavePath + File.separator + appFileName;
            File downloadFile = new File(downloadFilePath);

            // On the Ink202N device this input method is not installed silently. Its genre info is
            // set to -1 and saved, and the file goes to the system installer UI. The method
            // returns before any result broadcast.
            if (HiAppBaseStore.isInk202N && "com.iflytek.inputmethod".equals(appPackName)) {
                HiLog.d("isInk202N iflytek not to auto install");
                downloadTask.setGenreInfo(String.valueOf(-1));
                HiCommonService.getInstance().getDbService().updateAllDownloadStatus(downloadTask);

                UtilTools.installApkBySysUI(downloadTask.getSaveFile(), appPackName);
                return;
            }

            if (downloadTask.getState().getStateValue() == 6) {
                print("ScilentInstallThread: Find Match DownloadTask And its status is finished!!!");
                print("Application(id:" + appId + ", name:" + appName + ", version:" + appVersion
                        + ", downloadType:" + downloadType + ") download finished!"
                        + downloadTask.getApkVersion() + " PackName:"
                        + downloadTask.getAppPackName() + " downloadFilePath:" + downloadFilePath
                        + " downloadFilelength:" + downloadFile.length());
                // A zero-length file is handled the same as a missing one.
                if (downloadFile.exists() && downloadFile.length() > 0) {
                    // True when an install was started or the installed version already satisfies
                    // the apk. On Android P and later it is also true after a write failure, which
                    // sends failures into the reset branch below.
                    silencedInstallFlag = installApkBySysVersion(appPackName, downloadFile,
                            downloadTask);
                    // Exits at once if the install path already set a final status, for example
                    // when the app was already installed or when the call threw. An interrupt is
                    // logged and the loop keeps waiting.
                    while (installStatus == INSTALL_UNFINISHED) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Any value other than 1 counts as failure, including INSTALL_FAILED_P and
                    // every observer error code.
                    if (installStatus == INSTALL_SUCCEEDED) {
                        downloadTask.setInstallStatus(INSTALL_SUCCEEDED);
                        HiLog.i(TAG,
                                "-----Whild End!!! installStatus is INSTALL_SUCCEEDED:"
                                        + installStatus);
                        print("*******App(" + appName + ")Install SUCC");

                        PackageInfo packageInfo = HiCommonService.getInstance().getAppService()
                                .getPackageInfoByPackageName(HiAppBaseStore.context, appPackName);

                        if (packageInfo != null) {
                            String versionName = packageInfo.versionName;
                            // This local shadows the versionCode field. Below API 28 it is read
                            // from the int field, and from API 28 it is read with
                            // getLongVersionCode.
                            long versionCode = 0;
                            if (android.os.Build.VERSION.SDK_INT < 28) {
                                versionCode = packageInfo.versionCode;
                            }
                            else {
                                versionCode = packageInfo.getLongVersionCode();
                            }

                            MobileAppInfo mobileAppInfo = new MobileAppInfo();
                            mobileAppInfo.setPackageName(appPackName);
                            mobileAppInfo.setVersionName(versionName);
                            mobileAppInfo.setVersionCode(versionCode);
                            // Only added when the package manager now knows the package; a null
                            // lookup skips the local record but still reports the finish below.
                            HiAppBaseStore.getApplication().addLocalInstalledApps(mobileAppInfo);
                        }

                        HiCommonService.getInstance().getRemoteService()
                                .reportAppInstallFinish(downloadTask);

                        print("send app install finish message(appName:" + appName
                                + ") to Hitv_Service succ!");
                        isInstallSuccess = true;
                        installMsg = 0;
                    } else {
                        HiLog.i(TAG,
                                "-----Whild End!!! installStatus is INSTALL_FAILED:"
                                        + installStatus);
                        print("*******App(" + appName + ")Install Fail");
                        installMsg = 1;
                    }
                } else {
                    isInstallSuccess = false;
                    silencedInstallFlag = false;
                    // Setting INSTALL_FAILED_INVALID_APK makes the reason lookup below return the
                    // invalid-package text. silencedInstallFlag stays false, so the task is marked
                    // rather than reset.
                    installStatus = INSTALL_FAILED_INVALID_APK;
                    print("*******App(" + appName + ")Install Fail Because downloadFile Not Exist Or inValid");
                    print("delete downloadTask after install fail because downloadFile Not Exist Or inValid!");
                }
            }
            else {
                // Here installStatus is still INSTALL_UNFINISHED (2), which getInstallFailedReason
                // sends to the default error text, and installMsg stays 3.
                print("ScilentInstallThread: Find Match DownloadTask by appid&appVersion, But status is not finished!!!");
                print("downloadTask's stateValue is:" + downloadTask.getState().getStateValue());
                print("finish stateValue is:" + 6);
                isInstallSuccess = false;
            }

            Resources res = context.getResources();
            if (isInstallSuccess) {
                // 删除文件
                print("delete downloadTask after install succ!");
                // Deletion runs on its own thread so this thread can go straight on to the
                // broadcast; it only happens when the auto-delete setting allows it.
                if (SettingUtils.isAutoDeleteApk(context, true)) {
                    new Thread() {

                        @Override
                        public void run() {
                            FileUtil.deleteDownloadFile(downloadTask);
                        }
                    }.start();
                }
            } else {
                if (silencedInstallFlag) {
                    // reset the download task and its parts so the apk can be downloaded again
                    try {
                        print("FileUtil.deleteFile(downloadFile);" + downloadFile.getPath()
                                + downloadFile.getName());
                        // Resetting runs in this order: delete the file, zero the size, mark
                        // downloading, then rebuild the parts from scratch.
                        FileUtil.deleteFile(downloadFile);
                        downloadTask.setDownloadSize(0);
                        downloadTask.setState(DownloadContext.DOWNLOADING);
                        downloadTask.getParts().clear();
                        long threadSize;

                        // threadSize is the per-part size, rounded up by adding 1. For example,
                        // size 1000 with 3 threads gives 1000/3+1 = 334.
                        if (downloadTask.isPatchTask()) {
                            threadSize = downloadTask.getPatchFileSize()
                                    / downloadTask.getThreadSize() + 1;
                        }
                        else {
                            threadSize = downloadTask.getAppSize()
                                    / downloadTask.getThreadSize() + 1;
                        }

                        // Continuing the example, the parts start at 0, 334 and 668. Each is given
                        // 334 except the last, which gets the remainder 1000 - 668 = 332, so the
                        // three add up to the full size.
                        for (int i = 0; i < downloadTask.getThreadSize(); i++) {
                            long endPosition = threadSize;
                            if (i == downloadTask.getThreadSize() - 1) {
                                if (downloadTask.isPatchTask()) {
                                    endPosition = downloadTask.getPatchFileSize()
                                            - (threadSize * i);
                                }
                                else {
                                    endPosition = downloadTask.getAppSize() - (threadSize * i);
                                }
                            }

                            // Part numbers start at 1, while offsets use the zero-based index i.
                            Part part = new Part(threadSize * i, endPosition, 0,
                                    downloadTask.getTaskId(), i + 1);
                            downloadTask.getParts().add(part);
                        }
                        HiCommonService.getInstance().getDownloadService()
                                .prepareDoDownloadTask(downloadTask, null);

                        // The task is prepared first and then stored and reported as paused, so
                        // nothing is downloading when this method returns.
                        downloadTask.setState(DownloadContext.PAUSE);
                        // Old thread records are deleted before the new parts are inserted, so the
                        // database only holds the rebuilt split.
                        HiCommonService.getInstance().getDownloadService()
                                .deleteDownloadingThreadByTaskId(downloadTask.getTaskId());
                        HiCommonService.getInstance().getDownloadService()
                                .insertDownloadingThread(downloadTask);
                        HiCommonService.getInstance().getDownloadService()
                                .updateAllDownloadStatus(downloadTask);
                        HiCommonService.getInstance().getDownloadService()
                                .reportDownloadPause(downloadTask);
                        print("+++++++++++++++++++++++++++++++++++++++++++++");
                        print("getEndDate:" + downloadTask.getEndDate() + "getGenreInfo:"
                                + downloadTask.getGenreInfo() + "getAppDownloadUrl:"
                                + downloadTask.getAppDownloadUrl() + "getState:"
                                + downloadTask.getState().toString());
                        print("+++++++++++++++++++++++++++++++++++++++++++++");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    try {
                        // No install was started here, so the task is marked with genre info -1
                        // and reported as finished instead of being queued again.
                        downloadTask.setGenreInfo(String.valueOf(-1));
                        HiCommonService.getInstance().getDownloadService()
                                .updateAllDownloadStatus(downloadTask);
                        HiCommonService.getInstance().getDownloadService()
                                .reportDownloadFinish(downloadTask);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                // Builds the message from the app name and the reason for the current
                // installStatus.
                String installFailedReason = String.format(res.getString(R.string.install_failed),
                        appName,
                        getInstallFailedReason(context, installStatus));

                DataReportManager.getInstance().reportInstallProcess(downloadTask, false,
                        installStatus,
                        installFailedReason, context);

                // The toast only appears when an install was actually attempted, and it is posted
                // to the main thread because toasts cannot be shown from this worker.
                if (AndroidUtil.isNotEmpty(installFailedReason) && silencedInstallFlag) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            UtilTools.showMyToast(context, installFailedReason, false, 0);
                        }
                    });
                }
            }

            Intent intent = new Intent();
            intent.setAction("com.zalmevik.appstore.SCILENT_INSTALL");
            intent.putExtra("AppId", appId);
            intent.putExtra("AppName", appName);
            intent.putExtra("AppVersion", appVersion);
            intent.putExtra("AppSize", appSize);
            intent.putExtra("AppPackName", appPackName);
            intent.putExtra("ApkVersion", apkVersion);
            intent.putExtra("AppIconUrl", appIconUrl);
            intent.putExtra("AppSavePath", appSavePath);
            intent.putExtra("AppFileName", appFileName);
            intent.putExtra("Developer", developer);
            intent.putExtra("SubscriberId", subscriberId);
            intent.putExtra("AppDownloadType", downloadType);
            // installResult is 0 only on success. installMsg holds the finer split of 0, 1 or 3.
            if (isInstallSuccess) {
                intent.putExtra("installResult", 0);
            } else {
                intent.putExtra("installResult", 1);
            }
            intent.putExtra("installMsg", installMsg);

            // On success this is the empty string, because INSTALL_SUCCEEDED maps to "".
            String installFailedReason = getInstallFailedReason(context, installStatus);
            intent.putExtra("installDesc", installFailedReason);

            HiAppBaseStore.context.sendBroadcast(intent);
            print("*************Send install Result Broadcast for app(" + appName
                    + ") successfully!");
        }

    }

    /**
     * The match is case-sensitive and can fall anywhere in the string, so any text that contains
     * "Success" counts; a null result throws.
     */
    private boolean isInstallSucc(String result) {
        boolean isInstallSucc = false;
        if (result.contains("Success")) {
            isInstallSucc = true;
        }

        return isInstallSucc;
    }

    /**
     * Parses the archive itself, not the installed copy. The result is null when
     * getPackageArchiveInfo cannot parse the file or an exception is caught.
     */
    private PackageInfo getPackageInfoFromApkFile(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pakInfo = null;
        try {
            pakInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            print("!!!!!!***Cannot get packInfo from APK, exception:" + e.toString());
        }
        return pakInfo;
    }

    private boolean appSilenceInstall(String packagename, String downloadFilePath,
            DownloadTask downloadTask) {
        // Resetting the status before anything else makes run()'s loop wait for this attempt
        // instead of an earlier value.
        synchronized (this) {
            setInstallStatus(INSTALL_UNFINISHED);
            HiLog.i(TAG, "installStatus Set to INSTALL_UNFINISHED:" + INSTALL_UNFINISHED);
        }
        boolean isInstallSucc = false;

        Uri packageURI = Uri.fromFile(new File(downloadFilePath));
        PackageManager pm = HiAppBaseStore.context.getPackageManager();

        PackageInfo apkPackInfo = getPackageInfoFromApkFile(HiAppBaseStore.context,
                downloadFilePath);
        // The package name inside the apk wins over the one the task was issued with, and the
        // corrected name is saved to the task.
        if (apkPackInfo != null && !TextUtils.isEmpty(apkPackInfo.packageName)) {
            print("Real packagename is: " + apkPackInfo.packageName + " issued packagename is:"
                    + packagename);
            packagename = apkPackInfo.packageName;
            downloadTask.setAppPackName(packagename);
            HiCommonService.getInstance().getDownloadService().updateAllDownloadStatus(downloadTask);
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed;
            // that is caught and the install goes ahead.
            PackageInfo systemFilePackInfo = pm.getPackageInfo(packagename, 0);

            // An installed version at least as high as the apk's counts as success without
            // installing. For example, installed 12 and apk 12 gives success, while installed 11
            // and apk 12 goes on to install.
            if (systemFilePackInfo != null && apkPackInfo != null
                    && systemFilePackInfo.versionCode >= apkPackInfo.versionCode) {
                setInstallStatus(INSTALL_SUCCEEDED);
                UtilTools.finishInstallProcess(context, downloadTask);
                print("Already install " + apkPackInfo.packageName + " local version:"
                        + systemFilePackInfo.versionCode + " server:" + downloadTask.getSessionId()
                        + " apk:" + apkPackInfo.versionCode);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        PackageInstallObserver observer = new PackageInstallObserver();
        try {
            // When the apk is this app's own package, its task and thread records are deleted
            // before the install starts.
            if (HiAppBaseStore.context.getPackageName().equals(packagename)) {
                HiCommonService.getInstance().getDbService()
                        .deleteDownloadingThreadAndDownloadTask(tempDownloadTask.getTaskId());
                HiLog.d("delete downloadtask:" + packagename);
            }

            Class<?> cls = Class.forName("android.content.pm.IPackageInstallObserver");

            // getDeclaredMethod only finds installPackage(Uri, IPackageInstallObserver, int,
            // String) when it is declared on the exact PackageManager implementation class.
            Method method = HiAppBaseStore.mApp
                    .getPackageManager()
                    .getClass()
                    .getDeclaredMethod("installPackage", Uri.class, cls, int.class,
                            String.class);
            method.setAccessible(true);
            // The call returns once the request is accepted, and true is returned then; the actual
            // result arrives later through the observer.
            method.invoke(HiAppBaseStore.mApp.getPackageManager(), packageURI, observer,
                    INSTALL_REPLACE_EXISTING, HiAppBaseStore.context.getPackageName());
            isInstallSucc = true;

        } catch (Exception e) {
            // if there is no permission for interface "installPackage", an
            // exception will be thrown to here.
            setInstallStatus(INSTALL_FAILED_NO_PERMISSION);
            e.printStackTrace();
            // Records globally that the install permission is missing.
            HiAppBaseStore.PERMISSION = -1;
        } catch (NoSuchMethodError error) {
            setInstallStatus(INSTALL_FAILED_NO_PERMISSION);
            error.printStackTrace();
            HiAppBaseStore.PERMISSION = -1;
        }
        return isInstallSucc;
    }

    /**
     * Writes the platform's return code straight into installStatus; a code other than 2 ends
     * run()'s polling loop.
     */
    class PackageInstallObserver extends IPackageInstallObserver.Stub {
        @Override
        public void packageInstalled(String packageName, int returnCode) {
            HiLog.i(TAG, "installedFlag is ..........." + returnCode);
            synchronized (this) {
                setInstallStatus(returnCode);
                HiLog.i(TAG, "installStatus Set to INSTALL_SUCCEEDED:" + installStatus);
            }
        }
    }

    /**
     * Maps an install status code to a user-visible failure reason.
     */
    public static String getInstallFailedReason(Context context, int installStatus) {
        // A null context gives "". Codes -19, -21 and -3 share the invalid-URI text. Codes with no
        // case, such as 2 (unfinished) and 3 (INSTALL_FAILED_P), fall to the generic error text.
        String installFailedReason;
        print(" install status is:" + installStatus);
        if (context == null) {
            return "";
        }
        switch (installStatus) {
            case INSTALL_FAILED_ALREADY_EXISTS:
                installFailedReason = context.getString(R.string.intall_package_installed);
                break;
            case INSTALL_FAILED_INVALID_APK:
                installFailedReason = context.getString(R.string.intall_package_invalid);
                break;
            case INSTALL_FAILED_INVALID_URI:
                installFailedReason = context.getString(R.string.intall_package_uri_invalid);
                break;
            case INSTALL_FAILED_INSUFFICIENT_STORAGE:
                installFailedReason = context
                        .getString(R.string.install_failed_insufficient_storage);
                break;
            case INSTALL_FAILED_DUPLICATE_PACKAGE:
                installFailedReason = context.getString(R.string.intall_package_same_name);
                break;
            case INSTALL_FAILED_REPLACE_COULDNT_DELETE:
                installFailedReason = context.getString(R.string.intall_package_not_available);
                break;
            case INSTALL_FAILED_UPDATE_INCOMPATIBLE:
                installFailedReason = context
                        .getString(R.string.intall_package_different_signature);
                break;
            case INSTALL_FAILED_MEDIA_UNAVAILABLE:
                installFailedReason = context.getString(R.string.intall_package_media_not_available);
                break;
            case INSTALL_FAILED_INVALID_INSTALL_LOCATION:
                installFailedReason = context.getString(R.string.intall_package_uri_invalid);
                break;
            case INSTALL_FAILED_VERIFICATION_TIMEOUT:
                installFailedReason = context.getString(R.string.intall_package_uri_invalid);
                break;
            case INSTALL_SUCCEEDED:
                installFailedReason = "";
                break;
            default:
                installFailedReason = context.getString(R.string.install_failed_error);
        }

        return installFailedReason;
    }

    /**
     * Despite its name, the parameter is the message; the tag is fixed.
     */
    private static void print(String TAG) {
        HiLog.i("ScilentInstallThread", TAG, 1);
    }

    /**
     * Accepts null, and an IOException thrown by close is logged rather than thrown.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On Android P and later every return shown is true, so run() waits for the status and not for
     * this value. Below P it returns appSilenceInstall's result.
     */
    private boolean installApkBySysVersion(String appPackage, File apkFilePath,
            DownloadTask downloadTask) {
        HiLog.d(TAG, "current SDK version:" + Build.VERSION.SDK_INT);

        // This branch does not reset installStatus itself; it relies on the INSTALL_UNFINISHED
        // value the field starts with on a new instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String downloadFilePath = apkFilePath.getAbsolutePath();
            PackageManager pm = HiAppBaseStore.context.getPackageManager();

            PackageInfo apkPackInfo = getPackageInfoFromApkFile(HiAppBaseStore.context,
                    downloadFilePath);

            // This mirrors appSilenceInstall: the apk's own package name replaces the issued one
            // and is saved.
            if (apkPackInfo != null && !TextUtils.isEmpty(apkPackInfo.packageName)) {
                print("Real packagename is: " + apkPackInfo.packageName + " issued packagename is:"
                        + appPackage);
                appPackage = apkPackInfo.packageName;
                downloadTask.setAppPackName(appPackage);

                HiCommonService.getInstance().getDownloadService().updateAllDownloadStatus(downloadTask);
            }

            try {
                PackageInfo systemFilePackInfo = pm.getPackageInfo(appPackage, 0);
                // The same rule applies as in the reflective path: an installed version at least
                // as high as the apk's is success without installing.
                if (systemFilePackInfo != null && apkPackInfo != null
                        && systemFilePackInfo.versionCode >= apkPackInfo.versionCode) {
                    setInstallStatus(INSTALL_SUCCEEDED);
                    UtilTools.finishInstallProcess(context, downloadTask);
                    print("Already install " + apkPackInfo.packageName + " local version:"
                            + systemFilePackInfo.versionCode + " server:"
                            + downloadTask.getSessionId() + " apk:" + apkPackInfo.versionCode);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (HiAppBaseStore.context.getPackageName().equals(appPackage)) {
                HiCommonService.getInstance().getDbService().deleteDownloadingThreadAndDownloadTask(tempDownloadTask.getTaskId());
                HiLog.d("delete downloadtask:" + appPackage);
            }

            final PackageInstaller pInstaller = HiAppBaseStore.context.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams (PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The callback is registered before the session exists and is delivered on
                // mHandler's main looper. onFinished only acts on mSessionId, unregisters itself,
                // and turns success into status 1 and failure into 3.
                pInstaller.registerSessionCallback(new PackageInstaller.SessionCallback() {

                    @Override
                    public void onCreated(int sessionId) {
                        HiLog.d("onCreated sessionId:" + sessionId);
                    }

                    @Override
                    public void onBadgingChanged(int sessionId) {
                        HiLog.d("onBadgingChanged sessionId:" + sessionId);
                    }

                    @Override
                    public void onActiveChanged(int sessionId, boolean active) {
                        HiLog.d("onActiveChanged sessionId:" + sessionId + " active:" + active);
                    }

                    @Override
                    public void onProgressChanged(int sessionId, float progress) {
                        HiLog.d("onProgressChanged sessionId:" + sessionId + " progress:" + progress);
                    }

                    @Override
                    public void onFinished(int sessionId, boolean success) {
                        HiLog.d("onFinished sessionId:" + sessionId + " success:" + success);
                        if (sessionId != mSessionId) {
                            return;
                        }
                        pInstaller.unregisterSessionCallback(this);
                        if (success) {
                            setInstallStatus(INSTALL_SUCCEEDED);
                        }
                        else {
                            setInstallStatus(INSTALL_FAILED_P);
                        }
                    }
                }, mHandler);
            }

            PackageInstaller.Session session = null;
            OutputStream os = null;
            FileInputStream is = null;
            try {
                int sessionId = pInstaller.createSession(params);
                // The id is stored before anything is written or committed, so onFinished can
                // match it once the commit completes.
                mSessionId = sessionId;
                session = pInstaller.openSession(sessionId);
                // Opens a write stream named after the task's file, at offset 0, with -1 meaning
                // the length is unknown.
                os = session.openWrite(downloadTask.getFileName(), 0, -1);
                is = new FileInputStream(downloadTask.getSaveFile());
                // Copies the file into the session in 4096-byte chunks until read returns -1.
                byte[] buffer = new byte[4096];
                int len;
                HiLog.d(TAG, "begin to openWrite:" + sessionId
                        + " package:" + downloadTask.getAppPackName());
                while((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                // Both streams are closed before commit, which PackageInstaller expects of session
                // streams; the finally block closes them again.
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    os.flush();
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The empty activity intent only provides an IntentSender for commit; the result
                // is taken from the session callback instead.
                PendingIntent pendingIntent = PendingIntent.getActivity(HiAppBaseStore.context, 0, intent, 0);
                session.commit(pendingIntent.getIntentSender());
                HiLog.d(TAG, "end to openWrite:" + sessionId
                        + " package:" + downloadTask.getAppPackName());
            } catch (IOException e) {
                e.printStackTrace();
                if (session != null) {
                    session.abandon();
                }
                setInstallStatus(INSTALL_FAILED_P);
                return true;
            } catch (RuntimeException e) {
                e.printStackTrace();
                if (session != null) {
                    session.abandon();
                }
                setInstallStatus(INSTALL_FAILED_P);
                return true;
            } finally {
                closeQuietly(is);
                closeQuietly(os);
                if (session != null) {
                    session.close();
                }
            }

            return true;

        }else{

            // Before Android P the reflective installPackage path is used.
            return appSilenceInstall(appPackage, apkFilePath.getAbsolutePath(),
                    downloadTask);
        }
    }
}
