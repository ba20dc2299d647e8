package com.ju.sdk.cmpm.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ju.sdk.cmpm.util.ADLog;
import com.ju.sdk.cmpm.util.ClickUtils;

/**
 * @desc 监听系统下载完成, 安装下载的广告应用
 */
public class DownloadReceiver extends BroadcastReceiver {

    private static final String TAG = "DownloadReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? "" : intent.getAction();
        ADLog.i(TAG, "onReceive() action = " + action);
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            ClickUtils.getInstance().installApk(context);
        }
    }
}
