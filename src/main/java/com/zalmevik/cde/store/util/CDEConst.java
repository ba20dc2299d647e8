/*
 * Holds the store's shared constants: intent and bundle keys, server error codes, page targets,
 * download paths, size limits, device codes and storage modes. A few values are computed once when
 * the class loads: the device prefix from a system property, the device type derived from it, the
 * SDK version string and a local IP address. The app key, app secret and data-package path are
 * mutable static fields that are filled lazily on first use when empty. They come from the
 * application object or the context, and setters can replace them.
 */
package com.zalmevik.cde.store.util;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.zalmevik.cde.store.HiAppStore;

public class CDEConst
{
	// ////////////////////////////hitcde相关常量 start////////////////////////////
	public static final String JUMEDIA_PACAKGE_NAME = "com.jamdeo.tv.vod";
	public static final String LIVING_PACAKGE_NAME = "com.jamdeo.tv.livetv";
	public static final String JUPLAY_PACAKGE_NAME = "com.zalmevik.tv.gamecenter";
	public static final String AppStore_SessionErrorCode = "4";
	public static final String AppStore_TokenParseErrorCode = "100027";     //token解析失败
	public static final String AppStore_TokenVerifyErrorCode = "100028";    //token 解析正常但校验失败
	public static final String AppStore_InvalidTokenErrorCode = "100026";    //token失效
	public static final int AppStore_DefaultErrorCode = -4;
	public static final int AppStore_NetworkErrorCode = -999;   //网络失败
	public static final int AppStore_MaxRetryTimes = 3;

	public static final int DEVICEPREFIXLENGTH = 24;
	
	public static final String ACTION = "android.intent.action.EXIT_PROCESS";
	
	public static final String CUSTOMER_PIC_URL = "PIC_URL";

	public static final String CPD_FROM_WANKA = "1";
	public static final int HITVAPPSTORE_ERROR_0 = 0;  //正确返回
	public static final int HITVAPPSTORE_ERROR_1 = 1;  //调用webservice接口出错

	public static final String NEWUI_LOG_PREFIX = "NEWUI_LOG_JSON_PREFIX:";
	// 升级标识
	public static final String isAutoDownload = "isAutoDownload";
	public static final String appId = "appId";
	public static final String osVersion = "2.3";
	public static final String packageName = "packageName";
	public static final int ANONYMOUS = 2;
	public static final int LOGIN = 0;
	public static final int LOGINFAILED = 1;

	public static final String KEY_STORE_ID = "storeId";
	public static final String KEY_CATEGORY_ID = "categoryId";
	public static final String KEY_IS_CATEGORY = "isCategory";
	public static final String KEY_PAGE_NAME = "pagename";
	public static final String KEY_FROM = "from";
	public static final String ANDROID_DATA_PATH = "/data/data/";
	public static final String KEY_DEFAULT_PARAMS = "KEY_DEFAULT_PARAMS";
	/**
	 * Read once from the system property at class load; the next lines treat a null result and an
	 * empty result the same way.
	 */
	private static final String DEVICEPREFIX_READ = SystemProperties.get("ro.product.hitdeviceprefix");
	/**
	 * Static initialisers run in textual order, so this is already set when DEVICEPREFIX is
	 * computed below.
	 */
	private static String INVALID_DEVICEPREFIX = "";
	/**
	 * Falls back to INVALID_DEVICEPREFIX when the property is null or empty.
	 */
	private static final String DEVICEPREFIX = null != DEVICEPREFIX_READ && !"".equals(DEVICEPREFIX_READ) ? DEVICEPREFIX_READ : INVALID_DEVICEPREFIX;
	/**
	 * Fixed at class load, so calling setInvalidDeviceprefix later changes neither DEVICEPREFIX
	 * nor this type; the download-space and storage-mode switches all branch on this value.
	 */
	public static final String DEVICETYPE = AndroidUtil.getDeviceType(DEVICEPREFIX);
	public static final String SDKVERSION_READ = Build.VERSION.SDK;
	/**
	 * Captured once when the class loads; a later network change is not reflected here.
	 */
	public static final String LocalIpAddress = AndroidUtil.getLocalIpAddress();

	// 存储路径
	private static String STORAGE_DATAPACKAGE_PATH = "";
 
	public static String getInvalidDeviceprefix()
	{
		return INVALID_DEVICEPREFIX;
	}

	/**
	 * Only affects what getInvalidDeviceprefix returns once class initialisation has finished.
	 */
	public static void setInvalidDeviceprefix(String invalidDeviceprefix)
	{
		INVALID_DEVICEPREFIX = invalidDeviceprefix;
	}

	private static String AppKey = "";
	private static String AppSecret = "";

    /**
     * Loads the key from the application object whenever the cached value is null or empty, so
     * setting an empty key makes the next call reload it; HiAppStore.mApp must be initialised by
     * then.
     */
    public static String getAppKey()
    {
        if (TextUtils.isEmpty(AppKey))
        AppKey = HiAppStore.mApp.getAppKey();
        return AppKey;
    }
    public static void setAppKey(String appkey)
    {
        
        AppKey = appkey;
    }
    /**
     * Uses the same lazy loading as getAppKey, with the same dependency on HiAppStore.mApp.
     */
    public static String getAppSecret()
    {
        if (TextUtils.isEmpty(AppSecret))
        AppSecret = HiAppStore.mApp.getAppSecret();
        return AppSecret;
    }
    public static void setAppSecret(String appsecret)
    {
        AppSecret = appsecret;
    }
    /**
     * Built on first use from the given context, so package com.example.store gives
     * "/data/data/com.example.store". Later calls return the cached path and ignore their context
     * until an empty value is set.
     */
    public static String getStoreDatapackagePath(Context context)
    {
        if (TextUtils.isEmpty(STORAGE_DATAPACKAGE_PATH))
        {
            STORAGE_DATAPACKAGE_PATH = ANDROID_DATA_PATH + context.getPackageName();
        }
        return STORAGE_DATAPACKAGE_PATH;
    }
    
    /**
     * 设置数据存储保存位置（Data + packageName）绝对路径
     * 
     * @param _storeDatapackagePath
     */
    public static void setStoreDatapackagePath(String _storeDatapackagePath)
    {
        
        // Overrides the cached path; a null or empty value makes the next getStoreDatapackagePath
        // call rebuild it from its context.
        STORAGE_DATAPACKAGE_PATH = _storeDatapackagePath;
    }
	
	
	public static final String PREF_SERVER_ISSAFE = "PREF_SERVER_ISSAFE";

	public static final String TO_START = "start";// 启动页
	public static final String TO_SIGNON = "signon";// signon页面
	public static final String TO_SEARCH = "search";// 搜索
	public static final String TO_ALBUMS = "album";// 专辑
	public static final String TO_PORTAL = "portal";// 广告页图片
	public static final String TO_WEBSITE = "website";// 链接
	public static final String TO_APPMANAGE = "manage";
	public static final String TO_DETAIL = "details";// 详情
	public static final String TO_BENIFITS = "benifits";// 优惠福利
	public static final String TO_COUPON = "coupon";// 优惠卷

	public static final String APPDOWNPATH = "/HitvAppStore/download";
	public static final String PICDOWNPATH = "/HitvAppStore/images";
	public static final String ADPICDOWNPATH = "/HitvAppStore/adBgImage";
	public static final String PORTALADPICDOWNPATH = "/HitvAppStore/portalImage";
	public static final String STARTUPPICDOWNPATH = "/HitvAppStore/startupImage";



	public static final int APP_LIST_NO_PIC = 0;
	public static final int APP_LIST_WITH_PIC = 1;

	public static final String KEY_DOMAIN_LOG = "KEY_DOMAIN_LOG";
	public static final String KEY_DOMAIN_API = "KEY_DOMAIN_API";
	public static final String KEY_DOMAIN_API_PREVIEW = "KEY_DOMAIN_API_PREVIEW";
	public static final String KEY_DOMAIN_ACTIVITY = "KEY_DOMAIN_ACTIVITY";
	public static final String KEY_DOMAIN_UPDATE = "KEY_DOMAIN_UPDATE";
	public static final String KEY_DOMAIN_JSON = "KEY_DOMAIN_JSON";
	public static final String KEY_DOMAIN_HTTPS = "KEY_DOMAIN_HTTPS";
	public static final String KEY_DOMAIN_ASSISTANT = "KEY_DOMAIN_ASSISTANT";
	public static final String KEY_DOMAIN_WECHAT_ASSISTANT = "KEY_DOMAIN_WECHAT_ASSISTANT";
	public static final String KEY_DOMAIN_3RDLOG = "KEY_DOMAIN_3RDLOG";
	public static final String KEY_DOMAIN_USER = "KEY_DOMAIN_USER";
	public static final String KEY_DOMAIN_SCORE = "KEY_DOMAIN_SCORE";

	// 查询APK运行状态
	public static final int APK_RUN_NORMAL = 0;
	public static final int APK_RUN_FAIL = 1;
	public static final int APK_NOTEXISTS = 2;

	public static String SEARCH_WORDS = "searchWords";

	// //////////////////////////hitcde相关常量 end//////////////////////////
	public static final int THREAD_SIZE_SINGLE = 1;
	public static final int DOWNLOADTASKNUM = 3;
	public static final int TINYDOWNLOADTASKNUM = 5;
	public static final int SCILENTINSTALLEXECNUM = 1;

	/**
	 * Evaluated left to right: 2 * 1024 * 1024 stays within int as 2097152, then multiplying by
	 * 1024L widens to long, giving 2147483648 bytes (2 GB) without overflow.
	 */
	public static final long DEFAULT_DOWNLOADSPACE = 2 * 1024 * 1024 * 1024L; //GB
	public static final long PAD_DOWNLOADSPACE = 2 * 1024 * 1024 * 1024L; //GB
	public static final long SMARTBOX_DOWNLOADSPACE = 2 * 1024 * 1024 * 1024L; //GB
	public static final long SMARTTV_DOWNLOADSPACE = 2 * 1024 * 1024 * 1024L; //GB
	public static final long SMARTPHONE_DOWNLOADSPACE = 2 * 1024 * 1024 * 1024L; //GB

	/**
	 * Per-device picture-cache sizes in bytes; for example, the box value of 2 * 1024 * 1024 is
	 * 2097152.
	 */
	public static final long DEFAULT_CLEAR_PICCACHESPACE = 10 * 1024 * 1024L;//MB
	public static final long PAD_CLEAR_PICCACHESPACE = 15 * 1024 * 1024L; //MB,15M
	public static final long SMARTBOX_CLEAR_PICCACHESPACE = 2 * 1024 * 1024L; //MB,2M
	public static final long SMARTTV_CLEAR_PICCACHESPACE = 8 * 1024 * 1024L; //MB,8M
	public static final long SMARTPHONE_CLEAR_PICCACHESPACE = 15 * 1024 * 1024L; //MB

	public static final long DEFAULT_PICCACHESPACE = 30 * 1024 * 1024L;//MB
	public static final long DEFAULT_LEFT_PICCACHESPACE = 10 * 1024 * 1024L;//MB
	
	/**
	 * Download reserves in bytes, chosen by device type in DownloadEnvironmentService, where
	 * phones take the pad value of 50 * 1024 * 1024 = 52428800.
	 */
	public static final long DEFAULT_LEFT_DOWNLOAD_STORAGESPACE = 30 * 1024 * 1024L;//MB
	public static final long PAD_LEFT_DOWNLOAD_STORAGESPACE = 50 * 1024 * 1024L;//MB,50M
	public static final long SMARTBOX_LEFT_DOWNLOAD_STORAGESPACE = 5 * 1024 * 1024L; //MB
	public static final long SMARTTV_LEFT_DOWNLOAD_STORAGESPACE = 30 * 1024 * 1024L;//MB
	public static final long SMARTPHONE_LEFT_DOWNLOAD_STORAGESPACE = 50 * 1024 * 1024L;//MB
    
	// 支持的设备类型
	public static final String DEVICE_DEFAULT = "001";
	/**
	 * Three-digit device codes compared with DEVICETYPE; DEVICE_DEFAULT, above, and any unknown
	 * code get the TV limits in the environment switches.
	 */
	public static final String DEVICE_SMARTBOX = "002";
	public static final String DEVICE_SMARTTV = "003";
	public static final String DEVICE_PAD = "006";
	public static final String DEVICE_SMARTPHONE = "007";

	//新应用安装广播
	public static final String APPINSTALLBROADCAST = "com.zalmevik.appstore.SCILENT_INSTALL";

	//新应用安装返回成功
	public static final String SCILENTINSTALLSUCC = "Success";
	/** 沉默安装安装成功*/
	public static final int INSTALL_SUCCEEDED = 0;

	/** 沉默安装安装失败*/
	public static final int INSTALL_FAILED = 1;

	//StorageManager mode 

	public static final int STORAGEMODE_DATAFILES = 3;
	/**
	 * Mode 1 sends downloads to external storage and mode 3, above, to the /data/data/ tree; in
	 * DownloadEnvironmentService any other mode gives zero available space.
	 */
	public static final int STORAGEMODE_MNTSDCARD = 1;

	public static final int SRCIMAGE_WIDTH = 69;
	public static final int SRCIMAGE_HEIGHT = 69;

	public static final int WATERIMAGE_WIDTH = 32;
	public static final int WATERIMAGE_HEGHT = 32;

	public static final String APPMANAGER = "AppManager";

	public static final String THIRD_ENTRY_KEY_ISINSIDE = "ISINSIDE";
	public static final String THIRD_ENTRY_KEY_ISTHIRD = "ISTHIRDPARTNERENTRY";
	public static final String THIRD_ENTRY_KEY_BACKTOMAIN = "backToMain";
	public static final String THIRD_ENTRY_KEY_THIRDPACKAGE = "THIRDPARTNER_PACKAGENAME";

	/**
	 * 第三方入口页跳转应用安装携带的PackageName参数
	 */
	public static final String THIRD_ENTRY_KEY_THIRDPACKAGE_SDK = "thirdPackageName";

	public static final String LOG_KEY_INTENT = "upJson";
}
