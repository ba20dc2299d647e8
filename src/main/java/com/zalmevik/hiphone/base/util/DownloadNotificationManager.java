/*
 * Shows and updates Android status-bar notifications for app downloads, patching, installs,
 * grouped auto-updates and appointments, and broadcasts each task's status to the app detail page.
 * Callers must call init() first. It starts a private Looper thread whose Handler (mThreadHandler)
 * runs every notification build, notify and cancel, so the record lists are mutated on that
 * thread. Until that handler exists, notification requests are dropped. Per-task notifications are
 * keyed by the task id cast to int. The grouped notifications use fixed negative ids. App icons
 * are downloaded on a two-thread pool, then handed back to the Looper thread to re-issue the
 * notification. release() quits that Looper.
 */
package com.zalmevik.hiphone.base.util;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.AppDetailActivity;
import com.zalmevik.hiphone.base.activity.MainPageActivity;
import com.zalmevik.hiphone.base.bean.MobileAppInfoUpgrade;
import com.zalmevik.hiphone.base.broadcast.DownloadNotificationReceiver;
import com.zalmevik.hiphone.base.service.BootstrapService;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.HiCommonService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A process-wide singleton, and also the Runnable that becomes the body of the notification Looper
 * thread started by init().
 */
public class DownloadNotificationManager implements Runnable {
    private final static String TAG = "DownloadNotification";
    /**
     * Created lazily under lock in getInstance().
     */
    private static DownloadNotificationManager sInstance;
    private static final Object lock = new Object();
    /**
     * The only channel that every builder in this class targets; initNotificationChannel creates
     * it on API 26 and later.
     */
    public static final String APP_NOTIFICATION_CHANNELID = "app_store_channel";
    /**
     * Public, non-final action names stamped on the DownloadNotificationReceiver intents. The
     * receiver sees whatever values these fields hold at the moment an intent is built.
     */
    public static String ActionAppInstall = "";
    public static String ActionAppOpen = "";
    public static String ActionNotificationCancel = "";
    public static String ActionDownloadManage = "";
    public static String ActionAppUpdateManage = "";
    public static String ActionNotificationQuickApp = "";
    public final static int NotificationIdForForegroudService = -1236;
    /**
     * Obtained once in the constructor and only used from the Looper thread, except in the static
     * paths that fetch their own manager.
     */
    private NotificationManager mNotificationManager;
    /**
     * Two worker threads for blocking icon downloads. Results are always posted back to
     * mThreadHandler rather than applied here.
     */
    private ExecutorService mExecutorService;
    /**
     * Null until run() executes on the thread started by init(). Every posting method checks it
     * and silently returns while it is still null.
     */
    private Handler mThreadHandler;
    /**
     * Live records, one per notification id, so repeated posts reuse the same builder. Only the
     * Looper thread adds or removes entries.
     */
    private List<NotificationRecord> mNotificationRecordList;
    /**
     * Upgrade tasks whose install finished, newest first. They are listed together in the single
     * NotificationIdForInstalled notification.
     */
    private List<DownloadTask> mUpdateInstalledRecordList;
    private final String KeyTaskId = "key_task_id";
    private final String KeyPackageName = "key_packagename";
    private final String KeyNotificationId = "key_notification_id";
    private final String KeyCancelNotification = "key_cancel_notification";
    /**
     * Fixed negative ids keep the grouped notifications apart from per-task ones, which use the
     * task id cast to int, as long as task ids stay non-negative.
     */
    private static final int NotificationIdForUpdate = -1234;
    private final int NotificationIdForInstalled = -1235;
    /**
     * Static and set on the first call, so the channel is created at most once per process.
     */
    private static boolean isChannelInited = false;
    /**
     * The only message what-value that handleMessage acts on; it makes the Looper quit.
     */
    private final int MSG_QUIT = 0;

    /**
     * Ensures the channel exists before any builder is made. The record lists start empty.
     */
    private DownloadNotificationManager() {
        initNotificationChannel(HiAppBaseStore.mApp);
        mNotificationManager = (NotificationManager) HiAppBaseStore.mApp
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mExecutorService = Executors.newFixedThreadPool(2);
        mNotificationRecordList = new ArrayList<>();
        mUpdateInstalledRecordList = new ArrayList<>();
    }

    /**
     * Double-checked locking builds the instance once. Construction reads HiAppBaseStore.mApp, so
     * that must already be set.
     */
    public static DownloadNotificationManager getInstance(Application context) {
        if (sInstance == null) {
            synchronized (lock) {
                if (sInstance == null) {
                    sInstance = new DownloadNotificationManager();
                }

            }
        }
        return sInstance;
    }

    /**
     * Must run before any notify call. Until the new thread reaches run() and assigns
     * mThreadHandler, posts are dropped, so very early calls can be lost.
     */
    public void init() {
        new Thread(this).start();
    }

    /**
     * Ends the Looper thread. mThreadHandler is not cleared, so later posts go to a quit Looper,
     * which Android rejects and does not deliver.
     */
    public void release() {
        try {
            mThreadHandler.sendEmptyMessage(MSG_QUIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Cancellation is queued on the Looper thread so it is ordered after any pending post for the
     * same id. Otherwise a queued post could re-show a notification right after it was cancelled.
     */
    public void cancelNotification(final int notificationId) {
        Log.d("hxyyzx", "cancelNotification");
        if (mThreadHandler == null) {
            Log.d("hxyyzx", "mThreadHandler == null");
            return;
        }
        mThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cancels even ids that have no record, such as the appointment and update
                // notifications, which are never stored in mNotificationRecordList.
                mNotificationManager.cancel(notificationId);
                for (NotificationRecord nr : mNotificationRecordList) {
                    if (notificationId == nr.mNotificationId) {
                        mNotificationManager.cancel(notificationId);
                        Log.d("hxyyzx", "mNotificationManager.cancel(notificationId)");
                        // Removing inside the for-each is safe only because the loop breaks
                        // straight away; continuing the iteration would throw
                        // ConcurrentModificationException.
                        mNotificationRecordList.remove(nr);
                        Log.d("hxyyzx", "mNotificationRecordList.remove(nr)");
                        break;
                    }
                }
                // Dropping the grouped installed notification also forgets its list, so the next
                // finished upgrade starts a fresh count from one.
                if (notificationId == NotificationIdForInstalled) {
                    Log.d("hxyyzx", "notificationId == NotificationIdForInstalled");
                    try {
                        mUpdateInstalledRecordList.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs for every cancellation, including the grouped ids.
                BootstrapService.stopMessageService();
            }
        });
    }

    /**
     * Find-or-create update of a per-task notification on the Looper thread. Title, icons and
     * delete intent are fixed on the first post for an id. Later posts change only the auto-cancel
     * flag, text, progress and tap intent, so a new title passed later is ignored while the record
     * lives.
     */
    private void postNotification(
            final int notificationId,
            final String url,
            final String title,
            final String contentLeft,
            final String contentRight,
            final int progress,
            final PendingIntent pendingIntent,
            final boolean autoCancel) {
        if (mThreadHandler == null) {
            return;
        }
        Log.d("hxyyzx", "postNotification.url=" + url);
        mThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                NotificationRecord nr = null;
                for (NotificationRecord notificationRecord : mNotificationRecordList) {
                    if (notificationId == notificationRecord.mNotificationId) {
                        nr = notificationRecord;
                        break;
                    }
                }
                if (nr == null) {
                    nr = new NotificationRecord(notificationId);
                    nr.mBuilder.setContentTitle(title);
                    // The small icon resource comes from the application object, not from this
                    // library's resources.
                    nr.mBuilder.setSmallIcon(HiAppBaseStore.getApplication().AppNotifyIconRes);

                    // Sets the bundled default now; handleAppIcon may later replace it from a
                    // worker thread.
                    nr.mBuilder.setLargeIcon(handleAppIcon(nr, url));
                    Intent intentDelete = new Intent(HiAppBaseStore.mApp, DownloadNotificationReceiver.class);
                    intentDelete.putExtra(KeyNotificationId, notificationId);
                    intentDelete.setAction(ActionNotificationCancel);
                    // The request code is the notification id, and FLAG_CANCEL_CURRENT replaces
                    // any earlier PendingIntent with an equal Intent, so each notification's
                    // delete intent carries its own id extra.
                    PendingIntent pendingIntentDelete = PendingIntent.getBroadcast(
                            HiAppBaseStore.mApp,
                            notificationId,
                            intentDelete,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    nr.mBuilder.setDeleteIntent(pendingIntentDelete);
                    mNotificationRecordList.add(nr);
                }
                nr.mBuilder.setAutoCancel(autoCancel);
                nr.mBuilder.setContentText(contentLeft);
                nr.mBuilder.setContentInfo(contentRight);
                // A progress of -1 removes the bar. Other values show against a max of 100, so 42
                // draws a bar 42% full.
                if (progress == -1) {
                    nr.mBuilder.setProgress(0, 0, false);
                } else {
                    nr.mBuilder.setProgress(100, progress, false);
                }
                try {
                    if (pendingIntent != null) {
                        nr.mBuilder.setContentIntent(pendingIntent);
                    } else {
                        Intent intent = new Intent(HiAppBaseStore.mApp, DownloadNotificationReceiver.class);
                        intent.setAction(ActionDownloadManage);
                        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(
                                HiAppBaseStore.mApp,
                                notificationId,
                                intent,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                        nr.mBuilder.setContentIntent(pendingIntent2);
                    }
                    // Any failure while building or notifying is only printed, leaving the record
                    // in the list for the next update.
                    mNotificationManager.notify(notificationId, nr.mBuilder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    // Returns the default icon right away and swaps in the downloaded one once it is ready.
    private Bitmap handleAppIcon(final NotificationRecord nr, final String url) {
        // An empty or null url skips the download entirely, so the default icon stays.
        if (!TextUtils.isEmpty(url)) {
            mExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    Bitmap appIconBitmap = ImageDownloadHandler.getInstance(HiAppBaseStore.getApplication())
                            .downloadIconSync(url);
                    Bitmap showBitmap = null;
                    if (appIconBitmap != null) {
                        // A failed download (null) leaves showBitmap null, and then no re-notify
                        // is posted at all.
                        showBitmap = reCreateBitmap(appIconBitmap);
                    }
                    if (showBitmap != null) {
                        final Bitmap bitmap = showBitmap;
                        // The builder is not thread-safe, so the icon swap and the re-notify are
                        // done back on the Looper thread.
                        mThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                HiLog.d("CEXX ---> notificationId 111 : " + nr.mNotificationId);
                                nr.mBuilder.setLargeIcon(bitmap);
                                // Re-issues the notification with the builder's current state, so
                                // the update keeps any text or progress changed since the first
                                // post.
                                mNotificationManager.notify(nr.mNotificationId, nr.mBuilder.build());
                            }
                        });

                    }
                }
            });

        }
        return BitmapFactory.decodeResource(HiAppBaseStore.mApp.getResources(),
                R.drawable.icon_app_default);
    }

    /**
     * Draws the source into a square of demen_58 pixels with corners rounded by demen_10. The
     * passing of the source is scaled to fill the whole square, so a 200x100 source is stretched,
     * not cropped.
     */
    private Bitmap reCreateBitmap(Bitmap source) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        int sbw = source.getWidth();
        int sbh = source.getHeight();
        Log.d("hxyyzx", "source.getWidth()=" + sbw);
        Log.d("hxyyzx", "source.getHeight()=" + sbh);
        int widthBitmap = HiAppBaseStore.getApplication().
                getResources().getDimensionPixelOffset(R.dimen.demen_58);
        Log.d("hxyyzx", "widthBitmap=" + widthBitmap);

        int heighBitmap = widthBitmap;
        Bitmap output = Bitmap.createBitmap(widthBitmap,
                heighBitmap,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Rect rect = new Rect(0, 0, widthBitmap, heighBitmap);
        final RectF rectF = new RectF(rect);
        final float roundPx = HiAppBaseStore.getApplication()
                .getResources().getDimensionPixelOffset(R.dimen.demen_10);
        // First paints an opaque rounded-rectangle mask with the anti-aliased paint.
        canvas.drawRoundRect(rectF, roundPx, roundPx, p);
        // SRC_IN keeps source pixels only where the mask is already opaque, which clips the icon
        // to the rounded shape.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // A null source rect means the whole source bitmap is scaled into rectF.
        canvas.drawBitmap(source, null, rectF, p);
        return output;
    }

    /**
     * Posts no notification; the first one appears with the first progress callback. It only
     * broadcasts the new-task action and starts the message service.
     */
    public void notifyDownloadStart(DownloadTask downloadTask) {
        HiLog.d("CEXX ---> notifyDownloadStart");
        Intent intent = new Intent(UtilTools.getNewDownloadTaskActionName(HiAppBaseStore.context));
        HiAppBaseStore.context.sendBroadcast(intent);
        BootstrapService.startMessageService();
    }

    /**
     * Auto-update tasks are skipped here and in the other task callbacks, since they are reported
     * only through the grouped update notification.
     */
    public void notifyDownloadResume(DownloadTask downloadTask) {
        HiLog.d("CEXX ---> notifyDownloadResume");
        if(downloadTask == null) return;
        if (isAutoUpdateTask(downloadTask)) return;
        BootstrapService.startMessageService();
        //post the broadcast to the app detail page
        UtilTools.sendDownloadTaskStatus(HiAppBaseStore.context, downloadTask,
                Const.AppStatusDis.AppStatusDis_Pause.ordinal());
    }

    /**
     * Unlike resume, pause has no auto-update check, so it cancels and broadcasts for any task.
     */
    public void notifyDownloadPause(DownloadTask downloadTask) {
        if(downloadTask == null) return;
        HiLog.d("CEXX ---> notifyDownloadPause");
        // The cast matches the id used when the progress notification was posted.
        cancelNotification((int)downloadTask.getTaskId());
      //post the broadcast to the app detail page
        UtilTools.sendDownloadTaskStatus(HiAppBaseStore.context, downloadTask,
                Const.AppStatusDis.AppStatusDis_Continue.ordinal());
        BootstrapService.stopMessageService();
    }

    /**
     * Builds "downloaded/total" text. A patch task measures against the patch file size instead of
     * the full app size.
     */
    public void notifyDownloadProgress(DownloadTask downloadTask) {
        HiLog.d("CEXX ---> notifyDownloadProgress");
        if (downloadTask == null) return;
        if (isAutoUpdateTask(downloadTask)) return;
        String contentLeft = null;
        if (downloadTask.isPatchTask()) {
            contentLeft = UtilTools.byte2String(downloadTask.getDownloadSize()) +
                   "/" + UtilTools.byte2String(downloadTask.getPatchFileSize());
        } else {
            contentLeft = UtilTools.byte2String(downloadTask.getDownloadSize()) +
                    "/" + UtilTools.byte2String(downloadTask.getAppSize());
        }
        // The right-hand info slot shows the current speed.
        String contentRight = UtilTools.KB2Speed(downloadTask.getSpeed());
        int progress = (int) downloadTask.getProgress();
        // A null intent gives the default download-manage tap action. Auto-cancel is true, so
        // tapping dismisses it.
        postNotification(
                (int) downloadTask.getTaskId(),
                downloadTask.getAppIconUrl(),
                downloadTask.getAppName(),
                contentLeft,
                contentRight,
                progress,
                null,
                true);
        //post the broadcast to the app detail page
        UtilTools.sendDownloadTaskStatus(HiAppBaseStore.context, downloadTask,
                Const.AppStatusDis.AppStatusDis_Pause.ordinal());
    }

    /**
     * An auto-update task does not get a per-task notification. It triggers a re-check of the
     * whole auto-update batch instead.
     */
    public void notifyDownloadFinished(DownloadTask downloadTask) {
        HiLog.d("CEXX ---> notifyDownloadFinished");
        if(downloadTask == null) return;
        if (isAutoUpdateTask(downloadTask)) {
            Log.d("hxyyzx", "notifyDownloadFailed.checkAutoUpdateTask");
            checkAutoUpdateTask();
            return;
        }
        String genreInfo = downloadTask.getGenreInfo();
        String contentLeft = "";
        // A genre info of exactly "0" shows a non-dismissable "installing" state with no bar. Any
        // other value, including null, shows "wait install", whose tap sends ActionAppInstall
        // carrying the task id.
        if (String.valueOf(0).equals(genreInfo)) {
            contentLeft = HiAppBaseStore.mApp.getResources().
                    getString(R.string.download_notification_download_installing);
            postNotification(
                    (int) downloadTask.getTaskId(),
                    downloadTask.getAppIconUrl(),
                    downloadTask.getAppName(),
                    contentLeft,
                    "",
                    -1,
                    null,
                    false);
            // Passes AppStatusDis_Installing to the detail page.
            UtilTools.sendDownloadTaskStatus(HiAppBaseStore.context, downloadTask,
                    Const.AppStatusDis.AppStatusDis_Installing.ordinal());
		} else {
            contentLeft = HiAppBaseStore.mApp.getResources().
                    getString(R.string.download_notification_download_wait_install);
            Intent intent = new Intent(HiAppBaseStore.mApp, DownloadNotificationReceiver.class);
            intent.putExtra(KeyTaskId, downloadTask.getTaskId());
            intent.setAction(ActionAppInstall);
            // The request code is the task id, so this install intent replaces only this task's
            // earlier PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    HiAppBaseStore.mApp,
                    (int) downloadTask.getTaskId(),
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            postNotification(
                    (int) downloadTask.getTaskId(),
                    downloadTask.getAppIconUrl(),
                    downloadTask.getAppName(),
                    contentLeft,
                    "",
                    -1,
                    pendingIntent,
                    true);
            // Passes AppStatusDis_Install to the detail page.
            UtilTools.sendDownloadTaskStatus(HiAppBaseStore.context, downloadTask,
                    Const.AppStatusDis.AppStatusDis_Install.ordinal());
        }
        // Runs in both genre branches, but not on the auto-update path, which returns earlier.
        BootstrapService.stopMessageService();
    }

    /**
     * Reuses the task's notification id, so the patching text replaces the progress text in place.
     * Progress -1 hides the bar, and auto-cancel is off while patching runs.
     */
    public void notifyDownloadPatching(DownloadTask downloadTask) {
        if(downloadTask == null) return;
        if (isAutoUpdateTask(downloadTask)) {
            Log.d("hxyyzx", "notifyDownloadFailed.checkAutoUpdateTask");
            checkAutoUpdateTask();
            return;
        }
        String patching = HiAppBaseStore.mApp.getResources().getString(R.string.app_detail_download_patching);
        postNotification((int) downloadTask.getTaskId(),
                downloadTask.getAppIconUrl(),
                downloadTask.getAppName(),
                patching,
                "",
                -1,
                null,
                false);
        //call back to the app detail page
        UtilTools.sendDownloadTaskStatus(HiAppBaseStore.context, downloadTask,
                Const.AppStatusDis.AppStatusDis_Patching.ordinal());
    }

    //called once the download was failed
    public void notifyDownloadFailed(DownloadTask downloadTask) {
        // Null tasks are ignored, and auto-update tasks are handed to the batch check.
        if(downloadTask == null) return;
        if (isAutoUpdateTask(downloadTask)) {
            checkAutoUpdateTask();
            return;
        }
        HiLog.d("CEXX ---> notifyDownloadFailed");
        String contentLeft = HiAppBaseStore.mApp.getResources()
                .getString(R.string.download_notification_download_failed);
        // Keeps the bar at the last progress reached, so the user sees where the download stopped.
        postNotification(
                (int) downloadTask.getTaskId(),
                downloadTask.getAppIconUrl(),
                downloadTask.getAppName(),
                contentLeft,
                "",
                (int) downloadTask.getProgress(),
                null,
                true);
        //post the broadcast to the app detail page
        UtilTools.sendDownloadTaskStatus(HiAppBaseStore.context, downloadTask,
                Const.AppStatusDis.AppStatusDis_Retry.ordinal());
    }

    /**
     * Cancels the task's own notification first. If the task is in the installed list, it is also
     * removed there on the Looper thread.
     */
    public void notifyDownloadCancel(final DownloadTask downLoadTask) {
        HiLog.d("CEXX ---> notifyDownloadCancel");
        if (downLoadTask == null) return;
        cancelNotification((int) downLoadTask.getTaskId());
        // contains() relies on DownloadTask.equals.
        if (mUpdateInstalledRecordList.contains(downLoadTask)) {
            if (mThreadHandler != null) {
                mThreadHandler.post(new Runnable() {
                    public void run() {
                        try {
                            mUpdateInstalledRecordList.remove(downLoadTask);
                            // The last removal cancels the grouped notification. Otherwise it is
                            // reposted with the shorter list and updated count.
                            if (mUpdateInstalledRecordList.size() == 0) {
                                cancelNotification(NotificationIdForInstalled);
                            } else {
                                postNotificationForUpdateInstalled();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        //send the status to the app detail page
        UtilTools.sendDownloadTaskStatus(HiAppBaseStore.context, downLoadTask, 99);
    }

    /**
     * Finds the first download task whose app id equals appId. No match means nothing is shown.
     */
    public void notifyAppointment(long appointmentId, long appId, String title, String cover,
                                  String appointmentHint) {
        DownloadTask task = null;
        List<DownloadTask> taskLst = HiCommonService.getInstance().getDownloadContext().getAllTasks();
        if (taskLst != null && taskLst.size() > 0) {
            // Null entries in the task list are skipped rather than compared.
            for (int i = 0; i < taskLst.size(); i++) {
                if(taskLst.get(i) != null) {
                    long iappId = taskLst.get(i).getAppId();
                    if (iappId == appId) {
                        task = taskLst.get(i);
                        break;
                    }
                }
            }
        }

        if (task == null) return;
        if (isAutoUpdateTask(task)) {
            checkAutoUpdateTask();
            return;
        }
        int id = (int) task.getTaskId();
        // Tapping opens the app detail screen directly, with appointment extras, instead of going
        // through the broadcast receiver.
        Intent notifyIntent = new Intent(HiAppBaseStore.mApp, AppDetailActivity.class);
        notifyIntent.putExtra("appId", task.getAppId());
        notifyIntent.putExtra("packageName", task.getAppPackName());
        notifyIntent.putExtra("parent_type", "38");
        notifyIntent.putExtra("isfromappointment", true);
        // The request code is the task id, the same id the notification uses.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                HiAppBaseStore.mApp,
                id,
                notifyIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // Arguments are positional: title goes to iconUrl, R.drawable.icon_app_default goes to
        // defaultIconId, and the app name becomes the title.
        postAppointmentNotification(
                id,
                title,
                R.drawable.icon_app_default,
                task.getAppName(),
                "",
                "",
                "",
                0,
                pendingIntent);
    }

    /**
     * A download type of 1 sends the task into the grouped installed-updates notification. Other
     * types get a per-task "installed" notification whose tap opens the app.
     */
    public void notifyInstallFinish(final DownloadTask task, boolean isDeletePackage) {
        Log.d("hxyyzx", "notifyInstallFinish");
        if (task == null) return;
        if (task.getDownloadType() == 1) {
            // Removes the task's own download notification so that only the grouped one remains.
            cancelNotification((int) task.getTaskId());
            Log.d("hxyyzx", "task.getDownloadType() == DownloadTask.DOWNLOADTYPE_UPGRADE");
            if (mThreadHandler != null && task != null) {
                Log.d("hxyyzx", ".mThreadHandler != null && task != null...");
                mThreadHandler.post(new Runnable() {
                    public void run() {
                        boolean have = false;
                        // Deduplicates by task id, so a repeated install callback does not add a
                        // second entry or repost.
                        for (DownloadTask downloadTask : mUpdateInstalledRecordList) {
                            if (downloadTask == null) continue;
                            if (downloadTask.getTaskId() == task.getTaskId()) {
                                have = true;
                                break;
                            }
                        }
                        Log.d("hxyyzx", "notifyInstallFinish.have=" + have);
                        if (have == false) {
                            Log.d("hxyyzx", "!have");
                            // Inserting at index 0 puts the newest install first in the joined
                            // name list.
                            mUpdateInstalledRecordList.add(0, task);
                            postNotificationForUpdateInstalled();
                        }
                    }
                });
            }
        } else {
            // The text depends on whether the package file was deleted after install.
            String contentLeft = isDeletePackage ?
                    HiAppBaseStore.mApp.getResources()
                            .getString(R.string.download_notification_download_installed_delete_package) :
                    HiAppBaseStore.mApp.getResources()
                            .getString(R.string.download_notification_download_installed);
            Intent intent = new Intent(HiAppBaseStore.mApp, DownloadNotificationReceiver.class);
            intent.putExtra(KeyTaskId, task.getTaskId());
            intent.putExtra(KeyPackageName, task.getAppPackName());
            // For this one package name, tapping sends ActionNotificationQuickApp and shows the
            // generic finish text in place of the installed text.
            if ("org.hapjs.mockup".equals(task.getAppPackName())) {
                intent.setAction(ActionNotificationQuickApp);
                contentLeft = HiAppBaseStore.mApp.getResources()
                        .getString(R.string.download_notification_finish);
            } else {
                intent.setAction(ActionAppOpen);
            }
            // Task id and package name extras let the receiver locate the app to open.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    HiAppBaseStore.mApp,
                    (int) task.getTaskId(),
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            postNotification(
                    (int) task.getTaskId(),
                    task.getAppIconUrl(),
                    task.getAppName(),
                    contentLeft,
                    "",
                    -1,
                    pendingIntent,
                    true);
        }
        //post the broadcast to the app detail page
        UtilTools.sendDownloadTaskStatus(HiAppBaseStore.context, task,
                Const.AppStatusDis.AppStatusDis_Open.ordinal());
        BootstrapService.stopMessageService();
    }

    /**
     * Body of the thread started by init(). It gives this thread a Looper, creates the handler
     * bound to it, then blocks in loop() until MSG_QUIT.
     */
    @Override
    public void run() {
        Looper.prepare();

        // The no-arg Handler binds to the Looper of the thread that creates it, so it must be made
        // after prepare() on this thread.
        mThreadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_QUIT) {
                    // quit() drops messages still queued, so runnables posted before release but
                    // not yet run are discarded.
                    Looper.myLooper().quit();
                }
            }
        };

        Looper.loop();
    }

    /**
     * Pairs a notification id with its reusable builder. The constructor makes sure the channel
     * exists and turns off the builder's own sound.
     */
    public static class NotificationRecord {
        public NotificationCompat.Builder mBuilder;
        public int mNotificationId;

        public NotificationRecord(int notificationId) {
            initNotificationChannel(HiAppBaseStore.mApp);
            mNotificationId = notificationId;
            mBuilder = new NotificationCompat.Builder(
                    HiAppBaseStore.mApp,
                    APP_NOTIFICATION_CHANNELID);
            mBuilder.setSound(null);
        }

    }


    /**
     * Sends only a status to the detail page; no notification is posted or changed.
     */
    public void notifyDownloadWaiting(DownloadTask downLoadTask) {
        //send the status to the app detail page
        UtilTools.sendDownloadTaskStatus(HiAppBaseStore.context, downLoadTask,
                Const.AppStatusDis.AppStatusDis_Pause.ordinal());
    }

    /**
     * Membership in the shared auto-update list, checked with DownloadTask.equals, routes a task
     * away from per-task notifications.
     */
    private boolean isAutoUpdateTask(DownloadTask task) {
        Log.d("hxyyzx", "isAutoUpdateTask");
        return HiAppBaseStore.mAutoUpdateDownloadTaskList.contains(task);
    }

    /**
     * Shows the grouped "N updates" notification only when no auto-update task has state value 0
     * and at least one has state value 6. For states [6, 6, 2] it posts a count of 2 and removes
     * those two tasks, keeping the third.
     */
    private void checkAutoUpdateTask() {
        Log.d("hxyyzx", "checkAutoUpdateTask");
        List<String> urlList = new ArrayList<>();
        List<DownloadTask> autoUpdateInstalledList = new ArrayList<>();
        boolean isDownloading = false;
        int autoUpdateInstalledCount = 0;
        for (int i = 0; i < HiAppBaseStore.mAutoUpdateDownloadTaskList.size(); i++) {
            DownloadTask task = HiAppBaseStore.mAutoUpdateDownloadTaskList.get(i);
            if (task == null) continue;
            // A single task with state value 0 holds back the notification; the finished tasks
            // stay in the list and are counted again on a later call.
            if (task.getState().getStateValue() == 0) {
                isDownloading = true;
            }
            if (task.getState().getStateValue() == 6) {
                autoUpdateInstalledCount++;
                urlList.add(task.getAppIconUrl());
                autoUpdateInstalledList.add(task);
            }
        }
        if (isDownloading == false && autoUpdateInstalledCount > 0) {
            postNotificationForUpdate(NotificationIdForUpdate, urlList,
                    String.format(
                            HiAppBaseStore.mApp.getResources()
                                    .getString(R.string.download_notification_update_packages_number),
                            autoUpdateInstalledCount + ""));
            try {
                // Removing the reported tasks keeps them from being counted again in later
                // batches.
                HiAppBaseStore.mAutoUpdateDownloadTaskList.removeAll(autoUpdateInstalledList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a fresh notification on every call and keeps no record. It shares
     * NotificationIdForUpdate with makeNotification, so either one replaces the other's
     * notification.
     */
    private void postNotificationForUpdate(
            final int notificationId,
            final List<String> urlList,
            final String title) {
        Log.d("hxyyzx", "postNotificationForUpdate");
        if (mThreadHandler == null) {
            return;
        }
        mThreadHandler.post(new Runnable() {
            public void run() {
                Log.d("hxyyzx", "makeNotification");
                NotificationCompat.Builder builder = null;
                builder = new NotificationCompat.Builder(
                        HiAppBaseStore.mApp,
                        APP_NOTIFICATION_CHANNELID);
                builder.setAutoCancel(true);
                builder.setSmallIcon(HiAppBaseStore.getApplication().AppNotifyIconRes);
                builder.setLargeIcon(BitmapFactory.decodeResource(HiAppBaseStore.mApp.getResources(),
                        HiAppBaseStore.getApplication().AppIconRes));
                builder.setContentTitle(title);
                {
                    Intent intent = new Intent(HiAppBaseStore.mApp, DownloadNotificationReceiver.class);
                    intent.putExtra(KeyNotificationId, notificationId);
                    intent.setAction(ActionNotificationCancel);
                    // Delete and tap intents share request code notificationId but differ in
                    // action, so both PendingIntents exist together.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                            HiAppBaseStore.mApp,
                            notificationId,
                            intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    builder.setDeleteIntent(pendingIntent);
                }
                {
                    Intent intent = new Intent(HiAppBaseStore.mApp, DownloadNotificationReceiver.class);
                    intent.putExtra(KeyNotificationId, notificationId);
                    intent.setAction(ActionAppUpdateManage);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                            HiAppBaseStore.mApp,
                            notificationId,
                            intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    builder.setContentIntent(pendingIntent);
                }
                mNotificationManager.notify(notificationId, builder.build());
            }
        });
    }


    /**
     * Rebuilds the grouped installed-updates notification from mUpdateInstalledRecordList. The
     * record is reused across calls, so intents are set only once while the text and count are
     * refreshed every time.
     */
    private void postNotificationForUpdateInstalled() {
        Log.d("hxyyzx", "postNotificationForUpdateInstalled");
        if (mThreadHandler == null) {
            Log.d("hxyyzx", "mThreadHandler == null");
            return;
        }
        mThreadHandler.post(new Runnable() {
            public void run() {
                NotificationRecord notificationRecord = null;
                for (NotificationRecord nr : mNotificationRecordList) {
                    if (NotificationIdForInstalled == nr.mNotificationId) {
                        Log.d("hxyyzx", "notificationRecord = nr");
                        notificationRecord = nr;
                        break;
                    }
                }
                if (notificationRecord == null) {
                    Log.d("hxyyzx", "notificationRecord == null");
                    notificationRecord = new NotificationRecord(NotificationIdForInstalled);
                    notificationRecord.mBuilder.setSmallIcon(HiAppBaseStore.getApplication().AppNotifyIconRes);
                    notificationRecord.mBuilder.setAutoCancel(true);
                    {
                        Intent intent = new Intent(HiAppBaseStore.mApp, DownloadNotificationReceiver.class);
                        intent.putExtra(KeyNotificationId, NotificationIdForInstalled);
                        intent.setAction(ActionNotificationCancel);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                                HiAppBaseStore.mApp,
                                NotificationIdForInstalled,
                                intent,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                        notificationRecord.mBuilder.setDeleteIntent(pendingIntent);
                    }
                    {
                        Intent intent = new Intent(HiAppBaseStore.mApp, DownloadNotificationReceiver.class);
                        intent.putExtra(KeyNotificationId, NotificationIdForInstalled);
                        // Marks the manage action as coming from the grouped notification so the
                        // receiver can also dismiss it.
                        intent.putExtra(KeyCancelNotification, true);
                        intent.setAction(ActionDownloadManage);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                                HiAppBaseStore.mApp,
                                NotificationIdForInstalled,
                                intent,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                        notificationRecord.mBuilder.setContentIntent(pendingIntent);
                    }
                }
                notificationRecord.mBuilder.setLargeIcon(BitmapFactory.decodeResource(HiAppBaseStore.mApp.getResources(),
                        HiAppBaseStore.getApplication().AppIconRes));
                // The count is the full list size, including any null entries that the text loop
                // skips.
                String title =
                        String.format(HiAppBaseStore.mApp.getResources()
                                        .getString(R.string.download_notification_update_installed_packages_number),
                                mUpdateInstalledRecordList.size());
                notificationRecord.
                        mBuilder.setContentTitle(title);

                StringBuilder sb = new StringBuilder();
                String separator = HiAppBaseStore.mApp.getResources().getString(R.string.download_notification_separator);
                try {
                    for (DownloadTask task : mUpdateInstalledRecordList) {
                        if (task == null) continue;
                        sb.append(task.getAppName());
                        // A separator is added after every name except the last, so [A, B, C]
                        // gives "A", sep, "B", sep, "C".
                        if (mUpdateInstalledRecordList.indexOf(task) < mUpdateInstalledRecordList.size() - 1) {
                            sb.append(separator);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("hxyyzx", "mBuilder.setContentText=" + sb.toString());
                notificationRecord.
                        mBuilder.setContentText(sb.toString());
                // Uses the same fixed id each time, so the existing notification is replaced
                // rather than duplicated.
                mNotificationManager.notify(NotificationIdForInstalled, notificationRecord.mBuilder.build());
            }
        });
    }

    /**
     * Builds a one-off appointment notification with a new record that is never stored, so later
     * calls for the same id never reuse its builder.
     */
    private void postAppointmentNotification(
            final int notificationId,
            final String iconUrl,
            final int defaultIconId,
            final String title,
            final String contentLeft,
            final String contentRight,
            final String extraText,
            final int progress,
            final PendingIntent pendingIntent) {
        if (mThreadHandler == null) {
            return;
        }
        mThreadHandler.post(new Runnable() {
            public void run() {
                NotificationRecord nr = new NotificationRecord(notificationId);

                nr.mBuilder.setSmallIcon(HiAppBaseStore.getApplication().AppNotifyIconRes);

                nr.mBuilder.setContentTitle(UtilTools.stringCovert(title));
                nr.mBuilder.setAutoCancel(true);
                // This second setContentTitle overrides the one just above, so the formatted
                // appointment title is what is shown.
                nr.mBuilder.setContentTitle(String.format(
                        HiAppBaseStore.mApp.getResources().getString(R.string.appointment_notification_title), title));

                // Any value other than -1 selects the bundled default icon; -1 selects the
                // application icon.
                if (defaultIconId != -1) {
                    nr.mBuilder.setLargeIcon(BitmapFactory.decodeResource(HiAppBaseStore.mApp.getResources(), R.drawable.icon_app_default));
                } else {
                    nr.mBuilder.setLargeIcon(BitmapFactory.decodeResource(HiAppBaseStore.mApp.getResources(),
                            HiAppBaseStore.getApplication().AppIconRes));
                }

                // With a non-empty url, the icon is refetched in the background and the
                // notification re-issued.
                if (!TextUtils.isEmpty(iconUrl)) {
                    downloadAppIcon(nr, iconUrl);
                }
                String info = String.format(HiAppBaseStore.mApp.getResources().getString(R.string.app_content_download_appointment), title);
                nr.mBuilder.setContentText(info);
                // The expanded view shows the whole info text instead of one truncated line.
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(info);
                nr.mBuilder.setStyle(bigTextStyle);
                nr.mBuilder.setContentIntent(pendingIntent);
                mNotificationManager.notify(notificationId, nr.mBuilder.build());
            }
        });
    }


    /**
     * Unlike handleAppIcon, this always posts back to the Looper thread and falls back to the
     * default icon when the download or rounding yields nothing.
     */
    private void downloadAppIcon(final NotificationRecord nr, final String url) {
        if (!TextUtils.isEmpty(url)) {
            mExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    Bitmap appIconBitmap = ImageDownloadHandler.getInstance(HiAppBaseStore.getApplication())
                            .downloadIconSync(url);
                    Bitmap showBitmap = null;
                    if (appIconBitmap != null) {
                        showBitmap = reCreateBitmap(appIconBitmap);
                    }
                    final Bitmap bitmap = showBitmap;
                    mThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null)
                                nr.mBuilder.setLargeIcon(bitmap);
                            else {
                                nr.mBuilder.setLargeIcon(BitmapFactory.decodeResource(HiAppBaseStore.mApp.getResources(),
                                        R.drawable.icon_app_default));
                            }
                            mNotificationManager.notify(nr.mNotificationId, nr.mBuilder.build());
                        }
                    });
                }
            });
        }
    }


    /**
     * Sets the static flag before checking the SDK level, so below API 26 it returns at once and
     * no later call does any work.
     */
    public static void initNotificationChannel(final Context context) {
        if (isChannelInited) return;
        isChannelInited = true;
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        String name = context.getString(R.string.app_notification_anme);
        NotificationChannel notificationChannel = new NotificationChannel(
                APP_NOTIFICATION_CHANNELID,
                name,
                NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setSound(null, null);
        notificationChannel.enableVibration(false);
        NotificationManager notificationManager
                = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Static and synchronous: it builds and notifies on the caller's thread without the singleton
     * or the Looper thread. For two apps named A and B the text is "A，B" under a title formatted
     * with count 2.
     */
    public static void makeNotification(Context context, List<MobileAppInfoUpgrade> ltAppInfo) {
        NotificationCompat.Builder builder = null;
        Log.d("DownloadNotification", "makeNotification");
        initNotificationChannel(context);
        builder = new NotificationCompat.Builder(
                HiAppBaseStore.mApp,
                APP_NOTIFICATION_CHANNELID);
        builder.setAutoCancel(true);
        builder.setSmallIcon(HiAppBaseStore.getApplication().AppNotifyIconRes);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                HiAppBaseStore.getApplication().AppIconRes));
        builder.setContentTitle(context.getString(R.string.manage_notify_update, ltAppInfo.size()));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ltAppInfo.size(); i++) {
            MobileAppInfoUpgrade entity = ltAppInfo.get(i);
            sb.append(entity.getName());
            if (i != ltAppInfo.size() - 1) {
                // The separator is a full-width comma literal, not a string resource.
                sb.append("，");
            }
        }
        builder.setContentText(sb.toString());
        builder.setSound(null);

        Intent intent = new Intent();
        intent.setClass(context, MainPageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ACTION", "UPDATE");
        // Fixed request code 1000 with FLAG_ONE_SHOT, so this PendingIntent can be fired only
        // once.
        PendingIntent pi = PendingIntent.getActivity(context, 1000,
                intent, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(pi);
        Notification notification = builder.build();
        // DEFAULT_ALL is set after build(), so it overrides the builder's setSound(null) on older
        // platforms. From API 26 the channel settings apply.
        notification.defaults = Notification.DEFAULT_ALL;
        NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        m.notify(NotificationIdForUpdate, notification);
    }
}
