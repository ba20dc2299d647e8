package com.zalmevik.upgrade.util;

import android.util.Log;

/**
 * Log of the self-upgrade service; lines carry the caller's tag.
 */
public class SUSLog {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
