package com.zalmevik.hitv.logging;

import android.util.Log;

public class HiLog {

	private static final String DEFAULT_TAG = "HiLog";

	private static LogConfigration sConfig = new LogConfigration();

	public static void setLogConfig(LogConfigration config) {
		if (config != null) {
			sConfig = config;
		}
	}

	private static void println(int priority, String tag, String msg) {
		if (priority < sConfig.getLogLevel()) {
			return;
		}
		Log.println(priority, tag == null ? DEFAULT_TAG : tag, String.valueOf(msg));
	}

	/** depth: 调用栈层数，日志后附上该层调用者的位置 */
	private static String withCaller(String msg, int depth) {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		int index = 2 + depth;
		if (depth <= 0 || index >= stack.length) {
			return msg;
		}
		StackTraceElement caller = stack[index];
		return msg + " (" + caller.getFileName() + ":" + caller.getLineNumber() + ")";
	}

	public static void v(String tag, String msg) {
		println(Log.VERBOSE, tag, msg);
	}

	public static void d(String msg) {
		println(Log.DEBUG, DEFAULT_TAG, msg);
	}

	public static void d(String tag, String msg) {
		println(Log.DEBUG, tag, msg);
	}

	public static void i(String msg) {
		println(Log.INFO, DEFAULT_TAG, msg);
	}

	public static void i(String tag, String msg) {
		println(Log.INFO, tag, msg);
	}

	public static void i(String tag, String msg, int depth) {
		println(Log.INFO, tag, withCaller(msg, depth));
	}

	public static void e(String msg) {
		println(Log.ERROR, DEFAULT_TAG, msg);
	}

	public static void e(String tag, String msg) {
		println(Log.ERROR, tag, msg);
	}
}
