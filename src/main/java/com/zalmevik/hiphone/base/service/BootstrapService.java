/*
 * Keeps the app process in foreground-service state behind a notification whose channel id and
 * name are both the app name. startForeground is called in onCreate and again on every start
 * command, each time with the same notification id. startMessageService starts the service,
 * falling back to startForegroundService on Android O and later when startService throws.
 * stopMessageService stops it only when no download tasks are in progress.
 */
package com.zalmevik.hiphone.base.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hitv.util.HiCommonService;

/**
 * 后台启动服务
 */
public class BootstrapService extends Service {

    private static final String TAG = "BootstrapService";

    /**
     * startForeground rejects an id of 0, and calls that reuse this id update the same
     * notification.
     */
    private static final int NOTIFICATION_ID = -1236;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "BootstrapService onCreate()");
        // On Android O and later, a service started with startForegroundService must call
        // startForeground soon after it starts, which this call satisfies.
        startForeground(this, getString(HiAppBaseStore.getApplication().AppNameRes));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "BootstrapService onDestroy()");
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(this, getString(HiAppBaseStore.getApplication().AppNameRes));
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }

    private void startForeground(Service service, String appName) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = appName;
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);
                Notification notification = new Notification.Builder(service.getApplicationContext(), CHANNEL_ID)
                        .build();
                // The notification has only a channel and no content.
                service.startForeground(NOTIFICATION_ID, notification);
            } else {
                service.startForeground(NOTIFICATION_ID,
                        new Notification.Builder(service).getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startMessageService() {
        Log.i(TAG, ">>>>>>>>>start service ... ");
        Intent service = new Intent(HiAppBaseStore.mApp, BootstrapService.class);
        try {
            // From Android O, startService throws when the app is in the background, which
            // triggers the foreground-start fallback below.
            HiAppBaseStore.mApp.startService(service);
        }catch (Exception e){
            Log.d(TAG, e.toString());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.i(TAG, ">>>>>>>>>startForegroundService ... ");
                HiAppBaseStore.mApp.startForegroundService(service);
            }
        }
    }

    public static void stopMessageService(){
        // When any download is in progress this does nothing, so the service keeps running.
        if(HiCommonService.getInstance().getDownloadService().getDownloadContext().getDownloadingTasks().size() == 0) {
            Log.i(TAG, ">>>>>>>>>stopMessageService service ... ");
            Intent service = new Intent(HiAppBaseStore.mApp, BootstrapService.class);
            try {
                HiAppBaseStore.mApp.stopService(service);
            }catch (Exception e){
                Log.d(TAG, e.toString());
            }
        }
    }
}
