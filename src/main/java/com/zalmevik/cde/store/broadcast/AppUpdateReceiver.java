/*
 * Handles update-check and boot broadcasts. As in the entry receiver, an intent from
 * AndroidUtil.processCustomBroadcast is launched through changeSiloJump or startActivity, and the
 * method then returns. Otherwise only BOOT_COMPLETED has an effect: it sets
 * HiAppStore.mApp.mNeedSendMsgToNotifications so the app can send its notification message.
 */
package com.zalmevik.cde.store.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalmevik.appstore.sdk.bean.appstore.entity.AppInfo;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.util.AndroidUtil;
import com.zalmevik.hitv.logging.HiLog;

public class AppUpdateReceiver extends BroadcastReceiver 
{
    private static final String TAG = "AppUpdateReceiver";
    private static final String APPUPDATECHECKACTION = "tv.hitv.android.appstore.AppUpgradeCheckBroadcast";
	private Context mContext ; 
	private String packageName;
	private AppInfo appInfo = null;
	private long appId = 0;

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		mContext = context;
		HiLog.d("进入AppUpdateReceiver");

		Intent thirdIntent = AndroidUtil.processCustomBroadcast(intent,
				mContext);
		boolean isSupportChangeSilo = AndroidUtil
				.is3TvSupportChangeSilo(mContext);
		if (thirdIntent != null) {
			if (isSupportChangeSilo
					&& AndroidUtil.changeSiloJump(mContext, thirdIntent,
							mContext.getPackageName())) {

			} else {
				mContext.startActivity(thirdIntent);
			}
			return;
		}

		// Any other action that processCustomBroadcast does not map leaves state unchanged.
		if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
		    HiAppStore.mApp.mNeedSendMsgToNotifications = true;
		}

	}

}
