/*
 * Runs periodic silent app-upgrade checks from a static main-loop handler, so the schedule
 * outlives any one service instance. Each start command cancels any pending check and posts one to
 * run at once. Each handled message runs the check on a new thread, then reschedules itself 31 to
 * 60 minutes later. The check reads shared static state from HiAppBaseStore (Wi-Fi, battery,
 * screen, safety flag) and queues downloads for upgradable apps. resetCheckUpdate lets other code
 * cancel the schedule or restart its delay.
 */
package com.zalmevik.hiphone.base.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.cde.store.util.AndroidUtil;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.bean.MobileAppInfoUpgrade;
import com.zalmevik.hiphone.base.util.Const;
import com.zalmevik.hiphone.base.util.MyAppLifecycleObserver;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.HiCommonService;

import java.util.List;

public class AutoUpdateService extends Service {
    /**
     * The only message code. The start and reset paths remove it before sending, so each of them
     * leaves a single pending check.
     */
    private static final int MSG_UPDATE = 1000;

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients get the running instance through the binder's package-private getService.
        return new AuthStatusBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancels any delayed check first, so repeated starts run one check now instead of
        // stacking them. Handling that check schedules the next one.
        handler.removeMessages(MSG_UPDATE);
        handler.sendEmptyMessage(MSG_UPDATE);
        return super.onStartCommand(intent, flags, startId);
    }

    public class AuthStatusBinder extends Binder {

        AutoUpdateService getService() {
            return AutoUpdateService.this;
        }
    }

    /**
     * Handler() binds to the looper of the thread that first initialises this class, and it throws
     * if that thread has no looper.
     */
    private static final Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MSG_UPDATE) {
                // The check runs on a fresh thread so that storage queries and task creation do
                // not block the handler's thread.
                new Thread() {
                    @Override
                    public void run() {
                        // ====满足条件自动检测更新
                        boolean isWifi = HiAppBaseStore.WIFI_STATUS;
                        // ====是否设置仅在WiFi下检测更新
                        boolean isAutoUpdate = SettingUtils.isAutoUpdateOnlyWifi(HiAppBaseStore.context, true);
                        // ====是否有200M以上剩余空间
                        long dataAvailableSize = AndroidUtil.getAvailableInternalMemorySize();
                        boolean hasSpace = false;
                        // The threshold is 200 × 1024 × 1024 = 209,715,200 free bytes, and exactly
                        // that amount passes.
                        if (dataAvailableSize >= (200L * 1024L * 1024L)) {
                            hasSpace = true;
                        }
                        // ====电量30%以上
                        boolean hasPower = false;
                        // The threshold is inclusive, so a level of 30 passes and 29 fails.
                        if (HiAppBaseStore.BATTERY_LEVEL >= 30) {
                            hasPower = true;
                        }
                        // ====是否在后台运行
                        boolean isAppRunningBackground = !MyAppLifecycleObserver.mAppVisiable;
                        // ====屏幕是否点亮
                        boolean isScreenOn = HiAppBaseStore.isScreenOn;
                        // ====logcat log
                        HiLog.d("====AUTOUPDATE isWifi:" + isWifi);
                        HiLog.d("====AUTOUPDATE isAutoUpdate:" + isAutoUpdate);
                        HiLog.d("====AUTOUPDATE hasSpace:" + hasSpace);
                        // Logs the raw battery level, not the hasPower flag.
                        HiLog.d("====AUTOUPDATE hasPower:" + HiAppBaseStore.BATTERY_LEVEL);
                        HiLog.d("====AUTOUPDATE isAppRunningBackground:" + isAppRunningBackground);
                        HiLog.d("====AUTOUPDATE isScreenOn:" + isScreenOn);
                        // ====满足 1）wifi连接，2）开启自动更新，3）有200M以上剩余空间，4）电量30%以上，5）应用在后台，6）屏幕熄灭
                        if (isWifi && isAutoUpdate && hasSpace &&
                                hasPower && isAppRunningBackground && !isScreenOn) {
                            // Even when all six conditions hold, nothing is downloaded unless
                            // isSafe is set.
                            if (HiAppBaseStore.isSafe) {
                                // A null or empty result takes the else branch and only logs that
                                // everything is current.
                                List<MobileAppInfoUpgrade> upgradeInfoList = UtilTools.getUpdateList(HiAppBaseStore.context, 1, 4);
                                if (upgradeInfoList != null && upgradeInfoList.size() > 0) {
                                    for (int i = 0; i < upgradeInfoList.size(); i++) {
                                        MobileAppInfo app = upgradeInfoList.get(i).getMobileAppInfo();
                                        HiLog.d("auto update success, start download app " + app.getName() + " packageName:" + app.getPackageName());
                                        // An existing task for the same package and version code
                                        // is reused, so a repeat check does not create a
                                        // duplicate. Only newly built tasks are added to
                                        // mAutoUpdateDownloadTaskList.
                                        DownloadTask task = HiCommonService.getInstance().getDownloadContext()
                                                .getDownloadTaskByPackageNameAndVersionCode(app.getPackageName(), app.getVersionCode());
                                        if (task == null) {
                                            task = UtilTools.getDownloadTaskByMobileAppInfo(app, 1, "14", "", -1, -1, false, false, "", -1L);
                                            HiAppBaseStore.mAutoUpdateDownloadTaskList.add(task);
                                        }

                                        Const.AppStatusDis status = UtilTools.checkAppStatusDis(app);
                                        // A download starts only when the status is none of
                                        // Install, Installing or Open. The task is still created
                                        // and listed either way.
                                        if (status != Const.AppStatusDis.AppStatusDis_Install && status != Const.AppStatusDis.AppStatusDis_Installing
                                                && status != Const.AppStatusDis.AppStatusDis_Open) {
                                            UtilTools.doDowbloadTaskNew(task, null, -1);
                                        }
                                    }
                                } else {
                                    HiLog.d("auto update success, all apps are newest.");
                                }
                            }
                        }
                    }
                }.start();
            }
            // ====下次检测间隔30到60分钟随机
            int randomNum = 60 - (int) (Math.random() * 30);
            // Reschedules for every handled message, whether or not the conditions held, and does
            // so without waiting for the worker thread. For example, Math.random() = 0.5 gives 60
            // − 15 = 45 minutes, which is 2,700,000 ms. The cast truncates 0 to 29.99, so the
            // range is 31 to 60 minutes.
            handler.sendEmptyMessageDelayed(MSG_UPDATE, 60 * 1000 * randomNum);
        }
    };

    /**
     * Passing true cancels pending checks without rescheduling, which stops the cycle until the
     * next start command. Passing false discards any pending check and restarts the
     * 31-to-60-minute delay.
     */
    public static void resetCheckUpdate(boolean onlyResetFlag) {
        HiLog.d("resetCheckUpdate isOnlyReset:" + onlyResetFlag);
        if (onlyResetFlag) {
            handler.removeMessages(MSG_UPDATE);
        } else {
            // ====下次检测间隔30到60分钟随机
            handler.removeMessages(MSG_UPDATE);
            int randomNum = 60 - (int) (Math.random() * 30);
            handler.sendEmptyMessageDelayed(MSG_UPDATE, 60 * 1000 * randomNum);
        }
    }

    /**
     * Returns true only when the top activity of the most recent task belongs to another package.
     * It returns false when the task list is null or empty.
     */
    private static boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) HiAppBaseStore.context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(HiAppBaseStore.context.getPackageName())) {
                return true;
            }
        }

        return false;
    }
}
