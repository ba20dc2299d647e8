/*
 * Keeps the app's in-memory lists in step with package install and removal broadcasts. When a
 * package is added and its package info can be read, removePackage clears any pending update
 * entries for it and its installed version is recorded in the local installed list. A background
 * task then logs the app label and finishes the install flow for the matching download task. When
 * a package is fully removed, and not as part of a replace, it is dropped from the installed list
 * and the update list, and its skip-update setting is cleared.
 */
package com.zalmevik.hiphone.base.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.bean.MobileAppInfoUpgrade;
import com.zalmevik.hiphone.base.util.QuickAppManager;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.TaskUtil;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.HiCommonService;

public class AppManagerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry a "package:" URI whose scheme-specific part is the package
        // name, so the intent data must not be null here.
        String packageName = intent.getData().getSchemeSpecificPart();
        // Looked up before the action is checked; on removal the result is unused, and on an add a
        // null result means nothing is done.
        PackageInfo packInfo = HiCommonService.getInstance().getAppService().getPackageInfoByPackageName(HiAppBaseStore.context, packageName);
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            if (packInfo != null) {
                final String appVersionName = packInfo.versionName;
                // An installed package no longer needs its pending update entries, and
                // removePackage also refreshes the badge count.
                removePackage(packageName);

                long appVersionCode = 0;
                // Below API 28 the int versionCode is read; from P on, getLongVersionCode also
                // carries the major version in its upper 32 bits.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    appVersionCode = packInfo.versionCode;
                } else {
                    appVersionCode = packInfo.getLongVersionCode();
                }

                // A final copy is needed because the anonymous Runnable cannot capture
                // appVersionCode, which is reassigned above.
                final long appVersionCode1 = appVersionCode;
                MobileAppInfo mobileAppInfo = new MobileAppInfo();
                mobileAppInfo.setPackageName(packageName);
                mobileAppInfo.setVersionName(appVersionName);
                mobileAppInfo.setVersionCode(appVersionCode);
                mobileAppInfo.setPackageInfo(packInfo);
                HiAppBaseStore.getApplication().addLocalInstalledApps(mobileAppInfo);

                TaskUtil.getInstance().doBackTask(new Runnable() {
                    @Override
                    public void run() {
                        PackageManager pm = HiCommonService.getInstance().getAppService().getPackageManager(HiAppBaseStore.context);
                        String appName = packInfo.applicationInfo.loadLabel(pm).toString();
                        HiLog.d("Install App's versionName:" + appVersionName +
                                " appVersionCode:" + appVersionCode1 +
                                " appName:" + appName);
                        try {
                            // Live downloads are searched first by package and long version code;
                            // if none match, the finished database record is looked up with the
                            // code as a string, e.g. 42 becomes "42". If both miss, null is passed
                            // to finishInstallProcess.
                            DownloadTask appversionTask = HiCommonService.getInstance().getDownloadContext().getDownloadTaskByPackageNameAndVersionCode(packageName, appVersionCode1);
                            if (appversionTask == null) {
                                appversionTask = HiCommonService.getInstance().getDbService().getFinishedDownloadTaskByPackNameAndApkVersion(packageName, String.valueOf(appVersionCode1));
                            }
                            UtilTools.finishInstallProcess(context, appversionTask);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            HiLog.d("!!!!!!Exception when get Finished DownloadTask By Packname and ApkVer:" + ex.toString());
                        }
                    }
                });
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            // During an app update the removal comes with EXTRA_REPLACING set and is followed by
            // an add, so nothing is cleared in that case.
            final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING,
                    false);
            if (!replacing) {
                HiAppBaseStore.getApplication().removeLocalInstalledApps(packageName);
                removePackage(packageName);
                SettingUtils.removeSkipUpdateApp(context, packageName);
                // Removing this one package makes QuickAppManager reload its data.
                if ("org.hapjs.mockup".equals(packageName)) {
                    QuickAppManager.getInstance().initData();
                }
            }
        }
    }

    /**
     * 安装或卸载APP后，移除或删除对应的AppUpdate对象
     *
     * @param packageName 被安装或卸载的应用包名
     */
    private void removePackage(String packageName) {
        try {
            // Walking backwards keeps the indices still to visit valid after a removal, so every
            // entry for the package is dropped.
            for (int i = HiAppBaseStore.updateList.size() - 1; i >= 0; i--) {
                MobileAppInfoUpgrade appu = HiAppBaseStore.updateList.get(i);
                if (packageName.equals(appu.getMobileAppInfo().getPackageName())) {
                    HiAppBaseStore.updateList.remove(appu);
                }
            }

            // The badge count is refreshed even if no entry was removed.
            UtilTools.changeIconNum();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private static void print(String msg) {
    }
}
