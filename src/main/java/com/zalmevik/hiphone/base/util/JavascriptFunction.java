/*
 * Exposes native app features to script running in a WebView page: each @JavascriptInterface
 * method can be called from the page once an instance is attached to the WebView, and returns only
 * void, numbers, booleans or strings (plain values, JSON text or comma-separated 1/0 flags).
 * Account queries go to LoginUtils and the application object HiAppBaseStore.mApp, device and
 * package queries go to PackageManager and system services, and settings screens are opened
 * through Intents on the held context. The app actions (download, pause, install, progress) each
 * parse the same app JSON into a MobileAppInfo and build a DownloadTask from it. Shared state is
 * the host context, a main-thread Handler, host-supplied parent type and message for log reports,
 * a lazily built set of bridge method names, and a static channel cache shared by all instances.
 */
package com.zalmevik.hiphone.base.util;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.parser.mobile.MobileParseUtil;
import com.zalmevik.cde.store.util.DeviceUtil;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.activity.AppWebViewActivity;
import com.zalmevik.hiphone.base.common.LockDatabse;
import com.zalmevik.hiphone.base.common.LoginUtils;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hiphone.base.view.OrderDownloadDialog;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.hicloud.util.StartAppUtil;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.HiCommonService;
import com.zalmevik.hitv.hicloud.util.DeviceConfig;
import com.ju.lib.utils.log.LogUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class JavascriptFunction {

    public static final String ALIASES = "vodwebapp";
    private static final String TAG = "JavascriptFunction";
    /**
     * Host context. finish casts it to Activity, hideH5TitleLayout to AppWebViewActivity and
     * startDownloadApp to FragmentActivity; in the first two the failed cast is caught and logged.
     */
    private Context mContext = null;
    /**
     * Bound to the main looper because bridge calls arrive on a WebView background thread, so UI
     * work such as toasts is posted through it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled on the first canIUse call with the names of annotated methods; being a set,
     * overloaded names collapse to one entry and lookups match exact names only.
     */
    private final Set<String> msetInterfaces = new TreeSet<>();

    /**
     * Supplied by the host through setParentType; drawActivityLogReport uses it instead of the
     * page's parent type when the current type is "49", and it stays null if never set.
     */
    private String mParentType;

    /**
     * Counterpart of mParentType, set through setParentMsg and used in the same "49" case.
     */
    private String mParentMsg;

    /**
     * Static, so the channel read from the APK is shared by every instance for the life of the
     * process.
     */
    private static String APK_CHANNEL = "";
    /**
     * Marks that the APK scan has run, so an empty result is also cached and the archive is not
     * reopened on later calls.
     */
    private static boolean isAlreadyGetChannel = false;

    public JavascriptFunction(Context context) {
        mContext = context;
    }

    public String getmParentType() {
        return mParentType;
    }

    public void setParentType(String parentType) {
        mParentType = parentType;
    }

    public String getmParentMsg() {
        return mParentMsg;
    }

    public void setParentMsg(String parentMsg) {
        mParentMsg = parentMsg;
    }

    @JavascriptInterface
    public void startLogin() {
        HiLog.d(TAG, "JavascriptInterface login");
        LoginUtils.getInstance().startLogin();
    }

    /**
     * Calls the same LoginUtils.startLogin as startLogin and logout, so all three trigger the same
     * login flow.
     */
    @JavascriptInterface
    public void startMain() {
        HiLog.d(TAG, "JavascriptInterface startMain");
        LoginUtils.getInstance().startLogin();
    }

    /**
     * Null or empty package names are ignored without any feedback to the page.
     */
    @JavascriptInterface
    public void startOtherApp(String packageName) {
        HiLog.d(TAG, "JavascriptInterface startOtherApp:" + packageName);
        if (!TextUtils.isEmpty(packageName)) {
            StartAppUtil.startApp(mContext, packageName);
        }
    }

    /**
     * Read live from the application object on every call; nothing is cached in this class, so the
     * page always sees the current login state.
     */
    @JavascriptInterface
    public String getToken() {
        HiLog.d(TAG, "JavascriptInterface getToken");

        return HiAppBaseStore.mApp.getToken();
    }

    @JavascriptInterface
    public String getCustomerId() {
        HiLog.d(TAG, "JavascriptInterface getCustomerId " + HiAppBaseStore.mApp.getCustomerId());
        return HiAppBaseStore.mApp.getCustomerId();
    }

    @JavascriptInterface
    public String getSubscriberId() {
        HiLog.d(TAG, "JavascriptInterface getSubcriberId");

        return HiAppBaseStore.mApp.getSubscriberId();
    }

    @JavascriptInterface
    public int getLoginStatus() {
        HiLog.d(TAG, "JavascriptInterface getLoginStatus" + HiAppBaseStore.mApp.getLoginStatus());
        return HiAppBaseStore.mApp.getLoginStatus();
    }

    /**
     * Serializes LoginUtils' current sign-on info with JsonUtil and returns that JSON text to the
     * page.
     */
    @JavascriptInterface
    public String getSignOnInfo() {
        String signonString = JsonUtil.toJson(LoginUtils.getInstance().getCurrentSignOnInfo());
        LogUtil.d(TAG, "JavascriptInterface getSignOnInfo");
        return signonString;
    }

    @JavascriptInterface
    public boolean isHisensePhone() {
        HiLog.d(TAG, "JavascriptInterface isHisensePhone");
        // Constant answer, not derived from Build or any device check.
        return true;
    }

    @JavascriptInterface
    public boolean isWifiConnection() {
        HiLog.d(TAG, "JavascriptInterface isWifiConnection");
        return UtilTools.isUseWifi(mContext);
    }

    @JavascriptInterface
    public void logout() {
        HiLog.d(TAG, "JavascriptInterface logout");
        LoginUtils.getInstance().startLogin();
    }

    /**
     * Closes the host activity; if the context is not an Activity, the ClassCastException is
     * caught and only printed.
     */
    @JavascriptInterface
    public void finish() {
        HiLog.d(TAG, "JavascriptInterface finish");
        try {
            Activity activity = (Activity) mContext;
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up this app's own PackageInfo with no extra flags; returns "" if the lookup or
     * anything else throws.
     */
    @JavascriptInterface
    public String getCurrentVersionName() {
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            HiLog.d(TAG, "JavascriptInterface getCurrentVersionName:" + versionName);
            return versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @JavascriptInterface
    public String getCurrentPackageName() {
        try {
            String packageName = mContext.getPackageName();
            HiLog.d(TAG, "JavascriptInterface getCurrentPackageName:" + packageName);
            return packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the int versionCode field of the same PackageInfo; returns 0 on any failure, which the
     * page cannot tell apart from a real 0.
     */
    @JavascriptInterface
    public int getCurrentVersionCode() {
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            HiLog.d(TAG, "JavascriptInterface getCurrentVersionCode:" + versionCode);
            return versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @JavascriptInterface
    public void checkUpdate() {
        HiLog.d(TAG, "JavascriptInterface checkUpdate:");
        UtilTools.checkUpdateByMenu(mContext);
    }

    @JavascriptInterface
    public String getMacAddress() {
        return DeviceUtil.getMacAddress(mContext);
    }

    /**
     * The ID is read only when READ_PHONE_STATE is granted; when permission is missing, the lookup
     * throws, or the result is empty, the sentinel "-1" is returned instead.
     */
    @JavascriptInterface
    public String getDeviceId() {
        String androidId = null;
        try {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                androidId = DeviceConfig.getPhoneDeviceId(HiAppBaseStore.mApp);
            }
        } catch (Exception e) {
            Log.e(TAG, "getDeviceId ", e);
        }

        HiLog.d(TAG, "JavascriptInterface getDeviceId" + androidId);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        } else {
            return "-1";
        }

    }

    /**
     * Finds the first APK zip entry whose name starts with the META-INF key and takes everything
     * after its first underscore as the channel. For an entry "META-INF/hicloudchannel_abc_1", the
     * split gives three parts, so the substring after the first part plus one character is
     * "abc_1". An entry without an underscore or no match at all yields "".
     */
    @JavascriptInterface
    public String getChannelFromApk() {
        // A non-empty cached channel, or a finished earlier scan, skips the zip scan and returns
        // the cache directly.
        if (TextUtils.isEmpty(APK_CHANNEL) && isAlreadyGetChannel == false) {
            String channel = "";
            String sourceDir = mContext.getApplicationInfo().sourceDir;
            ZipFile zipfile = null;
            String key = "META-INF/hicloudchannel";
            try {
                zipfile = new ZipFile(sourceDir);
                Enumeration<?> entries = zipfile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = ((ZipEntry) entries.nextElement());
                    String name = entry.getName();
                    if (name.startsWith(key)) {
                        channel = name;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The archive is closed in finally so an exception while iterating entries still
                // releases the file handle.
                if (zipfile != null) {
                    try {
                        zipfile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // When nothing matched, channel is "" and split returns one empty element, so the
            // length check sends it to the "" branch.
            String[] split = channel.split("_");
            if (split != null && split.length >= 2) {
                // Cutting at the first part's length plus one keeps any later underscores inside
                // the channel instead of only taking the second part.
                channel = channel.substring(split[0].length() + 1);
            } else {
                channel = "";
            }

            APK_CHANNEL = channel;
            isAlreadyGetChannel = true;
            return APK_CHANNEL;
        } else {
            return APK_CHANNEL;
        }
    }

    /**
     * Checks RECORD_AUDIO; on API 23 and above through ContextCompat's runtime check, below that
     * through PermissionChecker, which also accounts for app-ops state. Returns true only for
     * PERMISSION_GRANTED.
     */
    private boolean havePermission() {
        HiLog.v(TAG, "targetSdkVersion havePermission SDK_INT:" + Build.VERSION.SDK_INT);
        int pmAudio;
        if (Build.VERSION.SDK_INT >= 23) {
            pmAudio = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO);
            HiLog.v(TAG, "targetSdkVersion >=23 pmAudio:" + pmAudio);
        } else {
            pmAudio = PermissionChecker
                    .checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO);
            HiLog.v(TAG, "targetSdkVersion pmAudio:" + pmAudio);
        }
        return pmAudio == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Places the text on the system clipboard as plain text under the label "copy_data"; a null
     * argument is passed through as is.
     */
    @JavascriptInterface
    public void copyToClipboard(String s) {
        ClipboardManager cm = (ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("copy_data", s);
        cm.setPrimaryClip(clip);

    }

    /**
     * Asks the host AppWebViewActivity to hide its title bar; any other host type makes the cast
     * fail, and that failure is caught and printed.
     */
    @JavascriptInterface
    public void hideH5TitleLayout() {
        HiLog.d(TAG, "JavascriptInterface hideTitleLayout");
        AppWebViewActivity activity = null;
        try {
            activity = (AppWebViewActivity) mContext;
            activity.hideH5TitleLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the top-level system Settings screen; if no activity can handle the Intent, the
     * exception is caught.
     */
    @JavascriptInterface
    public void openCellularSettings() {
        HiLog.d(TAG, "JavascriptInterface openCellularSettings");
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_SETTINGS);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String getCustomName() {
        HiLog.d(TAG, "JavascriptInterface getCustomName ");
        return HiAppBaseStore.mApp.getLoginName();
    }

    @JavascriptInterface
    public boolean isNetworkConnected() {
        boolean isNetworkConnected = UtilTools.isNetWorkAvailable(mContext);
        HiLog.d(TAG, "JavascriptInterface isNetworkConnected:" + isNetworkConnected);
        return isNetworkConnected;
    }

    /**
     * Maps the static update flag to 1 or 0 so the page receives a number rather than a boolean.
     */
    @JavascriptInterface
    public int hasNewVersion() {
        HiLog.d(TAG, "JavascriptInterface hasNewVersion:" + HiAppBaseStore.isHaveUpdate);
        return HiAppBaseStore.isHaveUpdate ? 1 : 0;
    }

    @JavascriptInterface
    public void showNativeToast(final String message) {
        HiLog.d(TAG, "JavascriptInterface showNativeToast：" + message);
        // Posted to the main looper because this method runs on the bridge thread; message is
        // final so the Runnable can capture it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                UtilTools.showMyToast(mContext, message, false, 0);
            }
        });
    }

    /**
     * Converts isNotificationEnabled to 1 or 0 for the page.
     */
    @JavascriptInterface
    public int hasNotificationPermission() {
        boolean hasPermission = isNotificationEnabled();
        HiLog.d(TAG, "JavascriptInterface hasNotificationPermission：" + hasPermission + " SDK_INT:" + Build.VERSION.SDK_INT);
        return hasPermission ? 1 : 0;
    }

    /**
     * On API 24 and above asks NotificationManagerCompat directly. On API 19 to 23 it queries the
     * post-notification app-op for this app's uid and package. Below 19, or if reflection fails,
     * it reports false.
     */
    private boolean isNotificationEnabled() {
        if (Build.VERSION.SDK_INT >= 24) {
            NotificationManagerCompat manager = NotificationManagerCompat.from(mContext);
            return manager.areNotificationsEnabled();
        } else if (Build.VERSION.SDK_INT >= 19) {
            AppOpsManager mAppOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = mContext.getApplicationInfo();
            String pkg = mContext.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass = null;
            try {
                // checkOpNoThrow and OP_POST_NOTIFICATION are hidden, so they are reached via reflection
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE,
                        Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                // The field is static, so the argument to get is ignored; Integer.class only fills
                // the receiver slot.
                int value = (int) opPostNotificationValue.get(Integer.class);
                // Only MODE_ALLOWED counts as enabled; ignored, errored or default modes all
                // return false.
                return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Opens this app's details page in system settings, where notifications can be changed. If
     * that start throws, it falls back to the top-level Settings screen, and that second start is
     * outside any try.
     */
    @JavascriptInterface
    public void showNotificationSettingPage() {
        String packageName = mContext.getPackageName();
        HiLog.d(TAG, "JavascriptInterface showNotificationSettingPage getPackageName:"
                + packageName);
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + packageName));
            HiLog.d(TAG, "JavascriptInterface showNotificationSettingPage DETAILS_SETTINGS");
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            HiLog.d(TAG, "JavascriptInterface showNotificationSettingPage ACTION_SETTINGS");
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            mContext.startActivity(intent);
        }
    }

    /**
     * Logs the page-supplied type and timestamp next to the phone's current time so the two clocks
     * can be compared in logs; nothing is returned.
     */
    @JavascriptInterface
    public void printTime(int type, long time) {
        long phoneTime = System.currentTimeMillis();
        Log.d(TAG, "JavascriptInterface printTime type：" + type + " time:" + time + " phonetime:" + phoneTime);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @JavascriptInterface
    public String canIUse(String sFunctionNames) {
        HiLog.d(TAG, "JavascriptInterface canIUse sFunctionNames=" + sFunctionNames);
        // The set is built only once; an empty set means no earlier call, and later calls reuse
        // it.
        if (msetInterfaces.size() < 1) {
            Method[] methods = getClass().getDeclaredMethods();//注意： 反射方法不保证返回顺序
            if (methods != null) {
                for (Method method : methods) {
                    boolean isHasInterface = true;
                    // Below API 17 the annotation is not checked, so every declared method,
                    // including private helpers, counts as callable.
                    if (Build.VERSION.SDK_INT >= 17) {
                        isHasInterface = method.isAnnotationPresent(JavascriptInterface.class);
                    }
                    HiLog.d(TAG, "JavascriptInterface canIUse FIRST RUN " + method.getName() + "=" + isHasInterface);
                    if (isHasInterface) {
                        msetInterfaces.add(method.getName());
                    }
                }
            }
        }

        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(sFunctionNames)) {
            String[] funsArray = sFunctionNames.split(",");
            String[] funsResult = new String[funsArray.length];
            for (int i = 0; i < funsArray.length; i++) {
                boolean isHasInterface = msetInterfaces.contains(funsArray[i]);
                if (isHasInterface) {
                    sb.append("1");
                } else {
                    sb.append("0");
                }
                if (i != funsArray.length - 1) {
                    sb.append(",");
                }
            }
        }
        String ret = sb.toString();
        HiLog.d(TAG, "JavascriptInterface canIUse return " + ret);
        return ret;
    }

    /**
     * Takes comma-separated package names and returns "1" for installed or "0" for missing,
     * comma-joined in input order. A missing package makes getPackageInfo throw
     * NameNotFoundException, which maps to "0". For "a.b,c.d" with only a.b installed, the result
     * is "1,0".
     */
    @JavascriptInterface
    public String isAppsInstalled(String sApps) {
        HiLog.d(TAG, "JavascriptInterface hasApps sApps=" + sApps);

        PackageManager pkgManager = mContext.getPackageManager();
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(sApps)) {
            String[] appsPkg = sApps.split(",");
            String[] appsInstalled = new String[appsPkg.length];
            for (int i = 0; i < appsPkg.length; i++) {
                try {
                    pkgManager.getPackageInfo(appsPkg[i], PackageManager.GET_ACTIVITIES);
                    sb.append("1");
                } catch (Exception e) {
                    e.printStackTrace();
                    sb.append("0");
                }
                if (i != appsPkg.length - 1) {
                    sb.append(",");
                }
            }
        }
        String ret = sb.toString();
        HiLog.d(TAG, "JavascriptInterface hasApps return " + ret);
        return ret;
    }

    /**
     * Returns the current Wi-Fi SSID with surrounding quotes removed, since the platform quotes
     * SSIDs that decode as UTF-8; any failure, such as a null connection info, leaves "".
     */
    @JavascriptInterface
    public String getWifiName() {
        Log.d(TAG, "JavascriptInterface getWifiName");
        String wifiName = "";

        try {
            WifiManager wifiMgr = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            wifiName = wifiInfo.getSSID().replace("\"", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getWifiName SSID:" + wifiName);
        return wifiName;
    }

    /**
     * Joins Build.BRAND and Build.MODEL with a single space.
     */
    @JavascriptInterface
    public String getPhoneInfo() {
        String brand = Build.BRAND;
        String model = android.os.Build.MODEL;
        String phoneInfo = brand + " " + model;
        Log.d(TAG, "JavascriptInterface getPhoneInfo:" + phoneInfo);
        return phoneInfo;
    }

    @JavascriptInterface
    public void showQucikAppEngineInstallWin() {
        // Passes the fixed arguments "37" and "" to QuickAppManager's dialog, using the host
        // context.
        QuickAppManager.getInstance().showQucikDialog(mContext, "37","");
    }

    /**
     * Entry point for the page's download action; continueDownloadApp and retryDownloadApp reach
     * the same flow.
     */
    @JavascriptInterface
    public void downloadApp(String json) {
        HiLog.d(TAG, "downloadApp:" + json);
        startDownloadApp(json);
    }

    /**
     * Parses the app JSON into a MobileAppInfo plus parenttype (0 when absent, via optInt) and
     * parentmsg ("" when absent). It derives the force-update flag from the app's status, builds a
     * DownloadTask, then downloads, marks the task as subscribed, or shows a dialog, depending on
     * HiAppBaseStore.MOBILE_STATUS and the flow setting. Only JSONException is caught here.
     */
    private void startDownloadApp(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                MobileAppInfo mobileAppInfo = MobileParseUtil.getMobileAppInfo(jsonObject);
                int parentType = jsonObject.optInt("parenttype");
                String parentMsg = jsonObject.optString("parentmsg");

                Const.AppStatusDis appStatusDis = UtilTools.checkAppStatusDis(mobileAppInfo);
                // && binds tighter than ||, so the result is 0 when the status is Download or is
                // neither Update nor Patch_Update, and 1 only for Update or Patch_Update. For
                // Update, the first test is false and !equals(Update) is false, so the whole
                // condition is false and the value is 1.
                int isForceUpdate = (appStatusDis == Const.AppStatusDis.AppStatusDis_Download)
                        || !Const.AppStatusDis.AppStatusDis_Update.equals(appStatusDis)
                        && !Const.AppStatusDis.AppStatusDis_Patch_Update.equals(appStatusDis) ? 0 : 1;
                DownloadTask downloadTask = UtilTools.getDownloadTaskByMobileAppInfo(mobileAppInfo, isForceUpdate,
                        String.valueOf(parentType), parentMsg, HiAppBaseStore.PERMISSION, -1, false,
                        false, mobileAppInfo.getAttachdata(), mobileAppInfo.getOwner());

                // Flow type 0 shows the dialog, 2 downloads at once and 1 only marks the task
                // subscribed; any other value does nothing. getFlowType is read again for each
                // comparison.
                if (HiAppBaseStore.MOBILE_STATUS && !UtilTools.isSubscribeTask(downloadTask)) {
                    if (SettingUtils.getFlowType(mContext) == 0) { // 显示订购dialog
                        // In this dialog the first listener marks the task subscribed and the
                        // second starts the download.
                        OrderDownloadDialog orderMobileViewNetDialog = new OrderDownloadDialog(new OrderDownloadDialog.OnOrderClickListener() {
                            @Override
                            public void onClick(View view, boolean isChecked) {
                                UtilTools.updateDownloadTaskSubscribeType(downloadTask, true);
                            }
                        }, new OrderDownloadDialog.OnOrderClickListener() {
                            @Override
                            public void onClick(View view, boolean isChecked) {
                                UtilTools.doDowbloadTaskNew(downloadTask, null, -1);
                            }
                        }, downloadTask);
                        // Needs the host to be a FragmentActivity; a failing cast here is not
                        // caught by the JSONException handler.
                        orderMobileViewNetDialog.show((FragmentActivity) mContext);
                    } else if (SettingUtils.getFlowType(mContext) == 2) { // 允许使用流量下载，并直接下载
                        UtilTools.doDowbloadTaskNew(downloadTask, null, -1);
                    } else if (SettingUtils.getFlowType(mContext) == 1) { // 默认订购
                        UtilTools.updateDownloadTaskSubscribeType(downloadTask, true);
                    }
                } else { // 直接下载
                    // The subscribed flag is cleared before a direct download so the task is not
                    // treated as a subscription.
                    if (UtilTools.isSubscribeTask(downloadTask)) { // 订购任务
                        UtilTools.updateDownloadTaskSubscribeType(downloadTask, false);
                    }
                    UtilTools.doDowbloadTaskNew(downloadTask, null, -1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the DownloadTask exactly as startDownloadApp does and hands it to the download
     * service to pause; unlike startDownloadApp, every exception is caught.
     */
    @JavascriptInterface
    public void pauseDownloadApp(String json) {
        HiLog.d(TAG, "pauseDownloadApp:" + json);
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                MobileAppInfo mobileAppInfo = MobileParseUtil.getMobileAppInfo(jsonObject);
                int parentType = jsonObject.optInt("parenttype");
                String parentMsg = jsonObject.optString("parentmsg");

                Const.AppStatusDis appStatusDis = UtilTools.checkAppStatusDis(mobileAppInfo);
                int isForceUpdate = (appStatusDis == Const.AppStatusDis.AppStatusDis_Download)
                        || !Const.AppStatusDis.AppStatusDis_Update.equals(appStatusDis)
                        && !Const.AppStatusDis.AppStatusDis_Patch_Update.equals(appStatusDis) ? 0 : 1;
                DownloadTask downloadTask = UtilTools.getDownloadTaskByMobileAppInfo(mobileAppInfo, isForceUpdate,
                        String.valueOf(parentType), parentMsg, HiAppBaseStore.PERMISSION, -1, false,
                        false, mobileAppInfo.getAttachdata(), mobileAppInfo.getOwner());

                HiCommonService.getInstance().getDownloadService().pauseDownloadTask(downloadTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void continueDownloadApp(String json) {
        HiLog.d(TAG, "continueDownloadApp:" + json);
        startDownloadApp(json);
    }

    @JavascriptInterface
    public void retryDownloadApp(String json) {
        HiLog.d(TAG, "retryDownloadApp:" + json);
        startDownloadApp(json);
    }

    /**
     * Reads the parent and current type and message from the page JSON and passes them to
     * BusinessLogReport as strings; every exception is caught and printed.
     */
    @JavascriptInterface
    public void drawActivityLogReport(String json) {
        HiLog.d(TAG, "drawActivityLogReport:" + json);
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);

                MobileAppInfo mobileAppInfo = MobileParseUtil.getMobileAppInfo(jsonObject);
                int parentType = jsonObject.optInt("parenttype");
                String parentMsg = jsonObject.optString("parentmsg");
                int currenttype = jsonObject.optInt("currenttype");
                String currentMsg = jsonObject.optString("currentmsg");
                String parentTypeStr = String.valueOf(parentType);
                String currentTypeStr = String.valueOf(currenttype);
                // For current type "49" the host-supplied parent values replace the page's, so
                // setParentType and setParentMsg should run first or null is reported.
                if("49".equals(currentTypeStr)){
                    parentTypeStr = mParentType;
                    parentMsg = mParentMsg;
                }
                BusinessLogReport.reportAppListView(null, parentTypeStr, parentMsg, currentTypeStr, currentMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches the app, then increments its open count in LockDatabse, keyed by package and
     * version code. It returns the count from before the increment: a stored 2 returns 2 and
     * stores 3. If parsing or launch throws, 0 is returned and the count is not updated.
     */
    @JavascriptInterface
    public long openApp(String json) {
        HiLog.d(TAG, "openApp:" + json);
        long count = 0;

        if(!TextUtils.isEmpty(json)){
            try {
                JSONObject jsonObject = new JSONObject(json);
                MobileAppInfo mobileAppInfo = MobileParseUtil.getMobileAppInfo(jsonObject);
                UtilTools.runApk(mContext, mobileAppInfo.getPackageName());
                count = LockDatabse.getInstance(mContext).getOpenCount(mobileAppInfo.getPackageName(), mobileAppInfo.getVersionCode());
                LockDatabse.getInstance(mContext).updateOpenNum(mobileAppInfo.getPackageName(), mobileAppInfo.getVersionCode(), count + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Builds the same DownloadTask as the download flow and passes it to UtilTools.installClick;
     * every exception is caught.
     */
    @JavascriptInterface
    public void installApp(String json) {
        HiLog.d(TAG, "installApp:" + json);
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                MobileAppInfo mobileAppInfo = MobileParseUtil.getMobileAppInfo(jsonObject);
                int parentType = jsonObject.optInt("parenttype");
                String parentMsg = jsonObject.optString("parentmsg");

                Const.AppStatusDis appStatusDis = UtilTools.checkAppStatusDis(mobileAppInfo);
                int isForceUpdate = (appStatusDis == Const.AppStatusDis.AppStatusDis_Download)
                        || !Const.AppStatusDis.AppStatusDis_Update.equals(appStatusDis)
                        && !Const.AppStatusDis.AppStatusDis_Patch_Update.equals(appStatusDis) ? 0 : 1;
                DownloadTask downloadTask = UtilTools.getDownloadTaskByMobileAppInfo(mobileAppInfo, isForceUpdate,
                        String.valueOf(parentType), parentMsg, HiAppBaseStore.PERMISSION, -1, false,
                        false, mobileAppInfo.getAttachdata(), mobileAppInfo.getOwner());

                UtilTools.installClick(downloadTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns JSON with status, progress, packagename, versioncode and speed for the app; "" for
     * empty input or any failure. Status is the AppStatusDis ordinal, so reordering that enum
     * changes the numbers the page sees, and progress is cast to int, dropping any fraction.
     */
    @JavascriptInterface
    public String getAppProgressInfo(String json) {
        HiLog.d(TAG, "getAppProgressInfo:" + json);
        String result = "";

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                MobileAppInfo mobileAppInfo = MobileParseUtil.getMobileAppInfo(jsonObject);
                int parentType = jsonObject.optInt("parenttype");
                String parentMsg = jsonObject.optString("parentmsg");
                Const.AppStatusDis appStatusDis = UtilTools.checkAppStatusDis(mobileAppInfo);
                int isForceUpdate = (appStatusDis == Const.AppStatusDis.AppStatusDis_Download)
                        || !Const.AppStatusDis.AppStatusDis_Update.equals(appStatusDis)
                        && !Const.AppStatusDis.AppStatusDis_Patch_Update.equals(appStatusDis) ? 0 : 1;
                DownloadTask downloadTask = UtilTools.getDownloadTaskByMobileAppInfo(mobileAppInfo, isForceUpdate,
                        String.valueOf(parentType), parentMsg, HiAppBaseStore.PERMISSION, -1, false,
                        false, mobileAppInfo.getAttachdata(), mobileAppInfo.getOwner());

                JSONObject resultJsonObject = new JSONObject();
                resultJsonObject.put("status", appStatusDis.ordinal());
                resultJsonObject.put("progress", (int) downloadTask.getProgress());
                resultJsonObject.put("packagename", downloadTask.getAppPackName());
                resultJsonObject.put("versioncode", mobileAppInfo.getVersionCode());
                resultJsonObject.put("speed", downloadTask.getSpeed());
                result = resultJsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns LockDatabse's downloaded flag for the package and version code, or 0 for empty input
     * or any failure.
     */
    @JavascriptInterface
    public int hasDownloadedApp(String json) {
        HiLog.d(TAG, "hasDownloadedApp:" + json);
        int result = 0;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                MobileAppInfo mobileAppInfo = MobileParseUtil.getMobileAppInfo(jsonObject);
                result = LockDatabse.getInstance(mContext).isDownloadedApp(mobileAppInfo.getPackageName(), mobileAppInfo.getVersionCode());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Fixed value returned to the page; it is not read from the build or the package.
     */
    @JavascriptInterface
    public int getSDKVersionCode() {
        return 368;
    }
}
