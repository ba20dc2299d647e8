/*
 * Wraps logging so that messages are emitted only when the "mobileapp" tag is loggable at DEBUG or
 * the application is debuggable, and it caches the debuggable check.
 */
package com.zalmevik.hiphone.base.util;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hitv.logging.HiLog;

public class AppLog {
    private static final String TAG = "mobileapp";
    private static Boolean sIsDebug = null;

    private static boolean canLog() {
        return Log.isLoggable(TAG, Log.DEBUG) || isDebugMode();
    }

    private static boolean isDebugMode() {
        // The result is cached after the first successful read; if ApplicationInfo is null,
        // nothing is cached and the check repeats on the next call.
        if (sIsDebug != null) {
            return sIsDebug;
        }
        ApplicationInfo applicationInfo = HiAppBaseStore.getApplication().getApplicationInfo();
        if (applicationInfo != null) {
            sIsDebug = (0 != (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
            return sIsDebug;
        }
        return false;
    }

    public static void d(String TAG, String msg) {
        // The gate always uses the class tag "mobileapp", while the output goes under the caller's
        // TAG, which shadows it.
        if (canLog()) {
            HiLog.d(TAG, msg);
        }
    }

    public static void e(String TAG, String msg, Throwable e) {
        if (canLog()) {
            Log.e(TAG, msg, e);
        }
    }
}
