/*
 * Small helpers for the SDK: a blank-string test, debug logging that accepts a null message, and a
 * plain text search for the first element of a given name in xml.
 */
package com.zalmevik.appstore.sdk.util;

import android.util.Log;

/**
 * SDK 公共工具
 */
public class SDKUtil {

	private SDKUtil() {
	}

	public static boolean isEmpty(String str) {
		// Whitespace-only text counts as empty, e.g. "  " is empty.
		return str == null || str.trim().length() == 0;
	}

	public static void LogD(String tag, String msg) {
		Log.d(tag, msg == null ? "null" : msg);
	}

	/**
	 * 取 xml 文本中第一个 &lt;name&gt;...&lt;/name&gt; 的内容, 没有时返回 null
	 */
	public static String getElementValueByName(String xml, String name) {
		if (isEmpty(xml) || isEmpty(name)) {
			return null;
		}
		String startTag = "<" + name + ">";
		String endTag = "</" + name + ">";
		int start = xml.indexOf(startTag);
		if (start < 0) {
			return null;
		}
		start += startTag.length();
		// The end tag is looked for after the start tag, so for "<a> 1 </a>" and name a the result
		// is "1"; a start tag with attributes such as <a x="1"> does not match.
		int end = xml.indexOf(endTag, start);
		if (end < 0) {
			return null;
		}
		return xml.substring(start, end).trim();
	}
}
