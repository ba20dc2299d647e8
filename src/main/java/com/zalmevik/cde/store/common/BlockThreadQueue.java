/*
 * Runs submitted Runnables on new threads, with at most maxThreadCount running at once, by passing
 * them through a Handler on its own Looper thread. executeTask posts each task as a Message
 * numbered from startMsgIndex. The Looper thread stores that number in endMsgIndex and calls
 * startTask, which blocks the Looper thread until a running slot frees, so waiting tasks collect
 * in the message queue. Once queueCapacity numbers lie between the newest posted task and the last
 * one taken, an older pending message is dropped. destroyThread removes pending tasks and stops
 * the Looper.
 */
package com.zalmevik.cde.store.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class BlockThreadQueue {

    private int threadCount = 0;

    private int maxThreadCount = 3;

    private int queueCapacity = 20;

    private Handler mQueueHandler;

    private final Object threadObj = new Object();

    private final Object handlerObj = new Object();

    /**
     * A maxThreadCount outside 1..128, or a queueCapacity of zero or less, keeps the defaults of 3
     * and 20. The constructor returns only after the Looper thread has created mQueueHandler, so
     * executeTask can post at once.
     */
    public BlockThreadQueue (int maxThreadCount, int queueCapacity) {
        if (maxThreadCount > 0 && maxThreadCount <= 128) {
            this.maxThreadCount = maxThreadCount;
        }
        if (queueCapacity > 0) {
            this.queueCapacity = queueCapacity;
        }

        Thread threadQueue = new Thread() {
            @Override
            public void run() {
                // 准备关联Looper
                Looper.prepare();

                mQueueHandler = new Handler() {
                    // 定义处理消息的方法
                    @Override
                    public void handleMessage(Message msg) {

                        switch (msg.what) {
                            case MSG_QUIT:
                                Looper.myLooper().quit();
                                break;
                            default:
                                endMsgIndex = msg.what;
                                startTask((Runnable) msg.obj);
                        }
                    }
                };


                synchronized (handlerObj) {
                    handlerObj.notify();
                }

                // 开始执行Handler循环队列
                Looper.loop();
            }
        };
        threadQueue.start();

        synchronized (handlerObj) {
            // The null check in a loop covers a handler that was created and notified before this
            // thread began to wait.
            while (mQueueHandler == null) {
                try {
                    handlerObj.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Holds an object and two ints for a task; its own run does nothing.
     */
    public class ThreadRunnable implements Runnable {
        private Object mObj;
        private int mArg1;
        private int mArg2;

        public ThreadRunnable(Object obj, int arg1, int arg2) {
            mObj = obj;
            mArg1 = arg1;
            mArg2 = arg2;
        }

        public Object getObj() {
            return mObj;
        }

        public int getArg1() {
            return mArg1;
        }

        public int getArg2() {
            return mArg2;
        }

        @Override
        public void run() {
        }

    }

    /**
     * Task numbers start at 2, because startMsgIndex is pre-incremented from 1, so they never
     * equal this quit code.
     */
    private static final int MSG_QUIT = 0;

    private int startMsgIndex = 1;
    private int endMsgIndex = 1;

    public void executeTask(Runnable mRunnable) {
        Message message = new Message();
        message.obj = mRunnable;
        message.what = ++startMsgIndex;

        // Example with capacity 20: posting task 25 while endMsgIndex is 5 gives 20 >= 20, which
        // removes message 5 if it is still pending.
        if (startMsgIndex - endMsgIndex >= queueCapacity) {
            mQueueHandler.removeMessages(startMsgIndex - queueCapacity);
        }

        mQueueHandler.sendMessage(message);

    }

    private void startTask(final Runnable mRunnable) {
        // Runs on the Looper thread. While maxThreadCount tasks run it waits here, and the notify
        // from each finishing task lets one waiter go on.
        synchronized (threadObj) {
            if (threadCount >= maxThreadCount) {
                try {
                    threadObj.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            threadCount++;
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                if (mRunnable != null) {
                    mRunnable.run();
                }
                synchronized (threadObj) {
                    threadCount--;
                    threadObj.notify();
                }
            }
        };
        thread.start();
    }

    /**
     * Removes every message numbered after the last one taken, up to the newest one posted.
     */
    private void clearQueue() {
        for (int i = endMsgIndex + 1; i <= startMsgIndex; i++) {
            mQueueHandler.removeMessages(i);
        }
    }


    public void destroyThread() {
    	Log.d("BlockThread", "destroyThread");
        clearQueue();
        // Posted after clearQueue so no queued task starts; the Looper quits once this message is
        // handled.
        mQueueHandler.sendEmptyMessage(MSG_QUIT);
    }

}
