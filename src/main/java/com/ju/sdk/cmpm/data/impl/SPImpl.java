/*
 * Stores SDK data in preferences through SPUtils under fixed keys. Cached position info is kept as
 * Gson JSON with its save time in milliseconds, alongside the last splash-ad date and the app's
 * first network time as longs. getPositionInfo reports through the listener and also returns the
 * bean, both on the calling thread. Saving and clearing position info write or remove the JSON and
 * its timestamp together, so the date key follows the cached entry. Long getters return 0 when
 * nothing was stored.
 */
package com.ju.sdk.cmpm.data.impl;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ju.sdk.cmpm.bean.PositionInfoBean;
import com.ju.sdk.cmpm.listener.GetPositionInfoListener;
import com.ju.sdk.cmpm.util.ADLog;
import com.ju.sdk.cmpm.util.SPUtils;

public class SPImpl {
    private static final String TAG = "SPImpl";

    private static final String KEY_LAST_GET_SPLASH_AD_DATE = "KEY_LAST_GET_SPLASH_AD_DATE";
    private static final String KEY_APP_FIRST_NET_TIME = "KEY_APP_FIRST_NET_TIME";
    private static final String KEY_SIGNON_INFO = "KEY_SIGNON_INFO";
    private static final String KEY_POSITION_INFO = "KEY_POSITION_INFO";
    private static final String KEY_POSITION_INFO_DATE = "KEY_POSITION_INFO_DATE";

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed instance.
     */
    private static volatile SPImpl sInstance;

    public static SPImpl getInstance() {
        if (sInstance == null) {
            synchronized (SPImpl.class) {
                if (sInstance == null) {
                    sInstance = new SPImpl();
                }
            }
        }

        return sInstance;
    }

    private SPImpl() {

    }

    /**
     * A missing or empty entry reaches onFail with the default message and returns null. A
     * parseable entry goes to onSuccess and is also returned.
     */
    public PositionInfoBean getPositionInfo(Context context, GetPositionInfoListener listener) {
        PositionInfoBean positionInfo = null;

        String infoStringFromSP = (String) SPUtils.get(context, KEY_POSITION_INFO, "");
        ADLog.d(TAG, "positionInfo = " + infoStringFromSP);

        String errorMsg = "getPositionInfo failed. positionInfo is null or invalid";
        // 数据可用性判断
        if (!TextUtils.isEmpty(infoStringFromSP)) {
            try {
                Gson gson = new Gson();
                positionInfo = gson.fromJson(infoStringFromSP, PositionInfoBean.class);
                if (listener != null) {
                    listener.onSuccess(positionInfo);
                }

                return positionInfo;
            } catch (Exception e) {
                e.printStackTrace();
                // A parse error replaces the default message with the exception text.
                errorMsg = "getPositionInfo failed. " + e.getMessage();
            }
        }

        if (listener != null) {
            listener.onFail(errorMsg);
        }

        return null;
    }

    public void savePositionInfo(Context context, PositionInfoBean positionInfo) {
        // A null bean writes nothing, so any earlier entry and its date stay in place.
        if (positionInfo != null) {
            Gson gson = new Gson();
            String infoJson = gson.toJson(positionInfo);
            SPUtils.put(context, KEY_POSITION_INFO, infoJson);
            // Saved in milliseconds since the epoch. ADRepository judges the cache's freshness
            // from this value.
            SPUtils.put(context, KEY_POSITION_INFO_DATE, System.currentTimeMillis());
        }
    }

    public void clearPositionInfo(Context context) {
        ADLog.d(TAG, "clearPositionInfo()");
        SPUtils.remove(context, KEY_POSITION_INFO);
        SPUtils.remove(context, KEY_POSITION_INFO_DATE);
    }

    public long getLastPositionInfoDate(Context context) {
        // The 0L default keeps the cast to long valid when the key is absent, and 0 then means no
        // entry was ever saved.
        long date = (long) SPUtils.get(context, KEY_POSITION_INFO_DATE, 0L);
        return date;
    }

    public long getLastSplashDate(Context context) {
        return (long) SPUtils.get(context, KEY_LAST_GET_SPLASH_AD_DATE, 0L);
    }

    /**
     * Stores the caller-supplied date as is, with no conversion.
     */
    public void saveLastSplashDate(Context context, long date) {
        ADLog.d(TAG, "saveLastSplashDate() date = " + date);
        SPUtils.put(context, KEY_LAST_GET_SPLASH_AD_DATE, date);
    }

    public long getAppFirstNetTime(Context context) {
        return (long) SPUtils.get(context, KEY_APP_FIRST_NET_TIME, 0L);
    }

    /**
     * Stores the caller-supplied time as is, with no conversion.
     */
    public void setAppFirstNetTime(Context context, long time) {
        ADLog.d(TAG, "saveLastSplashDate() time = " + time);
        SPUtils.put(context, KEY_APP_FIRST_NET_TIME, time);
    }
}
