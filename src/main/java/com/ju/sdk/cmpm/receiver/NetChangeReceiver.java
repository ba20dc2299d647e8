/*
 * On each connectivity broadcast, checks whether an active network is connected and, on the first
 * connection seen with a usable clock, stores that moment through SPImpl as the app's
 * first-network time. A stored value of zero marks the time as not yet set, so the value is
 * written at most once from here.
 */
package com.ju.sdk.cmpm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ju.sdk.cmpm.data.impl.SPImpl;
import com.ju.sdk.cmpm.util.ADLog;
import com.ju.sdk.cmpm.util.CommonUtils;

public class NetChangeReceiver extends BroadcastReceiver {

    private static final String TAG = NetChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null
                || connectivityManager.getActiveNetworkInfo() == null) {
            ADLog.d(TAG, "network is disconnect 1 ");
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                // 网络断开恢复时
                ADLog.d(TAG, "network is connect ");
                // Zero means no time is stored yet; a stored nonzero value is never overwritten by
                // this receiver.
                long firstConnectNetTime = SPImpl.getInstance().getAppFirstNetTime(context);
                long realTime = System.currentTimeMillis();
                // CommonUtils.isValidTime decides whether the device clock can be used; if it
                // cannot, the write waits for a later connect broadcast.
                if (firstConnectNetTime == 0L
                        && CommonUtils.isValidTime(realTime)) {

                    //更新现在时间，并存储进sp
                    SPImpl.getInstance().setAppFirstNetTime(context, realTime);

                }

            } else {
                ADLog.d(TAG, "network is disconnect 2 ");
            }
        }

    }


}
