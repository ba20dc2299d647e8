/*
 * Runs submitted tasks one at a time on a single shared worker thread, so tasks queued here never
 * overlap.
 */
package com.zalmevik.hiphone.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScilentInstallThreadPool {

    private static ExecutorService scilentInstallThreadPool = Executors.newFixedThreadPool(1);

    public static void addScilentInstallTask(Runnable r) {
        scilentInstallThreadPool.execute(r);
    }

}
