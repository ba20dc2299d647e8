/*
 * Orders items of the manage-uninstall list by one of three keys, chosen at construction. Time
 * sorts by last install time with the newest first, size sorts by local package size with the
 * largest first, and name sorts by the pinyin form of the app name in ascending order, ignoring
 * case. A null item sorts after a non-null one, and any unknown type code falls back to the time
 * order.
 */
package com.zalmevik.hiphone.base.util;

import com.zalmevik.hiphone.base.adapter.FragmentManageUninstallListAdapter.ManageUninstallItemData;

import java.util.Comparator;
import java.util.Date;

public class SortComparator implements Comparator<ManageUninstallItemData> {

    private static final String TAG = "SortComparator";
    /**
     * The initial value is always overwritten by the constructor. Values other than the three
     * constants reach the default branch.
     */
    private int mType = SORT_TYPE_TIME;

    public static final int SORT_TYPE_TIME = 0;
    public static final int SORT_TYPE_SIZE = 1;
    public static final int SORT_TYPE_NAME = 2;

    public SortComparator(int type) {
        mType = type;
    }

    @Override
    public int compare(ManageUninstallItemData lhs, ManageUninstallItemData rhs) {
        // A null lhs is placed after rhs. Because this check comes first, two nulls also return 1.
        if (lhs == null) {
            return 1;
        }

        if (rhs == null) {
            return -1;
        }

        switch (mType) {
            case SORT_TYPE_TIME:
                Date lhsDate = new Date(lhs.mMobileAppInfoUpgrade.getLastInstallTime());
                Date rhsDate = new Date(rhs.mMobileAppInfoUpgrade.getLastInstallTime());
                // The operands are reversed so that later installs come first. For example, lhs at
                // 2000 ms and rhs at 1000 ms gives -1, which puts lhs ahead.
                return rhsDate.compareTo(lhsDate);
            case SORT_TYPE_SIZE:
                // Larger packages come first. For example, lhs at 5 and rhs at 8 returns 1, which
                // puts rhs ahead.
                if (lhs.mMobileAppInfoUpgrade.getLocalPackageSize() <
                        rhs.mMobileAppInfoUpgrade.getLocalPackageSize()) {
                    return 1;
                } else if (lhs.mMobileAppInfoUpgrade.getLocalPackageSize() ==
                        rhs.mMobileAppInfoUpgrade.getLocalPackageSize()) {
                    return 0;
                } else {
                    return -1;
                }
            case SORT_TYPE_NAME:
                String lhsAscii = PinyinUtil.toPinyin(lhs.mMobileAppInfoUpgrade.getName());
                String rhsAscii = PinyinUtil.toPinyin(rhs.mMobileAppInfoUpgrade.getName());

                // A name with no pinyin form sorts before the others. If both are null, they
                // compare as equal.
                if (lhsAscii == null) {
                    return rhsAscii == null ? 0 : -1;
                }

                if (rhsAscii == null) {
                    return 1;
                }

                // The pinyin strings are compared case-insensitively, so "Abc" and "abc" tie.
                return lhsAscii.compareToIgnoreCase(rhsAscii);
            default:
                // This branch repeats the time order so that an unknown mType still gives newest
                // first.
                Date d1 = new Date(lhs.mMobileAppInfoUpgrade.getLastInstallTime());
                Date d2 = new Date(rhs.mMobileAppInfoUpgrade.getLastInstallTime());
                return d2.compareTo(d1);
        }
    }
}
