/*
 * Wraps the data-report library's Reporter in a process-wide instance. getInstance creates the
 * instance once. On every call it retries obtaining the Reporter and fills in any cached device
 * id, app version or MAC that is still empty. All three report methods reject event codes that are
 * not six characters long. They split the code into type and position, add the cached device id to
 * the caller's map, and pass it to the Reporter. businessLogReport additionally requires
 * HiAppBaseStore.isSafe. While the Reporter is null, events are logged locally and dropped.
 */
package com.zalmevik.hiphone.base.logreport;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.cde.store.util.DeviceUtil;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.ju.lib.datareport.Reporter;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报管理类
 *
 *
 */
public class ReportManager {
	
	private static final String TAG = "ReportManager";
	
	/**
	 * Holds the context from the first getInstance call. Later calls pass their own context only
	 * to the Reporter and MAC lookups.
	 */
	private Context mContext;
	private static ReportManager sManager;
	private String sDeviceId;
	private String sAppVersion;
	private String sDeviceMac;
	private Reporter reporter;
	
	private ReportManager(Context context) {
		this.mContext = context;
		
	}
	
	public static ReportManager getInstance(Context context) {
		if (sManager == null) {
			sManager = new ReportManager(context);
		}
		// Any failure is printed and leaves reporter null, so the next getInstance call tries
		// again.
		try {
		    if (sManager.reporter == null) { 
		       // The library class shares this class's simple name, hence the qualified name. It
		       // is keyed by device id and version code, and the Reporter is chosen by the app
		       // key.
		       com.ju.lib.datareport.ReportManager manager =com.ju.lib.datareport.ReportManager.getInstance(context, HiAppBaseStore.mApp.getDeviceId_2(), String.valueOf(UtilTools.getVersionCode()));
		       sManager.reporter = manager.getReporter(HiAppBaseStore.mApp.getAppKey());
		    }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Each cached value is refilled only while empty, so once one is obtained it is kept.
        if (TextUtils.isEmpty(sManager.sDeviceId)) {
			sManager.sDeviceId = HiAppBaseStore.mApp.getDeviceId_2();
		}
		if (TextUtils.isEmpty(sManager.sAppVersion)) {
			sManager.sAppVersion = UtilTools.getVersionName();
		}
		if (TextUtils.isEmpty(sManager.sDeviceMac)) {
			sManager.sDeviceMac = DeviceUtil.getMacAddress(context);
		}
		
		return sManager;
	}
	
	
	/**
	 * 业务日志-埋点要求
	 * 
	 * @param eventCode	事件码
	 * @param params 其他参数
	 */
	public void businessLogReport(String eventCode, Map<String, String> params) {
		// Null, empty, or any length other than six drops the event silently.
		if (TextUtils.isEmpty(eventCode) || eventCode.length() != 6) {
			return;
		}
		
		// A null map is replaced so the event fields below are still sent.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		
		
		// Writes into the caller's map. "200005" gives eventType "200" and eventPos "005".
		params.put(ReportManager.KeySet.EVENTCODE, eventCode);
		params.put(ReportManager.KeySet.EVENTTYPE, eventCode.substring(0, 3));
		params.put(ReportManager.KeySet.EVENTPOS, eventCode.substring(3, 6));
		// Uses the same "deviceid" key as BusinessLogReport, so the cached id overwrites the one
		// in the common fields.
		params.put(ReportManager.KeySet.DEVICEID, sDeviceId);
		
		Log.d(TAG, "businessLogReport:" + eventCode + ", map:" + params.toString());
		
		// Needs both a Reporter and the isSafe flag; the other two methods check only the
		// Reporter.
		if (reporter != null && HiAppBaseStore.isSafe) {
			reporter.report(params);
		}
		
	}
	
	/**
	 * 业务日志-埋点要求  持续上报
	 * 
	 * @param eventCode	事件码
	 * @param params    其他参数
	 */
	public void constantlyReportByStrategy(String eventCode, Map<String, String> params) {
		if (TextUtils.isEmpty(eventCode) || eventCode.length() != 6) {
			return;
		}
		
		if (params == null) {
			params = new HashMap<String, String>();
		}
		
		
		params.put(ReportManager.KeySet.EVENTCODE, eventCode);
		params.put(ReportManager.KeySet.EVENTTYPE, eventCode.substring(0, 3));
		params.put(ReportManager.KeySet.EVENTPOS, eventCode.substring(3, 6));
		params.put(ReportManager.KeySet.DEVICEID, sDeviceId);
		
		Log.d(TAG, "businessLogReport constantly:" + eventCode + ", map:" + params.toString());
		// Sends through the library's strategy-based continuous path, with no isSafe check.
		if (reporter != null) {
		    reporter.constantlyReportByStrategy(params);
        }
	}

	/**
	 * 业务日志-埋点要求  心跳持续上报
	 *
	 * @param eventCode	事件码
	 * @param params 其他参数
	 */
	public void heartBeatLogReport(String eventCode, Map<String, String> params) {
		// Takes the same path as constantlyReportByStrategy; only the log text differs.
		if (TextUtils.isEmpty(eventCode) || eventCode.length() != 6) {
			return;
		}

		if (params == null) {
			params = new HashMap<String, String>();
		}


		params.put(ReportManager.KeySet.EVENTCODE, eventCode);
		params.put(ReportManager.KeySet.EVENTTYPE, eventCode.substring(0, 3));
		params.put(ReportManager.KeySet.EVENTPOS, eventCode.substring(3, 6));
		params.put(ReportManager.KeySet.DEVICEID, sDeviceId);

		Log.d(TAG, "heartBeatLogReport:" + eventCode + ", map:" + params.toString());

		if (reporter != null) {
			reporter.constantlyReportByStrategy(params);
		}

	}
	
	/**
	 * Map key names for report events. EVENTCODE, EVENTTYPE, EVENTPOS and DEVICEID are the ones
	 * written by this class.
	 */
	public static class KeySet {
		public static final String  APPKEY = "appKey";
		public static final String EVENTCODE = "eventcode";
		public static final String EVENTTYPE = "eventType";
		public static final String EVENTPOS = "eventPos";
		public static final String DEVICEID = "deviceid";
		public static final String APPNAME = "appName";
		public static final String APPVERSION = "appVersion";
		public static final String EXCEPTIONNAME = "exceptionName";
		public static final String EXCEPTIONMESSAGE = "exceptionMessage";
		public static final String EXCEPTIONINFO = "exceptionInfo";
		public static final String OPERATIONNAME = "operationName";
		public static final String EXTRAMESSAGE = "extraMessage";
		public static final String APPTYPE = "apptype";
		public static final String MAC = "mac";
	}
	
	/**
	 * These two halves joined give "099199", the crash event code used by BusinessLogReport.
	 */
	public static class ExceptionEventCode {
		public static final String  GENERAL_EXCEPTION = "099";
		public static final String  DETAIL_EXCEPTION = "199";
	}
	
	/**
	 * An operation name string for crash-handler exceptions.
	 */
	public static class ExceptionOperation {
		public static final String  GENERAL_OPERATION = "CrashHandlerException";
	}
	
	
	
}
