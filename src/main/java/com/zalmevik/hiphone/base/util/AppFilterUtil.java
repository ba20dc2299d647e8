/*
 * Screens lists of MobileAppInfo in two ways: one method picks apps whose status check reports
 * APP_STATUS_NONE, and the other drops entries whose info type is not in a fixed accepted set.
 * isLocalSupportType is the single test that filterObjectTypeByLocalSupport applies to each
 * element.
 */
package com.zalmevik.hiphone.base.util;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AppFilterUtil {
    /**
     * Accepted info types are 0 through 19 plus 101; any other value, including 20 to 100, is
     * rejected.
     */
    private static final HashSet<Integer> mAcceptObjectType;

    static {
        mAcceptObjectType = new HashSet<>();
        mAcceptObjectType.add(0);
        mAcceptObjectType.add(1);
        mAcceptObjectType.add(2);
        mAcceptObjectType.add(3);
        mAcceptObjectType.add(4);
        mAcceptObjectType.add(5);
        mAcceptObjectType.add(6);
        mAcceptObjectType.add(7);
        mAcceptObjectType.add(8);
        mAcceptObjectType.add(9);
        mAcceptObjectType.add(101);
        mAcceptObjectType.add(10);
        mAcceptObjectType.add(11);
        mAcceptObjectType.add(12);
        mAcceptObjectType.add(13);
        mAcceptObjectType.add(14);
        mAcceptObjectType.add(15);
        mAcceptObjectType.add(16);
        mAcceptObjectType.add(17);
        mAcceptObjectType.add(18);
        mAcceptObjectType.add(19);
    }

    public static List<MobileAppInfo> getInvalidApps(List<MobileAppInfo> appInfo) {
        List<MobileAppInfo> mInvalidApps = new ArrayList<MobileAppInfo>();
        // Null or empty input yields a new empty list, never null.
        if (appInfo != null && appInfo.size() > 0) {
            for (MobileAppInfo app : appInfo) {
                if (UtilTools.checkAppStatusMemory(app.getPackageName(), 0) == Const.APP_STATUS_NONE) {
                    mInvalidApps.add(app);
                    // Stops after nine matches, so the result holds at most nine apps.
                    if (mInvalidApps.size() == 9) {
                        break;
                    }
                }
            }
        }
        return mInvalidApps;
    }

    /**
     * 过滤不支持的类型
     *
     * @param appInfos
     */
    public static List<MobileAppInfo> filterObjectTypeByLocalSupport(List<MobileAppInfo> appInfos) {
        // Null is returned as is; otherwise the given list itself is edited in place and returned,
        // so it must support remove and callers see the change.
        if (appInfos == null) {
            return appInfos;
        }
        // Walks backwards so that a removal shifts only indices already checked; with types [5,
        // 50, 101], index 2 stays, index 1 is removed and index 0 stays, giving [5, 101]. A null
        // element is removed too, since isLocalSupportType returns false for it.
        for (int index = appInfos.size() - 1; index >= 0; index--) {
            MobileAppInfo info = appInfos.get(index);
            if (!isLocalSupportType(info)) {
                appInfos.remove(index);
            }
        }
        return appInfos;
    }

    public static boolean isLocalSupportType(MobileAppInfo appInfo) {
        if (appInfo == null) {
            return false;
        }
        return mAcceptObjectType.contains(appInfo.getInfoType());
    }
}
