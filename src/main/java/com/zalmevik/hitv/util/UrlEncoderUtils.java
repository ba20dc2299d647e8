/*
 * One helper for percent-encoding a query value.
 */
package com.zalmevik.hitv.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncoderUtils {

	/** 与 URLEncoder 相同，但空格编码为 %20 */
	public static String excuteEncode(String value, String encode) throws UnsupportedEncodingException {
		if (value == null) {
			return "";
		}
		// URLEncoder turns a literal plus into %2B, so only spaces become %20: "a b+c" gives
		// "a%20b%2Bc".
		return URLEncoder.encode(value, encode).replace("+", "%20");
	}
}
