/*
 * Holds only static final values and no behavior. These are four account broadcast action strings
 * sharing one namespace, a preference key with a default port number, three list page sizes, and
 * key names for advertising fields. The values are plain strings, so changing one silently changes
 * what any matching sender or reader must use, with no compile-time check.
 */
package com.zalmevik.hiphone.base.common;

public class Constants {

	public static final String LOGIN_OR_CHANGE_BROADCAST = "com.zalmevik.hitv.hicloud.account.NEW_CUSTOMER";
	public static final String ACTION_USERINFO_CHANGE = "com.zalmevik.hitv.hicloud.account.UPDATE_PIC";
	public static final String ACTION_LOGOUT = "com.zalmevik.hitv.hicloud.account.LOGOUT";
	public static final String APPDETAILCUSTOMERREFRESHBROADCAST = "com.zalmevik.hitv.hicloud.account.appdetail.SIGNON";
	public static final String PREF_SERVER_PORT = "prefServerPort";
	public static final int DEFAULT_SERVER_PORT = 22345;

	public static final int LIST_PAGE_NUMBER = 15;
	public static final int LIST_PAGE_NUMBER_BENIFITS = 20;
	public static final int LIST_PAGE_NUMBER_PORTAL = 30;
	//广告code
	public static final String AD_APPKEY = "appKey";
	public static final String AD_APPSECRET = "appSecret";
	public static final String AD_LOGOID = "logoId";
	//广告列表
	public static final String AD_ADCODELIST = "adCodeList";
	public static final String AD_PACKAGENAME = "packageName";
	public static final String AD_VERSIONCODE = "versionCode";
	public static final String AD_VERSIONNAME = "versionName";
	public static final String AD_SHOWTYPE = "showType";
	public static final String AD_MOB_OP = "ad_mob_op";

}
