package com.zalmevik.cde.store.util;

import android.util.Base64;

import com.zalmevik.hitv.logging.HiLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class ZipUtil {
	private static final String TAG = "ZipUtil";

	/**
	 * Gzips the UTF-8 bytes of text and returns them Base64-encoded (no line breaks), so they can
	 * travel as a request parameter. Null or empty text is returned as it is.
	 */
	public static String gzipCompress(String text) {
		if (text == null || text.length() == 0) {
			return text;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = null;
		try {
			gzip = new GZIPOutputStream(out);
			gzip.write(text.getBytes("UTF-8"));
			gzip.finish();
		} catch (IOException e) {
			HiLog.e(TAG, "gzipCompress failed:" + e.getMessage());
			return text;
		} finally {
			if (gzip != null) {
				try {
					gzip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
