/*
 * Holds one process-wide set of executors for running Runnables in three ways. doBackTask runs
 * tasks concurrently on a cached pool, doBackTaskSingle runs them one at a time in submission
 * order, and doMainTask posts them to the main looper. All three ignore a null runnable.
 */
package com.zalmevik.hiphone.base.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskUtil {
    /**
     * A cached pool creates threads on demand and reuses idle ones, so concurrent tasks do not
     * wait for each other.
     */
    private final ExecutorService mExecutorService = Executors.newCachedThreadPool();
    private final ExecutorService mSingleExecutorService = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private TaskUtil() {

    }

    /**
     * The holder class is initialised on the first call to getInstance. JVM class initialisation
     * makes sure exactly one TaskUtil is created, even when several threads call at once.
     */
    private static class Holder {
        public static final TaskUtil sInstance = new TaskUtil();
    }

    public static TaskUtil getInstance() {
        return Holder.sInstance;
    }

    /**
     * 并发
     *
     * @param runnable 后台任务
     */
    public void doBackTask(Runnable runnable) {
        if (runnable != null) {
            mExecutorService.submit(runnable);
        }
    }

    /**
     * 串行
     *
     * @param runnable 后台任务
     */
    public void doBackTaskSingle(Runnable runnable) {
        if (runnable != null) {
            // The single worker thread runs queued tasks strictly one after another, in the order
            // they were submitted.
            mSingleExecutorService.submit(runnable);
        }
    }

    /**
     * 主线程
     *
     * @param runnable 主线程任务
     */
    public void doMainTask(Runnable runnable) {
        if (runnable != null) {
            // The runnable runs later on the main thread's looper, never inline. This holds even
            // when the caller is already on the main thread.
            mHandler.post(runnable);
        }
    }
}
