/*
 * Static helpers for an ad SDK's network traffic. assembleSendData fills ${NAME} macros in
 * tracking URLs with device, time and click values, while getAdPolicyParam and
 * getPositionInfoParam build the protobuf bytes and the signed query string sent with policy and
 * position requests. getADPolicyFromSSP turns a protobuf response into an AdPolicyBean through
 * getAdContentFromSeat, and verifySignature checks a server payload by comparing an MD5 digest
 * with the RSA-decrypted signature, both rendered by getString. Other helpers test token, cache
 * and display-interval freshness against System.currentTimeMillis, check whether this app owns the
 * foreground process, and set a WebView provider by reflection in a uid-1000 process. The class
 * keeps no mutable fields; stored values come from SPImpl and ParamUtils.
 */
package com.ju.sdk.cmpm.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitv.hicloud.util.DeviceConfig;
import com.zalmevik.hitv.hicloud.util.Md5;
import com.ju.sdk.cmpm.bean.AdPolicyBean;
import com.ju.sdk.cmpm.bean.ClickContentEntity;
import com.ju.sdk.cmpm.bean.PositionInfoBean;
import com.ju.sdk.cmpm.data.impl.SPImpl;
import com.ju.sdk.cmpm.protobuf.FusionapiSsp;
import com.ju.sdk.cmpm.request.HiCloudKey;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * A tool class for common method.
 */

public class CommonUtils {
    private static final String TAG = "CommonUtils";

    /**
     * Expands ${NAME} macros in url, replacing each one through replaceAll, which turns a null
     * value into an empty string, so a missing click parameter removes its macro instead of
     * inserting "null". After replacement every remaining $, { and } is stripped, so an unknown
     * macro such as ${FOO} ends up as the bare word FOO. Whitespace is then removed by
     * replaceBlank. A null url stays null through replaceAll, and replaceBlank returns it as an
     * empty string.
     */
    public static String assembleSendData(Context context, String url, Map<String, String> params) {
        String msAndroidId = ParamUtils.getMsDeviceId(context);
        EncryptUtils.aesEncrypt(msAndroidId);
        // strMac is reused below as the value for the ${MAC} macro.
        String strMac = ParamUtils.getMsMac(context);
        if (!TextUtils.isEmpty(strMac)) {
            HiCloudKey.encyptStringMD5(strMac);
        }
        String osImei = AndroidUtil.getModel(context);
        EncryptUtils.aesEncrypt(osImei);
        ADLog.d(TAG, "before URL is " + url);
        try {
            // The patterns escape $, { and } because these are regex metacharacters. The UUID
            // value has its hyphens removed, which leaves 32 hex characters.
            final String REGULAR_UUID = "\\$\\{UUID\\}";
            url = replaceAll(url, REGULAR_UUID, UUID.randomUUID().toString().replace("-", ""));
            final String REGULAR_ANDROIDID = "\\$\\{ANDROIDID\\}";
            url = replaceAll(url, REGULAR_ANDROIDID, AndroidUtil.getAndroidId(context));
            final String REGULAR_IMEI = "\\$\\{IMEI\\}";
            String msImei = ParamUtils.getMsImei(context);
            // When no IMEI is available, ${IMEI} is not replaced here, and the delimiter cleanup
            // in finally reduces it to the plain text IMEI.
            if (!TextUtils.isEmpty(msImei)) {
                url = replaceAll(url, REGULAR_IMEI, msImei);
            }
            final String REGULAR_MAC = "\\$\\{MAC\\}";
            url = replaceAll(url, REGULAR_MAC, strMac);
            final String REGULAR_IP = "\\$\\{IP\\}";
            url = replaceAll(url, REGULAR_IP, AndroidUtil.getLocalIpAddress());
            final String REGULAR_STS = "\\$\\{STS\\}";
            // A single timestamp feeds both STS (epoch milliseconds) and TS (yyyyMMddHHmmss in the
            // default time zone), so the two macros always describe the same instant.
            final long sts = System.currentTimeMillis();
            url = replaceAll(url, REGULAR_STS, sts + "");
            final String REGULAR_TS = "\\$\\{TS\\}";
            Date date = new Date(sts);
            url = replaceAll(url, REGULAR_TS,
                    new SimpleDateFormat("yyyyMMddHHmmss").format(date));

            final String REGULAR_OS = "\\$\\{OS\\}";
            url = replaceAll(url, REGULAR_OS, AndroidUtil.getOsType());

            // Click coordinates and ad size come from params under keys named like the macros.
            // Without params those macros are left in place and later lose only their delimiters.
            if (null != params && !params.isEmpty()) {
                final String REGULAR_CLICK_ID = "\\$\\{CLICK_ID\\}";
                url = replaceAll(url, REGULAR_CLICK_ID, params.get("CLICK_ID"));

                final String REGULAR_CLICK_DOWN_X = "\\$\\{CLK_D_X\\}";
                url = replaceAll(url, REGULAR_CLICK_DOWN_X, params.get("CLK_D_X"));

                final String REGULAR_CLICK_DOWN_Y = "\\$\\{CLK_D_Y\\}";
                url = replaceAll(url, REGULAR_CLICK_DOWN_Y, params.get("CLK_D_Y"));

                final String REGULAR_CLICK_UP_X = "\\$\\{CLK_UP_X\\}";
                url = replaceAll(url, REGULAR_CLICK_UP_X, params.get("CLK_UP_X"));

                final String REGULAR_CLICK_UP_Y = "\\$\\{CLK_UP_Y\\}";
                url = replaceAll(url, REGULAR_CLICK_UP_Y, params.get("CLK_UP_Y"));

                final String REGULAR_SCREEN_W = "\\$\\{AD_W\\}";
                url = replaceAll(url, REGULAR_SCREEN_W, params.get("AD_W"));

                final String REGULAR_SCREEN_H = "\\$\\{AD_H\\}";
                url = replaceAll(url, REGULAR_SCREEN_H, params.get("AD_H"));
            }
            url = replaceAll(url, "\\$", "");
        } catch (Exception e) {
            // An exception, such as a replacement value containing a $ that Matcher cannot
            // interpret, leaves url at its last successful replacement.
            e.printStackTrace();
            url = replaceAll(url, "\\$", "");
        } finally {
            // finally runs on both the normal and the exception path, so stray macro delimiters
            // are removed before the URL is logged and returned.
            url = replaceAll(url, "\\$", "");
            url = replaceAll(url, "\\{", "");
            url = replaceAll(url, "\\}", "");
        }

        ADLog.d(TAG, "after replace URL: " + url);

        return replaceBlank(url);
    }

    /**
     * Removes every whitespace character; for example "a b\tc\n" becomes "abc". The \s*
     * alternative also matches empty runs, and replacing those with "" changes nothing. Null input
     * yields "" rather than null.
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        ADLog.d(TAG, "replaceBlank url is:" + dest);
        return dest;
    }

    /**
     * Returns true when the package reported as foreground equals this app's package. A null
     * context or ActivityManager gives false, and so does an empty top package, because it never
     * equals a real package name.
     */
    public static boolean isAppVisibleToUser(Context context) {
        if (null == context) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (null == activityManager) {
            return false;
        }
        String otherPackage = getCurrentTopPackage(activityManager);
        String thisPackage = context.getPackageName();
        return TextUtils.equals(thisPackage, otherPackage);
    }

    /**
     * On API 21 and above, scans the running processes for one with IMPORTANCE_FOREGROUND,
     * importanceReasonCode 0 and a reflected processState of 2, and returns the first entry of its
     * pkgList. Below API 21, it reads the package of the top activity of the first running task.
     * Returns "" when nothing matches or a lookup fails.
     */
    private static String getCurrentTopPackage(ActivityManager activityManager) {
        String topPackage = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Field processStateField = null;
            try {
                // processState is read reflectively. If the lookup fails, the field stays null,
                // the getInt call below throws and the exception is swallowed, so state stays null
                // and no process matches.
                processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
            } catch (Exception ignore) {
            }
            List<ActivityManager.RunningAppProcessInfo> processes =
                    activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.importanceReasonCode == 0) {
                    Integer state = null;
                    try {
                        state = processStateField.getInt(process);
                    } catch (Exception ignore) {
                    }

                    if (state != null && state == 2) {
                        String[] packagelist = process.pkgList;
                        if (packagelist != null && packagelist.length > 0) {
                            topPackage = packagelist[0];
                        }

                        // The scan stops at the first process whose state matched, even if its
                        // pkgList is empty, in which case the result stays "".
                        break;
                    }
                }
            }
        } else {
            try {
                // Any failure here, including an empty task list, is swallowed and leaves the
                // result as "".
                List<ActivityManager.RunningTaskInfo> pidsTask = activityManager.getRunningTasks(1);
                topPackage = pidsTask.get(0).topActivity.getPackageName();
            } catch (Exception ignore) {
            }
        }
        return topPackage;
    }

    /**
     * Concatenates the signed decimal value of each byte with no separator, so {1, -2, 30} gives
     * "1-230". This is neither hex nor charset decoding. verifySignature compares two strings that
     * both come from this same rendering. A null array throws NullPointerException.
     */
    public static String getString(byte[] b) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            buffer.append(b[i]);
        }
        return buffer.toString();
    }

    /**
     * Base64-decodes data, RSA-decrypts it with PKCS#1 v1.5 padding using the given key, and
     * renders the plaintext bytes through getString instead of as text. Errors from bad Base64, a
     * wrong key or bad padding propagate to the caller.
     */
    public static String decypt(String data, Key privateKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] byteEncryption = Base64.decode(data, Base64.DEFAULT);
        byte[] byteDecryption = cipher.doFinal(byteEncryption);
        String strDecryption = getString(byteDecryption);
        return strDecryption;
    }

    /**
     * get the data package for policy request
     */
    public static byte[] getAdPolicyParam(String pid, String appId, int width, int height, Context context) {
        // Builds one Request holding a single impression for pid at width by height, plus App and
        // Device sub-messages, and returns the serialized bytes. A fresh 32-character request id
        // is generated on every call, so two identical calls never produce identical bytes.
        ADLog.i(TAG, "getAdPolicyParam() pid = " + pid + ", appId = " + appId + ", width = "
                + width + ", height = " + height);
        FusionapiSsp.Request.Builder builder = FusionapiSsp.Request.newBuilder();
        FusionapiSsp.Request.Impression.Builder impressionBuilder = FusionapiSsp.Request.Impression.newBuilder();
        // The protocol version and the impression id and pos are fixed literals that are not
        // derived from the arguments.
        builder.setVersion(2);
        builder.setId(UUID.randomUUID().toString().replace("-", ""));
        impressionBuilder.setId(0);
        //pid
        impressionBuilder.setPid(pid);
        impressionBuilder.setPos(0);
        //ad width
        impressionBuilder.setWidth(width);
        //ad height
        impressionBuilder.setHeight(height);
        // Channels are sent as a fixed comma-separated list.
        impressionBuilder.setChannels("baidu,toutiao");
        //build impression
        builder.addImp(impressionBuilder.build());

        //build app
        FusionapiSsp.Request.App.Builder appBuilder = FusionapiSsp.Request.App.newBuilder();
        //package name
        appBuilder.setPackageName(ParamUtils.getMsPackageName());
        //APP name
        appBuilder.setAppName(ParamUtils.getMsAppName());
        //appId
        appBuilder.setAppId(appId);
        //set app
        builder.setApp(appBuilder.build());

        //build device
        FusionapiSsp.Request.Device.Builder deviceBuilder = FusionapiSsp.Request.Device.newBuilder();

        //userAgent
        deviceBuilder.setUserAgent(ParamUtils.getMsUa());
        //imei
        String strImei = ParamUtils.getMsImei(context);
        // IMEI and its MD5 are set only when an IMEI is available, otherwise the protobuf fields
        // stay unset. This also keeps null away from the generated setters, which reject it.
        if (!TextUtils.isEmpty(strImei)) {
            deviceBuilder.setImei(strImei);
            //imei md5
            deviceBuilder.setImeiMd5(Md5.md5(strImei));
        }
        //android id
        deviceBuilder.setAndroidId(ParamUtils.getMsAndroidId(context));
        //device type
        deviceBuilder.setDeviceType(0);
        //device id
        deviceBuilder.setDeviceid(DeviceConfig.getPhoneDeviceId(context));
        //brand
        deviceBuilder.setBrand(ParamUtils.getMsBrand());
        //model
        deviceBuilder.setModel(ParamUtils.getMsModel());
        //os
        deviceBuilder.setOs(ParamUtils.getMsOs());
        //osv
        deviceBuilder.setOsv(ParamUtils.getMsOsVersion());
        //send mac
        deviceBuilder.setMac(ParamUtils.getMsMac(context));
        //send mac md5
        deviceBuilder.setMacMd5(Md5.md5(ParamUtils.getMsMac(context)));
        // Network type and carrier id come from ParamUtils as already-mapped values.
        deviceBuilder.setNetwork(ParamUtils.getMiConnectType(context));
        deviceBuilder.setOperator(ParamUtils.getMiCarrierId(context));
        //screen width
        deviceBuilder.setWidth(ParamUtils.getMiScreenPixelWidth(context));
        //screen height
        deviceBuilder.setHeight(ParamUtils.getMiScreenPixelHeight(context));
        //version code
        deviceBuilder.setVersionCode("31111");
        builder.setDevice(deviceBuilder.build());

        FusionapiSsp.Request request = builder.build();
        ADLog.print(TAG, "getAdPolicyParam", request.toString());

        // The bytes are the protobuf wire encoding of the request that was just logged.
        return request.toByteArray();
    }

    /**
     * Puts the package name, device id, a fixed avc literal and a fresh hyphen-free UUID into a
     * map. It RSA-encrypts that map through HiCloudKey with its public key, URL-encodes the result
     * and stores it as "sign", then serializes the map with getSignData and appends "&". The sign
     * is computed before being added, so it covers only the other four entries.
     */
    public static String getPositionInfoParam(Context context) {
        Map<String, String> infoMap = new HashMap<>();
        infoMap.put("packageName", ParamUtils.getMsPackageName());
        infoMap.put("deviceId", ParamUtils.getMsDeviceId(context));
        infoMap.put("avc", "31111");
        infoMap.put("uuid", UUID.randomUUID().toString().replace("-", ""));
        //sign
        String encyptMapRSA = HiCloudKey.encyptMapRSA(infoMap, HiCloudKey.getPublicKey());
        try {
            // If UTF-8 encoding is reported unsupported, the exception is printed and the sign is
            // used without URL encoding.
            encyptMapRSA = URLEncoder.encode(encyptMapRSA, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        infoMap.put("sign", encyptMapRSA);
        String sb = HiCloudKey.getSignData(infoMap) + "&";
        return sb;
    }

    /**
     * Treats mapData as brace-delimited text in which the "signatureServer" key comes after the
     * fields to be checked. The prefix before that key is rebuilt into a closed object, hashed
     * with MD5 over its UTF-8 bytes and rendered with getString. The result is then compared with
     * signatureServer decrypted through decypt. It returns false for empty mapData, a missing key,
     * an empty signatureServer, a mismatch or any exception in the outer block.
     */
    public static boolean verifySignature(String mapData, String signatureServer) {
        if (TextUtils.isEmpty(mapData)) {
            return false;
        }
        boolean verifyOk = false;
        try {
            // Example: for {"a":1,"signatureServer":"x"} the key starts at index 8, so
            // substring(0, 6) keeps {"a":1, dropping the comma and the opening quote, and
            // appending "}" gives {"a":1}.
            int index = mapData.indexOf("signatureServer");
            String subStr;
            // An index of 2 or less leaves no room for the two characters dropped before the key,
            // so verification is skipped and the result stays false.
            if (index > 2) {
                subStr = mapData.substring(0, index - 2);
                subStr = subStr + "}";
                if (!TextUtils.isEmpty(signatureServer)) {
                    MessageDigest md5 = null;
                    try {
                        md5 = MessageDigest.getInstance("MD5");
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    String md5Value = null;
                    if (md5 != null) {
                        md5.reset();
                        byte[] messageDigest = md5.digest(subStr.getBytes("utf-8"));
                        md5Value = getString(messageDigest);
                    }
                    String sSignData = null;
                    try {
                        sSignData = CommonUtils.decypt(signatureServer, HiCloudKey.getPublicKey());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.equals(md5Value, sSignData)) {
                        verifyOk = true;
                    } else {
                        ADLog.e(TAG, "isVerifySignatureOk is false");
                        ADLog.d(TAG, "md5Value  = " + md5Value);
                        ADLog.d(TAG, "sSignData = " + sSignData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return verifyOk;
    }

    /**
     * Wraps the two values under the keys SourceType and SourceItemID; null values are stored as
     * given.
     */
    public static Map<String, String> getThirdMap(String sourceType, String sourceItemId) {
        Map<String, String> thirdSource = new HashMap<>();
        thirdSource.put("SourceType", sourceType);
        thirdSource.put("SourceItemID", sourceItemId);
        return thirdSource;
    }

    /**
     * Treats create and expire times as seconds, scaled by 1000 to compare with the clock in
     * milliseconds. The token is valid only when it is non-empty and more than 5 seconds remain.
     * Example: create 1000 and expire 3600 give a due time of 4,600,000 ms, so the token is valid
     * while now is below 4,595,000.
     */
    public static  boolean isTokenValid(SignonReplyInfo signonReplyInfo) {
        boolean validToken = false;
        if (null == signonReplyInfo) {
            return false;
        }
        int signonReplyInfoExpTime = signonReplyInfo.getTokenExpireTime();
        long duetime = (signonReplyInfo.getTokenCreateTime() + signonReplyInfoExpTime) * 1000L;
        if (!TextUtils.isEmpty(signonReplyInfo.getToken())
                && duetime > (System.currentTimeMillis() + 5000)) {
            validToken = true;
        }
        return validToken;
    }

    /**
     * Position info counts as fresh for 86,400,000 ms, which is 24 hours. Exactly 24 hours is
     * still valid, and a lastRqTime in the future gives a negative difference, which is also
     * reported as valid.
     */
    public static boolean isPositionInfoValid (long lastRqTime) {
        long sTime = System.currentTimeMillis();
        long td = sTime-lastRqTime;
        if(td > 24 * 60 * 60 * 1000) {
            return false;
        }else
            return true;
    }

    /**
     * Creates the WebView provider by reflection and stores it in
     * WebViewFactory.sProviderInstance, so later WebView use finds an existing instance. It runs
     * only when the calling process has uid 1000, does nothing if a provider already exists, and
     * logs, rather than throws, every reflection failure.
     */
    public static void hookWebView() {
        if (android.os.Process.myUid() != 1000) {
            return;
        }
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field field = factoryClass.getDeclaredField("sProviderInstance");
            field.setAccessible(true);
            Object sProviderInstance = field.get(null);
            if (sProviderInstance != null) {
                ADLog.e(TAG, "sProviderInstance isn't null");
                return;
            }
            Method getProviderClassMethod = null;
            // Above API 22 the provider class comes from getProviderClass and on API 22 from
            // getFactoryClass. Lower levels return without changes.
            if (sdkInt > 22) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getProviderClass");
            } else if (sdkInt == 22) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getFactoryClass");
            } else {
                ADLog.e(TAG, "Don't need to Hook WebView");
                return;
            }
            getProviderClassMethod.setAccessible(true);
            // invoke receives factoryClass as its target, which is ignored for a static method.
            Class<?> providerClass = (Class<?>) getProviderClassMethod.invoke(factoryClass);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            Constructor<?> delegateConstructor = delegateClass.getDeclaredConstructor();
            delegateConstructor.setAccessible(true);
            // Below API 26 the provider is built through its public constructor taking a
            // WebViewDelegate. From API 26 on, the static factory method named by
            // CHROMIUM_WEBVIEW_FACTORY_METHOD is called, falling back to "create" when that field
            // is null.
            if (sdkInt < 26) {
                Constructor<?> providerConstructor = providerClass.getConstructor(delegateClass);
                if (providerConstructor != null) {
                    providerConstructor.setAccessible(true);
                    sProviderInstance = providerConstructor.newInstance(delegateConstructor.newInstance());
                }
            } else {
                Field chromiumMethodName = factoryClass.getDeclaredField("CHROMIUM_WEBVIEW_FACTORY_METHOD");
                chromiumMethodName.setAccessible(true);
                String chromiumMethodNameStr = (String) chromiumMethodName.get(null);
                if (chromiumMethodNameStr == null) {
                    chromiumMethodNameStr = "create";
                }
                Method staticFactory = providerClass.getMethod(chromiumMethodNameStr, delegateClass);
                if (staticFactory != null) {
                    sProviderInstance = staticFactory.invoke(null, delegateConstructor.newInstance());
                }
            }
            if (sProviderInstance != null) {
                // sProviderInstance is static, so Field.set ignores the first argument and writes
                // the class-level value.
                field.set("sProviderInstance", sProviderInstance);
                ADLog.e(TAG, "Hook success!");
            } else {
                ADLog.e(TAG, "Hook failed!");
            }
        } catch (Exception e) {
            ADLog.e(TAG, "error-->>" + e.getMessage());
        }
    }

    /**
     * Applies String.replaceAll with regex semantics and treats a null replacement as "". The
     * replacement is interpreted by Matcher, so a $ or backslash in it is not copied literally and
     * can throw. Null data returns null without matching.
     */
    public static String replaceAll(String data, String regex, String replace) {
        if (null == data) {
            return null;
        }
        if (null == replace) {
            replace = "";
        }
        data = data.replaceAll(regex, replace);
        return data;
    }

    /**
     * Returns true when the last splash display is within the "<pid>:spaceTime" interval, given in
     * seconds, taken from the cached position info. Only the first entry with that key decides.
     * Example: a value of "30" and a last splash 10 seconds ago give 10,000 <= 30,000, so the
     * result is true. A missing entry, a non-digit value or a parse failure yields false.
     */
    public static boolean isWithinTimeSpace(String adPid, Context context) {

        boolean enable = false;

        if (TextUtils.isEmpty(adPid)) {
            return enable;
        }

        PositionInfoBean positionInfoBean =
                SPImpl.getInstance().getPositionInfo(context, null);
        if (null == positionInfoBean || null == positionInfoBean.getPosParams()) {
            return enable;
        }

        long lastDate = SPImpl.getInstance().getLastSplashDate(context);

        for (PositionInfoBean.PositionListEntity positionListEntity :
                positionInfoBean.getPosParams()) {
            if (null == positionListEntity) {
                continue;
            }

            String key = adPid + ":spaceTime";
            if (!TextUtils.equals(key, positionListEntity.getKey())) {
                continue;
            }

            // isDigitsOnly accepts an empty string, and parseInt then throws on it, which the
            // catch below turns into false. A value too large for an int fails the same way.
            if (!TextUtils.isDigitsOnly(positionListEntity.getValue())) {
                //not digits
                return enable;
            }

            try {
                long currentDate = System.currentTimeMillis();
                long subMs = currentDate - lastDate;
                ADLog.d(TAG, "isWithinTimeSpace() ? currentDate = " + currentDate
                        + ", lastDate = " + lastDate + ", interval = " + subMs
                        + ", timeSpace = " + positionListEntity.getValue());
                return (subMs <= Integer.parseInt(positionListEntity.getValue()) * 1000L) ? true : enable;
            } catch (Exception e) {
                e.printStackTrace();
                return enable;
            }
        }
        return enable;
    }

    /**
     * Works like isWithinTimeSpace, but reads the "<pid>:netSpaceTime" entry and measures from the
     * app's first network time instead of the last splash date.
     */
    public static boolean isWithinNetSpaceTime(String adPid, Context context) {

        boolean enable = false;

        if (TextUtils.isEmpty(adPid)) {
            return enable;
        }

        PositionInfoBean positionInfoBean =
                SPImpl.getInstance().getPositionInfo(context, null);
        if (null == positionInfoBean || null == positionInfoBean.getPosParams()) {
            return enable;
        }

        long lastDate = SPImpl.getInstance().getAppFirstNetTime(context);

        for (PositionInfoBean.PositionListEntity positionListEntity :
                positionInfoBean.getPosParams()) {
            if (null == positionListEntity) {
                continue;
            }

            String key = adPid + ":netSpaceTime";
            if (!TextUtils.equals(key, positionListEntity.getKey())) {
                continue;
            }

            if (!TextUtils.isDigitsOnly(positionListEntity.getValue())) {
                //not digits
                return enable;
            }

            try {
                long currentDate = System.currentTimeMillis();
                long subMs = currentDate - lastDate;
                ADLog.d(TAG, "isWithinTimeSpace() ? currentDate = " + currentDate
                        + ", lastDate = " + lastDate + ", interval = " + subMs
                        + ", timeSpace = " + positionListEntity.getValue());
                return (subMs <= Integer.parseInt(positionListEntity.getValue()) * 1000L) ? true : enable;
            } catch (Exception e) {
                e.printStackTrace();
                return enable;
            }
        }
        return enable;
    }

    /**
     * Formats time as a four-digit year in the default time zone and returns true when that year
     * is not earlier than TIME_YEAR. Locale.CHINA keeps the digits ASCII, so isDigitsOnly and
     * parseInt accept them. Negative times are rejected before formatting.
     */
    public static boolean isValidTime(long time) {
        if (time < 0) {
            return false;
        }

        final String TIME_YEAR = "2021";

        SimpleDateFormat try_sdf = new SimpleDateFormat("yyyy", Locale.CHINA);
        String currentTime = try_sdf.format(time);
        return
                TextUtils.isDigitsOnly(TIME_YEAR) && TextUtils.isDigitsOnly(currentTime) &&
                        (Integer.parseInt(currentTime) >= Integer.parseInt(TIME_YEAR));
    }

    /**
     * Copies one protobuf ad into a ContentEntityX: creative id and layout, the click-handling
     * fields wrapped in a ClickContentEntity, the click and impression tracking URL lists, and
     * recognised native-ad attributes. Fields absent from the ad take the protobuf default values
     * returned by the getters.
     */
    public static AdPolicyBean.ContentEntityX getAdContentFromSeat(
            FusionapiSsp.Response.Seat.Ad ad) {

        //build local policy content object
        AdPolicyBean.ContentEntityX contentEntityX = new AdPolicyBean.ContentEntityX();
        //content id
        contentEntityX.setAdid(ad.getCreativeId());
        //board layout value
        contentEntityX.setAdLayout(ad.getLayout());

        //set click content list
        ClickContentEntity clickContentEntity = new ClickContentEntity();
        //ad link type
        clickContentEntity.setAdLinkType(ad.getInteractionType());
        //click through url
        clickContentEntity.setClickThroughUrl(ad.getClickThroughUrl());
        //deep link url
        clickContentEntity.setDeepLinkUrl(ad.getDeeplinkUrl());
        //download link
        clickContentEntity.setDownloadUrl(ad.getDownloadUrl());
        //skip
        clickContentEntity.setSkip(ad.getSkip());
        //app package
        clickContentEntity.setAppPackage(ad.getAppPackage());
        //app size
        clickContentEntity.setAppSize(ad.getAppSize());
        //event track
        if (null != ad.getEventTrackList() && ad.getEventTrackCount() > 0) {
            List<FusionapiSsp.Response.Seat.Ad.EventTrack> trackList = ad.getEventTrackList();
            List<ClickContentEntity.EventUrl> urlList = new ArrayList<>();
            // Each track keeps its type and full URL list. The event URL list is set only when the
            // ad has at least one track, otherwise it stays unset on the entity.
            for (int index = 0; index < ad.getEventTrackCount(); index++) {
                FusionapiSsp.Response.Seat.Ad.EventTrack track = ad.getEventTrack(index);
                if (null == track) {
                    continue;
                }
                ClickContentEntity.EventUrl eventUrl = new ClickContentEntity.EventUrl();
                eventUrl.setType(track.getType());
                List<String> onlyUrl = track.getUrlList();
                eventUrl.setUrl(onlyUrl);
                urlList.add(eventUrl);
            }
            clickContentEntity.setEventUrlList(urlList);
        }
        contentEntityX.setClickContent(clickContentEntity);

        //click mon url
        contentEntityX.setClickMonUrl(ad.getClickTrackingUrlList());
        //image monitor url
        contentEntityX.setMonUrl(ad.getImpressionTrackingUrlList());
        //build native ad
        FusionapiSsp.Response.Seat.Ad.NativeAd nativeAd = ad.getNativeAd();
        // Native attributes are matched by name: img_url, title, img_url1, img_url2 and
        // description map to url, adText, url1, url2 and textBack. Other names are ignored, and
        // when a name repeats, the later value wins.
        if (null != nativeAd && null != nativeAd.getAttrList() && nativeAd.getAttrCount() > 0) {
            for (int index = 0; index < nativeAd.getAttrCount(); index++) {
                //attribute
                if (null != nativeAd.getAttr(index) && nativeAd.getAttr(index).hasName()) {
                    //url
                    if (TextUtils.equals("img_url", nativeAd.getAttr(index).getName())) {
                        contentEntityX.setUrl(nativeAd.getAttr(index).getValue());
                    } else if (TextUtils.equals("title", nativeAd.getAttr(index).getName())) {  //title
                        contentEntityX.setAdText(nativeAd.getAttr(index).getValue());
                    } else if (TextUtils.equals("img_url1", nativeAd.getAttr(index).getName())) { //url 1
                        contentEntityX.setUrl1(nativeAd.getAttr(index).getValue());
                    } else if (TextUtils.equals("img_url2", nativeAd.getAttr(index).getName())) { //url 2
                        contentEntityX.setUrl2(nativeAd.getAttr(index).getValue());
                    } else if (TextUtils.equals("description", nativeAd.getAttr(index).getName())) { // description
                        contentEntityX.setTextBack(nativeAd.getAttr(index).getValue());
                    }
                }
            }
        }
        ADLog.d(TAG, "contentEntityX = " + contentEntityX.toString());
        return contentEntityX;
    }

    /**
     * @param pid the slot id in ssp.
     */
    public static AdPolicyBean getADPolicyFromSSP(String pid, FusionapiSsp.Response response) {
        // Always returns a bean carrying pid. A null response adds nothing more. Status 1 copies
        // the demand source code, position id and app id. Status 0 with at least one seat converts
        // the ads of the first seat only. Any other status sets just the status and the distribute
        // id.
        AdPolicyBean adPolicyBean = new AdPolicyBean();
        adPolicyBean.setPid(pid);
        if (null != response) {
            //set status
            int status = response.getStatus();
            adPolicyBean.setStatus(status);
            //set policy id
            adPolicyBean.setPolicyId(response.getDistributeId());
            //build demand object
            if (response.getStatus() == 1) {
                FusionapiSsp.Response.Demand demandObj = response.getDemand();
                if (null != demandObj) {
                    //ad source type
                    adPolicyBean.setAdSourceType(demandObj.getCode());
                    //codeId
                    adPolicyBean.setCodeId(demandObj.getPosid());
                    //app id
                    adPolicyBean.setAppId(demandObj.getAppid());
                }
            } else if (response.getStatus() == 0 && response.getSeatCount() > 0) {//build ad content
                //just get first seat,
                FusionapiSsp.Response.Seat seat = response.getSeat(0);
                if (null != seat) {
                    List<AdPolicyBean.ContentEntityX> adContentList = new ArrayList<>();//ad list
                    // Null ads are skipped, so adContent can be shorter than the seat's ad count,
                    // and it is an empty list when the seat has no ads.
                    for (int index = 0; index < seat.getAdCount(); index++) {
                        FusionapiSsp.Response.Seat.Ad ad = seat.getAd(index);
                        if (null == ad) {
                            continue;
                        }
                        AdPolicyBean.ContentEntityX contentEntityX = getAdContentFromSeat(ad);
                        adContentList.add(contentEntityX);
                    }
                    //set ad content
                    adPolicyBean.setAdContent(adContentList);
                }
            }

            ADLog.print(TAG, "policyBean is ", adPolicyBean.toString());
        } else {
            ADLog.e(TAG, "AdPolicyBean is not correct");
            return adPolicyBean;
        }
        return adPolicyBean;
    }

    /**
     * get feed ad code id by feed ad type.
     */
    public static String getFeedAdCodeByType(int type) {
        // Types 1, 2 and 3 map to fixed code ids; any other type yields "".
        String codeId = "";
        switch (type) {
            case 1:
                codeId = "ad_mob_feedzt";
                break;
            case 2:
                codeId = "ad_mob_feed2p";
                break;
            case 3:
                codeId = "ad_mob_feedztyw";
                break;
            default:
                break;
        }

        return codeId;
    }

    /**
     * Returns the name of the policy request method to use: the topic variant when showTopic is
     * true, the plain one otherwise.
     */
    public static String getPolicyMethod(boolean showTopic) {
        String methodName = showTopic ? "getAdPolicyTopic" :
                "getAdPolicy";
        return methodName;
    }
}
