/*
 * Turns download and install events into report calls on AppStoreServiceHandler and
 * BusinessLogReport. writeReportLog and writeReportLogs clean "null" fields out of pipe-separated
 * log lines and send them as a JSON "data" array. reportDownloadProcess and reportInstallProcess
 * build a property map from a DownloadTask and its extra info and send the business report. On
 * success they call reportChargeDownloadProcess with charge type "1" or "2", and that method picks
 * between a charge log report and a WanKa CPD report by the task's download source. Every server
 * callback passed here has an empty body, so responses are not acted on.
 */
package com.zalmevik.hiphone.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.cde.store.util.AndroidUtil;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.bean.DownloadExtraInfo;
import com.zalmevik.hiphone.base.common.LockDatabse;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataReportManager {
    private static final String TAG = "DataReportManager";
    private static DataReportManager mDataReportManager;

    private DataReportManager() {
        
    }

    /**
     * Double-checked creation: the lock is taken only while the instance is still null.
     */
    public static DataReportManager getInstance() {
        if (mDataReportManager == null) {
            synchronized (DataReportManager.class) {
                if (mDataReportManager == null) {
                    mDataReportManager = new DataReportManager();
                }
            }
        }
        return mDataReportManager;
    }

    /**
     * <单条日志上报接口>
     * 
     * @param reportlog
     * @param isRealTimeReport
     */
    private void writeReportLog(String reportlog, boolean isRealTimeReport) {
        if (TextUtils.isEmpty(reportlog)) {
            return;
        }
        
        // The replace runs twice because one pass skips adjacent matches. "a|null|null|b" becomes
        // "a||null|b" after the first replace and "a|||b" after the second, so each null field
        // ends up as an empty slot between separators.
        String replace = reportlog.replace("|null|", "||").replace("|null|", "||");
        // A leading "null" field is dropped but its separator is kept, so "null|x" becomes "|x"
        // and the field count is unchanged. Likewise "x|null" becomes "x|" below.
        if (replace.startsWith("null|")) {
            replace = replace.substring(4);
        }
        if (replace.endsWith("|null")) {
            replace = replace.substring(0, replace.length() - 4);
        }
        
        // The single line is wrapped as {"data":[line]}, the same shape writeReportLogs sends.
        // isRealTimeReport is passed through unchanged, and no listener is given.
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            
            array.put(replace);
            json.put("data", array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String logs = json.toString();
        HiLog.d(TAG, "log = >> " + logs);
        
        AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp)
        .reportMobileLogs(logs, isRealTimeReport, null);
    }
        
    /**
     * <多条日志上报接口>
     * 
     * @param reportlogs
     * @param isRealTimeReport
     */
    public void writeReportLogs(String[] reportlogs, boolean isRealTimeReport) {
        // A null or empty array sends nothing. Each element gets the same null-field cleanup as
        // writeReportLog, kept in array order.
        if (reportlogs != null && reportlogs.length != 0) {
            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray();

            // A null element throws inside this try and is caught before "data" is added, so an
            // empty JSON object is still sent.
            try {
                for (int i = 0; i < reportlogs.length; i++) {
                    String replace = reportlogs[i].replace("|null|", "||").replace("|null|", "||");

                    if (replace.startsWith("null|")) {
                        replace = replace.substring(4);
                    }

                    if (replace.endsWith("|null")) {
                        replace = replace.substring(0, replace.length() - 4);
                    }
                    array.put(replace);
                }
                json.put("data", array);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).reportMobileLogs(json.toString(),isRealTimeReport, null);
        }        
    }
    
    
    /**
     * Sends a charge report for a task, with chargeType "1" after download and "2" after install
     * as passed by the two methods below. The route depends on downloadFrom parsed from the task's
     * extra info, and a null task returns at once.
     */
    public void reportChargeDownloadProcess(DownloadTask mDownloadTask,
            final String chargeType) {
        if (mDownloadTask == null) {
            return;
        }
        
        String extrainfo = mDownloadTask.getExtraInfo();
        HiLog.d(TAG,  "reportChargeDownloadProcess.extrainfo="+extrainfo);
        DownloadExtraInfo downloadExtraInfo = new DownloadExtraInfo(extrainfo);
        
        int downloadFrom = downloadExtraInfo.getDownloadFrom();
        String attachdata = downloadExtraInfo.getAttachata();
        
        HiLog.d(TAG,  "reportChargeDownloadProcess.getSubscriberId="+mDownloadTask.getSubscriberId());
        // The charge-log path needs fee logging switched on, a non-empty attachdata, and a
        // downloadFrom that is neither -1 nor -2.
        if((SettingUtils.isAppFeeLog(HiAppBaseStore.context) == true) &&
        		(downloadFrom != -1) &&
        		(!TextUtils.isEmpty(attachdata)) && (downloadFrom != -2)){
        	 // For sources 1, 2 and 3 the report goes out only when the task's subscriber id is 1.
        	 // Any other source value that passes the outer check, such as 0 or 5, reports
        	 // unconditionally in the else branch.
        	 if ((downloadFrom == 1) ||
        	        	(downloadFrom == 2) ||
        	        		(downloadFrom == 3)) {
            	
            	 if(mDownloadTask.getSubscriberId() == 1){
                     HiLog.d(TAG,  "reportChargeDownloadProcess.from:"+downloadFrom + " type:"+chargeType);
                     AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).chargeLogReport(new DataRetrieveListener() {
                         
                         @Override
                         public void dataRetrieved(int errorCode, Object responseData) {
                             
                         }
                     }, chargeType, mDownloadTask.getAppPackName(), attachdata, mDownloadTask.getSessionId(), String.valueOf(downloadFrom) );
            	 }
            } else {
                HiLog.d(TAG,  "reportChargeDownloadProcess.DOWNLOAD_FROM_WASH");
                AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).chargeLogReport(new DataRetrieveListener() {
                    
                    @Override
                    public void dataRetrieved(int errorCode, Object responseData) {
                        
                    }
                }, chargeType, mDownloadTask.getAppPackName(), attachdata, mDownloadTask.getSessionId(), String.valueOf(downloadFrom) );
            }
        	
        }else{
        	// Source -2 skips the fee-log and attachdata checks and reports only for download
        	// types 0, 2 and 4, adding screen metrics, dpi and cuid. Any other case where the
        	// first condition fails sends nothing.
        	if(downloadFrom == -2){
        		HiLog.d(TAG,  "reportChargeDownloadProcess.DOWNLOAD_FROM_WANKA");
        		 HiLog.d(TAG,  "DeviceUtil.getCuid="+SettingUtils.getCuid(HiAppBaseStore.context)+
        				 " downloadType:"+mDownloadTask.getDownloadType());
        		if(mDownloadTask.getDownloadType() == 0
        				|| mDownloadTask.getDownloadType() == 4
        				|| mDownloadTask.getDownloadType() == 2){
        			 AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp)
             		.chargeWanKaCPDLogReport(chargeType,
             				mDownloadTask.getAppPackName(), 
             				HiAppBaseStore.getApplication().getSceenMetrics(),
             				mDownloadTask.getSessionId(),
             				HiAppBaseStore.getApplication().getSceenDpi(),
             				SettingUtils.getCuid(HiAppBaseStore.context),
             				
             				new DataRetrieveListener() {
             					
             					@Override
             					public void dataRetrieved(int errorCode, Object responseData) {
             						
             					}
             		});
        		}
        	}
        }
    	
    }
    
    /**
     * <下载完成上报>
     * 
     * @param mDownloadTask
     * @param downloadSuccess
     */
    public void reportDownloadProcess(DownloadTask mDownloadTask,
            final boolean downloadSuccess) {
        // Returns at once for a null task. Otherwise it sends the download report, then an
        // optional prize report, then the charge report on success, in that order.
        if (mDownloadTask == null) {
            return;
        }
        
        HiLog.d("reportDownloadProcess(DownloadTask downloadTask, boolean success)","<< downloadTask != null == >>>"  );
        long appid = mDownloadTask.getAppId();
        
        String appVersionName = mDownloadTask.getAppVersion();
        String packageName = mDownloadTask.getAppPackName();
        // The task's session id is what gets reported as appversioncode.
        String appVersionCode = mDownloadTask.getSessionId();
        String icon = mDownloadTask.getIconCachePath();
        
        // 处理上报
        String[] operering = UtilTools.processDownloadTaskLog(icon);

        // The result of processDownloadTaskLog is read by position, so it must hold at least four
        // entries: type, message, download detail and operation detail.
        String resourcetype = operering[0];
        String resourcemsg = operering[1];
        String downloaddetail = operering[2];
        String operatedetail = operering[3];
        int operatetype = mDownloadTask.getDownloadType();
        
        String genreinfo = mDownloadTask.getGenreInfo();
        
        // operatewilling is 2 only for resource type "14" with PERMISSION 0 and a genre other than
        // "0" (a null genre counts as other), and 1 otherwise.
        int operatewilling = 1;
        if ("14".equals(resourcetype)
                && HiAppBaseStore.PERMISSION == 0
                && !String.valueOf(0).equals(genreinfo)) {
            operatewilling = 2;
        }
        
        String errmsg = AndroidUtil.getDownloadErrorLogReason(HiAppBaseStore.context, mDownloadTask.getErrorCode(), mDownloadTask.getAppName(), mDownloadTask);

        String extraInfo = mDownloadTask.getExtraInfo();
        DownloadExtraInfo downloadExtraInfo = new DownloadExtraInfo(extraInfo);
        
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("appversioncode", appVersionCode);
        properties.put("appversionname", appVersionName);
        properties.put("apppackage", packageName);

        properties.put("errcode", "" + mDownloadTask.getErrorCode());
        properties.put("errmsg", errmsg);
        properties.put("resourcemsg", resourcemsg);
        properties.put("resourcetype", resourcetype);
        properties.put("operatewilling", "" + operatewilling);

        properties.put("operatetype", "" + operatetype);
        properties.put("operationdetail", operatedetail);
        properties.put("downloaddetail", downloaddetail);
        
        properties.put("tabid", downloadExtraInfo.getTabId());
        properties.put("tabname", downloadExtraInfo.getTabName());
        properties.put("tabtype", downloadExtraInfo.getTabType());
        properties.put("tabindex", downloadExtraInfo.getTabIndex());
        
        // Success is sent as 1 and failure as 0.
        BusinessLogReport.reportAppDownload(
                downloadSuccess ? 1 : 0,
                properties);
        
        String prizetype = "";
        String prizeactivityid = "";

        // downloaddetail 格式为 "prizetype,prizeactivityid"
        try {
            // For downloaddetail "1, 77" this gives prizetype "1" and prizeactivityid "77". With
            // no comma the second index throws and is caught, leaving prizeactivityid empty, and a
            // null downloaddetail leaves both empty.
            prizetype = downloaddetail.split(",")[0].trim();
            prizeactivityid = downloaddetail.split(",")[1].trim();
        } catch (Exception e) {
            HiLog.d(TAG, "prizeactivityid: prizeType:"+prizetype);
        }
        
        String app_name = mDownloadTask.getAppName();
        String apppackage = mDownloadTask.getAppPackName();

        // The prize report goes out only for prize type "1" while the login status is 0, and it is
        // sent whether or not the download succeeded.
        if ("1".equals(prizetype) && 0 == HiAppBaseStore.mApp.getLoginStatus()) {
            
            AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp)
                    .reporttMobilePrizePort(new DataRetrieveListener() {

                        @Override
                        public void dataRetrieved(int errorCode, Object responseData) {

                        }
                    }, prizeactivityid, appid, app_name, apppackage);
        }
        
        if (downloadSuccess) {
            Log.d(TAG, "reportDownloadProcess.REPORT_CHARGE_DOWNLOADED");
            getInstance().reportChargeDownloadProcess(mDownloadTask,
            		"1");
        }
        
    }
    
    /**
     * <安装结果上报>
     * 
     * @param mDownloadTask
     * @param installISuccess
     * @param errcode
     * @param errorMsg
     * @param context
     */
    public void reportInstallProcess(DownloadTask mDownloadTask,
            final boolean installISuccess, int errcode, String errorMsg,
            Context context) {
        
        // Unlike reportDownloadProcess there is no null check here, so mDownloadTask must be
        // non-null. The error code and message come from the caller rather than from the task.
        String appVersionName = mDownloadTask.getAppVersion();
        String packageName = mDownloadTask.getAppPackName();
        String appVersionCode = mDownloadTask.getSessionId();
        String icon = mDownloadTask.getIconCachePath();
        
        String[] operering = UtilTools.processDownloadTaskLog(icon);
        
        String resourcetype = operering[0];
        String resourcemsg = operering[1];
        String operatedetail = operering[3];
        int operatetype = mDownloadTask.getDownloadType();
        
        // The app is added to the local installed list before reporting, whether or not the
        // install succeeded.
        MobileAppInfo entity = new MobileAppInfo();
        entity.setPackageName(packageName);
        entity.setVersionName(appVersionName);
        
        try {
            // The session id must parse as a long. If it does not, the version code is left unset
            // and the error is only printed.
            entity.setVersionCode(Long.valueOf(appVersionCode));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        HiAppBaseStore.getApplication().addLocalInstalledApps(entity);

        // Only a successful install with resource type "49", compared ignoring case, is marked as
        // downloaded in LockDatabse with the parsed version code.
        if (installISuccess && "49".equalsIgnoreCase(resourcetype)) {
            LockDatabse.getInstance(HiAppBaseStore.context).setIsDownloaded(packageName,
                    entity.getVersionCode());
        }
        
        int operatewilling = 1;
        
        String genreinfo = mDownloadTask.getGenreInfo();
        if ("14".equals(resourcetype)
                && HiAppBaseStore.PERMISSION == 0
                && !String.valueOf(0).equals(genreinfo)) {
            operatewilling = 2;
        }
        
        String extraInfo = mDownloadTask.getExtraInfo();
        DownloadExtraInfo downloadExtraInfo = new DownloadExtraInfo(extraInfo);
        
        // The keys match the download report's map except that downloaddetail is not included.
        Map<String, String> properties = new HashMap<String, String>();
        
        properties.put("appversioncode", appVersionCode);
        properties.put("appversionname", appVersionName);
        properties.put("apppackage", packageName);
        properties.put("errcode", "" + errcode);
        properties.put("errmsg", errorMsg);
        properties.put("resourcemsg", resourcemsg);
        properties.put("resourcetype", resourcetype);
        properties.put("operatewilling", "" + operatewilling);
        properties.put("operatetype", "" + operatetype);
        properties.put("operationdetail", operatedetail);
        
        properties.put("tabid", downloadExtraInfo.getTabId());
        properties.put("tabname", downloadExtraInfo.getTabName());
        properties.put("tabtype", downloadExtraInfo.getTabType());
        properties.put("tabindex", downloadExtraInfo.getTabIndex());
        
        BusinessLogReport.reportAppInstall(context,
                installISuccess ? 1 : 0,
                properties);
        
        // Charge type "2" marks the install stage, and the same routing and checks apply as for
        // downloads.
        if (installISuccess) {
            Log.d(TAG, "reportInstallProcess.REPORT_CHARGE_INSTALLED");
            getInstance().reportChargeDownloadProcess(mDownloadTask,
            		"2");
        }
    }
}
