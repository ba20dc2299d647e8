// Stand-in for the cloud SDK's small helpers (com.zalmevik.hitv.hicloud.util.SDKUtil).
package com.zalmevik.hitv.hicloud.util;

import android.util.Log;

import java.nio.charset.Charset;

public class SDKUtil {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private SDKUtil() {
	}

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static void LogD(String tag, String msg) {
		Log.d(tag, msg == null ? "null" : msg);
	}

	/**
	 * Re-encodes the text through UTF-8, so unpaired surrogates become replacement characters.
	 */
	public static String toUTF_8(String str) {
		if (str == null) {
			return null;
		}
		return new String(str.getBytes(UTF_8), UTF_8);
	}
}
