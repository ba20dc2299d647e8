/*
 * Writes Android log messages under the caller's tag, but only when the shared HiMsg tag is
 * enabled for that level.
 */
package com.zalmevik.hiphone.service.message.util;

import android.util.Log;

public class MsgsLog {
	/**
	 * Used only for the level checks, never as the tag a message is written under.
	 */
	private static final String TAG = "HiMsg";

	public static void w(String tag, String txt) {
		// Prefixing an empty string turns a null txt into the text "null".
		if (Log.isLoggable(TAG, Log.WARN))
			Log.w(tag, "" + txt);
	}

	public static void d(String tag, String txt) {
		if (Log.isLoggable(TAG, Log.DEBUG))
			Log.d(tag, "" + txt);
	}

	public static void i(String tag, String txt) {
		if (Log.isLoggable(TAG, Log.INFO))
			Log.i(tag, "" + txt);
	}

	public static void e(String tag, String txt) {
		if (Log.isLoggable(TAG, Log.ERROR))
			Log.e(tag, "" + txt);
	}

}
