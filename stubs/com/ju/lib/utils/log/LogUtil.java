// Stand-in for the maker's logging library (com.ju.lib.utils.log.LogUtil): joins the given parts into one logcat line.
package com.ju.lib.utils.log;

import android.util.Log;

public class LogUtil {

    public static void d(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void i(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void e(String tag, Object... parts) {
        Log.e(tag, join(parts));
    }

    private static String join(Object... parts) {
        StringBuilder builder = new StringBuilder();
        if (parts == null) {
            return builder.toString();
        }
        for (Object part : parts) {
            if (part instanceof Throwable) {
                builder.append(Log.getStackTraceString((Throwable) part));
            } else {
                builder.append(part);
            }
        }
        return builder.toString();
    }
}
