// Stand-in for the maker's HTTP library (com.ju.lib.datacommunication): its log.
package com.ju.lib.datacommunication.network.http.utils;

import android.util.Log;

public class HttpLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
