/*
 * Handles network-change broadcasts for the message service. When the application exists, data
 * fetching is allowed, the network type is Wi-Fi and the network is available, it starts
 * MessageService (unless ismSingoning is true) and calls the registered listener's onNetConnect.
 * The listener is a static field that MessageService sets in onCreate and clears in onDestroy.
 */
package com.zalmevik.hiphone.service.message.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.zalmevik.hiphone.appstore.HiAppPhoneBaseStore;
import com.zalmevik.hiphone.service.message.service.MessageService;
import com.zalmevik.hiphone.service.message.util.OnNetChangeListener;
import com.zalmevik.hitv.logging.HiLog;

public class NetChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "NetChangerReceiver";

    /**
     * Static, so the one listener is shared by every receiver instance. It is null whenever
     * MessageService is not alive, and then nothing is started or notified.
     */
    private static OnNetChangeListener mOListener;

    public static void setOnNetChangeListener(OnNetChangeListener listener) {
        mOListener = listener;
    }

    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        HiLog.d(TAG, "Message Service NetChangeReceiver... " + paramIntent.getAction());
        HiAppPhoneBaseStore application = HiAppPhoneBaseStore.getApplication();
        if (application == null) {
            return;
        }
        // Both conditions must hold to go on: ismGetData must be true and the network type must be
        // TYPE_WIFI.
        if(!application.ismGetData() || application.getNetworkType() != ConnectivityManager.TYPE_WIFI){//非无线或者不允许获取数据
        	HiLog.e(TAG, "can't get internet data!!!!!");
        	return;
        }
        if (application.isNetworkAvailable()) {
            HiLog.i(TAG, "net : " + application.isNetworkAvailable() + ", signon : " + application.isNeedSingon());
            if (mOListener != null) {
                HiLog.d(TAG, "onNetConnect, notification MessageService ...");
                // The service start is skipped while ismSingoning is true, but the listener is
                // notified in both cases.
                if(!application.ismSingoning())
                	MessageService.startMessageService(paramContext);
                else
                	Log.i(TAG, "do need to do anything");
                mOListener.onNetConnect();
            } else {
                HiLog.d(TAG, "not need singon and update ...mOListener is null");
            }
        } else {
            HiLog.e(TAG, "net " + application.isNetworkAvailable());
        }
    }
}
