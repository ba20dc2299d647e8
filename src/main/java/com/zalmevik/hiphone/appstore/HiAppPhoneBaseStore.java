/*
 * Application object for the phone store variant. super.onCreate runs the shared base startup
 * first, and that startup calls setConst here. This class then records the data flag, points the
 * image downloader at the cache directory, and copies the user-account domain into the shared SDK
 * info. It also registers two receivers: one turns a broadcast carrying app info into a download
 * task and clears its notification, the other starts or stops the message service.
 * getAppStoreSetting builds the server domain map, which a system property can redirect, plus a
 * query string of device identifiers. The remaining members hold sign-on, database and data flags,
 * answer network and locale questions, and name the activity classes the base class asks for.
 * onTerminate unregisters both receivers after the base teardown.
 */
package com.zalmevik.hiphone.appstore;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.cde.store.bean.SignOnInfo;
import com.zalmevik.cde.store.util.AndroidUtil;
import com.zalmevik.cde.store.util.DeviceUtil;
import com.zalmevik.hiphone.appstore.activity.HotAppsActivity;
import com.zalmevik.hiphone.appstore.activity.StartPageActivity;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.service.message.imagedownload.ImageDownloader;
import com.zalmevik.hiphone.service.message.service.MessageService;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.util.HiCommonService;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HiAppPhoneBaseStore extends com.zalmevik.hiphone.base.HiAppBaseStore {
	private boolean mSingoning = false;
	private boolean mUsingDB = false;
	private boolean mGetData = false;
	/**
	 * One-element array that other code can reach through the public field. onCreate fills element
	 * 0 with the user-account domain, including any appstore.server override.
	 */
	public HiSDKInfo []mSdkInfo = {new HiSDKInfo()};
	private SignonReplyInfo mSignOnInfo = new SignonReplyInfo();
	private boolean mNeedSingon = true;

	public void onCreate() {
		super.onCreate();
		// Computed first, so ismGetData reflects the system properties before anything else in
		// this method runs; see getDataFlag for the rule.
		setmGetData(getDataFlag());
		// 图片下载的目录
		ImageDownloader.newInstance(getCacheDir().getAbsolutePath() + "/image");

		// getAppStoreSetting builds a new map on every call and reads the device identifiers each
		// time, so this line does that work just to take one value.
		mSdkInfo[0].setDomainName(getAppStoreSetting().get("KEY_DOMAIN_USER"));
		
		IntentFilter messageDownloadFilter = new IntentFilter("com.zalmevik.hiphone.service.message.download") ;
		// Unlike messageServiceReceiver, which is a field initializer, this receiver is created
		// here, so the field stays null until onCreate runs.
		messageDownloadReceiver = new MessageDownloadBroadcastReceiver() ;
		// From API 33 a runtime-registered receiver must say whether other apps may reach it.
		// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app, and older releases use the
		// two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(messageDownloadReceiver, messageDownloadFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageDownloadReceiver, messageDownloadFilter);
		}
		
		IntentFilter messageServiceFilter = new IntentFilter() ;
		messageServiceFilter.addAction("com.zalmevik.hiphone.base.MessageService.start");
		messageServiceFilter.addAction("com.zalmevik.hiphone.base.MessageService.stop");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(messageServiceReceiver, messageServiceFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageServiceReceiver, messageServiceFilter);
		}
	}

	@Override
	public void setConst() {
		// These resource ids stay -1 in the base class until this runs. HiAppBaseStore.onCreate
		// calls setConst after setBaseConst, and later code such as initAdSDK reads AppNameRes.
		AppNameRes = R.string.app_assitant_name;
		AppIconRes = R.drawable.launcher_icon;
		DisclaimerRes = R.string.disclaimer_content;
		AppNotifyIconRes = R.drawable.notification_icon_store;
		// Makes isStore() in the base class return true for this application.
		setStore(true) ;
	}

	public static HiAppPhoneBaseStore getApplication() {
		// Casts the base singleton, so it returns null while the base cannot yet resolve an
		// application. It throws ClassCastException if the process application is a different
		// HiAppBaseStore subclass.
		return (HiAppPhoneBaseStore) com.zalmevik.hiphone.base.HiAppBaseStore.getApplication();
	}

	public void onTerminate() {
		super.onTerminate();
		// messageDownloadReceiver is assigned in onCreate, so this must follow onCreate.
		unregisterReceiver(messageDownloadReceiver) ;
		unregisterReceiver(messageServiceReceiver) ;
	}

	@Override
	public String getAppKey() {
		return "YOUR_APP_KEY";
	}

	@Override
	public String getAppSecret() {
		return "YOUR_APP_SECRET";
	}

	@Override
	public String getCtAppKey() {
		return "YOUR_CT_APP_KEY";
	}

	@Override
	public String getCtAppSecret() {
		return "YOUR_CT_APP_SECRET";
	}

	@Override
	public void startAliService() {
	}

	@Override
	public HashMap<String, String> getAppStoreSetting() {
		// A fresh map per call, so callers may change it without affecting later calls.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("KEY_DOMAIN_API", "api.appstore.example");
		map.put("KEY_DOMAIN_LOG", "log.appstore.example");
		map.put("KEY_DOMAIN_UPDATE", "upgrade.device.example");
		map.put("KEY_DOMAIN_USER", "account.device.example");
		map.put("KEY_DOMAIN_ACTIVITY", "activity.appstore.example/activityportal");
		map.put("KEY_DOMAIN_WECHAT_ASSISTANT", "api.comment.example");
		map.put("KEY_DOMAIN_JSON", "app.device.example/mobilestore");
		// appstore.server=host:port (e.g. the stand-in store server) takes the place of every domain's host
		String server = System.getProperty("appstore.server");
		// An empty property is ignored just like an unset one.
		if (server != null && server.length() > 0) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				int slash = entry.getValue().indexOf('/');
				// Keeps the path after the first slash and swaps everything before it. For
				// example, with server "h:8080", "activity.appstore.example/activityportal"
				// becomes "h:8080/activityportal", and "api.appstore.example", which has no slash,
				// becomes "h:8080".
				entry.setValue(slash < 0 ? server : server + entry.getValue().substring(slash));
			}
		}

		// 走统一平台的登陆方式的额外参数
		String imei = "";
		// Every identifier starts empty, so a failed lookup still yields its parameter with a
		// blank value, for example "&imsi=&macAddress=...".
		String model = "";
		String imsi = "";
		String macAdr = "";
		String androidID = "";
		String manuf = "";
		try {
			imei = DeviceUtil.getPhoneDeviceId(context);
			model = Build.MODEL;
			// Spaces are removed before the value goes into the query string, so a model "A B 1"
			// is sent as "AB1".
			model = model.replaceAll(" ", "").trim();
			// The subscriber-id lookup has its own catch, so its failure does not skip the MAC,
			// manufacturer and Android ID lookups after it. Any other failure in the outer try
			// skips every lookup that follows.
			try {
				imsi = DeviceUtil.getPhoneSubcriberId(context);
				imsi = imsi.replaceAll(" ", "").trim();
			} catch (Exception e) {
				e.printStackTrace();
			}
			macAdr = DeviceUtil.getMacAddress(context);
			manuf = Build.MANUFACTURER;
			manuf = manuf.replace(" ", "").trim();
			androidID = DeviceUtil.getPhoneAndroidId(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The string starts with "&" so it can be appended after existing query parameters.
		map.put("KEY_DEFAULT_PARAMS", "&channel=" + AndroidUtil.getChannelFromApk(context) + "&androidID=" + androidID + "&imei=" + imei + "&imsi=" + imsi + "&macAddress=" + macAdr + "&manufacture=" + manuf
				+ "&model=" + model);

		return map;
	}

	// 统一平台登陆
	public SignOnInfo getSignOnInfo(int signtype) {
		// The base version ignores its argument and always asks LoginUtils with 0.
		return super.getSignOnInfo(signtype);
	}

	@Override
	public String getDeviceId_2() {
		return super.getDeviceId_2();
	}

	public void logout() {
		super.logout();
	}

	@Override
	public void init() {
		super.logout();
	}

	@Override
	public void refreshDominName() {
	}

	@Override
	public void exitApplication() {
		UtilTools.exit(context);
	}

	public Class<?> getHotAppsActivityClass() {
		return HotAppsActivity.class;
	}

	public boolean isNeedSingon() {
		return mNeedSingon;
	}

	public void setNeedSingon(boolean needSingon) {
		mNeedSingon = needSingon;
	}

	public boolean ismSingoning() {
		return mSingoning;
	}

	public void setmSingoning(boolean mSingoning) {
		this.mSingoning = mSingoning;
	}

	/**
	 * Returns the stored reply set through setSignOnInfo. It fetches nothing, unlike
	 * getSignOnInfo(int).
	 */
	public SignonReplyInfo getSignOnInfo() {
		return mSignOnInfo;
	}

	public void setSignOnInfo(SignonReplyInfo mSignOnInfo) {
		this.mSignOnInfo = mSignOnInfo;
	}

	private boolean getDataFlag() {
		// True only when each of the four properties reads "0" or "". For example, if one property
		// reads "1", the flag is false. A property whose reflective read fails counts as "0",
		// because getProp falls back to that value.
		return ("0".equals(getProp("ro.hmct.cmcc.test")) || "".equals(getProp("ro.hmct.cmcc.test"))) && ("0".equals(getProp("ro.hmct.ct.test")) || "".equals(getProp("ro.hmct.ct.test"))) && ("0".equals(getProp("ro.hmct.cu.test")) || "".equals(getProp("ro.hmct.cu.test"))) && ("0".equals(getProp("ro.hmct.cta.test")) || "".equals(getProp("ro.hmct.cta.test")));
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private static final String getProp(String key) {
		// The fallback used when the reflective call fails in any way, for example when the hidden
		// class or method cannot be found.
		String retval = "0";
		try {
			Class cls = Class.forName("android.os.SystemProperties");
			Method me = cls.getMethod("get", String.class);
			retval = String.valueOf(me.invoke(null, key));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retval;
	}

	/**
	 * 判断是否有网络
	 * 
	 * @return
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = null;
		// A missing ConnectivityManager is treated the same as having no connected network.
		if (cm == null) {
			net = null;
		} else {
			net = cm.getActiveNetworkInfo();
		}
		return net != null && net.isConnected();
	}

	/**
	 * 获取网络类型
	 * 
	 * @return
	 */
	public int getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = null;
		if (cm == null) {
			ni = null;
		} else {
			ni = cm.getActiveNetworkInfo();
		}
		// Returns a ConnectivityManager type constant for the active connected network, or -1 when
		// there is none.
		return ni != null && ni.isConnected() ? ni.getType() : -1;
	}

	public String getLanguageCode() {
		String languageCode = "0";
		String languageStr = getLocaleLanguageStr();
		if (languageStr != null) {
			// getLocaleLanguageStr always inserts "_", so indexOf never returns -1 here.
			String language = languageStr.substring(0, languageStr.indexOf("_"));
			// Maps "zh_CN" to "0", "zh_TW" to "8", and any English locale such as "en_US" to "1"
			// by its language part. Every other locale, for example "fr_FR", keeps the default
			// "0".
			if (languageStr.equalsIgnoreCase(Locale.SIMPLIFIED_CHINESE.toString())) {
				languageCode = "0";
			} else if (languageStr.equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.toString())) {
				languageCode = "8";
			} else if (language.equalsIgnoreCase(Locale.ENGLISH.toString())) {
				languageCode = "1";
			}
		}
		return languageCode;
	}

	public String getLocaleLanguageStr() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		String country = locale.getCountry();
		// The country can be empty, which gives for example "en_".
		return language + "_" + country;
	}

	public boolean ismUsingDB() {
		return mUsingDB;
	}

	public void setmUsingDB(boolean mUsingDB) {
		this.mUsingDB = mUsingDB;
	}

	public boolean ismGetData() {
		return mGetData;
	}

	public void setmGetData(boolean mGetData) {
		this.mGetData = mGetData;
	}

	public Class<?> getStartPageClass() {
		return StartPageActivity.class;
	}

	MessageDownloadBroadcastReceiver messageDownloadReceiver ;

	/**
	 * Runs when the app sends the download broadcast. It reuses or builds a DownloadTask for the
	 * app info in the intent, starts it, and then removes the notification named by notifyId.
	 */
	private static class MessageDownloadBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.zalmevik.hiphone.service.message.download")) {
				MobileAppInfo mMobileInfo = (MobileAppInfo) intent.getSerializableExtra("mobileAppInfo");
				// -1 means the intent carried no notification id.
				int notifyId = intent.getIntExtra("notifyId", -1);
				if (mMobileInfo != null) {
					// Looks up an existing task with the same package name and version code first,
					// so a repeated broadcast reuses that task instead of building a second one.
					DownloadTask currentTask = HiCommonService.getInstance().getDownloadContext().getDownloadTaskByPackageNameAndVersionCode(mMobileInfo.getPackageName(), mMobileInfo.getVersionCode());
					if (currentTask == null) {
						// Builds a new task from the app info. It passes the notification id as a
						// string and the base class's current install PERMISSION value.
						currentTask = UtilTools.getDownloadTaskByMobileAppInfo(mMobileInfo, 0, "23", notifyId + "", PERMISSION, -1, false, false, "", -1L);
					}
					UtilTools.doDowbloadTaskNew(currentTask, null, -1);
				}

				// The notification is cancelled whenever an id was given, even if the app info was
				// missing and nothing was downloaded.
				if (notifyId != -1) {
					NotificationManager nm = (NotificationManager) HiAppPhoneBaseStore.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(notifyId);
				}
			}
		}
	}
	BroadcastReceiver messageServiceReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any other action is ignored; the filter registered in onCreate lists only these two.
			if(action.equals("com.zalmevik.hiphone.base.MessageService.start")){
				MessageService.startMessageService(context);
			}else if(action.equals("com.zalmevik.hiphone.base.MessageService.stop")){
				MessageService.stopMessageService(context);
			}
		}
	};
}
