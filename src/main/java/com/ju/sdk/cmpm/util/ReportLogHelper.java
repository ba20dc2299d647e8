/*
 * Builds key-value event records for the reporting library and hands them to one shared Reporter.
 * Callers either pass a finished map to reportLog, or go through reportFluentd, which splits a
 * six-digit event code into a type and a position. The error, method-call and send-result helpers
 * all end in reportFluentd or reportLog, while reportException sends through reportCrash.
 * reportLog and reportException stamp the same device, app and screen fields onto the caller's map
 * before sending, so the map passed in is changed. The static Reporter is set by
 * initReportLogHelper, and is also created on first use if it is still null and a device id is
 * available.
 */
package com.ju.sdk.cmpm.util;

import android.content.Context;
import android.text.TextUtils;

import com.ju.lib.datareport.ReportManager;
import com.ju.lib.datareport.Reporter;
import com.ju.sdk.cmpm.JuSDKManager;
import com.ju.sdk.cmpm.bean.ReportUrlInfo;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ReportLogHelper {

    private static final String TAG = "ReportLogHelper";
    /**
     * Eager singleton; every method is static, so the instance holds no state of its own.
     */
    private static final ReportLogHelper instance = new ReportLogHelper();
    /**
     * Shared Reporter used by reportLog and reportException. It stays null until
     * initReportLogHelper runs, either when called directly or lazily from those two methods.
     */
    private static Reporter report;

    private ReportLogHelper() {
    }

    public static ReportLogHelper getInstance() {
        return instance;
    }

    /**
     * Gets the ReportManager for this device id and version and keeps the Reporter for the given
     * app key. Calling it again replaces the stored Reporter.
     */
    public static void initReportLogHelper(Context context, String deviceId, String version, String appKey) {
        ReportManager mReportManager = ReportManager.getInstance(context, deviceId, version);
        report = mReportManager.getReporter(appKey);
    }

    /**
     * Builds a send-result event with code 240001 from the monitor URL info and a uuid supplied by
     * the caller. Unlike the Map overload, it sets no eventType, eventPos or startmode.
     */
    public static void reportAdSendResult(Context context, ReportUrlInfo ruInfo, int result, String uuid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("eventCode", "240001");
        params.put("adCode", ruInfo.getPid());
        params.put("packageName", ruInfo.getPackageName());
        params.put("sendResult", String.valueOf(result));
        params.put("adpolicyId", ruInfo.getPolicyId());
        params.put("adId", String.valueOf(ruInfo.getAdId()));
        params.put("actionType", String.valueOf(ruInfo.getType()));
        params.put("sendWay", "0");
        params.put("uuid", uuid); //发送日志的uuid
        reportLog(context, params);
    }

    /**
     * Adds common device, app and network fields to params and sends the map through the Reporter.
     * Keys the caller already set under these names are overwritten, except version, which is
     * filled only when it is absent or empty.
     */
    public static void reportLog(Context context, HashMap<String, String> params) {
        // With no Reporter yet, the record is dropped if no device id is known. Otherwise the
        // Reporter is built from the SDK-wide context before the method continues.
        if (report == null) {
            if (TextUtils.isEmpty(ParamUtils.getMsDeviceId(JuSDKManager.getInstance().getContext()))) {
                ADLog.e(TAG, "report is null and return");
                return;
            } else {
                ADLog.e(TAG, "report is null and initReportLogHelper");
                ReportLogHelper.initReportLogHelper(JuSDKManager.getInstance().getContext(), ParamUtils.getMsDeviceId(JuSDKManager.getInstance().getContext()),
                        ParamUtils.getMsVersionCode(), "YOUR_APP_KEY");
            }
        }

        params.put("deviceId", ParamUtils.getMsDeviceId(context));
        params.put("mac", ParamUtils.getMsMac(context));
        params.put("appKey", "YOUR_APP_KEY");
        params.put("appVersion", ParamUtils.getMsVersionCode());
        params.put("appName", ParamUtils.getMsVersionName());
        params.put("packageName", ParamUtils.getMsPackageName());
        params.put("ipAdress", AndroidUtil.getLocalIpAddress());
        params.put("eventTime", String.valueOf(AndroidUtil.getUTCTime(context)));
        params.put("adsdkVersion", "31111");
        params.put("osVersion", ParamUtils.getMsOsVersion());
        params.put("imei", ParamUtils.getMsImei(context));
        params.put("imsi", ParamUtils.getMsImsi(context));
        params.put("connectType", String.valueOf(ParamUtils.getMiConnectType(context)));
        params.put("longitude", ParamUtils.getMsLongitude(context));
        params.put("latitude ", ParamUtils.getMsLatitude(context));
        params.put("ua", ParamUtils.getMsUa());
        params.put("model", ParamUtils.getMsModel());
        params.put("manufacturer", ParamUtils.getMsManufacturer());
        params.put("brand", ParamUtils.getMsBrand());
        params.put("screenPixelWidth", String.valueOf(ParamUtils.getMiScreenPixelWidth(context)));
        params.put("screenPixelHeight", String.valueOf(ParamUtils.getMiScreenPixelHeight(context)));
        // Screen size is written with exactly two decimals, rounded half up, so 5.126 becomes 5.13
        // and 5.0 becomes 5.00.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        params.put("screenSize", decimalFormat.format(ParamUtils.getMdScreenSize(context)));
        // A caller can set its own log structure version by putting version in params beforehand.
        if (TextUtils.isEmpty(params.get("version"))) {
            //日志结构版本号
            params.put("version", "2.0");
        }
        ADLog.d(TAG, "reportLog----->>" + params.toString());
        report.report(params);
    }

    /**
     * 上报crash信息
     */
    public static void reportException(Context context, HashMap<String, String> params) {
        // Uses the same lazy Reporter creation as reportLog, so the crash record is dropped while
        // no device id is known.
        if (report == null) {
            if (TextUtils.isEmpty(ParamUtils.getMsDeviceId(JuSDKManager.getInstance().getContext()))) {
                ADLog.e(TAG, "report is null and return");
                return;
            } else {
                ADLog.e(TAG, "report is null and initReportLogHelper");
                ReportLogHelper.initReportLogHelper(JuSDKManager.getInstance().getContext(), ParamUtils.getMsDeviceId(JuSDKManager.getInstance().getContext()),
                        ParamUtils.getMsVersionCode(), "YOUR_APP_KEY");
            }
        }

        // params must already hold an eventCode of at least three characters, or substring throws.
        // For 240002, eventType is 240 and eventPos is 002.
        String eventCode = params.get("eventCode");
        params.put("eventType", eventCode.substring(0, 3));
        params.put("eventPos", eventCode.substring(3));
        params.put("deviceId", ParamUtils.getMsDeviceId(context));
        params.put("mac", ParamUtils.getMsMac(context));
        params.put("appKey", "YOUR_APP_KEY");
        params.put("appVersion", ParamUtils.getMsVersionCode());
        params.put("appName", ParamUtils.getMsVersionName());
        params.put("packageName", ParamUtils.getMsPackageName());
        // Crash records carry the SDK version under sdkVersion, whereas reportLog uses
        // adsdkVersion.
        params.put("sdkVersion", "31111");
        params.put("osVersion", ParamUtils.getMsOsVersion());
        params.put("imei", ParamUtils.getMsImei(context));
        params.put("imsi", ParamUtils.getMsImsi(context));
        params.put("connectType", String.valueOf(ParamUtils.getMiConnectType(context)));
        params.put("longitude", ParamUtils.getMsLongitude(context));
        params.put("latitude ", ParamUtils.getMsLatitude(context));
        params.put("ua", ParamUtils.getMsUa());
        params.put("model", ParamUtils.getMsModel());
        params.put("manufacturer", ParamUtils.getMsManufacturer());
        params.put("brand", ParamUtils.getMsBrand());
        params.put("screenPixelWidth", String.valueOf(ParamUtils.getMiScreenPixelWidth(context)));
        params.put("screenPixelHeigth", String.valueOf(ParamUtils.getMiScreenPixelHeight(context)));
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        params.put("screenSize", decimalFormat.format(ParamUtils.getMdScreenSize(context)));
        params.put("ipAdress", AndroidUtil.getLocalIpAddress());
        params.put("eventTime", String.valueOf(AndroidUtil.getUTCTime(context)));
        if (TextUtils.isEmpty(params.get("version"))) {
            //日志结构版本号
            params.put("version", "2.0");
        }
        // Crash records go through reportCrash rather than report, and unlike reportLog nothing is
        // written to the debug log first.
        report.reportCrash(params);
    }

    /**
     * Starts a fresh map when params is null. The event code is applied only when it has at least
     * six characters, so 240003 yields eventType 240 and eventPos 003. A shorter or empty code
     * leaves any eventCode already in params untouched.
     */
    public static void reportFluentd(Context context, String eventCode, HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        if (!TextUtils.isEmpty(eventCode) && eventCode.length() >= 6) {
            params.put("eventCode", eventCode);
            params.put("eventType", eventCode.substring(0, 3));
            params.put("eventPos", eventCode.substring(3));
        }
        reportLog(context, params);
    }

    /**
     * eventMessage-- 异常信息   stepType -- 步骤类型      tokenstarttime -- 请求token开始时间
     * tokenendtime ---请求tocken结束时间      starttime --- 请求视频开始时间   endtime ---- 广告成功上报时间      adCode ---位置
     */
    public static void reportFluentdErrorMsg(String pid, String eventCode, String eventMessage, String stepType,
                                             String tokenstarttime, String tokenendtime, String starttime, String endtime) {
        // Only non-empty arguments become fields, so a null or empty timing value is left out of
        // the record rather than sent as an empty string. pid is sent as adCode.
        HashMap<String, String> mappingParams = new HashMap<>();
        if (!TextUtils.isEmpty(eventMessage)) {
            mappingParams.put("eventMessage", eventMessage);
        }
        if (!TextUtils.isEmpty(stepType)) {
            mappingParams.put("stepType", stepType);
        }
        if (!TextUtils.isEmpty(tokenstarttime)) {
            mappingParams.put("tokenstarttime", tokenstarttime);
        }
        if (!TextUtils.isEmpty(tokenendtime)) {
            mappingParams.put("tokenendtime", tokenendtime);
        }
        if (!TextUtils.isEmpty(starttime)) {
            mappingParams.put("starttime", starttime);
        }
        if (!TextUtils.isEmpty(endtime)) {
            mappingParams.put("endtime", endtime);
        }
        if (!TextUtils.isEmpty(pid)) {
            mappingParams.put("adCode", pid);
        }
        // Uses the SDK-wide context, so this method needs no Context argument. Because the map
        // starts empty, an eventCode shorter than six characters is sent with no eventCode,
        // eventType or eventPos at all.
        reportFluentd(JuSDKManager.getInstance().getContext(), eventCode, mappingParams);
    }

    /**
     * Copies the caller's extra fields first, so the fixed send-result fields written afterwards
     * win on any shared key. A new random uuid is made on each call. The code 240001 is split here
     * into eventType 240 and eventPos 001 because this path calls reportLog directly rather than
     * going through reportFluentd.
     */
    public static void reportAdSendResult(Context context, ReportUrlInfo ruInfo, int result, Map<String, String> paramsMap) {
        HashMap<String, String> params = new HashMap<>();
        if (paramsMap != null) {
            params.putAll(paramsMap);
        }
        params.put("eventCode", "240001");
        params.put("adCode", ruInfo.getPid());
        params.put("packageName", ruInfo.getPackageName());
        params.put("sendResult", String.valueOf(result));
        params.put("adpolicyId", ruInfo.getPolicyId());
        params.put("adId", String.valueOf(ruInfo.getAdId()));
        params.put("actionType", String.valueOf(ruInfo.getType()));
        params.put("sendWay", "0");
        params.put("uuid", UUID.randomUUID().toString()); //发送日志的uuid
        params.put("eventType", "240001".substring(0, 3));
        params.put("eventPos", "240001".substring(3));
        params.put("startmode", "0");
        reportLog(context, params);
    }

    /**
     * SDK异常上报
     */
    public static void reportExceptionLog(String eventMessage, String pid) {
        // Only eventMessage and adCode are filled. The step and four timing fields are passed as
        // null, so they are left out of the record.
        reportFluentdErrorMsg(pid, "240002", eventMessage, null, null, null, null, null);
    }

    /**
     * SDK方法名调用时间上报
     */
    public static void reportMethodCall(String pid, String starttime, String endtime,
                                        boolean isSuccess, String eventMessage) {
        // Records one timed call under the fixed method name adfusion with event code 240003.
        HashMap<String, String> mappingParams = new HashMap<>();
        mappingParams.put("methodName", "adfusion");
        if (!TextUtils.isEmpty(starttime)) {
            mappingParams.put("starttime", starttime);
        }
        if (!TextUtils.isEmpty(endtime)) {
            mappingParams.put("endtime", endtime);
        }
        if (!TextUtils.isEmpty(pid)) {
            mappingParams.put("adCode", pid);
        }
        // result is 1 on success. On failure it is 0, and eventMessage is stored as given even
        // when it is null or empty, unlike the optional timing fields.
        if (isSuccess) {
            mappingParams.put("result", "1");
        } else {
            mappingParams.put("result", "0");
            mappingParams.put("eventMessage", eventMessage);
        }
        reportFluentd(JuSDKManager.getInstance().getContext(), "240003", mappingParams);
    }

}
