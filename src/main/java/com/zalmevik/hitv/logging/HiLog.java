/*
 * Routes log calls through one println that drops messages below the configured level and writes
 * the rest either to a logger class loaded by reflection or to android.util.Log. setLogConfig
 * replaces the configuration and, when a logger name is given, looks up that class's println
 * method and creates one instance. Calls made before that, or after loading fails, go to
 * android.util.Log.
 */
package com.zalmevik.hitv.logging;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * 日志入口。LogConfigration 给出最低输出级别（android.util.Log 的级别）和输出日志的类名：
 * 该类有无参构造方法和 println(int priority, String tag, String msg)；未给出时直接写 android.util.Log。
 */
public class HiLog {

	private static final String DEFAULT_TAG = "HiLog";

	private static LogConfigration sConfig = new LogConfigration();
	private static volatile Object sLogger;
	private static volatile Method sLoggerPrintln;

	public static synchronized void setLogConfig(LogConfigration config) {
		if (config == null) {
			return;
		}
		sConfig = config;
		// The previous logger is cleared first, so a failed load below leaves logging on
		// android.util.Log.
		sLogger = null;
		sLoggerPrintln = null;
		if (config.getLoggerName() != null) {
			try {
				Class<?> cls = Class.forName(config.getLoggerName());
				Method println = cls.getMethod("println", int.class, String.class, String.class);
				sLogger = cls.newInstance();
				// The method is stored last, so println takes the reflective path only once the
				// instance exists.
				sLoggerPrintln = println;
			} catch (Exception e) {
				sLoggerPrintln = null;
				Log.w(DEFAULT_TAG, "logger " + config.getLoggerName() + " unusable: " + e);
			}
		}
	}

	private static void println(int priority, String tag, String msg) {
		if (priority < sConfig.getLogLevel()) {
			return;
		}
		// A null tag becomes the default tag and a null message the text "null".
		String t = tag == null ? DEFAULT_TAG : tag;
		String m = String.valueOf(msg);
		// Read once into a local so a concurrent setLogConfig cannot null it between the check and
		// the call.
		Method loggerPrintln = sLoggerPrintln;
		if (loggerPrintln != null) {
			try {
				loggerPrintln.invoke(sLogger, priority, t, m);
				return;
			} catch (Exception e) {
				// fall through to android.util.Log
			}
		}
		Log.println(priority, t, m);
	}

	/** depth: 调用栈层数，日志后附上该层调用者的位置 */
	private static String withCaller(String msg, int depth) {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		// stack[0] is this method, stack[1] the i overload and stack[2] the code that called i, so
		// depth 1 names the method one level above that code; a value past the end of the stack
		// leaves msg unchanged.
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
