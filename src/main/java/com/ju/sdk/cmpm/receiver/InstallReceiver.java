/*
 * Listens for package-added broadcasts and passes the new package's name to ClickUtils to log a
 * successful install; every other action is only logged.
 */
package com.ju.sdk.cmpm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ju.sdk.cmpm.util.ADLog;
import com.ju.sdk.cmpm.util.ClickUtils;

/**
 * @desc 监听其他app是否安装成功
 */
public class InstallReceiver extends BroadcastReceiver {

    private static final String TAG = "InstallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The empty default keeps TextUtils.equals and the log working when the intent is null.
        String action = "";
        if (intent != null) {
            action = intent.getAction();
        }
        ADLog.i(TAG, "onReceive() action = " + action);
        if (TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED)) {
            //覆盖安装的时候也会执行添加广播

            String packageName = "";
            if (intent != null && intent.getData() != null) {
                Uri data = intent.getData();
                // For package broadcasts the data URI has the form package:name, so the
                // scheme-specific part is the package name; it stays empty if the URI is missing.
                packageName = data.getSchemeSpecificPart();
            }
            ClickUtils.getInstance().reportInstallSuccessLog(context, packageName);

        } else {
            ADLog.w(TAG, "other case");
        }
    }
}
