// Stand-in for the cloud SDK's exception reporter (com.zalmevik.hitv.hicloud.util.ExceptionReport). The SDK posts the
// report to its log server; with none behind the stand-in, the report goes to the device log.
package com.zalmevik.hitv.hicloud.util;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class ExceptionReport {

	private static ExceptionReport sInstance;

	private final String mAppKey;
	private final String mDeviceId;

	private ExceptionReport(String appKey, String deviceId) {
		mAppKey = appKey;
		mDeviceId = deviceId;
	}

	public static synchronized ExceptionReport getExceptionReport(Context context, String appKey, String deviceId) {
		if (sInstance == null) {
			sInstance = new ExceptionReport(appKey, deviceId);
		}
		return sInstance;
	}

	public void reportInfo(HashMap<String, String> info) {
		Log.i("ExceptionReport", "appKey=" + mAppKey + " deviceId=" + mDeviceId + " " + info);
	}
}
