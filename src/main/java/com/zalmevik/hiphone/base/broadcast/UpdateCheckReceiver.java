/*
 * Any broadcast delivered here, whatever its action or extras, calls
 * UpdateNotificationUtil.sendUpdateNotification with the receiver's context and the fixed argument
 * 1; intent contents are never read.
 */
package com.zalmevik.hiphone.base.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalmevik.hiphone.base.common.UpdateNotificationUtil;
import com.zalmevik.hitv.logging.HiLog;

public class UpdateCheckReceiver extends BroadcastReceiver {
    private final String TAG = "UpdateCheckReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        HiLog.d(TAG, "UpdateCheckReceiver");
        UpdateNotificationUtil.sendUpdateNotification(context, 1);
    }

    private static void print(String str) {
    }
}
