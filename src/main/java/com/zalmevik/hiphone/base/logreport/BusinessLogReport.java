/*
 * Builds business event logs for the app store. Each report method starts from a common map
 * holding device, customer, client package and version, log version, store-or-game stamp and
 * product code, and UTC event time. It then adds event-specific fields and hands the map, with a
 * six-digit event code, to ReportManager. Store versus game is decided by isStore() on the
 * application. Most methods use HiAppBaseStore.mApp as context; reportAppLogin and
 * reportAppInstall use the caller's. Crash reports are the exception: they skip the common fields
 * and go through constantlyReportByStrategy instead of businessLogReport.
 */
package com.zalmevik.hiphone.base.logreport;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.TabInfo;
import com.zalmevik.cde.store.util.AndroidUtil;
import com.zalmevik.hiphone.base.HiAppBaseStore;

import java.util.HashMap;
import java.util.Map;

/**
 * 智能终端 移动市场-应用商店域-业务日志
 *
 */
public class BusinessLogReport {

	/**
	 * APP启动
	 */
	public static void reportAppStart() {
		// Start events carry only the common fields.
		Map<String, String> map = getPublicParams(HiAppBaseStore.mApp);
		ReportManager.getInstance(HiAppBaseStore.mApp).businessLogReport(EventCode.APP_START, map);
	}

	/**
	 * APP登录
	 * 
	 * @param result
	 *            登录结果类型 0：失败；1：成功
	 */
	public static void reportAppLogin(Context context,int result) {
		Map<String, String> map = getPublicParams(context);
		// The result is stored as its decimal text, "0" for failure or "1" for success.
		map.put(Attribute.EVENT_RESULT, String.valueOf(result));
		// 类型代码
		map.put(Attribute.TYPE_CODE, TypeCode.APP_STORE_TYPE_CODE);

		ReportManager.getInstance(context).businessLogReport(EventCode.APP_LOGIN, map);
	}

	/**
	 * APP安装 (自动、手动安装、更新、升级）
	 * 
	 * @param installResult
	 *            1: 成功 ; 0:失败
	 * @param params
	 *            其他参数
	 */
	public static void reportAppInstall(Context context,int installResult, Map<String, String> params) {
		// Order matters here. Caller params are copied over the common fields, so they can replace
		// them, and the result is written last so it overrides any eventresult in params. params
		// must not be null, because HashMap.putAll throws on null.
		Map<String, String> map = getPublicParams(context);
		map.putAll(params);
		map.put(Attribute.EVENT_RESULT, String.valueOf(installResult));
		// 类型代码
		if (HiAppBaseStore.getApplication().isStore()) { 
			map.put(Attribute.TYPE_CODE, TypeCode.APP_STORE_TYPE_CODE);
		} else { 
			map.put(Attribute.TYPE_CODE, TypeCode.APP_GAME_TYPE_CODE);
		}

		ReportManager.getInstance(context).businessLogReport(EventCode.APP_INSTALL, map);
	}

	/**
	 * APP下载
	 * @param downloadResult
	 *            下载结果, 1 成功 0 失败
	 * @param params
	 *            其他参数
	 */
	public static void reportAppDownload(int downloadResult, Map<String, String> params) {
		// Download events carry no type code, unlike install events.
		Map<String, String> map = getPublicParams(HiAppBaseStore.mApp);
		map.putAll(params);
		map.put(Attribute.EVENT_RESULT, String.valueOf(downloadResult));
		ReportManager.getInstance(HiAppBaseStore.mApp).businessLogReport(EventCode.APP_DOWNLOAD, map);
	}

	/**
	 * 上报应用使用情况，附带应用渠道
	 * @param type 状态
	 * @param appStartTime 应用启动时间
	 * @param appExitTime 应用退出时间
	 */
	public static void reportAppUseTime(int type, long appStartTime, long appExitTime){
		Map<String, String> map = getPublicParams(HiAppBaseStore.mApp);
		// The channel is read from the APK through HiAppBaseStore.context and sent as
		// operationdetail.
		String app_from_channel =  AndroidUtil.getChannelFromApk(HiAppBaseStore.context);
		// The times are written as decimal text of the given longs, with no conversion.
		map.put(Attribute.STATUS, String.valueOf(type));
		map.put(Attribute.STARTTIME, String.valueOf(appStartTime));
		map.put(Attribute.ENDTIME, String.valueOf(appExitTime));
		map.put(Attribute.OPERATION_DETAIL, app_from_channel);
		ReportManager.getInstance(HiAppBaseStore.mApp).businessLogReport(EventCode.APP_USE_TIME, map);
	}

	/**
	 * 上报用户自动安装/卸载设置
	 * @param flag 是否自动安装/卸载
	 */
	public static void reportAutoInstallClick(boolean flag, int operationType) {

		Map<String, String> map = getPublicParams(HiAppBaseStore.mApp);
		// 0表示假，1表示真
		map.put(Attribute.STATUS, String.valueOf(flag?1:0));
		map.put(Attribute.OPERATE_TYPE, String.valueOf(operationType));

		ReportManager.getInstance(HiAppBaseStore.mApp).businessLogReport(EventCode.APP_AUTO_INSTALL, map);
		
	}
	
	/**
	 * 统计用户点击推送消息
	 * @param msgId
	 */
	public static void reportNotificationClick(String msgId) {

		Map<String, String> map = getPublicParams(HiAppBaseStore.mApp);
		// The same key layout as reportPushReceive; only the event code differs.
		map.put(Attribute.MSGID, msgId);
		map.put(Attribute.OPERATION_DETAIL, AndroidUtil.getChannelFromApk(HiAppBaseStore.context));
		ReportManager.getInstance(HiAppBaseStore.mApp).businessLogReport(EventCode.APP_PUSH_CLICK, map);
		
	}
	
	/**
	 * 统计推送消息达到用户
	 * @param msgId
	 */
	public static void reportPushReceive(String msgId) {

		Map<String, String> map = getPublicParams(HiAppBaseStore.mApp);
		map.put(Attribute.MSGID, msgId);
		map.put(Attribute.OPERATION_DETAIL, AndroidUtil.getChannelFromApk(HiAppBaseStore.context));
		ReportManager.getInstance(HiAppBaseStore.mApp).businessLogReport(EventCode.APP_PUSH_SUCCESS, map);
		
	}
	

	/**
	 * 上报论坛点击
	 */
	public static void reportForum(String appPackage, String taskId) {

		Map<String, String> map = getPublicParams(HiAppBaseStore.mApp);
		map.put(Attribute.APP_PACKAGE, appPackage);
		// The task id is sent under the generic args key.
		map.put(Attribute.ARGS, taskId);
		map.put(Attribute.OPERATION_DETAIL, AndroidUtil.getChannelFromApk(HiAppBaseStore.context));
		ReportManager.getInstance(HiAppBaseStore.mApp).businessLogReport(EventCode.APP_FORUM_CLICK, map);

	}

	/**
	 * 上报预约统计
	 *
	 */
	public static void reportAppointment(String appPackage) {

		Map<String, String> map = getPublicParams(HiAppBaseStore.mApp);
		map.put(Attribute.APP_PACKAGE, appPackage);
		map.put(Attribute.OPERATION_DETAIL, AndroidUtil.getChannelFromApk(HiAppBaseStore.context));
		ReportManager.getInstance(HiAppBaseStore.mApp).businessLogReport(EventCode.APP_APPOINTMENT, map);

	}
	

	/**
	 * APP tab点击 
	 */
	public static void reportTabClick(String tabId,String tabName,int tabType,int tabIndex) {

		Map<String, String> map = getPublicParams(HiAppBaseStore.mApp);
		map.put(Attribute.OPERATION_DETAIL, AndroidUtil.getChannelFromApk(HiAppBaseStore.context));
        map.put(Attribute.TABID, tabId);
        map.put(Attribute.TABNAME, tabName);
        map.put(Attribute.TABTYPE, String.valueOf(tabType));
        map.put(Attribute.TABINDEX, String.valueOf(tabIndex));
		ReportManager.getInstance(HiAppBaseStore.mApp).businessLogReport(EventCode.APP_TAB_CLICK, map);
	}
	
	
	
	/**
	 * APP 应用详情 点击、曝光
	 */
	public static void reportAppDetailView(TabInfo tabInfo,MobileAppInfo appInfo,String resourceType,String resourceMsg ) {
		// A null appInfo sends nothing, since package and version come from it.
		if (appInfo == null) {
			return;
		}
		Map<String, String> map = getPublicParams(HiAppBaseStore.mApp);
		
		map.put(Attribute.OPERATION_DETAIL, AndroidUtil.getChannelFromApk(HiAppBaseStore.context));
		// Without a tab, the four tab keys are still sent: tabid "-1" and empty strings for the
		// rest.
		if (tabInfo!=null) {
			map.put(Attribute.TABID, String .valueOf(tabInfo.getObjectid()));
			map.put(Attribute.TABNAME, tabInfo.getTabname());
			map.put(Attribute.TABTYPE, String.valueOf(tabInfo.getTabtype()));
			map.put(Attribute.TABINDEX, String.valueOf(tabInfo.getTaborder()));
			
		}else {
			map.put(Attribute.TABID, "-1");
			map.put(Attribute.TABNAME, "");
			map.put(Attribute.TABTYPE, "");
			map.put(Attribute.TABINDEX, "");
		}
		map.put(Attribute.RESOURCE_TYPE, resourceType);
		map.put(Attribute.RESOURCE_MSG, resourceMsg);
		map.put(Attribute.APP_PACKAGE, appInfo.getPackageName());
		map.put(Attribute.APP_VERSION_NAME, appInfo.getVersionName());
		map.put(Attribute.APP_VERSION_CODE, String.valueOf(appInfo.getVersionCode()));
		ReportManager.getInstance(HiAppBaseStore.mApp).businessLogReport(EventCode.APP_DETAIL_VIEW, map);
	}
	
    /**
     * APP应用列表点击、曝光
     */
    public static void reportAppListView(TabInfo tabInfo,String resourceType,String resourceMsg,String objectType,String objectMsg ) {    
        // Uses the same tab fallback as reportAppDetailView but adds no app fields, so it has no
        // null guard to need.
        Map<String, String> map = getPublicParams(HiAppBaseStore.mApp);
        
        map.put(Attribute.OPERATION_DETAIL, AndroidUtil.getChannelFromApk(HiAppBaseStore.context));
        if (tabInfo!=null) {
            map.put(Attribute.TABID, String .valueOf(tabInfo.getObjectid()));
            map.put(Attribute.TABNAME, tabInfo.getTabname());
            map.put(Attribute.TABTYPE, String.valueOf(tabInfo.getTabtype()));
            map.put(Attribute.TABINDEX, String.valueOf(tabInfo.getTaborder()));
            
        }else {
            map.put(Attribute.TABID, "-1");
            map.put(Attribute.TABNAME, "");
            map.put(Attribute.TABTYPE, "");
            map.put(Attribute.TABINDEX, "");
        }
        // 资源类型
        map.put(Attribute.RESOURCE_TYPE, resourceType);
        // 资源信息
        map.put(Attribute.RESOURCE_MSG, resourceMsg);
        // 模块类型
        map.put(Attribute.OBJECTTYPE, objectType);
        // 模块信息
        map.put(Attribute.OBJECTMSG, objectMsg);
        ReportManager.getInstance(HiAppBaseStore.mApp).businessLogReport(EventCode.APP_LIST_CLICK, map);
    }
    
	public static void reportAppCrash(Map<String, String> map){
		// The caller's map is passed as is, without the common fields. It goes through the
		// strategy path, which does not check HiAppBaseStore.isSafe.
		ReportManager.getInstance(HiAppBaseStore.mApp).constantlyReportByStrategy(EventCode.APP_CRASH_ERR, map);
	}
	
	/**
	 * 公共参数
	 */
	private static Map<String, String> getPublicParams(Context context) {
		// A fresh map is built on every call, so callers may add to it freely.
		Map<String, String> map = new HashMap<String, String>();
		PackageInfo pi = AndroidUtil.getCurrentPackageInfo();
		// 使用设备唯一标识id
        map.put(Attribute.DEVICE_ID, HiAppBaseStore.mApp.getDeviceId_2());
        // 客户id
        map.put(Attribute.CUSTOMER_ID, HiAppBaseStore.mApp.getCustomerId());
        // 客户端APP包名
        map.put(Attribute.PFAPP_PACKAGE, pi.packageName);
        // 客户端APP版本名称
        map.put(Attribute.PFAPP_VERSION_NAME, pi.versionName);
        // 日志版本
        map.put(Attribute.VERSION, "1.1");
        // logstamp is "151" for the store build and "150" otherwise.
        if(HiAppBaseStore.getApplication().isStore()){
            map.put(Attribute.LOG_STAMP, "151");
            // 数字标识安装APP所属产品
            map.put(Attribute.PRODUCT_CODE, ProductCode.APP_STORE);
        }else{
            map.put(Attribute.LOG_STAMP, "150");
            // 数字标识安装APP所属产品
            map.put(Attribute.PRODUCT_CODE, ProductCode.APP_GAME);
        }
        
        // 填写客户端当前时间
        map.put(Attribute.EVENT_TIME, "" + AndroidUtil.getCurrentUTCTime());
        // The map has eight entries before the caller adds any.
        return map;
    }

	/**
	 * Values written under productcode, one per build type.
	 */
	private static class ProductCode{
		private static final String  APP_STORE = "9998";
		private static final String  APP_GAME = "9997";
	}
	
	/**
	 * Values written under typecode by login and install reports.
	 */
	private static class TypeCode{
		private static final String  APP_STORE_TYPE_CODE = "4020";
		private static final String  APP_GAME_TYPE_CODE = "4021";
	}
	
	/**
	 * Six-digit codes that ReportManager splits into type and position. For example, "200005"
	 * becomes "200" and "005", and "099199" becomes "099" and "199".
	 */
	public static class EventCode{
		/**
		 * APP启动
		 */
		private static final String APP_START = "200000";
		/**
		 * APP登录
		 */
		private static final String APP_LOGIN = "200001";
		/**
		 * APP tab点击
		 */
		private static final String APP_TAB_CLICK = "200002";
		/**
		 * APP列表点击、曝光
		 */
		private static final String APP_LIST_CLICK = "200003";
		/**
		 * APP详情页点击、曝光
		 */
		private static final String APP_DETAIL_VIEW = "200004";
		/**
		 * APP下载
		 */
		private static final String APP_DOWNLOAD = "200005";
		/**
		 * APP安装
		 */
		private static final String APP_INSTALL = "200006";
		/**
		 * APP预约
		 */
		private static final String APP_APPOINTMENT = "200008";
		/**
		 * APP推送到达
		 */
		private static final String APP_PUSH_SUCCESS = "200009";
		/**
		 * APP推送点击
		 */
		private static final String APP_PUSH_CLICK = "200010";
		/**
		 * APP论坛点击
		 */
		private static final String APP_FORUM_CLICK = "200011";
		/**
		 * 自动安装/卸载
		 */
		private static final String APP_AUTO_INSTALL = "200012";
		
		/**
		 * APP使用时间
		 */
		private static final String APP_USE_TIME = "200013";
		
		/**
		 * APP崩溃
		 */
		private static final String APP_CRASH_ERR = "099199";
		
	}
	
	/**
	 * Keys of the report map. The private ones are usable only inside BusinessLogReport.
	 */
	public static class Attribute{
		
		private static final String DEVICE_ID = "deviceid";
		private static final String CUSTOMER_ID = "customerid";
		private static final String PFAPP_PACKAGE = "pfapppackage";
		private static final String PFAPP_VERSION_NAME = "pfappversionname";
		private static final String VERSION = "version";
		private static final String PRODUCT_CODE = "productcode";
		private static final String EVENT_TIME = "eventtime";
		private static final String LOG_STAMP = "logstamp";
		/**
		 * Same text as ReportManager.KeySet.EVENTCODE, the key ReportManager writes for every
		 * event.
		 */
		private static final String EVENT_CODE = "eventcode";
		
		/**
		 * 结果类型 
		 */
		private static final String EVENT_RESULT = "eventresult";
		private static final String TYPE_CODE = "typecode";
		/**
		 * tab id
		 */
		public static final String TABID = "tabid";
		/**
		 * tab名称
		 */
		public static final String TABNAME = "tabname";	
		/**
		 * tab类型
		 */
		public static final String TABTYPE = "tabtype";
		/**
		 * tab顺序
		 */
		public static final String TABINDEX = "tabindex";
		/**
		 * 资源类型
		 */
		public static final String RESOURCE_TYPE = "resourcetype";
		/**
		 * 资源信息
		 */
		public static final String RESOURCE_MSG = "resourcemsg";
		/**
		 * 模块类型
		 */
		public static final String OBJECTTYPE = "objecttype";
		/**
		 * 模块信息
		 */
		public static final String OBJECTMSG = "objectmsg";
		
		/**
		 * 应用软件包
		 */
		public static final String APP_PACKAGE = "apppackage";
		
		/**
		 * 应用版本名称
		 */
		public static final String APP_VERSION_NAME = "appversionname";
		
		/**
		 * 应用版本号
		 */
		public static final String APP_VERSION_CODE = "appversioncode";
		
		/**
		 * 参数
		 */
		public static final String ARGS = "args";
		
		/***
		 * 操作详情
		 */
		public static final String OPERATION_DETAIL = "operationdetail";
		
		/***
		 * 下载详情
		 */
		public static final String DOWNLOAD_DETAIL = "downloaddetail";
		
		/**
		 * 操作类型
		 */
		public static final String	OPERATE_TYPE= "operatetype";
		
		/**
		 * 状态
		 */
		public static final String	STATUS= "status";
		
		/**
		 * 结果码
		 */
		public static final String ERR_CODE = "errcode";
		/**
		 * 错误描述
		 */
		public static final String ERR_MSG = "errmsg";
		
		
		/**
		 *  应用启动时间
		 */
		public static final String STARTTIME = "starttime";
		
		/**
		 * 操作意愿
		 */
		public static final String OPERATE_WILLING = "operatewilling";
		
		/**
		 * 应用退出时间  
		 */
		public static final String ENDTIME = "endtime";
		
		/**
		 * 消息id
		 */
		public static final String MSGID = "msgid";
		
		
	}
	
	
	
	
	
}
