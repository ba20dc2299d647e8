/*
 * Keeps one static executor, created lazily and recreated after shutdown; init calls are ignored
 * while it is live, so the first call fixes the sizes.
 */
package com.zalmevik.hitv.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** 运行 DownloadThread 的线程池；同时下载 corePoolSize 个，其余排队等待 */
public class DownloadThreadPool {

	private static final int DEFAULT_CORE_SIZE = 3;
	private static final int DEFAULT_MAX_SIZE = 5;
	private static final long KEEP_ALIVE_SECONDS = 60;

	private static ThreadPoolExecutor sPool;

	public static synchronized void initDownloadThreadPool(int corePoolSize, int maxPoolSize) {
		if (sPool != null && !sPool.isShutdown()) {
			return;
		}
		// With an unbounded queue the executor does not start threads beyond corePoolSize; extra
		// runnables wait in the queue.
		sPool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, KEEP_ALIVE_SECONDS,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	}

	private static synchronized ThreadPoolExecutor getPool() {
		if (sPool == null || sPool.isShutdown()) {
			initDownloadThreadPool(DEFAULT_CORE_SIZE, DEFAULT_MAX_SIZE);
		}
		return sPool;
	}

	public static void execute(Runnable runnable) {
		getPool().execute(runnable);
	}

	/** 提交时已没有空闲线程，任务将排队 */
	public static boolean isFull() {
		ThreadPoolExecutor pool = getPool();
		// Example with core size 3: 2 running plus 1 queued gives 3, so the pool counts as full.
		return pool.getActiveCount() + pool.getQueue().size() >= pool.getCorePoolSize();
	}
}
