package com.ju.sdk.cmpm.util;

import android.util.Log;

/**
 * SDK日志
 */
public class ADLog {
    private static final String PREFIX = "JuAdSDK-";

    /**
     * logcat 单条日志长度有限, 长内容分段输出
     */
    private static final int MAX_LENGTH = 3000;

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void print(String tag, String title, String content) {
        String text = String.valueOf(content);
        if (text.length() <= MAX_LENGTH) {
            d(tag, title + ": " + text);
            return;
        }
        int part = 1;
        for (int start = 0; start < text.length(); start += MAX_LENGTH) {
            int end = Math.min(start + MAX_LENGTH, text.length());
            d(tag, title + " [" + part + "]: " + text.substring(start, end));
            part++;
        }
    }
}
