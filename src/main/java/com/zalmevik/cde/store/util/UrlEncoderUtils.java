/*
 * Percent-encodes one parameter value in a named charset by adjusting the output of URLEncoder.
 */
package com.zalmevik.cde.store.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * url 参数编码
 */
public class UrlEncoderUtils {

	private UrlEncoderUtils() {
	}

	/**
	 * 按给定字符集编码参数值; 空格编为 %20, "*" 编为 %2A, "~" 保留。null 编为 ""
	 */
	public static String excuteEncode(String value, String enc) throws UnsupportedEncodingException {
		if (value == null) {
			return "";
		}
		// URLEncoder gives + for a space, leaves * as it is and turns ~ into %7E, so "a b*~"
		// becomes a%20b%2A~; an unknown charset throws UnsupportedEncodingException.
		return URLEncoder.encode(value, enc).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
