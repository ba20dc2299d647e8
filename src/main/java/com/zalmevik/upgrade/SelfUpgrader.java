package com.zalmevik.upgrade;

import android.content.Context;

import com.zalmevik.upgrade.util.SUSLog;

/**
 * Entry of the self-upgrade: asks the upgrade server at domain whether a newer version of this
 * app exists, and reports and performs the upgrade through handler.
 */
public class SelfUpgrader {
	private static final String TAG = "SelfUpgrader";

	/**
	 * checkType: Global.CHECK_AUTO (0) or Global.CHECK_BY_MENU (1). A call while an earlier run is
	 * still going is dropped.
	 */
	public static void upgrade(Context context, String token, int checkType, int iconRes,
			int nameRes, String domain, UpgradeEventHandler handler) {
		if (SelfUpgradeService.sInstance != null) {
			SUSLog.d(TAG, "an upgrade is already running");
			return;
		}
		Global.init(context, token, checkType, iconRes, nameRes, domain, handler);
		SelfUpgradeService.check(context);
	}
}
