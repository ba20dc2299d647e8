/*
 * Provides one lazily created, shared, bounded thread pool for background tasks.
 */
package com.ju.sdk.cmpm.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池
 */
public class ThreadPoolUtil {
    private static final String TAG = "ThreadPoolUtil";
    private static volatile ThreadPoolUtil mPoolUtil;

    private ExecutorService mExecutorService;
    private ThreadFactory mThreadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r);
        }
    };

    private ThreadPoolUtil() {
        // Uses three core threads, up to six in all, with extra threads idling out after one
        // second and a queue of ten tasks. Beyond that, DiscardPolicy drops tasks without notice:
        // with six running and ten waiting, the seventeenth task never runs.
        mExecutorService = new ThreadPoolExecutor(3, 6, 1,
                TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(10),
                mThreadFactory, new ThreadPoolExecutor.DiscardPolicy());
    }

    public static ThreadPoolUtil getInstance() {
        if (mPoolUtil == null) {
            synchronized (ThreadPoolUtil.class) {
                if (mPoolUtil == null) {
                    mPoolUtil = new ThreadPoolUtil();

                }
            }
        }
        return mPoolUtil;
    }

    public void execute(Runnable runnable) {
        // A null task is ignored rather than passed to the executor.
        if (runnable == null || mExecutorService == null) {
            return;
        }
        mExecutorService.execute(runnable);
    }
}
