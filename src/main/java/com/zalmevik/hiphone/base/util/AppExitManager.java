/*
 * Records live activities in one static stack so they can be finished singly, by class, or all
 * together. getInstance lazily creates the single shared manager, and its constructor creates the
 * stack. Activities enter through addActivity and leave through removeActivity,
 * finishActivity(Activity), finishActivity(Class), clearStack or appExit. appExit finishes every
 * recorded activity, empties the stack, then clears the shared image cache.
 */
package com.zalmevik.hiphone.base.util;

import android.app.Activity;
import android.content.Context;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hitv.logging.HiLog;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 模拟堆栈的管理类
 * <p>
 * 对Activity的操作
 */
public class AppExitManager {



    /**
     * Static, so all callers share one stack; it is created by the first constructor call.
     */
    private static Stack<Activity> mActivityStack;
    private static AppExitManager mAppExitManager;

    private AppExitManager() {
        if (null == mActivityStack) {
            mActivityStack = new Stack<Activity>();
        }
    }

    public static AppExitManager getInstance() {
        if (null == mAppExitManager) {
            mAppExitManager = new AppExitManager();
        }
        return mAppExitManager;
    }

    // 添加一个 activity 入堆栈
    public void addActivity(Activity activity) {
        HiLog.i("--zyl7--add activity to stack, activity is: " + activity);
        mActivityStack.add(activity);
    }

    // 获取栈顶的 activity
    public Activity currentActivity() {
        // Throws NoSuchElementException when nothing has been added, so call it only after
        // addActivity.
        return mActivityStack.lastElement();
    }

    // 结束栈顶的 activity
    public void finishActivity() {
        // Finishes the top activity but leaves it in the stack until removeActivity or
        // finishActivity(Activity) takes it out.
        Activity activity = mActivityStack.lastElement();
        if (activity != null)
            activity.finish();
    }

    // 结束一个 activity 并从堆中移除
    public void finishActivity(Activity activity) {
        if (activity != null) {
            try {
                // Removes only the first matching entry, so an activity that was added twice keeps
                // one entry.
                mActivityStack.remove(activity);
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void removeActivity(Activity activity) {
        if (activity != null) {
            try {
                mActivityStack.remove(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 遍历副本，因为 finishActivity 会从堆中移除元素
    public void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(mActivityStack)) {
            // Matches the exact runtime class only, so instances of a subclass of cls are not
            // finished.
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    // 结束所有 activity
    private void finishAllActivity() {
        HiLog.d("Finish all activity:" + mActivityStack.size());
        int size = mActivityStack.size();
        for (int i = 0; i < size; i++) {
            try {
                if (null != mActivityStack.get(i)) {
                    mActivityStack.get(i).finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The loop reads entries by index, so the stack must keep all of them until every one has
        // been finished, and only then is emptied.
        mActivityStack.clear();
    }

    //清楚任务栈
    public void clearStack() {
        HiLog.i("--zyl7--clear activity stack--" + mActivityStack.size());
        // Empties the record without finishing any activity.
        mActivityStack.clear();
        HiLog.i(	"--zyl7--stachk num is: " + mActivityStack.size());
    }

    /**
     * 退出应用程序
     */
    public void appExit(Context context) {
        try {
            finishAllActivity();
            // Runs only if finishAllActivity returned normally; an exception from either call is
            // printed and not rethrown.
            HiAppBaseStore.imageCache.clearCache();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
