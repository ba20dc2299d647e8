/*
 * Turns clicks on download notifications into actions by testing the intent action, in order,
 * against DownloadNotificationManager's action constants; any other action is ignored. Each branch
 * first clears a notification through the DownloadNotificationManager singleton. The id is either
 * the task id cast to int or an explicit notification id extra. The branch then installs a
 * downloaded task, launches an installed package, or opens MainPageActivity on a given page; the
 * cancel branch only clears.
 */
package com.zalmevik.hiphone.base.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.activity.MainPageActivity;
import com.zalmevik.hiphone.base.util.DownloadNotificationManager;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.HiCommonService;

public class DownloadNotificationReceiver extends BroadcastReceiver {

    /**
     * Extra names read from incoming intents. Whatever builds these intents must put extras under
     * exactly these strings, or the defaults below apply.
     */
    private final String KeyTaskId = "key_task_id";
    private final String KeyPackageName = "key_packagename";
    private final String KeyNotificationId = "key_notification_id";
    private final String KeyCancelNotification = "key_cancel_notification";

    public DownloadNotificationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        if (DownloadNotificationManager.ActionAppInstall.equals(intent.getAction())) {
            HiLog.d("CEXX ---> ActionAppInstall : " + DownloadNotificationManager.ActionAppInstall);
            // A missing task id reads as -1 and skips both cancel and install. Otherwise the long
            // id is narrowed to an int notification id, so ids past the int range wrap (4294967297
            // becomes 1).
            long taskId = intent.getLongExtra(KeyTaskId, -1);
            if (taskId != -1) {
                DownloadNotificationManager.getInstance(HiAppBaseStore.mApp).cancelNotification((int)taskId);
                UtilTools.installClick(HiCommonService.getInstance().getDownloadContext().getDownloadTaskByTaskId(taskId));
            }
        } else if (DownloadNotificationManager.ActionAppOpen.equals(intent.getAction())) {
            HiLog.d("CEXX ---> ActionAppOpen : " + DownloadNotificationManager.ActionAppOpen);
            long taskId = intent.getLongExtra(KeyTaskId, -1);
            // Unlike the install branch, this cancels even when the task id is missing, passing
            // -1. The app is launched only if a package name came with the intent.
            DownloadNotificationManager.getInstance(HiAppBaseStore.mApp).cancelNotification((int)taskId);
            String packagename = intent.getStringExtra(KeyPackageName);
            if (!TextUtils.isEmpty(packagename)) {
                UtilTools.runApk(HiAppBaseStore.mApp, packagename);
            }
        } else if (DownloadNotificationManager.ActionNotificationQuickApp.equals(intent.getAction())) {
            HiLog.d("CEXX ---> ActionNotificationQuickApp : " + DownloadNotificationManager.ActionAppOpen);
            long taskId = intent.getLongExtra(KeyTaskId, -1);
            DownloadNotificationManager.getInstance(HiAppBaseStore.mApp).cancelNotification((int)taskId);
            Intent it = new Intent();
            it.setClass(context, MainPageActivity.class);
            // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK, since
            // there is no calling activity task to join.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.putExtra(MainPageActivity.KEY_ACTION, MainPageActivity.FIRST_PAGE_ACTION);
            context.startActivity(it);
        } else if (DownloadNotificationManager.ActionDownloadManage.equals(intent.getAction())) {
            HiLog.d("CEXX ---> ActionDownloadManage : " + DownloadNotificationManager.ActionDownloadManage);
            int notificationId = intent.getIntExtra(KeyNotificationId, -1);
            // The cancel flag defaults to false, so the notification stays visible unless the
            // sender asks for it to be cleared.
            boolean notificationcancel = intent.getBooleanExtra(KeyCancelNotification, false);
            if (notificationcancel) {
                DownloadNotificationManager.getInstance(HiAppBaseStore.mApp).cancelNotification(notificationId);
            }

            Intent it = new Intent();
            it.setClass(HiAppBaseStore.mApp, MainPageActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With CLEAR_TOP, activities above an existing MainPageActivity are removed rather
            // than a new copy being stacked on top of them.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle aBundle = new Bundle();
            aBundle.putString(MainPageActivity.KEY_ACTION, MainPageActivity.KEY_DOWNLOAD);
            it.putExtras(aBundle);
            HiAppBaseStore.mApp.startActivity(it);
        } else if (DownloadNotificationManager.ActionAppUpdateManage.equals(intent.getAction())) {
            HiLog.d("CEXX ---> ActionAppUpdateManage : " + DownloadNotificationManager.ActionAppUpdateManage);
            int notificationId = intent.getIntExtra(KeyNotificationId, -1);
            DownloadNotificationManager.getInstance(HiAppBaseStore.mApp).cancelNotification(notificationId);
            Intent it = new Intent();
            it.setClass(HiAppBaseStore.mApp, MainPageActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle aBundle = new Bundle();
            // Same route as the download branch, differing only in the page action value and in
            // always cancelling the notification.
            aBundle.putString(MainPageActivity.KEY_ACTION, MainPageActivity.KEY_UPDATE);
            it.putExtras(aBundle);
            HiAppBaseStore.mApp.startActivity(it);
        } else if (DownloadNotificationManager.ActionNotificationCancel.equals(intent.getAction())) {
            HiLog.d("CEXX ---> ActionNotificationCancel : " + DownloadNotificationManager.ActionNotificationCancel);
            int notificationId = intent.getIntExtra(KeyNotificationId, -1);
            DownloadNotificationManager.getInstance(HiAppBaseStore.mApp).cancelNotification(notificationId);
        }
    }
}
