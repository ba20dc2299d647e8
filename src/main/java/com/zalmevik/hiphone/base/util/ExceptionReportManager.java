/*
 * Collects exception details and general event data from the app and sends them through two
 * reporters. Static fields cache the device id, MAC, version code and version name, and each is
 * filled only while empty, so whichever getInstance overload runs first decides them. The
 * no-argument getInstance creates the ExceptionReport sink used by exceptionReportMethod. The
 * five-argument overload creates the Reporter used by reportFluentd, so it must run before
 * reportFluentd is called. exceptionReportMethod builds a map under the KeySetException keys,
 * filters it, and sends only over wifi, skipping an exception whose name repeats the last one
 * sent.
 */
package com.zalmevik.hiphone.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.util.AndroidUtil;
import com.zalmevik.cde.store.util.DeviceUtil;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hitv.hicloud.util.ExceptionReport;
import com.zalmevik.hitv.logging.HiLog;
import com.ju.lib.datareport.ReportManager;
import com.ju.lib.datareport.Reporter;

import java.util.HashMap;

public class ExceptionReportManager {

	private static ExceptionReportManager exceptionreportmanager;
	private static ExceptionReport sExceptionReport;
	private static Reporter sFluentdReport;
	private static String sDeviceId;
	private static String sAppVersionCode;
	private static String sAppVersionName;
	private static String sDeviceMac;
	
	private static final String TAG = "NewsPlugin-Report";
	
	/**
	 * Dereferences HiAppBaseStore.mApp, so the application object must be set before the first
	 * call. Each cached value is filled only if still empty, and this overload never sets the
	 * version code.
	 */
	public static ExceptionReportManager getInstance(){
		
		if (exceptionreportmanager == null) {
			exceptionreportmanager = new ExceptionReportManager();
		}
		
		if(sExceptionReport == null){
			sExceptionReport = ExceptionReport.getExceptionReport(HiAppBaseStore.mApp, HiAppBaseStore.mApp.getAppKey(),
					HiAppBaseStore.mApp.getDeviceId_2());
        }
		
		if(TextUtils.isEmpty(sDeviceId)){
			sDeviceId = HiAppBaseStore.mApp.getDeviceId_2();
		}
        
        if(TextUtils.isEmpty(sAppVersionName)){
        	sAppVersionName = AndroidUtil.getCurrentPackageInfo().versionName;
        }
        
        if(TextUtils.isEmpty(sDeviceMac)){
        	sDeviceMac = DeviceUtil.getLocalMacAddress(HiAppBaseStore.mApp);
        }
		
		return exceptionreportmanager;
	}
	
	/**
	 * Arguments only fill values that are still empty, so values stored earlier by either overload
	 * win: if getInstance() already cached a device id, deviceId is ignored here.
	 */
	public static ExceptionReportManager getInstance(Context mContext, String deviceId,
			String appVersionCode, String appVersionName, String repoterName){
		
		if(TextUtils.isEmpty(sDeviceId)){
			sDeviceId = deviceId;
		}
		
		if(TextUtils.isEmpty(sAppVersionCode)){
			sAppVersionCode = appVersionCode;
		}
		
		if(TextUtils.isEmpty(sAppVersionName)){
			sAppVersionName = appVersionName;
		}
		
		if(TextUtils.isEmpty(sDeviceMac)){
			sDeviceMac = DeviceUtil.getLocalMacAddress(mContext);
		}
		
		if (exceptionreportmanager == null) {
			exceptionreportmanager = new ExceptionReportManager();
		}
		// The reporter is created once, named by the first repoterName seen; later names are
		// ignored. It gets the cached id and version code, which can differ from this call's
		// arguments.
		if(sFluentdReport==null){
			ReportManager rm = ReportManager.getInstance(mContext, sDeviceId,
					sAppVersionCode);
			sFluentdReport=rm.getReporter(repoterName);
		}
		
		return exceptionreportmanager;
	}
    
    public class GeneralExceptionEventCode{
        public static final String GENERAL_CRASHHANDLER_EXCEPTION = "099";
    }
    
    public class DetailExceptionEventCodeCauseByCode{
        public static final String EVENTMESSAGE_GENERAL_CRASHHANDLER_EXCEPTION = "CrashHandlerException";
        public static final String DETAIL_CRASHHANDLER_EXCEPTION = "199";
    }
    
    public class ExceptionOperationName{
        public static final String EVENTMESSAGE_GENERAL_CRASHHANDLER_EXCEPTION = "CrashHandlerException";
    }
    /**
     * Keys of the map built by exceptionReportMethod; reportFluentd writes the literals
     * "eventType" and "eventPos", which match EVENTTYPE and EVENTPOS.
     */
    public class KeySetException{
    	public static final String EVENTTYPE="eventType";
		public static final String EVENTPOS="eventPos";
		public static final String DEVICEID="deviceId";
		public static final String MAC="mac";
		public static final String APPKEY="appKey";
		public static final String APPVERSION="appVersion";
		public static final String APPNAME="appName";
		public static final String OPERATIONNAME="operationName";
		public static final String EXCEPTIONMESSAGE="exceptionMessage";
		public static final String EXCEPTIONNAME="exceptionName";
		public static final String EXCEPTIONINFO="exceptionInfo";
		public static final String EXTRAMESSAGE="extraMessage";

    }

	/**
	 * e may be null, in which case exceptionInfo stays empty and the filter below drops the
	 * report.
	 */
	public void exceptionReportMethod(String eventType, String eventPos,
			String operationName, String exceptionMessage, String exceptionName, Throwable e) {
        String exceptionInfo = "";
        if(e != null){
            exceptionInfo = CrashHandler.getInstance().getExceptionInfo(e, 500);
        }
        
        HashMap<String, String> map = new HashMap<String, String>();

		map.put(KeySetException.EVENTTYPE, eventType);
		map.put(KeySetException.EVENTPOS, eventPos);
		map.put(KeySetException.DEVICEID, sDeviceId);
		map.put(KeySetException.MAC, sDeviceMac);
		map.put(KeySetException.APPKEY, HiAppBaseStore.mApp.getAppKey());
		map.put(KeySetException.APPVERSION, sAppVersionName);
		map.put(KeySetException.APPNAME, AndroidUtil.getCurrentPackageInfo().packageName);
		map.put(KeySetException.OPERATIONNAME, operationName);
		map.put(KeySetException.EXCEPTIONMESSAGE, exceptionMessage);
		map.put(KeySetException.EXCEPTIONNAME, exceptionName);
		map.put(KeySetException.EXCEPTIONINFO, exceptionInfo);
		StringBuilder extraMessage = new StringBuilder();
		extraMessage.append("androidversion:").append(String.valueOf(Build.VERSION.SDK_INT));
		extraMessage.append(" model:").append(DeviceUtil.getPhoneModel());
		extraMessage.append(" netType:").append(DeviceUtil.getDownloadNetworkMsg(HiAppStore.mApp));
		map.put(KeySetException.EXTRAMESSAGE, extraMessage.toString());

        // FLAG_DEBUGGABLE is set in the manifest flags of debuggable builds.
        boolean isDebug = ((HiAppBaseStore.mApp.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // Reports are dropped for debuggable builds, an exception named "TimeoutException", empty
        // stack info, or info containing "DeadSystemException" anywhere.
        if(isDebug || "TimeoutException".equals(exceptionName) ||
                TextUtils.isEmpty(exceptionInfo) || exceptionInfo.contains("DeadSystemException")) {
            HiLog.d("debug mode not to report exception log");
        } else {
          //判断在wifi环境下上报异常日志
            if(UtilTools.isUseWifi(HiAppBaseStore.mApp)){
                // Only consecutive repeats are skipped: names A, A, B, A send A, B, A. The name is
                // stored before sending, so it blocks the next identical report even if this send
                // fails.
                String lastExceptionName = SettingUtils.getLastException(HiAppBaseStore.mApp);
                //如果上次和本次是一样的话就不上报了
                if(!TextUtils.isEmpty(lastExceptionName) && lastExceptionName.equals(exceptionName)){
                    return;
                }else{
                    SettingUtils.setLastException(HiAppBaseStore.mApp,exceptionName);
                    sExceptionReport.reportInfo(map);
                }
               
            }
        }
        
	}
	
	/**
	 * A null map is replaced; a given map is changed in place. Codes of six or more characters are
	 * split after the third: "123456" gives eventType "123" and eventPos "456", "1234567" gives
	 * "123" and "4567". Shorter codes add no keys.
	 */
	public void reportFluentd(String eventCode, HashMap<String, String> keyValue) {
		if (keyValue == null) {
			keyValue = new HashMap<String, String>();
		}
		if (!TextUtils.isEmpty(eventCode) && eventCode.length() >= 6) {
			keyValue.put("eventCode", eventCode);
			keyValue.put("eventType", eventCode.substring(0, 3));
			keyValue.put("eventPos", eventCode.substring(3));
		}
		Log.d(TAG,"start report:"+keyValue);
		sFluentdReport.report(keyValue);
	}

}
