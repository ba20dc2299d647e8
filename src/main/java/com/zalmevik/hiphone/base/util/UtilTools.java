/*
 * Static helpers shared by the store's screens and services: they work out whether an app should
 * show download, open, update or patch update by comparing server data with the in-memory
 * installed-app map or PackageManager, build DownloadTask objects whose URLs carry tracking and
 * device parameters, and route each new download through optional CPD and wash URL replacement
 * before it is queued. Other helpers launch, unfreeze and install apps, open the screen for a list
 * item according to its info type, collect server update lists and publish the badge count, and
 * format sizes, counts and times for display. State shared between calls lives in static fields: a
 * main-looper Handler that posts UI work, one reused toast, a cached device-parameter query
 * string, the default download directory and the flags that let concurrent update checks wait for
 * the preset-app list. Many methods read HiAppBaseStore's static application and context, so those
 * must be set before the methods run.
 */
package com.zalmevik.hiphone.base.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCPDReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileWashReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobilePrizeInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.TabInfo;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.datacache.DBDataCache;
import com.zalmevik.cde.store.datacache.DataCache;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.cde.store.util.AndroidUtil;
import com.zalmevik.cde.store.util.CDEConst;
import com.zalmevik.cde.store.util.DeviceUtil;
import com.zalmevik.cde.store.util.FileUtil;
import com.zalmevik.cde.store.util.UrlEncoderUtils;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.AppDetailActivity;
import com.zalmevik.hiphone.base.activity.AppWebViewActivity;
import com.zalmevik.hiphone.base.activity.AutoInstallDialogActivity;
import com.zalmevik.hiphone.base.activity.BenifitsActivity;
import com.zalmevik.hiphone.base.activity.CouponDetailActivity;
import com.zalmevik.hiphone.base.activity.GameRankingListActivity;
import com.zalmevik.hiphone.base.activity.LevelBaseActivity;
import com.zalmevik.hiphone.base.activity.TopicDetailActivity;
import com.zalmevik.hiphone.base.bean.DownloadExtraInfo;
import com.zalmevik.hiphone.base.bean.MobileAppInfoUpgrade;
import com.zalmevik.hiphone.base.common.LoginUtils;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hiphone.base.util.Const.AppStatusDis;
import com.zalmevik.hiphone.base.view.CommonProgressDialog;
import com.zalmevik.hiphone.base.view.FreezeDialog;
import com.zalmevik.hiphone.base.view.toast.ToastCompat;
import com.zalmevik.hitv.cache.ImageCache;
import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.PrepareDownloadListener;
import com.zalmevik.hitv.download.bean.state.Downloading;
import com.zalmevik.hitv.download.bean.state.Finished;
import com.zalmevik.hitv.hicloud.clock.SystemTime;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.CalculateDate;
import com.zalmevik.hitv.util.CommonTools;
import com.zalmevik.hitv.util.HiCommonService;
import com.zalmevik.upgrade.SelfUpgrader;
import com.zalmevik.upgrade.UpgradeEventHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class UtilTools {
	/**
	 * Tears down the session state. It clears the entered flag and the current activity, empties
	 * the picture cache on a new thread so the caller does not wait for it, releases the database
	 * cache, clears the image cache and hands the rest to AppExitManager. The last step sets
	 * HiAppStore.isSafe to the inverse of whether the network notice still needs to be shown, so
	 * the next start sees the current preference.
	 */
	public static void exit(final Context context) {
		HiAppBaseStore.mApp.setIsEnter(false);
		HiAppBaseStore.getApplication().setActivity(null);
		DownloadContext downloadContext = HiCommonService.getInstance()
				.getDownloadContext();
		downloadContext.getAllTasks();
		new Thread() {
			@Override
			public void run() {
				AndroidUtil.clearCachePic(context);
			}
		}.start();
		HiLog.d("exit clear app cache " + "setIsEnter");
		DataCache dc = DBDataCache.getInstance(HiAppBaseStore.mApp);
        DataCache dc_reply = DBDataCache.getInstance(HiAppBaseStore.mApp);
        dc.release();
        dc_reply.release();
		ImageCache.getInstance(50).clearCache();
		AppExitManager.getInstance().appExit(context);
		HiAppStore.isSafe = !SettingUtils.isNeedShowNetNotice(context, true);

	}

	/**
	 * Reads this app's own versionName from PackageManager through the static
	 * HiAppBaseStore.context. A NameNotFoundException yields an empty string, which
	 * initDownloadTask then compares against the stored last version.
	 */
	public static String getVersionName() {
		PackageManager mPackageManager = HiAppBaseStore.context
				.getPackageManager();
		PackageInfo mPackageInfo;
		try {
			mPackageInfo = mPackageManager.getPackageInfo(
					HiAppBaseStore.context.getPackageName(), 0);

			return mPackageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Returns this app's own versionCode, or 0 when the lookup throws for any reason, so callers
	 * cannot tell a failure from a real code of 0.
	 */
	public static int getVersionCode() {
		try {
			PackageInfo packageInfo = HiAppBaseStore.context
					.getPackageManager().getPackageInfo(
							HiAppBaseStore.context.getPackageName(), 0);
			HiLog.d(TAG, "getVersionCode:" + packageInfo.versionCode);
			return packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns this app's package name, or an empty string if the call throws.
	 */
	public static String getPackageName() {
		try {
			String packageName = HiAppBaseStore.context.getPackageName();
			HiLog.d(TAG, "getPackageName:" + packageName);
			return packageName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Sums byte sizes recursively: a plain file returns its length, and a directory returns the
	 * total of everything beneath it. A null argument gives 0, and a directory that cannot be
	 * listed, where listFiles returns null, contributes 0 instead of failing.
	 */
	private static long getFileSize(File f) {
		long size = 0;
		if (f == null) {
			return 0;
		}
		if (f.isDirectory()) {
			File flist[] = f.listFiles();
			if (flist != null) {
				for (int i = 0; i < flist.length; i++) {
					if (flist[i].isDirectory()) {
						size = size + getFileSize(flist[i]);
					} else {
						size = size + flist[i].length();
					}
				}
			}
		} else {
			size = f.length();
		}
		return size;
	}

	/**
	 * 本地检测当前APP装机状态 装机更新国内多版本，统一本地检测app状态
	 * 
	 * @param packageName
	 *            apk包名
	 * @param versionCode
	 *            apk版本号
	 * @return 装机状态 0：显示下载，1：显示打开，2：显示更新
	 */
	public static int checkAppStatusMemory(String packageName, long versionCode) {
		Map<String, MobileAppInfo> localInstalledApps = HiAppBaseStore
				.getApplication().getLocalInstalledApps();
		if (localInstalledApps != null) {
			// The empty-name check sits inside the map branch; the fallback path does its own
			// check in checkAppStatus.
			if (TextUtils.isEmpty(packageName)) {
				return 0;
			}
			MobileAppInfo packageInfoSTemp = localInstalledApps.get(packageName);
			if (packageInfoSTemp != null) {
				if (packageInfoSTemp.getVersionCode() < versionCode) {
					// update
					return 2;
				} else {
					// display open
					return 1;
				}
			} else {// download
				return 0;
			}
		} else {
			return checkAppStatus(packageName, versionCode, 0, null);
		}
	}

	/**
	 * @param packageName
	 *            apk包名
	 * @param versionCode
	 *            apk版本号
	 * @param patchVersionCode 
	 * 			           增量信息versionCode
	 * @param oldApkMd5
	 * 			           增量升级信息
	 * @return 装机状态 0：显示下载，1：显示打开，2：显示更新，3：显示增量更新
	 */
	public static int checkAppStatus(final String packageName, long versionCode, long patchVersionCode,  String oldApkMd5) {
		if (TextUtils.isEmpty(packageName)) {
			return 0;
		}
		if (HiAppBaseStore.getApplication() != null) {
			Map<String, MobileAppInfo> localInstalledApps = HiAppBaseStore
					.getApplication().getLocalInstalledApps();
			if (localInstalledApps != null) {
				final MobileAppInfo packageInfoSTemp = localInstalledApps.get(packageName);
				if (packageInfoSTemp != null) {
					if (packageInfoSTemp.getVersionCode() < versionCode) {
						// update
						if (packageInfoSTemp.getVersionCode() == patchVersionCode
								&& !TextUtils.isEmpty(oldApkMd5)) {
							// In the map path the md5 is the value cached on the map entry, not a
							// fresh hash of the APK, so this comparison is cheap.
							if (oldApkMd5.equalsIgnoreCase(packageInfoSTemp.getDiffoldapkfilemd5())) {
								return 3;
							}
							else{
								// The server sent an md5 but the entry has none cached yet.
								// Hashing is queued as a single background task and this call
								// still answers 2. A later call can return 3 once setMobileOldMd5
								// has stored the hash on the same entry object.
								if (!TextUtils.isEmpty(oldApkMd5) && TextUtils.isEmpty(packageInfoSTemp.getDiffoldapkfilemd5())) {
									HiLog.d("server setMobileOldMd5 oldApkMd5:" + oldApkMd5 + " local is null need to set");
									TaskUtil.getInstance().doBackTaskSingle(new Runnable() {
										@Override
										public void run() {
											setMobileOldMd5(packageInfoSTemp.getPackageInfo(), packageInfoSTemp);
										}
									});
								}
								}
							
							}
						return 2;
					} else {
						// display open
						return 1;
					}
				} else {// download
					return 0;
				}
			}
		}
		// This fallback is reached only without an application object or installed map. Here the
		// md5 is computed synchronously from the installed APK, which reads the whole file on the
		// calling thread.
		try {
			PackageInfo packageInfo = HiAppBaseStore.context
					.getPackageManager().getPackageInfo(packageName, 0);
			if (packageInfo != null) {
				if (packageInfo.versionCode < versionCode) {
					// update
					if (packageInfo.versionCode == patchVersionCode) {
						if (!TextUtils.isEmpty(oldApkMd5) && oldApkMd5.equalsIgnoreCase(CommonTools.getFileMD5String(new File(packageInfo.applicationInfo.sourceDir)))) {
							return 3;
						}
						else{
							return 2;
						}
					}
					else{
						return 2;
					}
				} else {
					// display open
					return 1;
				}
			} else {// download
				return 0;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A package that is not installed counts as status 0, download.
			return 0;
		}
	}
	
	/**
	 * Calls the hidden static UserHandle.getCallingUserId through reflection. Any failure is
	 * printed and null is returned; isFreezing and isSecretMode then fail inside their own try
	 * blocks and report false.
	 */
	private static Integer getUserId(){
		Integer result = null;
		try{
			Method method=UserHandle.class.getMethod("getCallingUserId");
			method.setAccessible(true);
			result = (Integer) method.invoke(UserHandle.class);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Decides whether a package is frozen by reading the per-user system setting last_package_name
	 * through the hidden Settings.System.getStringForUser. The value is parsed as a JSON object
	 * whose key is the user id as a string and whose value is a comma-separated package list. For
	 * user 0 and the value {"0":"a.b,c.d"}, package c.d counts as frozen. A missing setting, a
	 * reflection failure or bad JSON all give false.
	 */
	private static boolean isFreezing(Context context,String packagename){
        Integer userid = getUserId();
        String last_package_name = "";
        try {
			Method method=Settings.System.class.getMethod("getStringForUser", new Class[] { ContentResolver.class, String.class, Integer.TYPE });
			method.setAccessible(true);
			last_package_name = (String) method.invoke(Settings.System.class, context.getContentResolver(),"last_package_name", userid);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
        if (last_package_name == null || "".equals(last_package_name)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(last_package_name);
            if(last_package_name != null){
                // getString throws when this user has no entry, and the catch turns that into
                // false.
                String packages = json.getString(""+userid);
                String packageNames[] = packages.split(",");
                for(int i = 0;i < packageNames.length;i++) {
                    if(packagename.equals(packageNames[i])){
                        return true;
                    }
                }
                return false;
            }else{
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
	}

	/**
	 * Checks the global setting secret_apps, a comma-separated list of userId:package entries.
	 * With user 0, the entry 0:com.example.app marks that package. An absent setting makes split
	 * throw on null, so the method returns false.
	 */
	private static boolean isSecretMode(Context context,String packagename){
        try {
            int userId = getUserId();
            String secret_apps = Settings.Global.getString(context.getContentResolver(), "secret_apps");
            HiLog.d("secretApps:" + secret_apps);
            String[] split = secret_apps.split(",");
            if(split!=null){
				String key = userId + ":" + packagename;
				for (int i = 0; i < split.length; i++) {
					if (key.equals(split[i])){
						return true;
					}
				}
			}
            return false;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
	}
    
	/**
	 * Launch entry point that first checks two system-level blocks. A frozen package is unfrozen
	 * at once when the global setting active_frozen_show_no_tip is 1, otherwise only after the
	 * user confirms in FreezeDialog. A package in secret mode only gets a toast naming it.
	 * Anything else is launched through runApkReally, and an empty package name is ignored.
	 */
	public static void runApk(final Context mContext, final String packagename) {
		if (TextUtils.isEmpty(packagename)) {
			return;
		}
		if(isFreezing(mContext,packagename)){
			// Settings.Global exists only from API 17, so older systems just show the frozen
			// toast.
			if (Build.VERSION.SDK_INT >= 17) {
				int showNoTip = 0;
	            try {
	                // getInt without a default throws when the setting is absent; that case is
	                // treated like 0, so the dialog is shown.
	                showNoTip = Settings.Global.getInt(mContext.getContentResolver(),"active_frozen_show_no_tip");
	            } catch (Exception e) {
	                e.printStackTrace();
	                showNoTip = 0;
	            }
				if (showNoTip == 1) {
					unFreezeApk(mContext,packagename);
				} else {
					FreezeDialog dialog = new FreezeDialog(mContext,new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							unFreezeApk(mContext, packagename);
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
					// The dialog needs a FragmentActivity to attach to: the passed context if it
					// is one, otherwise the app's current activity, and a plain toast when neither
					// fits.
					if (mContext instanceof FragmentActivity) {
						dialog.show((FragmentActivity)mContext);
					} else {
						Activity activity = HiAppBaseStore.getApplication().getActivity();
						if (activity != null && activity instanceof FragmentActivity) {
							dialog.show((FragmentActivity)activity);
						} else {
							showMyToast(mContext,mContext.getString(R.string.freezing_this_application),false,0);
						}
					}
				}
	        } else {
	        	showMyToast(mContext,mContext.getString(R.string.freezing_this_application),false,0);
	        }
	    } else if (isSecretMode(mContext,packagename)) {
            try {
                // The app label is loaded only for the toast text; if the lookup throws, nothing
                // is shown and the app is not launched.
                String appName = mContext.getPackageManager().getPackageInfo(packagename, 0).applicationInfo.loadLabel(mContext.getPackageManager()).toString();
                showMyToast(mContext,mContext.getString(R.string.freezing_apps_toast, appName),false,0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
	    	runApkReally(mContext,packagename);
	    }
	}
	
	/**
	 * Delegates the launch to the shared app service and maps its result: codes 1 and 2 both show
	 * the cannot-open toast, and any other value stays silent.
	 */
	private static void runApkReally(Context context,String packagename){
		int result = HiCommonService.getInstance().getAppService().runApk(context,packagename);
		switch (result) {
		case 1:
		case 2:
			showMyToast(context,context.getString(R.string.unable_to_open_this_application),false,0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows a progress dialog, asks another package by broadcast to enable the frozen app, and
	 * launches it 2000 ms later on the main thread. The launch is not tied to any reply to that
	 * broadcast; it runs after the fixed delay whether or not enabling has finished. Because the
	 * delayed launch is posted before the intent is built, it still fires if building or sending
	 * the broadcast throws.
	 */
	private static void unFreezeApk(final Context mContext,final String packagename){
		try {
			final CommonProgressDialog dialog = new CommonProgressDialog(mContext);
			dialog.show();
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					dialog.dismiss();
					runApkReally(mContext,packagename);
				}
			}, 2000);
			Intent intent = new Intent("hmct.intent.action.START_ICEBOX_ENABLE_PACKAGE");
			intent.setPackage("com.hmct.appicebox");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packagename",packagename);
            intent.putExtra("userid",getUserId().intValue());
            mContext.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Port kept in the default SharedPreferences under prefServerPort; the literal is returned
	 * whenever nothing has been stored.
	 */
	public static int getServerPort() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(HiAppBaseStore.context);
		int port = prefs.getInt("prefServerPort", 22345);
		return port;
	}

	/**
	 * Formats a count with the wan unit from resources. Values of 0 or less give "0", values below
	 * 10000 are printed as they are, values below 100,000,000 are divided by 10000 and shown with
	 * at most two decimals, and larger values are capped at 9999 plus the unit and a plus sign.
	 * Example: 123456 becomes 12.3456, printed as 12.35 followed by the unit.
	 */
	public static String formatNumber(Context context, long l) {
		DecimalFormat format = new DecimalFormat("#########.##");
		String str = context.getResources().getString(R.string.wan);
		if (l <= 0) {
			return "0";
		} else if (l >= 0 && l < 10000L) {
			return l + "";
		} else if (l >= 10000L && l < 100000000L) {
			return format.format(l / 10000.0f) + str;
		} else {
			return 9999 + str + "+";
		}

	}

	/**
	 * Starts the menu-triggered update check. Without a login token it signs in on a new thread
	 * and only then posts the check to the main thread, so the upgrader reads the token after
	 * sign-in has run. With a token the check starts at once on the caller's thread. The
	 * application context is used in both cases.
	 */
	public static void checkUpdateByMenu(final Context context) {
		if (TextUtils.isEmpty(HiAppBaseStore.mApp.getToken())) {
			new Thread() {
				public void run() {
					LoginUtils.getInstance().getSignOnInfo(0);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							checkUpdateByMenuPrivate(HiAppBaseStore.mApp.getApplicationContext());
						}
					});
				};
			}.start();
		} else {
			checkUpdateByMenuPrivate(HiAppBaseStore.mApp.getApplicationContext());
		}
	}

	/**
	 * Same sign-in-first sequence as checkUpdateByMenu, except that the caller's context is passed
	 * through to the upgrader.
	 */
	public static void checkUpdateAuto(final Context mContext) {
		if (TextUtils.isEmpty(HiAppBaseStore.mApp.getToken())) {
			new Thread(){
				@Override
				public void run() {
					LoginUtils.getInstance().getSignOnInfo(0);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							checkUpdateAutoPrivate(mContext);
						}
					});
				}
			}.start();
		} else {
			checkUpdateAutoPrivate(mContext);
		}
	}

	/**
	 * Automatic check: mode 0 is passed to SelfUpgrader.upgrade with the app icon and name
	 * resources. The strategy callback sets HiAppBaseStore.isHaveUpdate to true for any non-zero
	 * updateFlag and to false for 0, so other screens can read the result later. finishApp exits
	 * the whole application.
	 */
	private static void checkUpdateAutoPrivate(final Context mContext) {
		SelfUpgrader.upgrade(mContext, HiAppBaseStore.mApp.getToken(), 0,
				HiAppBaseStore.getApplication().AppIconRes, HiAppBaseStore.getApplication().AppNameRes,
				"upgrade.example", new UpgradeEventHandler() {

					@Override
					protected void finishApp() {
						HiAppBaseStore.mApp.exitApplication();
					}

					@Override
					protected void handleLoadStrategySuccess(int targetVersion,
							int updateFlag) {
						HiLog.d("handleLoadStrategySuccess(int targetVersion = "
								+ targetVersion
								+ ", int updateFlag = "
								+ updateFlag + ")");
						if (updateFlag == 0) {
							HiAppBaseStore.isHaveUpdate = false;
						} else {
							HiAppBaseStore.isHaveUpdate = true;
						}
					}

				});
	}

	/**
	 * Menu check with mode 1. It overrides only finishApp, so unlike the automatic check it leaves
	 * HiAppBaseStore.isHaveUpdate unchanged.
	 */
	private static void checkUpdateByMenuPrivate(Context mContext) {
		SelfUpgrader.upgrade(mContext, HiAppBaseStore.mApp.getToken(), 1,
				HiAppBaseStore.getApplication().AppIconRes, HiAppBaseStore.getApplication().AppNameRes,
				"upgrade.example", new UpgradeEventHandler() {

					@Override
					protected void finishApp() {
						HiAppBaseStore.mApp.exitApplication();
					}

				});
	}

	/**
	 * Parses an APK file that need not be installed and asks for its signatures. Exceptions and
	 * OutOfMemoryError during parsing both give null; the framework also returns null for a file
	 * it cannot parse, so callers must handle null either way.
	 */
	public static PackageInfo getPackageInfoWithSignatue(Context context,
			String apkPath) {
		PackageManager mPackageManager = context.getPackageManager();
        try{
        	PackageInfo packInfo = mPackageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        	HiLog.d("!!!!!!***get packInfo from APK, exception:" + packInfo);
        	return packInfo;
        } catch (Exception e) {
        	e.printStackTrace();
        	HiLog.d("!!!!!!***Cannot get packInfo from APK, exception:" + e.toString());
        	return null;
        }catch(OutOfMemoryError e){
        	e.printStackTrace();
        	HiLog.d("!!!!!!***Cannot get packInfo from APK, exception:" + e.toString());
        	return null;
        }
	}

	/**
	 * 读取图片，如果本地目录下有图片则随机选择一张图片并返回，本地无图片则返回null
	 * 
	 * @param localPath
	 *            : 本地目录路径
	 * @return 返回null时，表示使用默认图片
	 */
	public static Bitmap loadPic(String localPath) {
		List<String> list = getDirPicNames(localPath);
		Bitmap bitmap = null;
		if (list != null && list.size() > 0) {
			String pathName = list.get(new Random().nextInt(list.size()));
			Uri.fromFile((new File(pathName)));
			bitmap = BitmapFactory.decodeFile(pathName);
		} else {
			HiLog.d("加载 使用默认图片");
		}
		return bitmap;
	}

	/**
	 * @param dirName
	 *            : 待选择的路径
	 * @return 返回路径下 的图片文件名
	 */
	private static List<String> getDirPicNames(String dirName) {

		File dirFile = new File(dirName);

		File file[] = dirFile.listFiles();
		if (file == null)
			return null;
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < file.length; i++) {
			if (file[i].isDirectory()) {
			} else {
				dirName = dirName.toLowerCase();
				String fileName = file[i].getPath();
				// Locale.US keeps lower-casing independent of the device language, so extensions
				// such as .JPG match on every device.
				fileName = fileName.toLowerCase(Locale.US);
				// Matching is on the extension only; the file contents are not checked here.
				if (fileName.endsWith(".jpg") || fileName.endsWith(".png")
						|| fileName.endsWith(".jpeg") || fileName.endsWith(".svg")) {
					list.add(file[i].getPath());
					HiLog.d("第" + i + "个本地图片，文件名：" + file[i]);
				}
			}
		}
		return list;
	}

	/**
	 * Opens the first settings screen that some activity can handle: Wi-Fi settings, then wireless
	 * settings, then the main settings page. If none of these resolves, display settings is
	 * launched without a check. Any exception from startActivity is printed and swallowed, and
	 * NEW_TASK lets a non-activity context start the screen.
	 */
	public static void gotoWifiSettings(Context context) {
		try {
			Intent intent = null;

			PackageManager packageManager = context.getPackageManager();

			intent = new Intent(Settings.ACTION_WIFI_SETTINGS);

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

			List<ResolveInfo> resolveInfos = packageManager
					.queryIntentActivities(intent,
							PackageManager.MATCH_DEFAULT_ONLY);
			if (resolveInfos != null && resolveInfos.size() > 0) {
				Log.d("gotoWifiSettings", "ACTION_WIFI_SETTINGS");
			} else {
				intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);

				resolveInfos = packageManager
						.queryIntentActivities(intent,
								PackageManager.MATCH_DEFAULT_ONLY);

				if (resolveInfos != null && resolveInfos.size() > 0) {
					Log.d("gotoWifiSettings", "ACTION_WIRELESS_SETTINGS");
				} else {
					intent.setAction(Settings.ACTION_SETTINGS);

					resolveInfos = packageManager.queryIntentActivities(intent,
							PackageManager.MATCH_DEFAULT_ONLY);

					if (resolveInfos != null && resolveInfos.size() > 0) {
						Log.d("gotoWifiSettings", "ACTION_SETTINGS");
					} else {
						intent.setAction(Settings.ACTION_DISPLAY_SETTINGS);
					}
				}
			}

			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将assets中的new.apk复制到缓存目录，并返回其路径
	 * 
	 * @return 返回String，失败时返回空字符串
	 */
	public static String getNewJCoolApkPath(Context mContext) {

		File mSaveappDir = new File(mContext.getCacheDir().getPath()
				+ "/newApkSave");
		if (!mSaveappDir.exists()) {
			mSaveappDir.mkdirs();
		}

		File f = new File(mSaveappDir.getPath() + "/" + "new.apk");

		if (f.exists()) {

			HiLog.d("CEXX ---> getNewJCoolApkPath ---> new.apk exists");

			return f.getPath();

		}

		BufferedInputStream reader = null;
		BufferedOutputStream writer = null;
		try {

			f.createNewFile();

			reader = new BufferedInputStream(mContext
					.getAssets().open("new.apk"));

			writer = new BufferedOutputStream(
					new FileOutputStream(f));

			int c;

			// Copies one byte per call; the buffered streams keep this from turning into one
			// system call per byte.
			while ((c = reader.read()) != -1) {

				writer.write(c);

			}

			reader.close();

			writer.close();
			
			String path = f.getPath();

			HiLog.d("CEXX ---> getNewJCoolApkPath ---> successful ---> f.getPath : "
					+ path);
			
			return path;

		} catch (Exception e) {

			File from = new File(mContext.getCacheDir().getPath()
					+ "/newApkSave/new.apk");
			if (from.exists()) {
				from.delete();
			}

			e.printStackTrace();

			HiLog.d("CEXX ---> getNewJCoolApkPath ---> failed");

		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return "";
	}

	/**
	 * One toast shared by every showMyToast call, created lazily with the application context so
	 * it holds no activity. Each call replaces its view and shows it again.
	 */
	private static ToastCompat toast = null;

	/**
	 * Shows a toast with a custom layout from any thread by posting the work to the main looper. A
	 * null context or empty text does nothing. When HiAppBaseStore.isInk202N is set, a plain
	 * system toast is used instead. With disIcon true the icon view is shown with disId as its
	 * background resource; otherwise the icon is hidden.
	 */
	public static void showMyToast(final Context mContext,
			final String content, final boolean disIcon, final int disId) {

		if (mContext == null || TextUtils.isEmpty(content)) {
			return;
		}

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					if(HiAppBaseStore.isInk202N){
						Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
						return;
					}
					LayoutInflater inflater = LayoutInflater.from(mContext);
					final View layout = inflater.inflate(R.layout.toast, null);
					View icon = layout.findViewById(R.id.toast_icon);
					TextView title = (TextView) layout
							.findViewById(R.id.toast_text);
					title.setText(content == null ? "" : content);
                    if(toast == null){
                        toast = ToastCompat.makeText(mContext.getApplicationContext(),content,
                                Toast.LENGTH_SHORT);
                    }
					if(disIcon){
						icon.setVisibility(View.VISIBLE);
						icon.setBackgroundResource(disId);
					}else{
						icon.setVisibility(View.GONE);
					}
					toast.setView(layout);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.show();
				} catch (Exception e) { 
					e.printStackTrace();
				}
			}
		});

		// This runs on the calling thread right after posting, so the log line appears before the
		// toast is actually shown.
		HiLog.d("CEXX ---> showMyToast:" + content);
	}

	/**
	 * Decodes a Base64 string with default flags into a Bitmap. Empty input gives null, and so do
	 * bytes that are not an image, because decodeByteArray returns null for them. A malformed
	 * Base64 string throws IllegalArgumentException, which the catch turns into null as well.
	 */
	public static Bitmap dataStrToBitmap(String imgInfo) {

		if (TextUtils.isEmpty(imgInfo)) {
			return null;
		}

		try {
			byte[] b = Base64.decode(imgInfo.getBytes(), 0);
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Inverse of dataStrToBitmap: the bitmap is compressed losslessly to PNG, where the quality
	 * value has no effect, and then Base64-encoded. A null bitmap or a failed compress yields an
	 * empty string.
	 */
	public static String bitmapToDataStr(Bitmap mBitmap) {

		String imgResult = "";

		if (mBitmap == null) {
			return imgResult;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// 将Bitmap压缩成PNG编码，质量为100%存储
		boolean flag = mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

		if (flag) {
			try {
				// 生成字节数组
				byte[] imgBytes = baos.toByteArray();
				imgResult = Base64.encodeToString(imgBytes, 0);
				baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return imgResult;
	} 

	/**
	 * Cached query-string suffix with the device parameters, beginning with &channel=. It stays
	 * null until getPhoneUrlConstParam builds it and is then reused for the rest of the process,
	 * so later changes such as a different network type do not reach new URLs.
	 */
	private static String PHONE_URL_CONST_PARAM;

	/**
	 * Builds the suffix from the phone model, device id, network type, screen metrics, brand,
	 * model, subscriber id, OS release and the channel read from the APK. Spaces are removed from
	 * the model-like values, and each value is URL-encoded as UTF-8. If encoding throws, the field
	 * stays null and the whole build runs again on the next call.
	 */
	private static String getPhoneUrlConstParam() {

		if (TextUtils.isEmpty(PHONE_URL_CONST_PARAM)) {
			
			String devicetype = DeviceUtil.getPhoneModel();
			if (TextUtils.isEmpty(devicetype)) {
				devicetype = "";
			} else {
				devicetype = devicetype.replaceAll(" ", "").trim();
			}
			String imei = "";
			String network = "";
			String resolution = "";
			String brand = "";
			String model = "";
			String imsi = "";
			String osversion = "";

			// These lookups share one try, so a failure leaves that value and every later value in
			// the block as empty strings, while earlier ones keep what they read.
			try {
				imei = DeviceUtil.getPhoneDeviceId(HiAppBaseStore.context);
				network = DeviceUtil.getNetworkType(HiAppBaseStore.context);
				resolution = HiAppBaseStore.getApplication().getSceenMetrics();
				brand = Build.BRAND;
				brand = brand.replaceAll(" ", "").trim();
				model = Build.MODEL;
				model = model.replaceAll(" ", "").trim();
				// The subscriber id has its own try, so a failure there does not empty the OS
				// version read after it.
				try{
				imsi = DeviceUtil.getPhoneSubcriberId(HiAppBaseStore.context);
				imsi = imsi.replaceAll(" ", "").trim();
				}catch(Exception e){
					e.printStackTrace();
				}
				osversion = Build.VERSION.RELEASE;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			String channel = AndroidUtil
					.getChannelFromApk(HiAppBaseStore.context);
			// Checked again just before assigning, so the value is written only while it is still
			// empty.
			if (TextUtils.isEmpty(PHONE_URL_CONST_PARAM)) {
				try {
					PHONE_URL_CONST_PARAM = "" + "&channel="
							+ UrlEncoderUtils.excuteEncode(channel, "UTF-8")
							+ "&devicetype="
							+ UrlEncoderUtils.excuteEncode(devicetype, "UTF-8")
							+ "&imei="
							+ UrlEncoderUtils.excuteEncode(imei, "UTF-8")
							+ "&network="
							+ UrlEncoderUtils.excuteEncode(network, "UTF-8")
							+ "&resolution="
							+ UrlEncoderUtils.excuteEncode(resolution, "UTF-8")
							+ "&brand="
							+ UrlEncoderUtils.excuteEncode(brand, "UTF-8")
							+ "&model="
							+ UrlEncoderUtils.excuteEncode(model, "UTF-8")
							+ "&imsi="
							+ UrlEncoderUtils.excuteEncode(imsi, "UTF-8")
							+ "&osversion="
							+ UrlEncoderUtils.excuteEncode(osversion, "UTF-8");

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		return PHONE_URL_CONST_PARAM;
	}

	/**
	 * Returns the task already registered for this package and versionCode if there is one, so a
	 * second click reuses it. Otherwise it builds a new DownloadTask. Prize info becomes "0," or
	 * "1," plus the prize id, so flag 1 with prize 42 gives "1,42". Download and patch URLs both
	 * get the tracking and device parameters from getRealDownloadUrl, and the extra-info JSON
	 * records attach data, download source and the wash flag. A null appinfo gives null.
	 */
	public static DownloadTask getDownloadTaskByMobileAppInfo(MobileAppInfo appinfo,int type,String parent,String parent_msg,int from, int downloadFrom, boolean iswash, boolean isAppDetail,String extrainfo,long owner) {
		if (appinfo == null) {
			return null;
		}
		DownloadContext downloadContext = HiCommonService.getInstance().getDownloadContext();
		DownloadTask task = downloadContext.getDownloadTaskByPackageNameAndVersionCode(appinfo.getPackageName(),appinfo.getVersionCode());
		if (task != null) {
			return task;
		}
		String prizeinfo = "0,";
		if (appinfo.getPrizeFlag() == 1) {
			MobilePrizeInfo info = appinfo.getPrizeInfo();
			if (info == null) {
				prizeinfo = "1,";
			} else {
				prizeinfo = "1," + info.getPrizeId();
			}
		}
		String md5sign = appinfo.getMd5Sign();
		if (TextUtils.isEmpty(md5sign)) {
			md5sign = "";
		}
		String channel = AndroidUtil.getChannelFromApk(HiAppBaseStore.context);
		// parent_msg is URL-encoded only for the URLs; the unencoded value goes into the log
		// string handed to the task.
		String parentMsgEncode = parent_msg;
		try {
			if (!TextUtils.isEmpty(parent_msg)) {
				parentMsgEncode = UrlEncoderUtils.excuteEncode(parent_msg, "UTF-8");
			} else {
				parentMsgEncode = "";
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String appUrl = getRealDownloadUrl(appinfo.getDownloadUrl(), parent, parentMsgEncode, prizeinfo, type);
		String patchUrl = getRealDownloadUrl(appinfo.getPatchUrl(), parent, parentMsgEncode, prizeinfo, type);
		String iconUrl = appinfo.getIconUrl();
		DownloadExtraInfo newextrainfo = new DownloadExtraInfo();
		Log.d("hxyyzx", "isAppDetail="+isAppDetail);
		// The three branches do the same thing: for a detail-page download from source 1, 2 or 3
		// with non-empty extrainfo, the caller's extrainfo and owner are kept. Every other case
		// takes both the attach data and the owner from appinfo, overwriting the owner argument.
		if(isAppDetail&&downloadFrom == 2&&!TextUtils.isEmpty(extrainfo)){
			newextrainfo.setAttachata(extrainfo);
		}else if (isAppDetail&&downloadFrom == 1&&!TextUtils.isEmpty(extrainfo)) {
			newextrainfo.setAttachata(extrainfo);
		}else if (isAppDetail&&downloadFrom == 3&&!TextUtils.isEmpty(extrainfo)) {
			newextrainfo.setAttachata(extrainfo);
		}else{
			newextrainfo.setAttachata(appinfo.getAttachdata());
			owner = appinfo.getOwner();
		}
		newextrainfo.setDownloadFrom(downloadFrom);
		newextrainfo.setWash(iswash);
		// The recommendation text is preferred, and the full description is used only when it is
		// empty.
		String appdescrption = "";
		if(!TextUtils.isEmpty(appinfo.getRecommendDesc())){
			appdescrption = appinfo.getRecommendDesc();
		}else {
			appdescrption = appinfo.getDescription();
		}
		// The default save directory is filled lazily from getFilesDir and cached in
		// appDownloadPath for later tasks; if the directory is unavailable, the path stays empty.
		if(TextUtils.isEmpty(appDownloadPath)){
			File saveFile = HiAppBaseStore.context.getFilesDir();
			if (saveFile!=null && saveFile.exists()) {
				appDownloadPath = saveFile.toString();
			}
		}
		// The NEWUI_LOG_JSON_PREFIX string joins parent, parent_msg, prizeinfo and channel with
		// ##. processDownloadTaskLog parses exactly this layout, and setTaskWithNewInfo feeds it
		// the task's getIconCachePath, so the order and separator must stay in step with that
		// parser. The "MD5:" string is the value later reset through setDeveloper, and other
		// methods read getSessionId back as the version code.
		return new DownloadTask(appinfo.getId(),appinfo.getName(),
				appinfo.getPackageSize(), appinfo.getVersionName(),
				appinfo.getPackageName(), iconUrl, "NEWUI_LOG_JSON_PREFIX:"
						+ parent + "##" + parent_msg + "##" + prizeinfo + "##"
						+ channel, appUrl, "MD5:" + md5sign,
										   appDownloadPath, FileUtil.getFileName(appinfo.getId()), 1, HiAppBaseStore.mApp.appSDKInfo[0].getLoginName(), Long.valueOf(owner), 0L,
				type, 0,CalculateDate.today().getTime(), null, null,String.valueOf(from),String.valueOf(appinfo.getVersionCode())
					, appinfo.getRealOwner(), true, patchUrl, appDownloadPath, FileUtil.getFileName(appinfo.getId()),
						appinfo.getPatchFileSize() ,appinfo.getPatchMd5(),appinfo.getSignatureSignMd5(),appinfo.getTargetApkPatchVersion(),appinfo.isAppointmentApp(),appinfo.getAppointmentCount(),appinfo.getAppointmentPublishDate(),appdescrption,appinfo.getAppointmentUrl(), newextrainfo.toJsonString());
	}
	/**
	 * Same construction as getDownloadTaskByMobileAppInfo, with one addition: a non-null TabInfo
	 * has its object id, name, type and order stored as strings in the extra-info JSON, so the
	 * task records the tab it came from. Any change to URL or log-string building has to be made
	 * in both methods.
	 */
	public static DownloadTask getDownloadTaskByMobileAppInfoNew(MobileAppInfo appinfo,int type,String parent,String parent_msg,int from, int downloadFrom, boolean iswash, boolean isAppDetail,String extrainfo,long owner,TabInfo mTabInfo) {
		if (appinfo == null) {
			return null;
		}
		DownloadContext downloadContext = HiCommonService.getInstance().getDownloadContext();
		DownloadTask task = downloadContext.getDownloadTaskByPackageNameAndVersionCode(appinfo.getPackageName(),appinfo.getVersionCode());
		if (task != null) {
			return task;
		}
		String prizeinfo = "0,";
		if (appinfo.getPrizeFlag() == 1) {
			MobilePrizeInfo info = appinfo.getPrizeInfo();
			if (info == null) {
				prizeinfo = "1,";
			} else {
				prizeinfo = "1," + info.getPrizeId();
			}
		}
		String md5sign = appinfo.getMd5Sign();
		if (TextUtils.isEmpty(md5sign)) {
			md5sign = "";
		}
		String channel = AndroidUtil.getChannelFromApk(HiAppBaseStore.context);
		String parentMsgEncode = parent_msg;
		try {
			if (!TextUtils.isEmpty(parent_msg)) {
				parentMsgEncode = UrlEncoderUtils.excuteEncode(parent_msg, "UTF-8");
			} else {
				parentMsgEncode = "";
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String appUrl = getRealDownloadUrl(appinfo.getDownloadUrl(), parent, parentMsgEncode, prizeinfo, type);
		String patchUrl = getRealDownloadUrl(appinfo.getPatchUrl(), parent, parentMsgEncode, prizeinfo, type);
		String iconUrl = appinfo.getIconUrl();
		DownloadExtraInfo newextrainfo = new DownloadExtraInfo();
		Log.d("hxyyzx", "isAppDetail="+isAppDetail);
		if(isAppDetail&&downloadFrom == 2&&!TextUtils.isEmpty(extrainfo)){
			newextrainfo.setAttachata(extrainfo);
		}else if (isAppDetail&&downloadFrom == 1&&!TextUtils.isEmpty(extrainfo)) {
			newextrainfo.setAttachata(extrainfo);
		}else if (isAppDetail&&downloadFrom == 3&&!TextUtils.isEmpty(extrainfo)) {
			newextrainfo.setAttachata(extrainfo);
		}else{
			newextrainfo.setAttachata(appinfo.getAttachdata());
			owner = appinfo.getOwner();
		}
		newextrainfo.setDownloadFrom(downloadFrom);
		newextrainfo.setWash(iswash);
		if(mTabInfo!=null){
			newextrainfo.setTabId(mTabInfo.getObjectid()+"");
			newextrainfo.setTabName(mTabInfo.getTabname());
			newextrainfo.setTabType(mTabInfo.getTabtype()+"");
			newextrainfo.setTabIndex(mTabInfo.getTaborder()+"");
		}
		String appdescrption = "";
		if(!TextUtils.isEmpty(appinfo.getRecommendDesc())){
			appdescrption = appinfo.getRecommendDesc();
		}else {
			appdescrption = appinfo.getDescription();
		}
		if(TextUtils.isEmpty(appDownloadPath)){
			File saveFile = HiAppBaseStore.context.getFilesDir();
			if (saveFile!=null && saveFile.exists()) {
				appDownloadPath = saveFile.toString();
			}
		}
		return new DownloadTask(appinfo.getId(),appinfo.getName(),
				appinfo.getPackageSize(), appinfo.getVersionName(),
				appinfo.getPackageName(), iconUrl, "NEWUI_LOG_JSON_PREFIX:"
						+ parent + "##" + parent_msg + "##" + prizeinfo + "##"
						+ channel, appUrl, "MD5:" + md5sign,
										   appDownloadPath, FileUtil.getFileName(appinfo.getId()), 1, HiAppBaseStore.mApp.appSDKInfo[0].getLoginName(), Long.valueOf(owner), 0L,
				type, 0,CalculateDate.today().getTime(), null, null,String.valueOf(from),String.valueOf(appinfo.getVersionCode())
					, appinfo.getRealOwner(), true, patchUrl, appDownloadPath, FileUtil.getFileName(appinfo.getId()),
						appinfo.getPatchFileSize() ,appinfo.getPatchMd5(),appinfo.getSignatureSignMd5(),appinfo.getTargetApkPatchVersion(),appinfo.isAppointmentApp(),appinfo.getAppointmentCount(),appinfo.getAppointmentPublishDate(),appdescrption,appinfo.getAppointmentUrl(), newextrainfo.toJsonString());
	}

	/**
	 * Callback that refreshes one list row after a download has been handed on; position is the
	 * row index the caller passed to doDowbloadTaskNew.
	 */
	public interface CPDListener {
		void cpdDownloadRefresh(int position);
	}

	/**
	 * Routes a new download. Appointment tasks start directly. Tasks with network flag 1 take the
	 * CPD check when it is enabled; otherwise they take wash when both the setting and the task's
	 * wash flag allow it, and the plain path if not. Every other task takes the plain path. Each
	 * non-appointment route settles its final URL inside prepareToDownload.
	 */
	public static void doDowbloadTaskNew(final DownloadTask downloadTask, final CPDListener cpdListener,final int position) {
		boolean isWash = false;
		// The wash flag comes from the task's extra-info JSON; missing or unparsable JSON means no
		// wash.
		if (downloadTask!=null&&!TextUtils.isEmpty(downloadTask.getExtraInfo())) {
			try {
				isWash = new DownloadExtraInfo(downloadTask.getExtraInfo()).isWash();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		final boolean isWash2 = isWash;
		if(downloadTask!=null&&downloadTask.isAppointmentTask()){//预约下载直接下载
			HiCommonService.getInstance().getDownloadService().doDownloadTask(downloadTask);
		}else if (downloadTask!=null && !downloadTask.isAppointmentTask()&&downloadTask.getNetworkFlag()==1) {
			if(SettingUtils.isCheckCPD(HiAppBaseStore.context)){
				cpdDownloadProcess(downloadTask, cpdListener, position, isWash2);
			}else{
				if(SettingUtils.isOpenWash(HiAppBaseStore.context)&&isWash2){
					HiCommonService.getInstance().getDownloadService().prepareDoDownloadTask(downloadTask, new PrepareDownloadListener() {
						
						private static final long serialVersionUID = 1103740233117750312L;

						@Override
						public void prepareToDownload() {
							washDownloadProcess(downloadTask, cpdListener, position, isWash2);
						}
					});
				}else {
					HiCommonService.getInstance().getDownloadService().prepareDoDownloadTask(downloadTask, new PrepareDownloadListener() {

						private static final long serialVersionUID = -3240292738782276581L;

						@Override
						public void prepareToDownload() {
							withoutCPDAndWash(downloadTask, cpdListener, position, isWash2);
						}
					});

				}
			}
		}else {

			HiCommonService.getInstance().getDownloadService().prepareDoDownloadTask(downloadTask, new PrepareDownloadListener() {

				private static final long serialVersionUID = 4674002467116038334L;

				@Override
				public void prepareToDownload() {
					withoutCPDAndWash(downloadTask, cpdListener, position, isWash2);
				}
			});
		}
				// Posted as soon as routing returns, so the row may refresh before the prepare
				// callbacks have settled the URL.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// 刷新下载状态
						if (cpdListener!=null) {
							cpdListener.cpdDownloadRefresh(position);
						}
						
					}
				});
	}

	/**
	 * Runs inside a prepare callback and asks the server synchronously for a wash URL. A reply
	 * with result code 0 and a URL marks the extra info with downloadFrom 0 and the server's
	 * attach data, then swaps in the wash URL. Any other reply, null included, records
	 * downloadFrom -1 and keeps the original URL under the ordinary label.
	 */
	private static void washDownloadProcess(DownloadTask downloadTask,CPDListener cpdListener,final int position,final boolean extraInfoIsWash){
		MobileWashReply washReply = (MobileWashReply)AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).checkWashAppUrl(null,downloadTask.getAppPackName(),downloadTask.getSessionId(), downloadTask.getAppVersion());
		if (washReply != null &&
				"0".equals(String.valueOf(washReply.getResultcode())) && !TextUtils.isEmpty(washReply.getDownloadUrl())) {
			String newextraV2 = downloadTask.getExtraInfo();
			DownloadExtraInfo curDownInfo = new DownloadExtraInfo(newextraV2);
			curDownInfo.setDownloadFrom(0);
			curDownInfo.setAttachata(washReply.getAttachdata());
			downloadTask.setExtraInfo(curDownInfo.toJsonString());
			splitMergeUrl(downloadTask, cpdListener, position, extraInfoIsWash, washReply.getDownloadUrl(), 0, "wash");
		}else {
			String newextraV2 = downloadTask.getExtraInfo();
			DownloadExtraInfo curDownInfo = new DownloadExtraInfo(newextraV2);
			curDownInfo.setDownloadFrom(-1);
			downloadTask.setExtraInfo(curDownInfo.toJsonString());
			splitMergeUrl(downloadTask, cpdListener, position, extraInfoIsWash, downloadTask.getAppDownloadUrl(),0,"ordinary");
		}
	}
	/**
	 * Asks the server for a CPD URL once the download service is ready. A reply counts only with
	 * result code 0, a non-empty URL and source "0" or "1". Source 0 records downloadFrom -1 and
	 * source 1 records -2; both clear the attach data, and each passes its own label to
	 * splitMergeUrl. A rejected or null reply falls back to wash or to the plain URL under the
	 * same wash rule as doDowbloadTaskNew.
	 */
	private static void cpdDownloadProcess(final DownloadTask downloadTask,final CPDListener cpdListener,final int position,final boolean extraInfoIsWash){
		HiCommonService.getInstance().getDownloadService()
		.prepareDoDownloadTask(downloadTask, new PrepareDownloadListener() {

			private static final long serialVersionUID = 1719082107077488650L;

			@Override
			public void prepareToDownload() {
				MobileCPDReply cpdReply = (MobileCPDReply)AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp)
						.checkCPDAppUrl(null,downloadTask.getAppPackName(),downloadTask.getSessionId(), downloadTask.getAppVersion());
				if (cpdReply != null  &&
						("0".equals(String.valueOf(cpdReply.getResultcode())) && !TextUtils.isEmpty(cpdReply.getDownloadUrl())
						&& !TextUtils.isEmpty(cpdReply.getSource())&&("0".equals(cpdReply.getSource())||"1".equals(cpdReply.getSource())))) {
					String newextraV2 = downloadTask.getExtraInfo();
					Log.d("hxyyzx", "extrainfo.extrainfo="+newextraV2);
					DownloadExtraInfo info = new DownloadExtraInfo(newextraV2);
					String downloadSource = "";
					if("0".equals(cpdReply.getSource())){
						downloadSource = "baiducpd";
						info.setDownloadFrom(-1);
						info.setAttachata("");
						Log.d("hxyyzx", "extraInfo0="+info.toJsonString());
					}else if("1".equals(cpdReply.getSource())){
						downloadSource = "wankacpd";
						info.setDownloadFrom(-2);
						info.setAttachata("");
						Log.d("hxyyzx", "extraInfo1="+info.toJsonString());
					}
					downloadTask.setExtraInfo(info.toJsonString());
					Log.d("hxyyzx", "downloadTask.extraInfo="+downloadTask.getExtraInfo());

					splitMergeUrl(downloadTask, cpdListener, position, extraInfoIsWash, cpdReply.getDownloadUrl(), 1, downloadSource);
				}else {
					if(SettingUtils.isOpenWash(HiAppBaseStore.context)&&extraInfoIsWash){
						washDownloadProcess(downloadTask, cpdListener, position, extraInfoIsWash);
					}else{
						withoutCPDAndWash(downloadTask, cpdListener, position, extraInfoIsWash);
					}
				}
			}
		});
	}

	/**
	 * Keeps the task's own URL. A task that asked for wash but did not get it is re-marked with
	 * downloadFrom -1, the same marker the failed-wash path writes.
	 */
	private static void withoutCPDAndWash(DownloadTask downloadTask,CPDListener cpdListener,final int position,boolean extraInfoIsWash){
		if(extraInfoIsWash){
			String newextraV2 = downloadTask.getExtraInfo();
			DownloadExtraInfo curDownInfo = new DownloadExtraInfo(newextraV2);
			curDownInfo.setDownloadFrom(-1);
			downloadTask.setExtraInfo(curDownInfo.toJsonString());
		}
		splitMergeUrl(downloadTask, cpdListener, position, extraInfoIsWash, downloadTask.getAppDownloadUrl(), 0, "ordinary");
	}

	/**
	 * 在url后追加参数
	 * @param url
	 * @param paramStr
	 * @return
	 */
	private static String formatUrl(String url,String paramStr){
		if (!TextUtils.isEmpty(url)) {
			if(url.contains("?")){
				if(url.endsWith("?")){
					url = url + paramStr;
				}else{
					url = url + "&" + paramStr;
				}
			}else{
				HiLog.d("ACTIVITY_URL1:" + url);
				if (url.endsWith("/")) {
					url = url.substring(0,url.length() - 1);
					url = url + "?" + paramStr;
				}else{
					url = url + "?" + paramStr;
				}
			}
		}else{
			url = "";
		}
		return url;
	}
	/**
	 * Adds the tracking parameters in two groups. The first group (downtype, parent, parentmsg,
	 * downloaddetail and the cached device suffix) is appended on every call. The second group
	 * (access token, this app's version code and name, and the time zone) is skipped when the URL
	 * already contains appversioncode. A URL passed through twice therefore gains the first group
	 * twice but the second only once. Empty input gives an empty string.
	 */
	private static String getRealDownloadUrl(String url,String parent,String parent_msg,String prizeinfo,int downType ){
		if(TextUtils.isEmpty(url)){
			return "";
		}
		//添加公用参数
		url = formatUrl(url,"downtype="+downType+"&parent="+parent + "&parentmsg="+ parent_msg + "&downloaddetail=" + prizeinfo+ UtilTools.getPhoneUrlConstParam());
		if(url != null && !url.contains("appversioncode")){
			url = url + "&accessToken="
					+ HiAppBaseStore.mApp.getToken()+ 
					"&appversioncode=" + AndroidUtil.getCurrentPackageInfo().versionCode + 
					"&appversionname=" + AndroidUtil.getCurrentPackageInfo().versionName + "&tm_zone=" +AndroidUtil.getCurrentTimeZone();
		}
		return url;
	}

	/**
	 * A task counts as subscribed when its store type is 1; a null task never does.
	 */
	public static boolean isSubscribeTask(DownloadTask downloadTask) {
		if(downloadTask == null){
			return false;
		}
		return downloadTask.getStoreType() == 1;
	}

	/**
	 * Sets the store type to 1 or 0. If the download context has no task for this package and
	 * version, the task is first stored as paused: free space is checked and the task and its
	 * threads are inserted into the database. sessionId is parsed as the version code, as
	 * elsewhere in this class, and a non-numeric value throws inside the try and skips the insert.
	 * Subscribing also cancels the task's notification.
	 */
	public static void updateDownloadTaskSubscribeType(DownloadTask downloadTask, boolean newType) {
		if(downloadTask == null){
			return;
		}
		downloadTask.setStoreType(newType ? 1 : 0);
		try {
			DownloadTask currentDownloadTask = HiCommonService.getInstance().getDownloadContext().getDownloadTaskByPackageNameAndVersionCode(downloadTask.getAppPackName(), Integer.valueOf(downloadTask.getSessionId()));
			if(currentDownloadTask == null) {
				downloadTask.setState(DownloadContext.PAUSE);
				HiCommonService.getInstance().getDownloadService().checkCreateSpaceAvailable(downloadTask);
				HiCommonService.getInstance().getDbService().insertDownloadTaskAndDownloadingThreads(downloadTask);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		HiCommonService.getInstance().getDownloadService().updateAllDownloadStatus(downloadTask);
		if (newType) {
			DownloadNotificationManager.getInstance(HiAppBaseStore.mApp).cancelNotification((int)downloadTask.getTaskId());
		}
	}

	/**
	 * 是否使用流量，3G,4G
	 * 
	 * @return
	 */
	public static boolean isUseFlow() {
		// True only when both the application's network flag and HiAppBaseStore.MOBILE_STATUS are
		// set.
		return HiAppBaseStore.mApp.networkFlag && HiAppBaseStore.MOBILE_STATUS;
	}

	/**
	 * Set while a preset-app request is in flight, so concurrent update checks wait instead of
	 * sending their own. It is volatile because more than one thread reads and writes it.
	 */
	private static volatile boolean isGettingPreset = false;
	/**
	 * Counts 100 ms polls; past 1800 the wait gives up. Both waits and the request callback reset
	 * it.
	 */
	private static volatile int GETTING_PRESET_COUNT = 0;

	/**
	 * @param type
	 *            非0时加载应用图标
	 * @param checktype
	 *            检查类型
	 * @return 可更新的应用列表（不含忽略的应用）
	 */
	public static synchronized List<MobileAppInfoUpgrade> getUpdateList(
			Context context, int type, int checktype) {
		List<MobileAppInfoUpgrade> updateList = new ArrayList<MobileAppInfoUpgrade>();
		try {
			HiLog.d("updateList", "Get presetApp begin: checktype:" + checktype);
			List<MobileAppInfoUpgrade> localapplist = getLocalAppList(context, type, true);
			HiLog.d("updateList", "Get localapps end: checktype:"+ checktype);
			// get value for appPackageName;
			StringBuilder appPackageName = new StringBuilder();

			waitToGetPresetApps(context,
					HiAppBaseStore.getApplication().getPresetApps(), checktype);
			for (MobileAppInfoUpgrade presetapp : localapplist) {
				MobileAppInfo mobileAppInfo = presetapp.getMobileAppInfo();
				if (!HiAppBaseStore
						.getApplication()
						.isPresetApp(mobileAppInfo.getPackageName())) {
					appPackageName.append(mobileAppInfo.getPackageName());
					appPackageName.append("*");
				}
			}

			// With no candidate packages the server is not asked, and an empty list is published
			// at once.
			if(appPackageName.length() > 0){
				// Drops the trailing separator: com.a*com.b* becomes com.a*com.b.
				String packageNames = appPackageName.substring(0, appPackageName.length() - 1);
				HiLog.d("updateList", "APPPACKAGENAME:" + packageNames);

				List<MobileAppInfo> updateapplist = AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).checkMobileUpdateList(packageNames,checktype).getMobileAppInfos();
				HashMap<String, MobileAppInfo> updateappMap = new HashMap<String, MobileAppInfo>();
				for (int j = 0; j < updateapplist.size(); j++) {
					MobileAppInfo appinfo = updateapplist.get(j);
					updateappMap.put(appinfo.getPackageName(), appinfo);
				}

				// Example: local a at 10 and b at 5 against server a at 12 and b at 5 gives a list
				// holding only a.
				for (int i = 0; i < localapplist.size(); i++) {
					MobileAppInfoUpgrade appinfoupgrade = localapplist.get(i);
					String currkey = appinfoupgrade.getMobileAppInfo().getPackageName();
					if (updateappMap.containsKey(currkey)) {
						MobileAppInfo appinfo = updateappMap.get(currkey);
						if (toCompareIfHasNewVersion(appinfo, appinfoupgrade)) {
							if (AndroidUtil.isNotEmpty(appinfo.getDownloadUrl())) {
								// 赋值SERVER获取的最新信息中没有的APP名称
								appinfo.setName(appinfoupgrade.getName());
								if (appinfo.getIconUrl() == null) {
									appinfo.setIconUrl("");
								}
								appinfoupgrade.setMobileAppInfo(appinfo);
								updateList.add(appinfoupgrade);
							}
						}
					}
				}
			} else {
				HiAppBaseStore.updateList.clear();
				HiAppBaseStore.updateList.addAll(updateList);
				changeIconNum();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			HiLog.d("updateList", "updateList:" + updateList.size() + " checktype:" + checktype);
			try {
				HiAppBaseStore.updateList.clear();
				HiAppBaseStore.skipUpdateList.clear();
				Set<String> skipappset = SettingUtils.getSkipedApps(context,new HashSet<String>());
				if (skipappset != null && skipappset.size() != 0) {
					// Walks backwards so that removing an entry does not shift the ones not yet
					// checked.
					for (int i = updateList.size() - 1; i >= 0; i--) {
						if (skipappset.contains(updateList.get(i).getMobileAppInfo().getPackageName())) {
							MobileAppInfoUpgrade remove = updateList.remove(i);
							HiAppBaseStore.skipUpdateList.add(remove);
						}
					}
					HiAppBaseStore.updateList.addAll(updateList);
				} else {
					HiAppBaseStore.updateList.addAll(updateList);
				}
				changeIconNum();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return updateList;
		}
	}


	/**
	 * Main-looper handler that the helpers in this class use to run UI work, such as toasts,
	 * dialogs and row refreshes, from any thread.
	 */
	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Blocks the calling thread until the preset-app list has been requested and answered, so it
	 * must not run on the main thread. Nothing happens when the passed map already has entries.
	 * Otherwise it first waits for a request already running, then re-checks the passed map and,
	 * if it is still empty, sends its own request and waits for the callback to clear
	 * isGettingPreset. Each wait is capped at 1800 polls of 100 ms, after which the flag is forced
	 * off.
	 */
	private static void waitToGetPresetApps(Context context,
			Map<String, MobileAppInfo> presetApps, int checktype) {
		if (presetApps == null || presetApps.size() == 0) {
			while (isGettingPreset) {
				GETTING_PRESET_COUNT++;
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (GETTING_PRESET_COUNT > 1800) {// 3分钟
					HiLog.d("updateList",
							"isGettingPreset break:" + GETTING_PRESET_COUNT
									+ " checktype:" + checktype);
					GETTING_PRESET_COUNT = 0;
					isGettingPreset = false;
					break;
				}
			}
			// The map checked here is the same reference that was passed in; it is not fetched
			// again after the first wait.
			if (presetApps == null || presetApps.size() == 0) {
				isGettingPreset = true;
				GETTING_PRESET_COUNT = 0;
				// 获取preset，当天首次获取时记录日期
				String lastSystemAppListDate = SettingUtils
						.getLastSystemAppListDate(context, "");

				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
				String currentDate = format
						.format(new Date(System.currentTimeMillis()));
				HiLog.d("updateList",
						(!currentDate.equals(lastSystemAppListDate)) + " checktype:" + checktype);
				boolean newApp = false;
				// The first request of a calendar day, comparing dates as yyyyMMdd, sends newApp
				// false and records today's date; later requests on the same day send true.
				if (!currentDate.equals(lastSystemAppListDate)) {
					newApp = false;
					SettingUtils.setLastSystemAPPListDate(context, currentDate);
				} else {
					newApp = true;
				}

				AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp)
						.getMobilePresetApps(new DataRetrieveListener() {

							@Override
							public void dataRetrieved(int apitype, Object object) {
								// The flag is cleared even for a null reply, so the waiting loop
								// ends; only a non-empty list replaces the stored preset apps.
								isGettingPreset = false;
								GETTING_PRESET_COUNT = 0;
								MobileAppListReply reply_applist = (MobileAppListReply) object;
								if (object != null) {
									List<MobileAppInfo> presetApps = reply_applist
											.getMobileAppInfos();
									if (presetApps != null
											&& presetApps.size() > 0) {
										HiAppBaseStore
												.getApplication()
												.setPresetApps(presetApps);
									}
								}
							}
						}, newApp);
				while (isGettingPreset) {
					GETTING_PRESET_COUNT++;
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (GETTING_PRESET_COUNT > 1800) {// 3分钟
						HiLog.d("updateList",
								"isGettingPreset break:" + GETTING_PRESET_COUNT
										+ " checktype:" + checktype);
						GETTING_PRESET_COUNT = 0;
						isGettingPreset = false;
						break;
					}
				}
			}
		}
	}

	/**
	 * True only when the server versionCode is strictly greater than the installed one; equal
	 * versions and null arguments give false.
	 */
	private static boolean toCompareIfHasNewVersion(MobileAppInfo mobileAppInfo,
			MobileAppInfoUpgrade localApp) {
		boolean result = false;
		if (mobileAppInfo != null && localApp != null) {
			long remoteVersionCode = mobileAppInfo.getVersionCode();
			long localVersionCode = localApp.getLocalVersionCode();
			result = remoteVersionCode > localVersionCode ;
		}
		return result;
	}

	/**
	 * 获取本地安装的应用列表
	 * 
	 * @param context
	 */
	public static List<MobileAppInfo> getLocalAppListSimple(Context context) {
		List<MobileAppInfo> safeaplist = new ArrayList<MobileAppInfo>();
		try {
			List<PackageInfo> localapplist = context.getPackageManager()
					.getInstalledPackages(0);
			for (int i = 0; i < localapplist.size(); i++) {
				PackageInfo packageInfo = localapplist.get(i);
				MobileAppInfo mobileAppInfo = new MobileAppInfo();
				mobileAppInfo.setPackageName(packageInfo.packageName);
				mobileAppInfo.setVersionName(packageInfo.versionName);
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
					mobileAppInfo.setVersionCode(packageInfo.versionCode);
				}else{
					mobileAppInfo.setVersionCode(packageInfo.getLongVersionCode());
				}
				mobileAppInfo.setPackageInfo(packageInfo);
				safeaplist.add(mobileAppInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		HiLog.d("AndroidUtil upgradeList:" + safeaplist.size());
		return safeaplist;
	}

	/**
	 * 从本地apk文件计算md5，作为增量升级的旧包md5
	 * @param packInfo
	 * @param mobileAppInfo
	 */
	public static void setMobileOldMd5(PackageInfo packInfo, MobileAppInfo mobileAppInfo){
		try {
			if (HiAppBaseStore.getApplication() != null ) {
				Map<String, MobileAppInfo> localInstalledApps = HiAppBaseStore.getApplication().getLocalInstalledApps();
				if (localInstalledApps != null) {
					MobileAppInfo mobileAppInfoMem = localInstalledApps.get(mobileAppInfo.getPackageName());
					// A package missing from the map makes this lookup null; the exception is
					// caught and no md5 is computed.
					if (!TextUtils.isEmpty(mobileAppInfoMem.getDiffoldapkfilemd5())) {
						HiLog.d("already set setMobileOldMd5 return:"+mobileAppInfoMem.getDiffoldapkfilemd5());
						return;
					}
				}
			}
			HiLog.d("setMobileOldMd5 begin:" + packInfo.packageName);
			String oldMD5 = CommonTools.getFileMD5String(new File(packInfo.applicationInfo.sourceDir));
			mobileAppInfo.setDiffoldapkfilemd5(oldMD5);
			HiLog.d("setMobileOldMd5 end:" + packInfo.packageName + " md5:" + oldMD5);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取本地安装的应用列表
	 * 
	 * @param context
	 * @param loadIconFlag
	 *            非0时加载应用图标
	 * @param includeSystemApps
	 *            是否包含系统应用
	 */
	public static ArrayList<MobileAppInfoUpgrade> getLocalAppList(Context context, int loadIconFlag,boolean includeSystemApps) {
		ArrayList<MobileAppInfoUpgrade> safeaplist = new ArrayList<MobileAppInfoUpgrade>();
		try {
			List<PackageInfo> localapplist = context.getPackageManager()
					.getInstalledPackages(0);
			for (int i = 0; i < localapplist.size(); i++) {
				PackageInfo packageInfo = localapplist.get(i);
				// 1 为系统应用标志
				if (!includeSystemApps && (packageInfo.applicationInfo.flags & 1) != 0) {
					continue;
				}
				MobileAppInfo mobileAppInfo = new MobileAppInfo();
				mobileAppInfo.setPackageName(packageInfo.packageName);
				mobileAppInfo.setVersionName(packageInfo.versionName);
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
					mobileAppInfo.setVersionCode(packageInfo.versionCode);
				}else{
					mobileAppInfo.setVersionCode(packageInfo.getLongVersionCode());
				}
				MobileAppInfoUpgrade localMobileAppInfoUpgrade = getLocalMobileAppInfoUpgrade(mobileAppInfo,context,loadIconFlag, packageInfo);
				if(localMobileAppInfoUpgrade!=null){
				safeaplist.add(localMobileAppInfoUpgrade);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		HiLog.d("AndroidUtil upgradeList:" + safeaplist.size());
		return safeaplist;
	}

	/**
	 * Collects label, APK size, version and last install time for one package, using the given
	 * PackageInfo or, when it is null, querying PackageManager by name. The icon is loaded only
	 * for a non-zero flag; flag 0 leaves it null. Any exception or OutOfMemoryError gives null.
	 */
	private static MobileAppInfoUpgrade getLocalMobileAppInfoUpgrade(MobileAppInfo mobileAppInfo, Context context,
			 int flag, PackageInfo localPackageInfo) {
		MobileAppInfoUpgrade mobileAppInfoUpgrade = null;
		try {
			PackageInfo packageInfo;
			if (localPackageInfo!=null) {
				packageInfo = localPackageInfo;
			}else {
				packageInfo = context.getPackageManager().getPackageInfo(mobileAppInfo.getPackageName(), 0);
			}
			String name = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
			// Size is the length of the file at publicSourceDir.
			long apkSize = new File(packageInfo.applicationInfo.publicSourceDir).length();
			Drawable appIcon = null;
			String versionName = packageInfo.versionName;
			long versionCode = packageInfo.versionCode;
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
			     versionCode = packageInfo.versionCode;
			}else{
			     versionCode = packageInfo.getLongVersionCode();
			}
			mobileAppInfoUpgrade = new MobileAppInfoUpgrade(mobileAppInfo, name, apkSize, null, versionName, versionCode);
			// A lastUpdateTime of 0 or less falls back to firstInstallTime.
			if(packageInfo.lastUpdateTime<=0){
				mobileAppInfoUpgrade.setLastInstallTime(packageInfo.firstInstallTime);
			}else {
				mobileAppInfoUpgrade.setLastInstallTime(packageInfo.lastUpdateTime);
			}
			mobileAppInfoUpgrade.setAppIcon(flag != 0 ? packageInfo.applicationInfo.loadIcon(context.getPackageManager()) : appIcon);
		} catch (OutOfMemoryError e2) {
			e2.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return mobileAppInfoUpgrade;
	}

	/**
	 * Same format as byte2String.
	 */
	public static String appSizeToString(long size) {
		return byte2String(size);
	}

	/**
	 * True only when an active network exists and its type is Wi-Fi; no active network gives
	 * false. isUseMobile below applies the same test to the mobile type.
	 */
	public static boolean isUseWifi(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		if (network != null) {
			return (network.getType() == ConnectivityManager.TYPE_WIFI);
		} else {
			return false;
		}

	}

	public static boolean isUseMobile(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		if (network != null) {
			return (network.getType() == ConnectivityManager.TYPE_MOBILE);
		} else {
			return false;
		}

	}

	/**
	 * Formats a byte count with binary units. Below 1 MiB it prints whole kilobytes by integer
	 * division, so 500 gives 0K and 1500 gives 1K. Below 1 GiB it prints megabytes with at most
	 * one decimal, so 5,400,000 gives 5.1M, and larger values are printed in gigabytes. Zero or
	 * negative input gives 0K.
	 */
	public static String byte2String(long length) {
		DecimalFormat df = new DecimalFormat("#.#");

		if (length <= 0)
			return "0K";
		if (length < 1048576) {// 1024 1024
			return length / 1024 + "K";
		}
		if (length < 1073741824) {// 1024 1024 1024
			return df.format(length / (1024 * 1024.0)) + "M";
		}
		return df.format(length / (1024 * 1024 * 1024.0)) + "G";
	}

	/**
	 * The input is already in kilobytes per second. Below 1024 it is printed unchanged; above that
	 * it is divided by 1024 or 1024² and printed with exactly one decimal by the #.0 pattern, so
	 * 1536 gives 1.5M/s and 1024 gives 1.0M/s.
	 */
	public static String KB2Speed(long speed) {
		DecimalFormat df = new DecimalFormat("#.0");

		if (speed <= 0)
			return "0K/s";
		if (speed < 1024) {
			return speed + "K/s";
		}
		if (speed < 1024 * 1024) {
			return df.format(speed / (1024.0)) + "M/s";
		}
		return df.format(speed / (1024 * 1024.0)) + "G/s";
	}

	/**
	 * Counts below 10000 are printed unchanged. Below 100,000,000 they are divided by 10000 and
	 * shown with one decimal and the ten-thousand suffix; beyond that they are divided by
	 * 100,000,000 with the hundred-million suffix. Example: 123456 gives 12.3 followed by the
	 * ten-thousand suffix.
	 */
	public static String number2String(long play_count) {
		DecimalFormat df = new DecimalFormat("#.0");

		if (play_count <= 0)
			return "0";
		if (play_count < 10000) {
			return play_count + "";
		}
		if (play_count < 100000000) {
			return df.format(play_count / (10000.0)) + "万";
		}
		return df.format(play_count / (100000000.0)) + "亿";
	}

	/**
	 * 
	 * @param context
	 * @param timeMillis
	 *            单位是毫秒
	 * @return
	 */
	public static String getDataStr(Context context, long timeMillis) {
		
		if(timeMillis <= 0){
			return "";
		}

		Date today = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(today);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long todayMill = c.getTimeInMillis(); // 当天Date毫秒.
		long intervalMill = todayMill - timeMillis; // 两个时间差值
		if (intervalMill < 0) {
			return context.getResources().getString(
					R.string.fragment_manage_download_today);
		} else if (intervalMill < 24 * 60 * 60 * 1000) {
			return context.getResources().getString(
					R.string.fragment_manage_download_yesterdy);
		} else {
			int intervalDay = (int) (intervalMill / (24 * 60 * 60 * 1000)) + 1;
			return String.format(
					context.getResources().getString(
							R.string.fragment_manage_download_before_days),
					intervalDay);
		}
	}

    /**
     * Maps each display status to its label. Patch update reuses the update label, and a null
     * argument or an unlisted status gives an empty string.
     */
    public static String getStringByAppStatusDis(Context context,
			Const.AppStatusDis appStatusDis) {
		if (context == null || appStatusDis == null) {
			return "";
		}
		if (AppStatusDis.AppStatusDis_Download.equals(appStatusDis)) {
			return context.getResources().getString(
					R.string.app_detail_download_download);
		} else if (AppStatusDis.AppStatusDis_Open.equals(appStatusDis)) {
			return context.getResources().getString(
					R.string.app_detail_download_open);
		} else if (AppStatusDis.AppStatusDis_Update.equals(appStatusDis)) {
			return context.getResources().getString(
					R.string.app_detail_download_update);
		} else if (AppStatusDis.AppStatusDis_Patch_Update.equals(appStatusDis)) {
				return context.getResources().getString(
						R.string.app_detail_download_update);
		} else if (AppStatusDis.AppStatusDis_Installing.equals(appStatusDis)) {
			return context.getResources().getString(
					R.string.app_detail_download_installing);
		} else if (AppStatusDis.AppStatusDis_Install.equals(appStatusDis)) {
			return context.getResources().getString(
					R.string.app_detail_download_install);
		} else if (AppStatusDis.AppStatusDis_Pause.equals(appStatusDis)) {
			return context.getResources().getString(
					R.string.app_detail_download_pause);
		} else if (AppStatusDis.AppStatusDis_Continue.equals(appStatusDis)) {
			return context.getResources().getString(
					R.string.app_detail_download_continue);
		} else if (AppStatusDis.AppStatusDis_Retry.equals(appStatusDis)) {
			return context.getResources().getString(
					R.string.app_detail_download_retry);
		} else if (AppStatusDis.AppStatusDis_Patching.equals(appStatusDis)) {
			return context.getResources().getString(
					R.string.app_detail_download_patching);
		} else if (AppStatusDis.AppStatusDis_Appointment.equals(appStatusDis)) {
			return context.getResources().getString(
					R.string.order_download);
		}else if (AppStatusDis.AppStatusDis_Appointmented.equals(appStatusDis)) {
			return context.getResources().getString(
					R.string.app_detail_download_appointmented);
		} else if (AppStatusDis.AppStatusDis_Waiting.equals(appStatusDis)) {
			return context.getResources().getString(R.string.waiting);
		} else {
			return "";
		}
	}

	/**
	 * Decides the button state for an app by combining checkAppStatus with any download task for
	 * the same package and version. Without a task, an appointment app shows appointment, and
	 * otherwise the install status decides. With a task, a pending appointment whose begin time is
	 * still ahead wins; otherwise the task's state value decides, and several cases call
	 * setTaskWithNewInfo to refresh the stored task. A null appinfo shows download.
	 */
	public static AppStatusDis checkAppStatusDis(MobileAppInfo appinfo) {
		if (appinfo == null) {
			return Const.AppStatusDis.AppStatusDis_Download;
		}
		String packageName = appinfo.getPackageName();
		long versionCode = appinfo.getVersionCode();
		String versionName = appinfo.getVersionName();
		long patchVersion = appinfo.getTargetApkPatchVersion();

		AppStatusDis currAppStatusDis = Const.AppStatusDis.AppStatusDis_Download;

		final String oldApkMd5 = appinfo.getDiffoldapkfilemd5();
		// 1. 客户端装机信息
		int appStatus = checkAppStatus(packageName, versionCode, patchVersion, oldApkMd5);

		// 2. 下载情况
		DownloadTask task = HiCommonService
				.getInstance()
				.getDownloadContext()
				.getDownloadTaskByPackageNameAndVersionCode(packageName,
						versionCode);
				

		File saveFile = null;
		if (task != null) {
			saveFile = task.getSaveFile();
		}
		if (task == null) {
			if(appinfo.isAppointmentApp()){
				currAppStatusDis = AppStatusDis.AppStatusDis_Appointment;
			}else if (appStatus == 0) {
				currAppStatusDis = Const.AppStatusDis.AppStatusDis_Download;
			} else if (appStatus == 1) {
				// task 为null的情况下直接显示打开
				currAppStatusDis = Const.AppStatusDis.AppStatusDis_Open;
			} else if (appStatus == 2) {
				// task 为null,判断装机需要显示升级的
				currAppStatusDis = Const.AppStatusDis.AppStatusDis_Update;
			}else if (appStatus == 3) {
				// task 为null,且本地检测到为增量更新
				boolean updateTypeFlag = false;
				// Patch update is offered only when the patch has a non-zero size and a URL that
				// java.net.URL accepts; otherwise a full update is shown.
				String patchUrl = appinfo.getPatchUrl();
				if (appinfo.getPatchFileSize() != 0 && !TextUtils.isEmpty(patchUrl)) {
					try {    
						// Constructed only to validate the URL syntax; the object is discarded.
						new URL(patchUrl);
						updateTypeFlag = true;
					}	catch (MalformedURLException e) {
					}
				}
				if (updateTypeFlag) {
					currAppStatusDis = Const.AppStatusDis.AppStatusDis_Patch_Update;	
				}else{
					currAppStatusDis = Const.AppStatusDis.AppStatusDis_Update;	
				}
			}
		} else {
			if(task.isAppointmentTask()&&appinfo.isAppointmentApp()&&task.getAppointmentBeginTime() > System.currentTimeMillis()){
				currAppStatusDis = Const.AppStatusDis.AppStatusDis_Appointmented;
			}else {
				int state = task.getState().getStateValue();
				// State 0 splits into waiting, when the task id is in HiAppBaseStore.WaitingTask,
				// and paused otherwise.
				if (state == 0) {
					DownloadTask waitingTask = HiAppBaseStore.WaitingTask.get(task
							.getTaskId());
					if (waitingTask == null) {
						currAppStatusDis = Const.AppStatusDis.AppStatusDis_Pause;
					} else {
						currAppStatusDis = Const.AppStatusDis.AppStatusDis_Waiting;
					}
				} else if (state == 6) {
					// installStatus 0 with the file still on disk means the package is ready to
					// install; genre "0" is the value installClick writes on its silent path and
					// is shown as installing.
					if (task.getInstallStatus() == 0 && saveFile != null
							&& saveFile.exists()) {
						if (String.valueOf(0).equals(task.getGenreInfo())) {
							currAppStatusDis = Const.AppStatusDis.AppStatusDis_Installing;
						} else {
							currAppStatusDis = Const.AppStatusDis.AppStatusDis_Install;
						}
					} else {
						// Past this point the file is gone or an install was recorded, so the
						// current install status decides; a missing file for an app that is not
						// installed falls back to download.
						if (appStatus == 0) {
							if (saveFile != null && saveFile.exists()) {
								currAppStatusDis = Const.AppStatusDis.AppStatusDis_Install;
							} else {
								currAppStatusDis = Const.AppStatusDis.AppStatusDis_Download;
								setTaskWithNewInfo(task, appinfo);
							}
						} else if (appStatus == 1) {
							currAppStatusDis = Const.AppStatusDis.AppStatusDis_Open;
						} else if (appStatus == 2) {
							currAppStatusDis = Const.AppStatusDis.AppStatusDis_Update;
							setTaskWithNewInfo(task, appinfo);
						} else if (appStatus == 3) {
							if (task.isPatchTask()) {
								currAppStatusDis = AppStatusDis.AppStatusDis_Patch_Update;
							}else{
								currAppStatusDis = Const.AppStatusDis.AppStatusDis_Update;
							}
							setTaskWithNewInfo(task, appinfo);
						}else {
							currAppStatusDis = Const.AppStatusDis.AppStatusDis_Download;
							setTaskWithNewInfo(task, appinfo);
						}
					}
				} else if (state == 9) {
					currAppStatusDis = AppStatusDis.AppStatusDis_Patching;
				} else if (state == 1) {
					currAppStatusDis = Const.AppStatusDis.AppStatusDis_Continue;
				} else if (state == 2) {
					currAppStatusDis = Const.AppStatusDis.AppStatusDis_Retry;
				} else {
					currAppStatusDis = Const.AppStatusDis.AppStatusDis_Download;
				}
			}

		}
		HiLog.d("CEXX ---> checkAppStatusDis ---> resultAppStatusDis : "
				+ currAppStatusDis + " versioncode:" + versionCode
				+ " versionName:" + versionName + " packagename:" + packageName);

		return currAppStatusDis;
	}
	
	/**
	 * Refreshes URLs and package data on a task saved as an appointment whose app is no longer an
	 * appointment app; other tasks are left untouched. The tracking values come from the log
	 * string stored as the icon cache path, so the new URLs carry the same parent and prize data
	 * as before.
	 */
	private static void setTaskWithNewInfo(DownloadTask task, MobileAppInfo mobileAppInfo) {
		if(task != null && mobileAppInfo != null){
			if(task.isAppointmentTask()&&!mobileAppInfo.isAppointmentApp()){//上次下载的是预约
				String [] logParams = processDownloadTaskLog(task.getIconCachePath());
				String parent = logParams[0];
				String parent_msg = logParams[1];
				String prizeinfo = logParams[2];
				task.setAppDownloadUrl(getRealDownloadUrl(mobileAppInfo.getDownloadUrl(), parent, parent_msg, prizeinfo, task.getDownloadType()));
				task.setDeveloper("MD5:" + mobileAppInfo.getMd5Sign());
				task.setPatchUrl(getRealDownloadUrl(mobileAppInfo.getPatchUrl(), parent, parent_msg, prizeinfo, task.getDownloadType()));
				task.setTargetApkPatchVersion(mobileAppInfo.getTargetApkPatchVersion());
				task.setPatchMd5(mobileAppInfo.getPatchMd5());
				task.setAppSize(mobileAppInfo.getPackageSize());
			}
		}
		
	}

	/**
	 * Formats as yyyy-MM-dd in the default locale and time zone.
	 */
	public static String formatLongTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date(time));
	}

	/**
	 * Converts an HTML fragment to plain text. Newlines are turned into <br/> first, because
	 * Html.fromHtml treats raw newlines as whitespace and would merge the lines. Empty input gives
	 * an empty string; on failure the input is returned with the <br/> substitution already
	 * applied.
	 */
	public static String stringCovert(String pre) {
		if (TextUtils.isEmpty(pre)) {
			return "";
		} else {
			try {
				pre = pre.replace("\n", "<br/>");
				Spanned spannable = Html.fromHtml(pre);
				return spannable.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return pre;
		}
	}

	/**
	 * Cleans the name and description of one entry in place; null entries are skipped, and so is a
	 * null list in the method below.
	 */
	private static void stringCovertMobileInfo(MobileAppInfo mobileAppInfo) {
		if (mobileAppInfo == null) {
			return;
		}
		mobileAppInfo.setName(stringCovert(mobileAppInfo.getName()));
		mobileAppInfo.setDescription(stringCovert(mobileAppInfo.getDescription()));
	}

	public static void stringCovertMobileInfoList(List<MobileAppInfo> mobileAppInfos) {
		if (mobileAppInfos == null) {
			return;
		}
		for (MobileAppInfo mobileAppInfo : mobileAppInfos) {
			stringCovertMobileInfo(mobileAppInfo);
		}
	}

	/**
	 * Checks the active network through HiAppBaseStore.context; the context argument is not used.
	 * True only when an active network exists and reports connected.
	 */
	public static boolean isNetWorkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) HiAppBaseStore.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm.getActiveNetworkInfo()!=null && cm.getActiveNetworkInfo().isConnected()){
			return true;
		}
		return false;
	}

	/**
	 * Reads four system properties and returns false when any of them equals "1"; otherwise true,
	 * including when none can be read.
	 */
	public static boolean isServerSafe(Context context) {
		String cmcc_test = getProp("ro.hmct.cmcc.test");
		String ct_test = getProp("ro.hmct.ct.test");
		String cu_test = getProp("ro.hmct.cu.test");
		String cta_test = getProp("ro.hmct.cta.test");
		Log.d("isServerSafe", "isServerSafe: cmcc:" + cmcc_test + " ct:" + ct_test + " cu:" + cu_test + " cta:" + cta_test);
		return !("1".equals(cmcc_test) || "1".equals(ct_test) || "1".equals(cu_test) || "1".equals(cta_test));
	}

	/**
	 * Calls the hidden android.os.SystemProperties.get(String) through reflection; a reflection
	 * failure gives an empty string.
	 */
	private static String getProp(String key){
		String result = "";
		try {
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Method method = clazz.getMethod("get",new Class[]{String.class});
			result = String.valueOf(method.invoke(null,key));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static int getSysVersion() {

		return Build.VERSION.SDK_INT;
	}

	/**
	 * Publishes the size of HiAppBaseStore.updateList, so it must run after that list has been
	 * filled. A sticky broadcast carries the count and the component of the class registered as
	 * "start", so a receiver that registers later still gets the last value. A second broadcast on
	 * the package-scoped action from getUpdateChangeAction carries the same count for this app's
	 * own receivers.
	 */
	public static void changeIconNum(){
		int count = HiAppBaseStore.updateList.size();
		Log.d("hxyyzx", "count="+count);
		Intent intent = new Intent("com.zalmevik.intent.unread_changed");
		intent.putExtra("unread_number", count);
		intent.putExtra("unread_component", new ComponentName(
				HiAppBaseStore.mApp.getPackageName(),HiAppBaseStore.parterNeedsClass.get("start")));
		intent.setData(Uri.parse("class:"
				+ HiAppBaseStore.parterNeedsClass.get("start")));
		HiAppBaseStore.mApp.sendStickyBroadcast(intent);

		Intent updateIntent = new Intent(UtilTools.getUpdateChangeAction(HiAppBaseStore.mApp));
		updateIntent.putExtra("unread_number", count);
		HiAppBaseStore.mApp.sendBroadcast(updateIntent);
	}
	/**
	 * Starts installing a downloaded task. An installStatus of 1 is reset to 0 first, so the
	 * status check treats the task as not yet installed. With permission level 0 the task is
	 * marked with genre "0", shown as installing, saved, and queued for silent install if it is in
	 * state 6 with its file present; otherwise it is downloaded again. Any other permission level
	 * opens the system installer.
	 */
	public static void installClick(DownloadTask task){
		Log.d("hxyyzx", "installClick");
		if(task == null){
			return;
		}
		if(task.getInstallStatus() == 1){
			task.setInstallStatus(0);
		}
		if (HiAppBaseStore.PERMISSION == 0) {// 静默安装
			task.setGenreInfo(String.valueOf(0));
			HiCommonService.getInstance().getDownloadService().updateAllDownloadStatus(task);
			File savedPath = task.getSaveFile();
			if (task.getState().getStateValue() == 6
					&& savedPath != null && savedPath.exists()) {
				try {
					// 开始静默安装
					ScilentInstallThreadPool.addScilentInstallTask(new ScilentInstallThread(
							task.getAppPackName(), task.getAppVersion(), Integer
									.valueOf(task.getSessionId())));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// 文件删除了重新下载
				HiLog.d("installClick file delete to redownload");
				HiCommonService.getInstance().getDownloadService().doDownloadTask(task);
			}
		} else {//通用安装
			installApkBySysUI(task.getSaveFile(),task.getAppPackName());
		}
	}
	public static void installApkBySysUI(File apkFile, String packageName) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.putExtra("appPackageName", packageName);
			// setFlags replaces the flag added above, so NEW_TASK is repeated here together with
			// the grant flags.
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
					| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri apkUri = FileProvider.getUriForFile(HiAppBaseStore.mApp, HiAppBaseStore.mApp.getPackageName() + ".fileProvider", apkFile);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
			HiAppBaseStore.mApp.grantUriPermission(HiAppBaseStore.mApp.getPackageName(), apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			PackageManager packageManager = HiAppBaseStore.mApp.getPackageManager();
			List<ResolveInfo> installers = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
			if (installers != null && installers.size() > 0) {
				for (ResolveInfo resolveInfo : installers) {
					if (resolveInfo != null && resolveInfo.activityInfo != null) {
						String installPackageName = resolveInfo.activityInfo.packageName;
						HiAppBaseStore.mApp.grantUriPermission(installPackageName, apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					}
				}
			}
		} else {
			intent.setDataAndType(Uri.fromFile(apkFile),
					"application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			HiAppBaseStore.mApp.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 安装成功后处理任务
	 * @param context
	 * @param downloadTask
	 */
	public static void finishInstallProcess(final Context context,
			final DownloadTask downloadTask){
		if(downloadTask == null || context == null || !(downloadTask.getState() instanceof Finished)){
			HiLog.d("clear install apk fail,downloadTask is null!");
			return;
		}
		// This package gets its own completion toast and is excluded from the generic one below.
		if ("org.hapjs.mockup".equals(downloadTask.getAppPackName())) {
			showMyToast(context,context.getResources().getString(R.string.installfinishquickapp),false,0);
		}
		if(SettingUtils.isAutoDeleteApk(context,true)){
			// The file is checked before the deletion thread starts, so the toast reflects the
			// file as it was.
			if (downloadTask.getSaveFile().exists() && !"org.hapjs.mockup".equals(downloadTask.getAppPackName())) {
				showMyToast(context,context.getResources().getString(R.string.installfinishtip),false,0);
			}
			new Thread(){
				@Override
				public void run() {
					FileUtil.deleteDownloadFile(downloadTask);
				}
			}.start();
			DownloadNotificationManager.getInstance(HiAppBaseStore.mApp).notifyInstallFinish(downloadTask,true);
		}else{ 
			DownloadNotificationManager.getInstance(HiAppBaseStore.mApp).notifyInstallFinish(downloadTask,false);
		}
		downloadTask.setInstallStatus(1);
		HiCommonService.getInstance().getDbService().updateAllDownloadStatus(downloadTask);
		DownloadContext downloadContext = HiCommonService.getInstance().getDownloadContext();
		downloadContext.addDownloadTask(downloadTask);
		HiLog.d("finishInstallProcess DownloadTask state:" + downloadTask.getState().getStateValue() + " install :" + downloadTask.getInstallStatus() + " appName:" + downloadTask.getAppName());
		HiCommonService.getInstance().getDownloadService().reportDownloadInstallFinish(downloadTask);
		String appversion = downloadTask.getAppVersion();
		
		String appPackname = downloadTask.getAppPackName();
		String sessionId = downloadTask.getSessionId();
		MobileAppInfo appinfo = new MobileAppInfo();
		appinfo.setPackageName(appPackname);
		appinfo.setVersionName(appversion);
		try {
			appinfo.setVersionCode(Long.valueOf(sessionId));
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		HiAppBaseStore.getApplication().addLocalInstalledApps(appinfo);
		DataReportManager.getInstance().reportInstallProcess(downloadTask,true,0,"", context);
		// The counter is read before this install is counted. The auto-install dialog may be
		// offered when it is 3 or 6, and once it exceeds 7 the method returns before storing, so
		// it stays at 8. Example: a stored 3 checks the dialog and then stores 4.
		int installappcount = SettingUtils.getInstallAppCount(context);
		if (installappcount > 7) {
			return;
		}
		if (installappcount == 3||installappcount == 6) {
			boolean display = SettingUtils.isNeedShowAutoInstallDialog(context);
			if (display) {
				mHandler.post(new Runnable() {
					public void run() {
						Intent intent = new Intent(HiAppBaseStore.context,
								AutoInstallDialogActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						HiAppBaseStore.context.startActivity(intent);
					}
				});
			}
		}
		SettingUtils.setInstallAppCount(context, installappcount + 1);
	}
	
	/**
	 * Splits the log string built by the task builders back into parent, parent_msg, prizeinfo and
	 * channel, with defaults "", "", "0," and "". Example:
	 * NEWUI_LOG_JSON_PREFIX:12##home##1,42##ch gives 12, home, 1,42 and ch. split drops trailing
	 * empty parts, so an empty channel leaves three parts and keeps the default. With more than
	 * four parts, for example when parent_msg itself contains ##, only parent is taken. A string
	 * without the prefix gives all the defaults.
	 */
	public static String[] processDownloadTaskLog(String log) {
		// log = "NEWUI_LOG_JSON_PREFIX:" + parent + "##" + parent_msg + "##" + prizeinfo + "##" + channel
		String parent = "";
		String parent_msg = "";
		String prizeinfo = "0,";
		String channel = "";
		if(TextUtils.isEmpty(log)){
			return new String[]{parent,parent_msg,prizeinfo,channel};
		}
		if(log.startsWith("NEWUI_LOG_JSON_PREFIX:")){
			String extrasstr = log.substring("NEWUI_LOG_JSON_PREFIX:".length());
			String[] extras = extrasstr.split("##");
			parent = extras[0];
			if(extras.length == 2){
				parent_msg = extras[1];
			}else if(extras.length == 3){
				parent_msg = extras[1];
				prizeinfo = extras[2];
			}else if(extras.length == 4){
				parent_msg = extras[1];
				prizeinfo = extras[2];
				channel = extras[3];
			}
		}
		
		return new String[]{parent,parent_msg,prizeinfo,channel};
	}

	/**
	 * Called only after hot words have been fetched and stored.
	 */
	public interface OnHotWordsLoadListener{
		void onLoadSuccess();
	}
	/**
	 * Fetches hot words asynchronously and replaces the global HiAppBaseStore.hotWords list only
	 * with a non-empty result; a null or empty reply keeps the previous words and does not call
	 * the listener.
	 */
	public static void getHotWords(final OnHotWordsLoadListener listener){
		AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).
										getMobileHotwords(new DataRetrieveListener() {

			@Override
			public void dataRetrieved(int flag, Object result) {
				if(result == null){
					return;
				}
				MobileAppListReply resultList = (MobileAppListReply) result;
				HiLog.d("getHotWords:" + resultList.getMobileAppInfos().size());
				if(resultList.getMobileAppInfos().size() > 0){
					HiAppBaseStore.hotWords.clear();
					HiAppBaseStore.hotWords.addAll(resultList.getMobileAppInfos());
					if(listener != null){
						listener.onLoadSuccess();
					}
				}
			}
		});
	}
	/**
	 * Appends eight fixed sample entries to the reply's list, mixing info types 1 and 7, long
	 * names and JSON arrays of hot words, so layouts can be exercised without server data. Some
	 * entries share the same id.
	 */
	public static void genTestWordData(MobileAppListReply resultList){
		MobileAppInfo info = new MobileAppInfo();
		info.setName("test");
		info.setId(1066);
		info.setInfoType(1);
		info.setIfcanexpand(true);
		resultList.getMobileAppInfos().add(info);

		info = new MobileAppInfo();
		info.setId(1041);
		info.setName("testasdfasdffffffffffffffffffffffffffffffffffffffffffffffmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmm");
		info.setInfoType(1);
		info.setIfcanexpand(true);
		resultList.getMobileAppInfos().add(info);

		info = new MobileAppInfo();
		info.setId(1067);
		info.setName("call");
		info.setInfoType(1);
		resultList.getMobileAppInfos().add(info);

		info = new MobileAppInfo();
		info.setId(1046);
		info.setName("hell");
		info.setInfoType(1);
		resultList.getMobileAppInfos().add(info);

		info = new MobileAppInfo();
		info.setId(1046);
		info.setName("testasdfasdffffffffffffffffffffffffffffffffffffffffffffffmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmm");
		info.setInfoType(7);
		info.setIfcanexpand(true);
		info.setHotwords("[\"963\",\"456\",\"789\",\"000\",\"111\",\"222\",\"333\",\"444\",\"555\",\"666\",\"777\",\"888\"]");
		resultList.getMobileAppInfos().add(info);

		info = new MobileAppInfo();
		info.setId(1050);
		info.setName("ha");
		info.setIfcanexpand(false);

		info.setInfoType(1);
		resultList.getMobileAppInfos().add(info);

		info = new MobileAppInfo();
		info.setId(1065);
		info.setName("youxi");
		info.setInfoType(1);
		resultList.getMobileAppInfos().add(info);

		info = new MobileAppInfo();
		info.setId(1046);
		info.setName("应用");
		info.setInfoType(7);
		info.setHotwords("[\"123\",\"456\",\"789\",\"000\",\"111\",\"222\",\"333\",\"444\",\"555\",\"666\",\"676\",\"686\",\"696\",\"6106\"]");
		resultList.getMobileAppInfos().add(info);
	}
	
	/**
	 * 检测服务是否启动
	 * @param context
	 * @param cls
	 * @return
	 */
	public static boolean isServiceRunning(Context context, Class<?> cls) {
		ActivityManager activityManager = (ActivityManager) context.
				getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceInfos = 
				activityManager.getRunningServices(Integer.MAX_VALUE);
		if(serviceInfos == null || serviceInfos.size() == 0){
			return false;
		}
		boolean isRunning = false;
		for(int i = 0; i < serviceInfos.size(); i++){
			if(serviceInfos.get(i).service.getClassName().equals(cls.getName())){
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * Package-qualified actions for starting or stopping the message service; notifyMessageService
	 * picks one of them.
	 */
	public static final String ACTION_STOP_MESSAGE_SERVICE="com.zalmevik.hiphone.base.MessageService.stop";
	public static final String ACTION_START_MESSAGE_SERVICE="com.zalmevik.hiphone.base.MessageService.start";
	/**
	 * Sends the start action when either settings provider allows push messages, and the stop
	 * action otherwise.
	 */
	public static void notifyMessageService(Context context){
		Intent intent=new Intent();
		if(UtilTools.canPushMessageStore(context)||UtilTools.canPushMessageGame(context)){
			intent.setAction(ACTION_START_MESSAGE_SERVICE);
		}else {
			intent.setAction(ACTION_STOP_MESSAGE_SERVICE);
		}
		context.sendBroadcast(intent);
	}

	/**
	 * Reads the first row of another app's settings provider and returns true when its
	 * NotifyGameApp column is non-zero. A missing provider gives a null cursor and false, and any
	 * query or column error also gives false. canPushMessageGame does the same against a second
	 * provider.
	 */
	public static boolean canPushMessageStore(Context context){
		try{
			Uri appStoreSetting=Uri.parse("content://com.zalmevik.hiphone.appstore.appsetting/appsetting");
			Cursor cursor=context.getContentResolver().query(appStoreSetting, null, null, null, null);
			int notifyAutoUpdate=0;
			if(cursor!=null&&cursor.moveToNext()){
				notifyAutoUpdate=cursor.getInt(cursor.getColumnIndex("NotifyGameApp"));
			}
			if(cursor!=null){
				cursor.close();
			}
			return notifyAutoUpdate!=0;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	public static boolean canPushMessageGame(Context context){
		try{
			Uri appStoreSetting=Uri.parse("content://com.zalmevik.hiphone.gamecenter.appsetting/appsetting");
			Cursor cursor=context.getContentResolver().query(appStoreSetting, null, null, null, null);
			int notifyAutoUpdate=0;
			if(cursor!=null&&cursor.moveToNext()){
				notifyAutoUpdate=cursor.getInt(cursor.getColumnIndex("NotifyGameApp"));
			}
			if(cursor!=null){
				cursor.close();
			}
			return notifyAutoUpdate!=0;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * Hands notification building to DownloadNotificationManager.
	 */
	public static void makeNotification(Context context, List<MobileAppInfoUpgrade> updateList) {
		DownloadNotificationManager.makeNotification(context, updateList);
	}
	
	
	/**
	 * Returns a copy of the bitmap with rounded corners, with the radius taken from
	 * R.dimen.demen_5. The rounded rectangle is drawn first as a mask, and SRC_IN then keeps only
	 * the bitmap pixels that fall inside it.
	 */
	private static Bitmap reCreateBitmap(Bitmap bitmap) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Bitmap roundBitmap = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);// 创建更改bitmap
		Canvas canvas = new Canvas(roundBitmap);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rect2 = new RectF(rect);
		float roundPx = HiAppBaseStore.getApplication().getResources()
				.getDimensionPixelOffset(R.dimen.demen_5);
		canvas.drawRoundRect(rect2, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, null, rect2, paint);
		return roundBitmap;
	}
	/**
	 * Null gives the default app icon from resources; any other drawable must be a BitmapDrawable,
	 * because it is cast without a check.
	 */
	public static Bitmap drawable2Bitmap(Context mContext,Drawable mDrawable){
		if(mDrawable == null){
			return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_app_default);
		}
		return ((BitmapDrawable) mDrawable).getBitmap();
	}
	
	/**
	 * Opens the screen for a list item according to its info type: 0 and 2 app detail, 1 topic
	 * detail, 3 the game ranking list, 4 and 11 web pages, 6 a deep link, 9 benefits, 12 a coupon,
	 * and 15 to 19 LevelBaseActivity with levels 1 to 5. Unlisted types do nothing. The ranking
	 * and coupon intents carry no NEW_TASK flag, so for those types the context must be an
	 * activity.
	 */
	public static void newJumpInfoType(MobileAppInfo currentMobileAppInfo,String parent_msg,
			Context context,String parent,boolean isWash,TabInfo mTabInfo) {
		if(currentMobileAppInfo == null){
			HiLog.d(TAG,"newJumpInfoType info is null");
			return;
		}
		HiLog.d("hxyyzx", "getInfoType="+currentMobileAppInfo.getInfoType());
		if(currentMobileAppInfo.getInfoType() == 0){
			clickToDetail(context, currentMobileAppInfo, parent,parent_msg,isWash,-1,mTabInfo);
		}else if (currentMobileAppInfo.getInfoType() == 1) {
			TopicDetailActivity.newIntent(context, currentMobileAppInfo.getId(),parent,parent_msg,mTabInfo);
		}else if (currentMobileAppInfo.getInfoType() == 2) {
			clickToDetail(context, currentMobileAppInfo, parent,parent_msg,isWash,-1,mTabInfo);
		} else if (currentMobileAppInfo.getInfoType() == 3) {
			Intent mIntent = new Intent(context,GameRankingListActivity.class);
			context.startActivity(mIntent);
		}else if (currentMobileAppInfo.getInfoType() == 4) {
			// The page URL is downloadUrl when present, otherwise url.
			String tempUrl = currentMobileAppInfo.getDownloadUrl();
			if (TextUtils.isEmpty(tempUrl)) {
				tempUrl = currentMobileAppInfo.getUrl();
			}
			Log.d("hxyyzx", "MobileAppInfo.INFO_TYPE_LIST_URL:"+tempUrl);
			Intent intent = new Intent(context, AppWebViewActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("parent_type", parent);
			intent.putExtra("parent_msg", parent_msg);
			// With urltype 1 the page opens as a quick app, but only when QuickAppManager does not
			// show its own dialog first.
			if (currentMobileAppInfo.getUrltype() == 1) {
				intent.putExtra("KEY_IS_QUICK_APP", true);
				boolean isShowQuickAppDialog = QuickAppManager.getInstance().isShowQuickAppDialog(context,parent,parent_msg);
				if (!isShowQuickAppDialog) {
					intent.putExtra("appurl", tempUrl);
					context.startActivity(intent);
				}
			}else {
				intent.putExtra("appurl", tempUrl);
				intent.putExtra("app_url_name", currentMobileAppInfo.getName());
				context.startActivity(intent);
			}
			BusinessLogReport.reportAppListView(mTabInfo, parent,parent_msg, "37", String.valueOf(currentMobileAppInfo.getId()));
		}else if (currentMobileAppInfo.getInfoType() == 6) {
			// If the deep link cannot be opened, the app detail page is shown instead, with the
			// same extras clickToDetail uses.
			try {
				Intent openIntent = new Intent(Intent.ACTION_VIEW);
				openIntent.setData(Uri.parse(currentMobileAppInfo.getDeeplink()));
				openIntent.putExtra(CDEConst.THIRD_ENTRY_KEY_ISINSIDE, true);
				context.startActivity(openIntent);
				BusinessLogReport.reportAppListView(mTabInfo, parent,parent_msg, "43", currentMobileAppInfo.getDeeplink());
			} catch (Exception e) {
				e.printStackTrace();
				Intent intent = new Intent(context, AppDetailActivity.class);
				intent.putExtra("packageName", currentMobileAppInfo.getPackageName());
				intent.putExtra("owner", currentMobileAppInfo.getOwner());
				intent.putExtra("attachdata", currentMobileAppInfo.getAttachdata());
				intent.putExtra("parent_type", parent);
				intent.putExtra("parent_msg", parent_msg);
				intent.putExtra("from", -1);
				intent.putExtra("PARAME_TAB_INFO",mTabInfo);
				intent.putExtra("iswash", isWash);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} else if (currentMobileAppInfo.getInfoType() == 9){
			if(HiAppBaseStore.getApplication() != null && HiAppBaseStore.getApplication().isStore() && HiAppBaseStore.mobileSysConfigReply.isOpenBenifitsByGame()){
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.putExtra("thirdPackageName",context.getPackageName());
					intent.setData(Uri.parse("gamecenter://benifits"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					return;
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			Intent intent = new Intent(context, BenifitsActivity.class);
			intent.putExtra("parent_type", parent);
			intent.putExtra("parent_msg", parent_msg);
			intent.putExtra("PARAME_TAB_INFO",mTabInfo);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}else if (currentMobileAppInfo.getInfoType() == 11) {
			// URL fallback order: objecturl, then url, then downloadUrl.
			String tempUrl = currentMobileAppInfo.getObjecturl();
			if (TextUtils.isEmpty(tempUrl)) {
				tempUrl = currentMobileAppInfo.getUrl();
			}
			if (TextUtils.isEmpty(tempUrl)) {
				tempUrl = currentMobileAppInfo.getDownloadUrl();
			}
			Log.d("hxyyzx", "MobileAppInfo.INFO_TYPE_AWARD_ACTIVITY:"+tempUrl);
			Intent intent = new Intent(context, AppWebViewActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("parent_type", parent);
			intent.putExtra("appurl", tempUrl);
			intent.putExtra("app_url_name", currentMobileAppInfo.getName());
			context.startActivity(intent);
			BusinessLogReport.reportAppListView(mTabInfo, parent,parent_msg, "37", String.valueOf(currentMobileAppInfo.getId()));
		}else if (currentMobileAppInfo.getInfoType() == 12){
			Intent intent = new Intent(context, CouponDetailActivity.class);
			intent.putExtra("parent_type", parent);
			intent.putExtra("parent_msg", parent_msg);
			intent.putExtra("PARAME_TAB_INFO",mTabInfo);
			intent.putExtra("couponId", String.valueOf(currentMobileAppInfo.getId()));
			context.startActivity(intent);
		}else if(currentMobileAppInfo.getInfoType() == 15){
			// Builds a one-off TabInfo from the item's id and name with type 1, so the level page
			// can report it as its tab.
			TabInfo 	mTabInfo_ = new TabInfo();
			mTabInfo_.setObjectid(currentMobileAppInfo.getId());
			mTabInfo_.setTabname(currentMobileAppInfo.getName());
			mTabInfo_.setTabtype(1);
			LevelBaseActivity.start(context,1,currentMobileAppInfo.getName(),mTabInfo_);
		} else if (currentMobileAppInfo.getInfoType() == 16) {
			LevelBaseActivity.start(context, 2, currentMobileAppInfo.getName(), null);
		} else if (currentMobileAppInfo.getInfoType() == 17) {
			LevelBaseActivity.start(context, 3, currentMobileAppInfo.getName(), null);
		} else if (currentMobileAppInfo.getInfoType() == 18) {
			LevelBaseActivity.start(context, 4, currentMobileAppInfo.getName(), null);
		} else if (currentMobileAppInfo.getInfoType() == 19) {
			LevelBaseActivity.start(context, 5, currentMobileAppInfo.getName(), null);
		}
	}
	
	public static void clickToDetail(Context context,MobileAppInfo info,String parent,String parent_msg,boolean isWash,int from,TabInfo mTabInfo){
		if(info != null && info.isAppointmentApp() && !TextUtils.isEmpty(info.getAppointmentUrl())){
			Intent intent = new Intent(context, AppWebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("mobileappinfo", info);
			intent.putExtras(bundle);
			intent.putExtra("parent_type", parent);
			intent.putExtra("parent_msg", parent_msg);
			intent.putExtra("appurl", info.getAppointmentUrl());
			intent.putExtra("app_url_name", info.getName());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			BusinessLogReport.reportAppListView(mTabInfo, parent,parent_msg, "37", String.valueOf(info.getId()));
		}else{
			if (!TextUtils.isEmpty(parent) && "40".equals(parent)) {
				try {
					Log.d("gameplugin", "clickToDetail（） getPackageName="+info.getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.putExtra("thirdPackageName",context.getPackageName());
					intent.setData(Uri.parse("gamecenter://details?id="+info.getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					return;
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(HiAppBaseStore.getApplication() != null && HiAppBaseStore.getApplication().isStore() && HiAppBaseStore.mobileSysConfigReply.isOpenDetailByGame() && info.isGameApp()){
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.putExtra("thirdPackageName",context.getPackageName());
					intent.setData(Uri.parse("gamecenter://details?id="+info.getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					return;
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			Intent intent = new Intent(context, AppDetailActivity.class);
			if (info != null) {
				intent.putExtra("appId", info.getId());
				intent.putExtra("packageName", info.getPackageName());
				intent.putExtra("owner", info.getOwner());
				intent.putExtra("attachdata", info.getAttachdata());
			}
			intent.putExtra("parent_type", parent);
			intent.putExtra("parent_msg", parent_msg);
			intent.putExtra("from", from);
			intent.putExtra("PARAME_TAB_INFO",mTabInfo);
			intent.putExtra("iswash", isWash);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Formats a download count with resource units. Below 10000 it is a whole number. From 10000
     * it is divided by 10000 and shown with two decimals and the wan unit, and when that quotient
     * is still at least 10000 it is divided again and given the yin unit. Example: 25000 gives
     * 2.50 followed by the wan unit and the count unit. String.format uses the default locale, so
     * the decimal separator follows the device language.
     */
    public static String downloadCountToString(Context context,long downCount) {
    	String unitW = context.getResources().getString(R.string.app_detail_unit_wan);
    	String unitY = context.getResources().getString(R.string.app_detail_unit_yin);
    	String unitCount = context.getResources().getString(R.string.app_detail_unit_download_count);

    	String patten = "%." + 0 + "f" +unitCount;
    	float f = 1f * downCount;
    	if (f>=10000.0f) {
            f = f/10000;
            patten = "%." + 2 + "f" + unitW + unitCount;
            if (f>=10000) {
            	f = f/10000;
            	patten = "%." + 2 + "f" +unitY + unitCount;
    		}
		}
		return String.format(patten, f);
    }
    /**
     * Same rules as the overload above; isAppointment switches the trailing unit from download
     * count to appointment count.
     */
    public static String downloadCountToString(Context context,long downCount,boolean isAppointment) {
    	String unitW = context.getResources().getString(R.string.app_detail_unit_wan);
    	String unitY = context.getResources().getString(R.string.app_detail_unit_yin);
    	String unitCount;
    	if (isAppointment) {
    		unitCount = context.getResources().getString(R.string.app_detail_unit_appointment_count);
    	}else {
    		unitCount= context.getResources().getString(R.string.app_detail_unit_download_count);
    	}
    	String patten = "%." + 0 + "f" +unitCount;
			float f = 1f * downCount;
			if (f>=10000.0f) {
				f = f/10000;
				patten = "%." + 2 + "f" +unitW+ unitCount;
				if (f>=10000) {
					f = f/10000;
					patten = "%." + 2 + "f" +unitY+ unitCount;
				}
			}
		return String.format(patten, f);
    }

	/**
	 * Sets the task's download URL to the chosen URL while carrying over the CPD flag parameter
	 * and the tail of the task's original URL. The first CPD source label writes the flag as 1,
	 * while wash and the second CPD label write 0. The ordinary label keeps the chosen URL, except
	 * that an original flag of 1 is rewritten to 0. If the flag is the last parameter, split
	 * yields one part, the [1] access throws, and the catch leaves the chosen URL unchanged.
	 */
	private static void splitMergeUrl(DownloadTask downloadTask,CPDListener cpdListener,final int position,final boolean extraInfoIsWash,String tempAppDownloadUrl,int downloadType,String downloadSource){
		try {
			// The original already carries the flag: everything after the flag is appended to the
			// chosen URL behind the new flag value.
			if (!TextUtils.isEmpty(downloadTask.getAppDownloadUrl()) && downloadTask.getAppDownloadUrl().contains("&ifbaiducpd=0")) {
				Log.d("hxyyzx", "&ifbaiducpd=0");
				String[] tempUrlList = downloadTask.getAppDownloadUrl().split("&ifbaiducpd=0");
				if ("baiducpd".equals(downloadSource)) {
					tempAppDownloadUrl =  tempAppDownloadUrl+ "&ifbaiducpd=1"+ tempUrlList[1];
				}
				else if("wash".equals(downloadSource) || "wankacpd".equals(downloadSource) ){
					tempAppDownloadUrl =  tempAppDownloadUrl+ "&ifbaiducpd=0"+ tempUrlList[1];
				}
			} else if (!TextUtils.isEmpty(downloadTask.getAppDownloadUrl()) && downloadTask.getAppDownloadUrl().contains("&ifbaiducpd=1")){
				Log.d("hxyyzx", "&ifbaiducpd=1");
				String[] tempUrlList = downloadTask.getAppDownloadUrl().split("&ifbaiducpd=1");
				if ("baiducpd".equals(downloadSource)) {
					tempAppDownloadUrl =  tempAppDownloadUrl+ "&ifbaiducpd=1"+ tempUrlList[1];
				}
				else if("wash".equals(downloadSource) || "wankacpd".equals(downloadSource)){
					tempAppDownloadUrl =  tempAppDownloadUrl+ "&ifbaiducpd=0"+ tempUrlList[1];
				}else{
					tempAppDownloadUrl = tempUrlList[0] + "&ifbaiducpd=0" + tempUrlList[1];
				}
			} else {
				Log.d("hxyyzx", "ifbaiducpd!=0&&ifbaiducpd!=1");
				// No flag yet: it is inserted just before downtype=. For instance, an original
				// h?id=7&downtype=0&parent=5 with a wash URL w?x gives w?x, then the flag set to
				// 0, then &downtype=0&parent=5.
				if(!TextUtils.isEmpty(downloadTask.getAppDownloadUrl()) && downloadTask.getAppDownloadUrl().contains("downtype=")){
					String[] tempUrlList = downloadTask.getAppDownloadUrl().split("downtype=");
					if ("baiducpd".equals(downloadSource)) {
						if(tempAppDownloadUrl.endsWith("&")){
							tempAppDownloadUrl =  tempAppDownloadUrl + "ifbaiducpd=1&downtype=" + tempUrlList[1];
						}else{
							tempAppDownloadUrl =  tempAppDownloadUrl+ "&ifbaiducpd=1&downtype=" + tempUrlList[1];
						}
					}else if("wash".equals(downloadSource)  || "wankacpd".equals(downloadSource)){
						if(tempAppDownloadUrl.endsWith("&")){
							tempAppDownloadUrl =  tempAppDownloadUrl + "ifbaiducpd=0&downtype=" + tempUrlList[1];
						}else{
							tempAppDownloadUrl =  tempAppDownloadUrl+ "&ifbaiducpd=0&downtype=" + tempUrlList[1];
						}
					}else{
						if(tempUrlList[0].endsWith("&")){
							tempAppDownloadUrl = tempUrlList[0] + "ifbaiducpd=0&downtype=" + tempUrlList[1];
						}else{
							tempAppDownloadUrl = tempUrlList[0] + "&ifbaiducpd=0&downtype=" + tempUrlList[1];
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(downloadTask != null){
			downloadTask.setAppDownloadUrl(tempAppDownloadUrl);
			// The developer field holds the "MD5:" value from the original app data; for a
			// replaced source it is cleared, so that value is no longer attached to the task.
			if ("baiducpd".equals(downloadSource) || "wash".equals(downloadSource)  || "wankacpd".equals(downloadSource)) {	// 清除MD5校验信息
				downloadTask.setDeveloper("");
				
			}
		}
	}
	
	/**
	 * Action names are prefixed with the package name, so each build of the app broadcasts on its
	 * own action.
	 */
	private static String getDownloadTaskActionName(Context context){
		return context.getPackageName() + ".appsetting.downloadtask";
	}
	
	public static String getNewDownloadTaskActionName(Context context){
		return context.getPackageName() + ".downloadtask.newtask";
	}
	
	public static String getUpdateChangeAction(Context context){
        return context.getPackageName() + ".update.unread_changed";
	}
	
	/**
	 * 发送下载状态变化广播
	 * @param context
	 * @param task
	 * @param status
	 */
	public static void sendDownloadTaskStatus(Context context,DownloadTask task,int status){
		if(HiCommonService.getInstance().getDownloadContext().getDownloadTaskByPackageNameAndVersionCode(task.getAppPackName(), Integer.parseInt(task.getSessionId())) == null){
			HiLog.d("sendDownloadTaskStatus","sendDownloadTaskStatus:" + task.getInstallStatus() + " " + task.getState().getStateValue());
			return;
		}
		MobileAppInfo info = new MobileAppInfo();
		String packageName = task.getAppPackName();
		long versionCode = Long.parseLong(task.getSessionId());
		info.setVersionCode(versionCode);
		info.setPackageName(packageName);
		Intent sendIntent = new Intent(getDownloadTaskActionName(context));
		sendIntent.putExtra("appId", task.getAppId());
		sendIntent.putExtra("packageName", task.getAppPackName());
		sendIntent.putExtra("versionCode", versionCode);
		sendIntent.putExtra("version", task.getAppVersion());
		sendIntent.putExtra("appName", task.getAppName());
		sendIntent.putExtra("iconUrl", task.getAppIconUrl());
		sendIntent.putExtra("progress", (int)task.getProgress());
		sendIntent.putExtra("speed", task.getSpeed());
		sendIntent.putExtra("status", status);
		context.sendBroadcast(sendIntent);
		try {
			JSONObject json = new JSONObject();
			json.put("status", status);
			json.put("progress", (int)task.getProgress());
			json.put("packagename", task.getAppPackName());
			json.put("versioncode", versionCode);
			json.put("speed", task.getSpeed());
			DownloadProcessUtil.notifyDownloadInfo(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Makes initDownloadTask run once per process; it is a plain static flag with no locking.
     */
    private static boolean isInit = false;
    /**
     * When the current version name differs from the stored last version, tasks still in the
     * Downloading state are collected into HiAppBaseStore.sNeedToResumeTasks. The download
     * service's own initialization runs after that, and later calls return immediately.
     */
    public static void initDownloadTask(Context context){
    	if(isInit){
    		return;
    	}
    	isInit = true;
		String appVersion = getVersionName();
    	String lastapp_version = SettingUtils.getLastAppVersion(context, "");
    	HiLog.d("CEXX => appVersion : " + appVersion);
    	HiLog.d("CEXX => lastAppVersion : " + lastapp_version);
    	if(!appVersion.equals(lastapp_version)){
			List<DownloadTask> mTaskList = HiCommonService.getInstance().getDbService().getDownloadTasks();
			for (int i = 0; i < mTaskList.size(); i++) {
				DownloadTask task = mTaskList.get(i);
				if(task.getState() instanceof Downloading){
					HiAppBaseStore.sNeedToResumeTasks.add(mTaskList.get(i));
				}
			}
		}
    	HiCommonService.getInstance().getDownloadService().initDownloadTask();
    }
	
	public static String getUrlFromMessagePush(String url) {
		if (url != null) {
			String WEBSITE_URL_KEY = "website?url=";
			String APP_NAME_KEY = "&app_url_name=";
			int indxStart = url.indexOf(WEBSITE_URL_KEY);
			int indxEnd = url.indexOf(APP_NAME_KEY);
			if (indxStart != -1 && indxEnd != -1) {
				url = url.substring(indxStart + WEBSITE_URL_KEY.length(),
						indxEnd);
			}
		}
		return url;
	}
	
	/**
	 * Returns the input unchanged for empty text, a negative start or an end past the length; a
	 * start greater than end still reaches substring and throws.
	 */
	public static String subTextString(String info,int start,int end){
		if(TextUtils.isEmpty(info) || start< 0 || end> info.length()){
			return info;
		}
		return info.substring(start, end);
	}
	
	/**
	 * Hides the no-network tip view when a connection is available and shows it otherwise; a null
	 * view is ignored.
	 */
	public static void showTipViewByNet(final Context context, final View mWiFiLayout) {
		HiLog.d("mWiFiLayout showTipViewByNet");
		if (isNetWorkAvailable(context)) {
			if (mWiFiLayout != null) {
				mWiFiLayout.setVisibility(View.GONE);
			}
		} else {
			if (mWiFiLayout != null) {
				mWiFiLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Runs a command with Runtime.exec, which splits the string on whitespace and starts it
	 * without a shell, so pipes and redirections are not interpreted. It waits for the exit and
	 * returns true only for exit code 0; an empty command or any exception gives false. The
	 * process is destroyed afterwards in every case.
	 */
	public static boolean execCmd(String cmd) {
		if(!TextUtils.isEmpty(cmd)){
			Process ps = null;
			boolean result = false;
			try {
				ps = Runtime.getRuntime().exec(cmd);
				int re = ps.waitFor();
				if (re == 0) {
					HiLog.d("exec success:" + re);
					result = true;
				} else {
					HiLog.d("exec fail:" + re);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (ps != null) {
						com.zalmevik.hitv.util.FileUtil.processDestroy(ps);
					}
				} catch (Exception e) {
					HiLog.d("Unexpected error - " + e.getMessage());
				}
			}
			return result;
		}
		return false;
	}

	/**
	 * Runs an install command and reads all of standard output, then all of standard error. Lines
	 * are joined without separators, so the result is true only when the whole output is the word
	 * Success, in any case. Every stream and the process are released in finally.
	 */
	public static boolean execInstallCmd(String cmd) {
		Runtime runtime = Runtime.getRuntime();
		boolean result = false;
		Process process = null;
		InputStream errorStream = null;
		InputStream inputStream = null;
		BufferedReader reader = null;
		try {
			process = runtime.exec(cmd);
			errorStream = process.getErrorStream();
			inputStream = process.getInputStream();
			reader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder errorMsg = new StringBuilder();
			StringBuilder successMsg = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				successMsg.append(line);
			}
			reader = new BufferedReader(new InputStreamReader(errorStream));
			while ((line = reader.readLine()) != null) {
				errorMsg.append(line);
			}
			if ("Success".equalsIgnoreCase(successMsg.toString())) {
				result = true;
				HiLog.i(TAG, "install: Success:" + true);
			} else {
				HiLog.i(TAG, "install: error" + errorMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (process != null) {
				try {
					com.zalmevik.hitv.util.FileUtil.processDestroy(process);
				} catch (Exception e) {
					HiLog.d("Unexpected error - " + e.getMessage());
				}
			}
			if (errorStream != null) {
				try {
					errorStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * From Android M, sets the status bar to the given color resource and requests dark status-bar
	 * icons. setSystemUiVisibility receives only the light flag, so any other system UI flags on
	 * the decor view are cleared.
	 */
	public static void setStatusBarColor(Activity context,int colorId) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null){
			Log.d(TAG, "setStatusBarColor: ");
			Window window = context.getWindow();
			window.setStatusBarColor(context.getResources().getColor(colorId,null));
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}
	/**
	 * From Android M, colours the status bar from the current night mode: black with light icons
	 * at night, and white with dark icons otherwise. Existing system UI flags are kept, because
	 * only the light-status-bar bit is masked in or out.
	 */
	public static void setStatusBarColor(Activity context) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			Window window = context.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
			if(isNightMode(context)){
				window.getDecorView().setSystemUiVisibility(systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				window.setStatusBarColor(Color.BLACK);
			} else {
				window.getDecorView().setSystemUiVisibility(systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				window.setStatusBarColor(Color.WHITE);
			}
		}
	} 
	
	/**
	 * Reads a read-only system property through the hidden SystemProperties.get(key, default) with
	 * default "0". Only the value "1" gives true, and a reflection failure gives false.
	 */
	public static boolean isInk202N() {
		boolean result = false;
		String epd_support = "0";
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method method = c.getMethod("get", new Class[] { String.class,String.class });
			method.setAccessible(true);
			epd_support = (String) method.invoke(null, new Object[] {"ro.hmct.panel.epd.support","0"});
			if("1".equals(epd_support)){
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Returns the raw value of another such property: "0" when it is unset, and an empty string
	 * when reflection fails.
	 */
	public static String getInkDeviceType() {
		String epd_type = "";
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method method = c.getMethod("get", new Class[] { String.class,String.class });
			method.setAccessible(true);
			epd_type = (String) method.invoke(null, new Object[] {"ro.hmct.epd.type","0"});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return epd_type;

	}
	
	/**
	 * Same pattern for the UI style property.
	 */
	public static String getInkUIStyle() {
		String epd_uistyle = "";
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method method = c.getMethod("get", new Class[] { String.class,String.class });
			method.setAccessible(true);
			epd_uistyle = (String) method.invoke(null, new Object[] {"ro.hmct.epd.appstore.uistyle","0"});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return epd_uistyle;

	}
	
	/**
	 * View ids whose text color the ink passes below leave alone.
	 */
	public static HashSet<Integer> sExcludeIds = new HashSet<Integer>();
	static {
		sExcludeIds.add(R.id.list_headview_first_rank_bottom);
		sExcludeIds.add(R.id.list_headview_third_rank_bottom);
		sExcludeIds.add(R.id.list_headview_second_rank_bottom);
		sExcludeIds.add(R.id.tv_tab_new);
		sExcludeIds.add(R.id.wifi_set_setting_btn);
		sExcludeIds.add(R.id.feedback_bottom_commit_btn);
		sExcludeIds.add(R.id.tx_skip);
		sExcludeIds.add(R.id.btn_next);
		sExcludeIds.add(R.id.button_sure_autoinstall);
		sExcludeIds.add(R.id.btn_update_all);
		sExcludeIds.add(R.id.fragment_manage_uninstall_bottom_rl_btn);
	}
	/**
	 * Every field of R.id, fetched once through reflection and made accessible so later passes
	 * skip the reflective lookup. It is rebuilt only while null or empty.
	 */
	private static Field[] sFields;
	private static Field[] getDeclaredFields(){
		if (sFields == null||sFields.length == 0) {
			sFields =  R.id.class.getDeclaredFields();
			for (int i = 0; i < sFields.length; i++) {
				sFields[i].setAccessible(true);
			}
		}
		return sFields;
	}

	/**
	 * When HiAppBaseStore.isInk202N is set, walks every id declared in R.id, looks each one up in
	 * the activity and paints matching TextViews black, skipping sExcludeIds. Each call costs one
	 * findViewById per declared id, whether or not the layout uses it. Fields whose value cannot
	 * be read as an int are skipped by the catch.
	 */
	public static void processInkTextColor(Activity context){
		if(HiAppBaseStore.isInk202N && context != null){
			Field fields[] ;
			fields = getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				try {
				    int id = field.getInt(null);
				    if(sExcludeIds.contains(id)){
				    	continue;
				    }
				    View v = context.findViewById(id);
				    if(v!=null&&v instanceof TextView){
				    	((TextView)v).setTextColor(context.getResources().getColor(R.color.black));
				    }else if(v!=null&&v instanceof Button){
				    	((Button)v).setTextColor(context.getResources().getColor(R.color.black));
				    }
				} catch (Exception e) {
				    e.printStackTrace();
				}
			}
			
		}
	}
	
	/**
	 * Same pass as processInkTextColor, but searching below parentView instead of an activity.
	 */
	public static void processInkTextColorByView(View parentView){
		if(HiAppBaseStore.isInk202N && parentView != null){
			Field fields[] ;
			fields = getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				try {
				    int id = field.getInt(null);
				    if(sExcludeIds.contains(id)){
				    	continue;
				    }
				    View v = parentView.findViewById(id);
				    if(v!=null&&v instanceof TextView){
				    	((TextView)v).setTextColor(parentView.getResources().getColor(R.color.black));
				    }else if(v!=null&&v instanceof Button){
				    	if (ResourceManager.getInstance().isInkColorScreen()) {
							((Button)v).setTextColor(parentView.getResources().getColor(R.color.elink_color_0000ff));
						}else {
							((Button)v).setTextColor(parentView.getResources().getColor(R.color.black));
						}
				    }
				} catch (Exception e) {
				    e.printStackTrace();
				}
			}
			
		}
	
	}
	
	/**
	 * Formats remaining time in seconds for a countdown. 0 gives the over text and any negative
	 * value the not-started text. From one day up the day count is shown, with hours added when
	 * the remainder holds at least one whole hour: 86400 shows 1 day, and 90000 shows 1 day and 1
	 * hour. Under a day only hours are shown, rounded down but at least 1, so 1800 shows 1 hour.
	 */
	public static SpannableString formatLeftTime(long leftSecond,Context context,boolean isBold){
		SpannableString spannableString;
		if (leftSecond == 0) {
			String textDetail = context.getString(R.string.benifits_activity_over);
			spannableString = new SpannableString(textDetail);
		}else if (leftSecond <= -1) {
			String textDetail = context.getString(R.string.benifits_activity_unbegin);
			spannableString = new SpannableString(textDetail);
		}else {
			int inputColor = context.getResources().getColor(R.color.text_red);
			String day = String.valueOf(leftSecond/(24*60*60));
			String dayNum = String.valueOf(day);
			long tempSecond = leftSecond%(24*60*60);
			String hour = String.valueOf(tempSecond/(60*60));
			String hourNum = String.valueOf(hour);
			int dayIndex = 0;
			int hourIndex = 0;
			String textDetail;
			if (leftSecond/(24*60*60)>0) {
				if (leftSecond%(24*60*60)/(60*60)==0) {
					textDetail = context.getString(R.string.benifits_activity_day, leftSecond/(24*60*60));
					spannableString = new SpannableString(textDetail);
					if (isBold) {
						// Highlight positions come from searching the formatted text for the
						// number: the day uses the first match and the hour the last. With 1 day
						// and 1 hour, each span therefore lands on its own digit, as long as the
						// template puts the day before the hour.
						dayIndex = textDetail.indexOf(dayNum);
						ForegroundColorSpan dayspan = new ForegroundColorSpan(inputColor);
						spannableString.setSpan(dayspan,dayIndex , dayIndex+dayNum.length() ,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					
				}else {
					textDetail = context.getString(R.string.benifits_activity_day_hour, leftSecond/(24*60*60),leftSecond%(24*60*60)/(60*60));
					spannableString = new SpannableString(textDetail);
					if (isBold) {
						dayIndex = textDetail.indexOf(dayNum);
						ForegroundColorSpan dayspan = new ForegroundColorSpan(inputColor);
						spannableString.setSpan(dayspan,dayIndex , dayIndex+dayNum.length() ,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						hourIndex = textDetail.lastIndexOf(hourNum);
						ForegroundColorSpan hourspan = new ForegroundColorSpan(inputColor);
						spannableString.setSpan(hourspan,hourIndex , hourIndex+hourNum.length() ,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}else {
				long hourTemp = leftSecond/(60*60);
				if (hourTemp == 0) {
					hourTemp = 1;
				}
				hourNum = String.valueOf(hourTemp);
				textDetail = context.getString(R.string.benifits_activity_hour, hourTemp);
				spannableString = new SpannableString(textDetail);
				if (isBold) {
					hourIndex = textDetail.indexOf(hourNum);
					ForegroundColorSpan hourspan = new ForegroundColorSpan(inputColor);
					spannableString.setSpan(hourspan,hourIndex , hourIndex+hourNum.length() ,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
			}
		}
		return spannableString;
	}	

    /**
     * Night mode is read from the configuration only on Android O and later; earlier versions
     * always report false.
     */
    public static boolean isNightMode(Context context){
		int mode = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		}
		if (mode == Configuration.UI_MODE_NIGHT_YES) {
			return true;
		}
		return false;
	}
    /**
     * Uses checkAppStatus with version 0, where any installed version counts as 1. Returns true
     * only when the first package is not installed and the second one is.
     */
    public static boolean isCtAccount() {
    	int mAppstatusValue = UtilTools.checkAppStatus("com.hmct.account",0,0,null);
    	int mCtAppstatusValue = UtilTools.checkAppStatus("cn.com.chinatelecom.account.android",0,0,null);
    	if (mAppstatusValue != 0) {
    		return false;
    	}
    	if (mCtAppstatusValue != 0) {
			return true;
		}
		return false;

	}

    /**
     * Returns a persistent install id of 32 lowercase hex characters, taken from a random UUID
     * with the hyphens removed. It is generated on first use and stored through SettingUtils, so
     * later calls return the same value.
     */
    public static String getUUID(Context mContext) {
		String infoUUID = SettingUtils.getUUIDInfo(mContext);
		if (TextUtils.isEmpty(infoUUID)) {
			UUID uuid = UUID.randomUUID();
			String uuidStr = uuid.toString().replace("-", "").toLowerCase();
			SettingUtils.setUUIDInfo(mContext, uuidStr);
			infoUUID = uuidStr;
		}
		return infoUUID;
	}

    /**
     * Prefers the app's SystemTime clock, keyed by the device id, whenever the application exists;
     * otherwise the device clock is used.
     */
    public static long getCurrentTime(){
    	if (HiAppBaseStore.mApp != null) {
    		SystemTime time = SystemTime.getInstance(HiAppBaseStore.mApp,HiAppBaseStore.mApp.getDeviceId_2());
    		return time.currentTimeMillis();
		}
    	return System.currentTimeMillis();
    }

	/**
	 * Built-in list of four tabs in display order, each with object id -1, with tab types 1, 2, 5
	 * and 0 and names taken from resources.
	 */
	public static List<TabInfo> getDefaultTabinfolist() {
		List<TabInfo> mList = new ArrayList<TabInfo>();
		TabInfo mTabinfo = new TabInfo();
		mTabinfo.setObjectid(-1);
		mTabinfo.setTabtype(1);
		mTabinfo.setTabname(HiAppBaseStore.mApp.getString(R.string.main_tab_topic));
		mList.add(mTabinfo);
		
		mTabinfo = new TabInfo();
		mTabinfo.setObjectid(-1);
		mTabinfo.setTabtype(2);
		mTabinfo.setTabname(HiAppBaseStore.mApp.getString(R.string.main_tab_category));
		mList.add(mTabinfo);
		
		mTabinfo = new TabInfo();
		mTabinfo.setObjectid(-1);
		mTabinfo.setTabtype(5);
		mTabinfo.setTabname(HiAppBaseStore.mApp.getString(R.string.main_tab_sort));
		mList.add(mTabinfo);
		
		mTabinfo = new TabInfo();
		mTabinfo.setObjectid(-1);
		mTabinfo.setTabtype(0);
		mTabinfo.setTabname(HiAppBaseStore.mApp.getString(R.string.main_tab_personal));
		mList.add(mTabinfo);
		
		return mList;
	}

	private static final String TAG = "UtilTools";

	/**
	 * Default directory for new download tasks; empty until the task builders fill it from
	 * getFilesDir.
	 */
	private static String appDownloadPath = "";

}
