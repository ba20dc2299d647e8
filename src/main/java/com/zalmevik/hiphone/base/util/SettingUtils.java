/*
 * Keeps the app store client's settings and small bits of state as key-value entries in one
 * private SharedPreferences file named settings. Static getter and setter pairs open that file on
 * each call. Most getters that take a default work the same way: when the key is absent they write
 * the default through the matching setter and return it, so a first read both stores the value and
 * runs any side effect that setter has. Several setters do more than store a value: they reset
 * image loading, start or stop the auto-update service, start or cancel update checks, or insert a
 * flag into a content provider. All writes go through apply(), so the value in memory changes at
 * once while the disk write happens later.
 */
package com.zalmevik.hiphone.base.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.cde.store.util.DeviceUtil;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.common.UpdateNotificationUtil;
import com.zalmevik.hiphone.base.service.AutoUpdateService;
import com.zalmevik.hitv.logging.HiLog;

import java.util.HashSet;
import java.util.Set;

/**
 * 客户端设置工具类.
 *
 */
public class SettingUtils {

	/**
	 * Log tag used by the Log.d call in isNeedShowNetNotice and by the HiLog.d call in
	 * getLoginStatus.
	 */
	private static final String TAG = SettingUtils.class.getSimpleName();
    /**
     * SP文件名.
     */
    private static final String SP_SETTINGS = "settings";

    /**
     * 仅在wifi下才下载.
     */
    private static final String KEY_DOWNLOAD_ONLY_WIFI = "DOWNLOAD_ONLY_WIFI";

    /**
     * 无图模式.
     */
    private static final String KEY_NO_PICTURE_MODE = "NO_PICTURE_MODE";

    /**
     * WIFI环境下，自动更新设置.
     */
    private static final String KEY_AUTO_UPDATE_ONLY_WIFI = "AUTO_UPDATE_ONLY_WIFI";

    /**
     * 自动删除已安装的安装包设置.
     */
    private static final String KEY_AUTO_DELETE_APK = "AUTO_DELETE_APK";

    /**
     * 软件更新通知设置.
     */
    private static final String KEY_NOTIFY_SOFT_UPDATE = "NOTIFY_SOFT_UPDATE";

    /**
     * 游戏客户端新应用主动通知设置.
     */
    private static final String KEY_NOTIFY_GAME_APP = "NOTIFY_GAME_APP";

    //跳过更新的应用包名集合
    private static final String KEY_SKIP_UPDATE_APP = "SKIP_UPDATE_APP";


    private static final String KEY_ALIDEVICE_ID="KEY_ALIDEVICE_ID";
    /**
     * Key under which getCuid caches the identifier from DeviceUtil. The identifier is fetched
     * again only while this entry is missing, empty or unreadable.
     */
    private static final String KEY_WANKA_CUID="KEY_WANKA_CUID";



    //上次应用更新成功的时间
    private static final String KEY_LAST_UPDATE_TIME = "LAST_UPDATE_TIME";
    //上次版本
    private static final String KEY_LAST_APP_VERSION = "LAST_APP_VERSION";
    //下次启动是否需要显示启动页
    private static final String KEY_NEED_SHOW_STARTUPPAGE_NEXT_START = "NEED_SHOW_STARTUPPAGE_NEXT_START";
     //版本号不同
    private static final String KEY_APP_VERSION_CHANGE = "APP_VERSION_CHANGE";
    //最后一次更新提示的日期
    private static final String KEY_LAST_NOTIFY_UPDATE_DATE = "LAST_NOTIFY_UPDATE_DATE";
    //最后一次系统应用列表更新日期
    private static final String KEY_LAST_SYSTEN_APPLIST_DATE = "KEY_LAST_SYSTEN_APPLIST_DATE";
    //最后一次更新提示的日期时间
    private static final String KEY_LAST_NOTIFY_UPDATE_DATE_TIME = "LAST_NOTIFY_UPDATE_DATE_TIME";
    //是否已显示过首页热门精选
    private static final String KEY_STORE_FIRST_CENTER = "key_store_first_center";
    //是否已启动过应用
    private static final String KEY_STORE_FIRST_USE = "key_store_first_use";
    private static final String KEY_REPEAT_STRAT_SHOW = "KEY_REPEAT_STRAT_SHOW";

    private static final String KEY_ACCESSTOKEN = "KEY_ACCESSTOKEN";//sp存储accessToken的key
    /**
     * Fallback in seconds for getShowTime when the stored value is below 1. getShowTime multiplies
     * the result by 1000 before returning it.
     */
    private static final int SHOW_TIME = 5; // 开机广告播放时间
    /**
     * Fallback for getBannerTime when the stored value is below 1. Unlike SHOW_TIME, it is
     * returned without any unit conversion.
     */
    private static final int BANNER_TIME = 4; // banner刷新时间
    private static final boolean CHECK_CPD = false;//是否检查cpd
    private static final boolean CHECK_WASH = false;//是否开启洗包
    private static final boolean CHECK_FEELOG = false;

    /**
     * Holds the count written by setInstallAppCount. getInstallAppCount reads 0 when the count was
     * never written.
     */
    private static final String KEY_INSTALL_APP_COUNT = "KEY_INSTALL_APP_COUNT";
    // 记录是否关闭管理提示小红点
    private static final String KEY_IS_CLOSE_MANAGE_TOAST = "KEY_IS_CLOSE_MANAGE_TOAST_POINT";
    // 记录是否显示过签到提示
    private static final String KEY_IS_SHOWED_SIGN_TOAST = "KEY_IS_SHOWED_SIGN_TOAST";
    // 记录是否显示过积分商城提示
    private static final String KEY_IS_SHOWED_SHOP_TOAST = "KEY_IS_SHOWED_SHOP_TOAST";

    // 用户设置的排序规则
    private static final String KEY_UNINSTALL_SORT_TYPE = "KEY_UNINSTALL_SORT_TYPE";
    /**
     * Flag that only closeUninstallSortToast writes, and always with true.
     * isCloseUninstallSortToast reads it with false as the default.
     */
    private static final String KEY_IS_CLOSE_MANAGE_UNINSTALL = "KEY_IS_CLOSE_MANAGE_UNINSTALL";
    //流量使用方式，取值见FLOW_TYPE_*
    private static final String KEY_IS_USE_FLOW_TYPE = "KEY_IS_USE_FLOW_TYPE";
    //是否已显示过流量提示弹窗
    private static final String KEY_FIRST_SHOW_DIALOG = "KEY_FIRST_SHOW_DIALOG";

    /**
     * Holds the message passed to setLastException. Each call overwrites it, so only the most
     * recent message is kept.
     */
    private static final String KEY_LAST_EXCEPTION = "KEY_LAST_EXCEPTION";

    /**
     * Holds the string written by setUUIDInfo. getUUIDInfo reads it back with an empty-string
     * default.
     */
    private static final String KEY_LAST_UUID = "KEY_LAST_UUID";
    /**
     * Values meant for KEY_IS_USE_FLOW_TYPE. 0 is also what getFlowType returns when nothing was
     * stored, and setFlowType stores any int without checking it against these three.
     */
    public static final int FLOW_TYPE_SHOWDIALOG = 0;
    public static final int FLOW_TYPE_ORDER = 1;
    public static final int FLOW_TYPE_CONTINUE = 2;

    /**
     * 是否需要显示联网提示.
     */
    private static final String KEY_NEED_SHOW_NET_NOTICE = "NEED_SHOW_NET_NOTICE";

    /**
     * 设置仅在wifi下才下载.
     *
     * @param context     上下文
     * @param downLoadOnlyWifi Boolean
     */
    private static void setDownloadOnlyWifi(Context context, boolean downLoadOnlyWifi) {
        // Private and reached only from isDownloadOnlyWifi when the key is missing, so what it
        // stores is the caller's default.
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_DOWNLOAD_ONLY_WIFI, downLoadOnlyWifi);
        // apply() updates the shared in-memory map right away and writes to disk in the
        // background, so a read just after this sees the new value.
        editor.apply();
    }

    /**
     * 获取是否仅在wifi下才下载.
     *
     * @param context                  上下文
     * @param defaultDownloadOnlyWifi Boolean
     * @return downloadOnlyWifi
     */
    public static boolean isDownloadOnlyWifi(Context context, boolean defaultDownloadOnlyWifi) {
        // getSharedPreferences returns the same instance for the same name, so opening the file on
        // each call still shares one in-memory map across all methods here.
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        // contains() picks the branch, not getBoolean's default. An explicitly stored false is
        // returned as false, while a missing key is first persisted with the caller's default.
        if (!prefs.contains(KEY_DOWNLOAD_ONLY_WIFI)) {
            setDownloadOnlyWifi(context, defaultDownloadOnlyWifi);
            return defaultDownloadOnlyWifi;
        } else {
            return prefs.getBoolean(KEY_DOWNLOAD_ONLY_WIFI, defaultDownloadOnlyWifi);
        }
    }

    /**
     * 设置无图模式.
     *
     * @param context     上下文
     * @param noPictureMode Boolean
     */
    public static void setNoPictureMode(Context context, boolean noPictureMode) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_NO_PICTURE_MODE, noPictureMode);
        editor.apply();
        // Runs on every call, including the first read in isNoPictureMode. The image handler is
        // reached through HiAppBaseStore's application context rather than the context passed in.
        ImageDownloadHandler.getInstance(HiAppBaseStore.getApplication().getApplicationContext()).resetNotLoadImage();
    }

    /**
     * 获取是否是无图模式.
     *
     * @param context           上下文
     * @param defaultNoPictureMode Boolean
     * @return boolean
     */
    public static boolean isNoPictureMode(Context context, boolean defaultNoPictureMode) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        if (!prefs.contains(KEY_NO_PICTURE_MODE)) {
            // A first read goes through the setter, so it also resets image loading.
            setNoPictureMode(context, defaultNoPictureMode);
            return defaultNoPictureMode;
        } else {
            return prefs.getBoolean(KEY_NO_PICTURE_MODE, defaultNoPictureMode);
        }
    }

    /**
     * 设置wifi下自动更新APP.
     *
     * @param context                    上下文
     * @param autoUpdateOnlyWifi Boolean
     */
    public static void setAutoUpdateOnlyWifi(Context context, boolean autoUpdateOnlyWifi) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_AUTO_UPDATE_ONLY_WIFI, autoUpdateOnlyWifi);
        editor.apply();

        // The preference is stored before the service call. If starting or stopping throws, for
        // example when the platform refuses a background service start, the exception is printed
        // and swallowed, but the value is already saved.
        try {
            Intent intent = new Intent(context, AutoUpdateService.class);
            // true starts AutoUpdateService and false stops it. The request is issued on every
            // call, even when the value is unchanged.
            if (autoUpdateOnlyWifi) {
                context.startService(intent);
            } else {
                context.stopService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取wifi下是否自动更新APP.
     *
     * @param context                      上下文
     * @param defaultAutoUpdateOnlyWifi Boolean
     * @return autoUpdateOnlyWifi
     */
    public static boolean isAutoUpdateOnlyWifi(Context context, boolean defaultAutoUpdateOnlyWifi) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        if (!prefs.contains(KEY_AUTO_UPDATE_ONLY_WIFI)) {
            // A first read stores the default through the setter, which also starts or stops the
            // service to match that default.
            setAutoUpdateOnlyWifi(context, defaultAutoUpdateOnlyWifi);
            return defaultAutoUpdateOnlyWifi;
        } else {
            return prefs.getBoolean(KEY_AUTO_UPDATE_ONLY_WIFI, defaultAutoUpdateOnlyWifi);
        }
    }

    /**
     * 设置自动删除已安装的安装包.
     *
     * @param context         上下文
     * @param autoDeleteApk Boolean
     */
    public static void setAutoDeleteApk(Context context, boolean autoDeleteApk) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_AUTO_DELETE_APK, autoDeleteApk);
        editor.apply();
    }

    /**
     * 获取是否自动删除已安装的安装包.
     *
     * @param context              上下文
     * @param defaultAutoDeleteApk Boolean
     * @return autoDeleteApk
     */
    public static boolean isAutoDeleteApk(Context context, boolean defaultAutoDeleteApk) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        // A first read stores the default. This setter only stores, so there is no other side
        // effect.
        if (!prefs.contains(KEY_AUTO_DELETE_APK)) {
            setAutoDeleteApk(context, defaultAutoDeleteApk);
            return defaultAutoDeleteApk;
        } else {
            return prefs.getBoolean(KEY_AUTO_DELETE_APK, defaultAutoDeleteApk);
        }
    }

    /**
     * 设置是否显示软件更新通知.
     *
     * @param context           上下文
     * @param notifySoftUpdate Boolean
     */
    public static void setNotifySoftUpdate(Context context, boolean notifySoftUpdate) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_NOTIFY_SOFT_UPDATE, notifySoftUpdate);
        editor.apply();
        // true starts the update check through UpdateNotificationUtil and false cancels its
        // broadcast. The first read in isNotifySoftUpdate triggers this as well.
        if (notifySoftUpdate) {
            UpdateNotificationUtil.getInstance().startUpdateCheck(context);
        } else {
            UpdateNotificationUtil.getInstance().cancelUpdateBroadcast(context);
        }
    }

    /**
     * 获取是否显示软件更新通知.
     *
     * @param context                 上下文
     * @param defaultNotifySoftUpdate Boolean
     * @return notifySoftUpdate
     */
    public static boolean isNotifySoftUpdate(Context context, boolean defaultNotifySoftUpdate) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        if (!prefs.contains(KEY_NOTIFY_SOFT_UPDATE)) {
            // Going through the setter means a first read already starts or cancels the update
            // check for the default value.
            setNotifySoftUpdate(context, defaultNotifySoftUpdate);
            return defaultNotifySoftUpdate;
        } else {
            return prefs.getBoolean(KEY_NOTIFY_SOFT_UPDATE, defaultNotifySoftUpdate);
        }
    }

    /**
     * 设置游戏客户端是否接受新应用主动通知.
     *
     * @param context        上下文
     * @param notifyGameApp Boolean
     */
    public static void setNotifyGameApp(Context context, boolean notifyGameApp) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_NOTIFY_GAME_APP, notifyGameApp);
        editor.apply();
        // Runs only after the preference is stored: first the value is pushed to the content
        // provider, then UtilTools notifies the message service.
        notifyGameCenter(context, notifyGameApp);
        UtilTools.notifyMessageService(context);
    }

    /**
     * 获取游戏客户端是否接受新应用主动通知状态.
     *
     * @param context              上下文
     * @param defaultNotifyGameApp Boolean
     * @return notifyGameApp
     */
    public static boolean isNotifyGameApp(Context context, boolean defaultNotifyGameApp) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);

        // Missing key: the default goes through setNotifyGameApp, which also informs the provider
        // and the message service.
        if (!prefs.contains(KEY_NOTIFY_GAME_APP)) {
            setNotifyGameApp(context, defaultNotifyGameApp);
            return defaultNotifyGameApp;
        } else {
            // Unlike the other getters, each read of an existing value also sends that value to
            // the content provider again. Calling this getter therefore writes to the provider
            // every time.
            boolean result = prefs.getBoolean(KEY_NOTIFY_GAME_APP, defaultNotifyGameApp);
            notifyGameCenter(context, result);
            return result;
        }
    }

    /**
     * 通知游戏服务.
     *
     * @param context 上下文
     * @param notify  是否接受通知
     */
    private static void notifyGameCenter(Context context, boolean notify) {
        try {
            HiLog.d("notifyGameCenter", "notifyGameCenter:" + (notify ? 1 : 0));
            // Fixed provider address, parsed anew on each call.
            Uri SET_NOTIFY_URI = Uri.parse("content://com.zalmevik.hiphone.service.message/set");
            ContentValues values = new ContentValues();
            // The inserted row holds this app's package name and pull_flag set to 1 for true or 0
            // for false. For example, notify=false inserts pull_flag 0.
            values.put("packageName", context.getPackageName());
            values.put("pull_flag", notify ? 1 : 0);
            // Any exception from the insert, such as an unknown provider authority, is printed and
            // swallowed. Callers never see a failure.
            context.getContentResolver().insert(SET_NOTIFY_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上次应用更新成功的时间.
     *
     * @param context
     */
    public static void setLastUpdateTime(Context context, long time) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_LAST_UPDATE_TIME, time);
        editor.apply();
    }

    /**
     * 获取上次应用更新成功的时间
     *
     * @param context
     */
    public static long getLastUpdateTime(Context context, long defaultTime) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);

        // A missing time is stored as the first caller's default. Later reads return that stored
        // value even if they pass a different default.
        if (!prefs.contains(KEY_LAST_UPDATE_TIME)) {
            setLastUpdateTime(context, defaultTime);
            return defaultTime;
        } else {
            return prefs.getLong(KEY_LAST_UPDATE_TIME, defaultTime);
        }
    }

    private static void setCuid(Context context,String cuid){
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_WANKA_CUID, cuid);
        editor.apply();
    }

    public static String getCuid(Context context){
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        // Starts empty so that, if reading the stored string throws, the empty check below fetches
        // a new identifier.
        String cuid="";
        // Missing key: the identifier comes from DeviceUtil and is cached for later calls.
        if (!prefs.contains(KEY_WANKA_CUID)) {
            cuid= DeviceUtil.getCuid(context);
            setCuid(context,cuid);
        }else {
            // getString throws ClassCastException when the key holds a value that is not a string.
            // The catch leaves cuid empty in that case.
            try {
                cuid= prefs.getString(KEY_WANKA_CUID,"");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty or unreadable stored value is replaced by a new DeviceUtil identifier,
            // which is stored again. If DeviceUtil returns null or empty, every call repeats this
            // step and returns that empty result.
            if(TextUtils.isEmpty(cuid)){
               cuid= DeviceUtil.getCuid(context);
                setCuid(context,cuid);
            }
        }
        return cuid;
    }

    public static void setLastAppVersion(Context context, String appVersion) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_LAST_APP_VERSION, appVersion);
        editor.apply();
    }

    public static String getLastAppVersion(Context context, String defaultAppVersion) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);

        // A first read stores the caller's default version. That stored value is what later reads
        // return until setLastAppVersion replaces it.
        if (!prefs.contains(KEY_LAST_APP_VERSION)) {
            setLastAppVersion(context, defaultAppVersion);
            return defaultAppVersion;
        } else {
            return prefs.getString(KEY_LAST_APP_VERSION, defaultAppVersion);
        }
    }

    //version is change
    public static boolean isAppVersionChange(Context context, boolean defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        // Unlike most getters here, a missing key is not persisted. The default is returned and
        // nothing is written.
        return prefs.getBoolean(KEY_APP_VERSION_CHANGE, defaultValue);
    }

    public static void setAppVersionChange(Context context, boolean change) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_APP_VERSION_CHANGE, change);
        editor.apply();
    }

    public static void setNeedShowStartupPage(Context context, boolean need) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_NEED_SHOW_STARTUPPAGE_NEXT_START, need);
        editor.apply();
    }

    public static boolean isNeedShowStartupPage(Context context, boolean defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        // Same persist-on-first-read rule. A later setNeedShowStartupPage replaces the stored
        // value.
        if (!prefs.contains(KEY_NEED_SHOW_STARTUPPAGE_NEXT_START)) {
            setNeedShowStartupPage(context, defaultValue);
            return defaultValue;
        } else {
            return prefs.getBoolean(KEY_NEED_SHOW_STARTUPPAGE_NEXT_START, defaultValue);
        }
    }

    public static int addSkipUpdateApp(Context context, String packageName) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // When the key exists, getSkipedApps returns a new HashSet copied from the stored set, so
        // adding to it does not change the set held by SharedPreferences.
        Set<String> set = getSkipedApps(context, new HashSet<String>());
        // Adding a name that is already present changes nothing. For example, {a, b} plus a stays
        // at size 2, while plus c gives 3.
        set.add(packageName);
        editor.putStringSet(KEY_SKIP_UPDATE_APP, set);
        editor.apply();
        // The size is the count after this change. It is taken from the local set, so it does not
        // wait for the background write.
        return set.size();
    }

    public static int removeSkipUpdateApp(Context context, String packageName) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Set<String> set = getSkipedApps(context, new HashSet<String>());
        // Removing a name that is not present does nothing. The unchanged set is still written
        // back and its size returned; for example, {a} minus b gives 1.
        set.remove(packageName);
        editor.putStringSet(KEY_SKIP_UPDATE_APP, set);
        editor.apply();
        return set.size();
    }

    public static Set<String> getSkipedApps(Context context, Set<String> defaultSet) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        Set<String> result = null;
        // A missing key stores the caller's set and returns that same instance, not a copy.
        if (!prefs.contains(KEY_SKIP_UPDATE_APP)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet(KEY_SKIP_UPDATE_APP, defaultSet);
            editor.apply();
            return defaultSet;
        }
        // When a set is stored, the result is a new HashSet copied from it, so callers can change
        // it without altering the preferences.
        result = new HashSet<String>();
        result.addAll(prefs.getStringSet(KEY_SKIP_UPDATE_APP, defaultSet));
        return result;
    }

    //记录最后一次更新提示的日期
    public static void setLastNotifyUpdateDate(Context context, String date) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_LAST_NOTIFY_UPDATE_DATE, date);
        editor.apply();
    }

    public static String getLastNotifyUpdateDate(Context context, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        // Dates are stored as the strings given, and their format is not checked. A missing entry
        // is persisted as the caller's default.
        if (!prefs.contains(KEY_LAST_NOTIFY_UPDATE_DATE)) {
            setLastNotifyUpdateDate(context, defaultValue);
            return defaultValue;
        } else {
            return prefs.getString(KEY_LAST_NOTIFY_UPDATE_DATE, defaultValue);
        }
    }

    //记录系统应用列表最后一次更新日期
    public static void setLastSystemAPPListDate(Context context, String date) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_LAST_SYSTEN_APPLIST_DATE, date);
        editor.apply();
    }

    public static String getLastSystemAppListDate(Context context, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        // Same persist-on-first-read rule as the notify-date getter, but under its own key.
        if (!prefs.contains(KEY_LAST_SYSTEN_APPLIST_DATE)) {
            setLastSystemAPPListDate(context, defaultValue);
            return defaultValue;
        } else {
            return prefs.getString(KEY_LAST_SYSTEN_APPLIST_DATE, defaultValue);
        }
    }

//记录最后一次更新提示的日期时间
    public static void setLastNotifyUpdateDateTime(Context context, String date) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_LAST_NOTIFY_UPDATE_DATE_TIME, date);
        editor.apply();
    }

    public static String getLastNotifyUpdateDateTime(Context context, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);

        // Same pattern as the notify-date getter, kept under a separate key, so the date and the
        // date-time values can differ.
        if (!prefs.contains(KEY_LAST_NOTIFY_UPDATE_DATE_TIME)) {
            setLastNotifyUpdateDateTime(context, defaultValue);
            return defaultValue;
        } else {
            return prefs.getString(KEY_LAST_NOTIFY_UPDATE_DATE_TIME, defaultValue);
        }
    }

    public static void setNeedShowNetNotice(Context context, boolean needShow) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_NEED_SHOW_NET_NOTICE, needShow);
        editor.apply();
    }

    public static boolean isNeedShowNetNotice(Context context, boolean defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        // A first read stores the default through the setter and does not log.
        if (!prefs.contains(KEY_NEED_SHOW_NET_NOTICE)) {
            setNeedShowNetNotice(context, defaultValue);
            return defaultValue;
        } else {
            boolean isNeed = prefs.getBoolean(KEY_NEED_SHOW_NET_NOTICE, defaultValue);
            // Logs only on the branch that reads an existing value.
            Log.d(TAG, "isNeedShow "+isNeed);
            return isNeed;
        }
    }
    /**
     * Returns the same settings file that every method here uses. Keys written through it are seen
     * by these getters, and the reverse holds too.
     */
    public static SharedPreferences getDefaultSharedPreferences(Context context){
        return context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
    }

    public static int getFlowType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        // Returns FLOW_TYPE_SHOWDIALOG (0) when nothing was ever set. Otherwise the stored int is
        // returned as it is, without a range check.
        return prefs.getInt(KEY_IS_USE_FLOW_TYPE, FLOW_TYPE_SHOWDIALOG);
    }

    public static void setFlowType(Context context, int is_use_flow) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_IS_USE_FLOW_TYPE, is_use_flow);
        editor.apply();
    }

    /**
     * 设置首页热门精选之前是否显示.
     *
     * @param context 上下文
     */
    public static void setHaveShowHotApps(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // This class writes only true to this key, so once set, the flag stays set.
        editor.putBoolean(KEY_STORE_FIRST_CENTER, true);
        editor.apply();
    }

    /**
     * 首页热门精选之前是否显示.
     *
     * @param context 上下文
     */
    public static boolean isHaveShowHotApps(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_STORE_FIRST_CENTER, false);
    }

    public static boolean haveStartedAPP(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        // false until setHaveStartedAPP has run once. That method writes only true.
        return prefs.getBoolean(KEY_STORE_FIRST_USE, false);
    }

    public static void setHaveStartedAPP(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_STORE_FIRST_USE, true);
        editor.apply();
    }

    public static void setShowTime(Context context, int showTime, int bannerTime, boolean isCheckCpd, boolean isOpenWash, boolean isAppFeeLog) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // All five values are put on one editor and committed by one apply, so they are stored
        // together. These literal key names must match the ones read by getShowTime,
        // getBannerTime, isCheckCPD, isOpenWash and isAppFeeLog.
        editor.putInt("showtime", showTime);
        editor.putInt("bannertime", bannerTime);
        editor.putBoolean("ischeckcpd", isCheckCpd);
        editor.putBoolean("isopenwashbag", isOpenWash);
        editor.putBoolean("isappfeelogswitch", isAppFeeLog);
        editor.apply();
    }

    public static boolean isAppFeeLog(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        // false until setShowTime has stored a value.
        return prefs.getBoolean("isappfeelogswitch", false);
    }

    public static boolean isOpenWash(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.getBoolean("isopenwashbag", false);
    }

    public static int getShowTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        // The value is stored in seconds. A value below 1 (0 or negative) falls back to SHOW_TIME,
        // and the result is in milliseconds: stored 3 gives 3000, and stored 0 gives 5000.
        int time = prefs.getInt("showtime", SHOW_TIME);
        if (time < 1) {
            time = SHOW_TIME;//默认五秒
        }
        return time * 1000;
    }

    public static boolean isCheckCPD(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        // false until setShowTime has stored a value.
        return prefs.getBoolean("ischeckcpd", false);
    }

    public static int getBannerTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        // Returned in seconds, not milliseconds. Stored 6 gives 6, while stored 0 or -2 gives
        // BANNER_TIME, which is 4.
        int time = prefs.getInt("bannertime", BANNER_TIME);
        if (time < 1)
            time = BANNER_TIME;//默认4秒
        return time;
    }

    public static void setAutoInstallApk(Context context, int autoInstall) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The key constant is declared further down. Being a compile-time constant, it can be used
        // here.
        editor.putInt(KEY_USER_SET_PERMISSION, autoInstall);
        editor.apply();
        // Copies the value into the static field HiAppBaseStore.PERMISSION, so code that reads
        // that field sees the change without going through preferences.
        HiAppBaseStore.PERMISSION = autoInstall;
        // Storing 0 also writes false to the dialog flag. Other values leave that flag as it was.
        if (autoInstall == 0) {
            setNeedShowAutoInstallDialog(context, false);
        }
    }

    public static int getAutoInstallApk(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        // Returns 0 when nothing was set, and isNeedShowAutoInstallDialog treats 0 as no dialog.
        // isContainedAutoInstallApk tells an unset value apart from an explicit 0.
        return prefs.getInt(KEY_USER_SET_PERMISSION, 0);
    }

    public static boolean isContainedAutoInstallApk(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        // true once setAutoInstallApk has run, even if it stored 0.
        return prefs.contains(KEY_USER_SET_PERMISSION);
    }

    private static final String KEY_USER_SET_PERMISSION = "KEY_USER_SET_PERMISSION";

    /**
     * Private. Within this class it is called only from setAutoInstallApk, and only with false.
     */
    private static void setNeedShowAutoInstallDialog(Context context, boolean need) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_IF_NEED_SHOW_PERMISSION, need);
        editor.apply();
    }


    public static boolean isNeedShowAutoInstallDialog(Context context) {
        // Stays false unless the HiAppBaseStore.IS_SHOW_PERMISION switch is on and a non-zero
        // auto-install value is stored.
        boolean is_show = false;
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        if (HiAppBaseStore.IS_SHOW_PERMISION && getAutoInstallApk(context) != 0) {
            // The flag defaults to true, so with the switch on and value 1 the dialog shows. After
            // setAutoInstallApk(0) writes false, setting 1 again still returns false, because
            // nothing here sets the flag back to true.
            is_show = prefs.getBoolean(KEY_IF_NEED_SHOW_PERMISSION, true);
        }
        return is_show;
    }

    /**
     * Declared after the methods that use it. As a static final String constant, its position does
     * not matter.
     */
    private static final String KEY_IF_NEED_SHOW_PERMISSION = "KEY_IF_NEED_SHOW_PERMISSION";

    /**
     * 保存已安装app数量
     */
    public static void setInstallAppCount(Context context, int count) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_INSTALL_APP_COUNT, count);
        editor.apply();
    }

    public static int getInstallAppCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        // Returns 0 when setInstallAppCount has never run.
        return prefs.getInt(KEY_INSTALL_APP_COUNT, 0);
    }

    public static boolean isCloseManageToast(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        // Default false. closeManageToast writes only true, so once closed, this stays true.
        return prefs.getBoolean(KEY_IS_CLOSE_MANAGE_TOAST, false);
    }

    public static void closeManageToast(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_IS_CLOSE_MANAGE_TOAST, true);
        editor.apply();
    }

    public static boolean isShowedSignToast(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        // Default false. closeShowedSignToast writes only true.
        return prefs.getBoolean(KEY_IS_SHOWED_SIGN_TOAST, false);
    }

    public static void closeShowedSignToast(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_IS_SHOWED_SIGN_TOAST, true);
        editor.apply();
    }

    public static boolean isShowedShopToast(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        // Default false. closeShowedShopToast writes only true.
        return prefs.getBoolean(KEY_IS_SHOWED_SHOP_TOAST, false);
    }

    public static void closeShowedShopToast(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_IS_SHOWED_SHOP_TOAST, true);
        editor.apply();
    }

    /**
     * 保存用户设置的卸载列表排序规则
     */
    public static void setUninstallSortType(Context context, int sort_type) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_UNINSTALL_SORT_TYPE, sort_type);
        editor.apply();
    }

    public static int getUninstallSortType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        // Returns 0 when no sort order was ever chosen. setUninstallSortType stores any int
        // without checking it.
        return prefs.getInt(KEY_UNINSTALL_SORT_TYPE, 0);
    }

    /**
     * 是否关闭卸载小红点
     */
    public static boolean isCloseUninstallSortToast(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        // Default false. closeUninstallSortToast writes only true.
        return prefs.getBoolean(KEY_IS_CLOSE_MANAGE_UNINSTALL, false);

    }

    public static void closeUninstallSortToast(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_IS_CLOSE_MANAGE_UNINSTALL, true);
        editor.apply();
    }

    public static void setToken(Context context, String defaultToken) {

        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The parameter named defaultToken is the value stored, and it overwrites any existing
        // token. Storing null removes the key, so the next getToken call persists its own default
        // again.
        editor.putString(KEY_ACCESSTOKEN, defaultToken);
        editor.apply();
    }

    public static String getToken(Context context, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        // A missing token is stored as the default. Even an empty-string default makes later
        // contains() checks true, so later defaults are ignored.
        if (!prefs.contains(KEY_ACCESSTOKEN)) {
            setToken(context, defaultValue);
            return defaultValue;
        } else {
            return prefs.getString(KEY_ACCESSTOKEN, defaultValue);
        }
    }

    private static final String KEY_CUSTOMER_ID = "KEY_CUSTOMER_ID";

    public static void setCustomerId(Context context, String defaultToken) {

        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The parameter named defaultToken is the customer id being stored. It overwrites the old
        // value, and null removes the key.
        editor.putString(KEY_CUSTOMER_ID, defaultToken);
        editor.apply();
    }

    public static String getCustomerId(Context context, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        // Same persist-on-first-read rule as getToken: the first default given is kept until
        // setCustomerId replaces it.
        if (!prefs.contains(KEY_CUSTOMER_ID)) {
            setCustomerId(context, defaultValue);
            return defaultValue;
        } else {
            return prefs.getString(KEY_CUSTOMER_ID, defaultValue);
        }
    }

    /**
     * 是否显示过流量提示弹窗
     * @param context 上下文
     * @return 是否已显示
     */
    public static boolean isHaveShowDialog(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        // Default false. setHaveShowDialogFlag writes only true.
        return prefs.getBoolean(KEY_FIRST_SHOW_DIALOG, false);
    }

    public static void setHaveShowDialogFlag(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_FIRST_SHOW_DIALOG, true);
        editor.apply();
    }


    public static void setLastException(Context context, String errorMsg) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Each call replaces the previous message, so only the latest one is kept.
        editor.putString(KEY_LAST_EXCEPTION, errorMsg);
        editor.apply();
    }



    public static String getLastException(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);

        // Returns an empty string when nothing has been recorded.
        return prefs.getString(KEY_LAST_EXCEPTION, "");
    }


    public static void setUUIDInfo(Context context, String errorMsg) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores the given string under KEY_LAST_UUID whatever its parameter name, replacing any
        // earlier value.
        editor.putString(KEY_LAST_UUID, errorMsg);
        editor.apply();
    }


    public static String getUUIDInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);

        return prefs.getString(KEY_LAST_UUID, "");
    }
    //获取应用市场登陆状态
    public static int getLoginStatus(Context context){
        // Starts at 0, so a read that throws still returns 0.
        int status=0;
        try {
            // Reads a global system setting by this literal name. Settings.Global.getInt returns
            // the default 0 when the setting is absent or is not a valid int.
            status= Settings.Global.getInt(context.getContentResolver(),"CTAccount_login",0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs the status on every call, including the fallback 0.
        HiLog.d(TAG,"getLoginApkStatus"+status);
        return status;
    }
}
