/*
 * Reports foreground usage spans from a lifecycle it observes. On resume it stamps a start time,
 * clears the end time and reports type 0. On pause it stamps the end time and reports type 1 with
 * both stamps. A public static visibility flag is set true on resume and false on pause and stop.
 */
package com.zalmevik.hiphone.base.util;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hitv.logging.HiLog;

public class MyAppLifecycleObserver implements LifecycleObserver {
    private static final String TAG = "AppLifecycle";
    /**
     * Static and public, so it is shared by all instances and readable from other classes.
     */
    public static long mAppStartTime = 0L;
    public static boolean mAppVisiable = true;
    /**
     * Per instance, and reset to 0 on each resume so the type 0 report always carries an end time
     * of 0.
     */
    private long mAppEndTime = 0L;

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        HiLog.d(TAG, "create");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void start() {
        HiLog.d(TAG, "start");

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        mAppVisiable = true;
        mAppStartTime = System.currentTimeMillis();
        mAppEndTime = 0L;
        HiLog.d(TAG, "resume: mAppStartTime" + mAppStartTime
                + " mAppEndTime:" + mAppEndTime);
        BusinessLogReport.reportAppUseTime(0, mAppStartTime, mAppEndTime);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void pause() {
        mAppVisiable = false;
        mAppEndTime = System.currentTimeMillis();
        HiLog.d(TAG, "pause: mAppStartTime" + mAppStartTime
                + " mAppEndTime:" + mAppEndTime);
        // Example: resume at 1000 and pause at 61000 gives reportAppUseTime(1, 1000, 61000), a
        // 60000 ms span.
        BusinessLogReport.reportAppUseTime(1, mAppStartTime, mAppEndTime);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void stop() {
        mAppVisiable = false;
        HiLog.d(TAG, "stop");
    }
}
