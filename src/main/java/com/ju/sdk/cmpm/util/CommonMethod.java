/*
 * Stateless static helpers: turning an exception chain into text, escaping '&' as "%26", checking
 * whether a named process is foreground or visible, and mapping a NetworkInfo to a connection
 * code. Failures in the process check are reported through ExceptionReporter and read as "not
 * visible".
 */
package com.ju.sdk.cmpm.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ju.sdk.cmpm.request.ExceptionReporter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * 通用的方法操作类
 */
public class CommonMethod {

	private static final String TAG = "CommonMethodTag";
	public static final int MAX_STACK_LINE = 1000;

	/**
	 * Prints the exception and then prints each cause again, stopping after at most 1001 causes.
	 * printStackTrace already includes the "Caused by" chain, so the causes appear more than once
	 * in the text. A null exception returns null.
	 */
	public static String getStackInfo(Exception exception){
		ADLog.d(TAG, "getStackInfo exception = " + exception);

		if (exception == null) {
			ADLog.d(TAG, "exception is null");
			return null;
		}
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);

		exception.printStackTrace(printWriter);
		Throwable cause = exception.getCause();
		int count = 0;
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
			count++;
			if(count > MAX_STACK_LINE){
				break;
			}
		}

		printWriter.close();
		String result = writer.toString();

		return result;
	}

	/**
	 * Replaces every '&' in the input, so "a=1&b=2" becomes "a=1%26b=2". A null input throws.
	 */
	public static String transferDollarSymbol(String um){
		String retValue = um;
		//将&符号转义为%26
		retValue = retValue.replace("&", "%26");
		return retValue;
	}

	/**
	 * 判断给定包名的App在系统中是否可见(即实际所处的状态)
	 */
	public static boolean isRunningVisible(Context context, String pkg){
		ADLog.d(TAG, "isRunningVisible pkg = " + pkg);
		try {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> appProcesses =
					am.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (pkg.equals(appProcess.processName)) {
					int importance = appProcess.importance;
					ADLog.d(TAG, "got the package u want! importance = " + importance);
					if(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == importance
							|| ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE == importance){
						ADLog.d(TAG, pkg + " is running visible");
						return true;
					} else {
						ADLog.d(TAG, pkg + " is not running foreground");
						return false;
					}
				}
			}
		} catch (Exception e) {
			ADLog.d(TAG, "inForeground exception");
			e.printStackTrace();
			ExceptionReporter.report(context, null, e);
		}
		return false;
	}

	/**
	 * Returns 1 for Wi-Fi and 2, 3 or 4 for the mobile network generation. It returns 0 for a null
	 * input, other network types, or unrecognised mobile subtypes. For example, an LTE connection
	 * returns 4.
	 */
	public static int getConnectType(NetworkInfo networkInfo) {
		if (networkInfo != null) {
			int netType = networkInfo.getType();
			switch (netType) {
				case ConnectivityManager.TYPE_WIFI:
					return 1;
				case ConnectivityManager.TYPE_MOBILE:
					int netGeneration = 0;
					String typeName = networkInfo.getSubtypeName();
					switch (networkInfo.getSubtype()) {
						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_1xRTT:
						case TelephonyManager.NETWORK_TYPE_IDEN:
						case TelephonyManager.NETWORK_TYPE_GSM:
							netGeneration = 2;
							break;
						case TelephonyManager.NETWORK_TYPE_UMTS:
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_HSDPA:
						case TelephonyManager.NETWORK_TYPE_HSPA:
						case TelephonyManager.NETWORK_TYPE_HSUPA:
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
						case TelephonyManager.NETWORK_TYPE_EHRPD:
						case TelephonyManager.NETWORK_TYPE_HSPAP:
						case 17: //TelephonyManager.NETWORK_TYPE_TD_SCDMA
							netGeneration = 3;
							break;
						case TelephonyManager.NETWORK_TYPE_LTE:
						case 18: //TelephonyManager.NETWORK_TYPE_IWLAN
							netGeneration = 4;
							break;
						default:
							// Unknown subtypes are matched by name, so a subtype named "WCDMA"
							// still counts as 3G. A null subtype name would throw here.
							if (typeName.equalsIgnoreCase("TD-SCDMA") || typeName.equalsIgnoreCase("WCDMA") || typeName.equalsIgnoreCase("CDMA2000")) {
								netGeneration = 3;
							}
							break;
					}
					return netGeneration;
				default:
					ADLog.w(TAG, "UNKNOWN CONNECTED TYPE = " + netType);
					break;
			}
		}
		return 0;
	}
}
