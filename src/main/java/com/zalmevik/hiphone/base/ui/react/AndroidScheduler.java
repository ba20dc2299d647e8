/*
 * Exposes the Android main thread as an RxJava Scheduler by wrapping a main-looper Handler as an
 * Executor. The singleton is created lazily on the first mainThread() call, and later calls return
 * the same Scheduler.
 */
package com.zalmevik.hiphone.base.ui.react;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public class AndroidScheduler implements Executor {
    private static volatile AndroidScheduler sInstance;

    private final Handler mHandler;
    private final Scheduler mMainScheduler;

    private AndroidScheduler() {
        mHandler = new Handler(Looper.getMainLooper());
        mMainScheduler = Schedulers.from(this);
    }

    /**
     * The class-level lock ensures that concurrent first calls create only one instance.
     */
    public static synchronized Scheduler mainThread() {
        if (sInstance == null) {
            sInstance = new AndroidScheduler();
        }

        return sInstance.mMainScheduler;
    }

    @Override
    public void execute(@NonNull Runnable command) {
        // Each command is queued at the end of the main message queue, so it runs later even when
        // the caller is already on the main thread.
        mHandler.post(command);

    }
}
