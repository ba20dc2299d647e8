/*
 * Handles a click on a pushed notification. When the parent_msg extra is non-empty, it reports the
 * click, then tries to start an activity whose action is the value of the push-key extra, carrying
 * over every incoming extra and the data URI. If that start throws, it opens a himarket details
 * URI for the pushed package instead; a failure there is only printed. Without parent_msg, nothing
 * is started or reported.
 */
package com.zalmevik.hiphone.base.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalmevik.cde.store.util.CDEConst;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hitv.logging.HiLog;

public class NotificationPushClickReceiver extends BroadcastReceiver {
    private final String TAG = "NotificationPushClickReceiver";
    public static  String NotificationPushClickAction = "com.zalmevik.hiphone.base.broadcast.NotificationPushClickReceiver";
    public static String KEY_NOTIFICATION_PUSH_KEY = "KEY_NOTIFICATION_PUSH_KEY";
    /**
     * The value is KEY_NOTIFICATION_PACKAGE, not the constant's own name, so senders must use the
     * constant rather than typing the name.
     */
    public static String KEY_NOTIFICATION_PUSH_PACKAGE= "KEY_NOTIFICATION_PACKAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null){
            return;
        }
        HiLog.d("NotificationPushClickReceiver","NotificationPushClickReceiver:" + intent.getAction());
        String uri = intent.getStringExtra("parent_msg");
        String packageName = intent.getStringExtra(KEY_NOTIFICATION_PUSH_KEY);
        String pushPackage = intent.getStringExtra(KEY_NOTIFICATION_PUSH_PACKAGE);
        // This rewrites the action of the received intent itself; the target intent below sets the
        // same action separately.
        intent.setAction(packageName);
        if (!TextUtils.isEmpty(uri)) {
            BusinessLogReport.reportNotificationClick(uri);

            try {
                Intent pushTargetIntent = new Intent();
                // getExtras is non-null here because parent_msg was read from it. The copy
                // therefore includes parent_msg and both key extras as well.
                pushTargetIntent.putExtras(intent.getExtras());
                pushTargetIntent.setAction(packageName);
                pushTargetIntent.setData(intent.getData());
                pushTargetIntent.putExtra(CDEConst.THIRD_ENTRY_KEY_ISINSIDE, true);
                pushTargetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(pushTargetIntent);
            } catch (Exception e) {
                e.printStackTrace();
                // Fall back to the market details page of the pushed package
                try {
                    Intent marketDetailsIntent = new Intent(Intent.ACTION_VIEW);
                    Uri contentUrl = Uri.parse("himarket://details?id=" + pushPackage);
                    marketDetailsIntent.setData(contentUrl);
                    marketDetailsIntent.putExtra(CDEConst.THIRD_ENTRY_KEY_ISINSIDE, true);
                    marketDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(marketDetailsIntent);
                }catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    private static void print(String str) {
    }
}
