/*
 * Runs a background Looper thread that fetches a config and then pulls, filters and pushes
 * messages through MessageServiceHandler. MSG_CONFIG, when it succeeds, posts an immediate
 * MSG_PULL and schedules the next MSG_CONFIG. Each MSG_PULL reschedules itself after msgCycle.
 * onStartCommand either only signs on, or quits any running loop and starts a fresh thread.
 * mHandler and the flags are shared between the main thread and the pull thread, and a no-network
 * drop lets NetChangeReceiver's callback restart the cycle.
 */
package com.zalmevik.hiphone.service.message.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.hiphone.appstore.HiAppPhoneBaseStore;
import com.zalmevik.hiphone.base.util.TaskUtil;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.service.message.bean.ConfigInfo;
import com.zalmevik.hiphone.service.message.bean.MessageInfo;
import com.zalmevik.hiphone.service.message.bean.PackageBean;
import com.zalmevik.hiphone.service.message.receiver.NetChangeReceiver;
import com.zalmevik.hiphone.service.message.util.OnNetChangeListener;
import com.zalmevik.hitv.logging.HiLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends Service {
    private static final String TAG = "MessageService";
    private static final int MSG_PULL = 0;
    private static final int MSG_CONFIG = 2;
    private static final int MSG_QUIT = 5;
    private Handler mHandler;
    /**
     * Delays in milliseconds, taken from the config values times 1000; for example, a
     * configPullCycle of 600 gives 600000 ms. Both are 0 until a config succeeds.
     */
    private long configCycle;
    private long msgCycle;
    /**
     * Set true when a non-quit message is dropped for lack of network. onNetConnect restarts the
     * cycle only while this is true, and resets it when it does.
     */
    private boolean mIsDisConnected;
    /**
     * Non-null from startMsgPullThread onward, which lets onStartCommand tell that a thread exists
     * even before it has assigned mHandler.
     */
    private Thread mainThread = null;

    /**
     * True after a config fetch without error, until a message is dropped for lack of network.
     * A reconnect restarts the cycle only while this is false.
     */
    private boolean mIsMsgCycleStarted = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Starts the service only when HiAppStore.isSafe is set, checkAppStatus returns 0 and the
     * service is not already running. Exceptions from startService are printed and swallowed.
     */
    public static void startMessageService(Context context) {
        if (HiAppStore.isSafe
                && UtilTools.checkAppStatus("com.zalmevik.hiphone.service.message", 0, 0, null) == 0
                && !UtilTools.isServiceRunning(context, MessageService.class)) {
            try {
                Intent intent = new Intent(context, MessageService.class);
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void stopMessageService(Context context) {
        Intent intent = new Intent(context, MessageService.class);
        context.stopService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HiLog.i(TAG, "onCreate MessageService");
        // The listener reaches this instance's fields through the static receiver field, so it
        // must be cleared in onDestroy.
        NetChangeReceiver.setOnNetChangeListener(new OnNetChangeListener() {
            @Override
            public void onNetConnect() {
                if (mIsDisConnected) {
                    HiLog.i(TAG, "Had send net requet , send msg to try again when net is changged to good...");
                    // The restart clears pending CONFIG and PULL messages first, so a single
                    // MSG_CONFIG leads to only one pull chain.
                    if (mHandler != null && !mIsMsgCycleStarted) {
                        mIsDisConnected = false;
                        clearMsgQuene();
                        mHandler.sendEmptyMessage(MSG_CONFIG);
                    } else {
                        HiLog.i(TAG, "handler is null");
                    }
                } else {
                    HiLog.i(TAG, "Had not send net requet ...");
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HiLog.e(TAG, "HiAppPhoneBaseStore.getInstance().isNeedSingon()="
                + HiAppPhoneBaseStore.getApplication().isNeedSingon());
        // When sign-on is needed, the flag is cleared before the background signon runs, and no
        // pull thread is started on this call.
        if (HiAppPhoneBaseStore.getApplication().isNeedSingon()) {
            HiAppPhoneBaseStore.getApplication().setNeedSingon(false);
            HiLog.i(TAG, "signon only");
            TaskUtil.getInstance().doBackTask(new Runnable() {
                @Override
                public void run() {
                    MessageServiceHandler.getInstance(MessageService.this).signon(false);
                }
            });
        } else {
            if (mHandler != null) {
                HiLog.i(TAG, "handler is not null");
                // Stops the old loop: its pending CONFIG and PULL are removed, then MSG_QUIT ends
                // its Looper. This must happen before the new thread overwrites mHandler.
                clearMsgQuene();
                mHandler.obtainMessage(MSG_QUIT).sendToTarget();
            } else if (mainThread != null) {
                HiLog.i(TAG, "pull thread is starting");
                return super.onStartCommand(intent, START_STICKY, startId);
            } else {
                HiLog.i(TAG, "handler is null");
            }
            // Reset so the new thread started next becomes the tracked one.
            mainThread = null;
            startMsgPullThread();
        }
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HiLog.d(TAG, "onDestroy");
        // Detaching the listener stops NetChangeReceiver from calling into this destroyed
        // instance. Quitting the looper then ends the pull thread.
        NetChangeReceiver.setOnNetChangeListener(null);
        clearMsgQuene();
        if (mHandler != null) {
            mHandler.obtainMessage(MSG_QUIT).sendToTarget();
        }
    }

    private void addMsgList(List<MessageInfo> list) {

        if (list == null)
            return;

        MessageInfo msg = new MessageInfo();
        msg.setId(331);
        msg.setTitle("萌宠猎人");
        msg.setContent("来吧");
        msg.setPackageName("com.zalmevik.hiphone.appstore");
        msg.setStartupType(3);
        msg.setStartupCommand("android.intent.action.VIEW"); // android.intent.action.VIEW
        msg.setStartupUrl("himarket://website?url={\"startupType\":4,\"packageName\":\"com.ss.android.ugc.live\",\"startupUrl\":[{\"key\":\"startupType\",\"value\":1,\"type\":\"int\"},{\"key\":\"action\",\"value\":\"android.intent.action.VIEW\",\"type\":\"String\"},{\"key\":\"uri\",\"value\":\"snssdk1112://main?&push_id=80200121&gd_label=click_schema_jaw14\",\"type\":\"String\"}]}&app_url_name=机械舞");
        list.add(msg);

        MessageInfo msg2 = new MessageInfo();
        msg2.setId(339);
        msg2.setTitle("测试网页");
        msg2.setContent("测试一下问题");
        msg2.setPackageName("com.zalmevik.hiphone.gamecenter");
        msg2.setStartupType(3);
        msg2.setStartupCommand("android.intent.action.VIEW");
        msg2.setStartupUrl("himarket://website?url=http://www.youku.com/&app_url_name=机械11");
        msg2.setLogoUrl("http://pic.nipic.com/2007-11-09/2007119122519868_2.jpg");
        list.add(msg2);

        MessageInfo msg3 = new MessageInfo();
        msg3.setId(335);
        msg3.setTitle("测试");
        msg3.setContent("测试一下问题");
        msg3.setPackageName("com.zalmevik.hiphone.gamecenter");
        msg3.setStartupType(3);
        msg3.setStartupCommand("android.intent.action.VIEW");
        msg3.setStartupUrl("himarket://details?id=com.hfbb.pethunter");
        msg3.setLogoUrl("http://pic.nipic.com/2007-11-09/2007119122519868_2.jpg");
        list.add(msg3);

        MessageInfo msg4 = new MessageInfo();
        msg4.setId(332);
        msg4.setTitle("古惑仔");
        msg4.setContent("放散阀啦；圣诞节佛；爱上安慰；附件为空；就卡山东；放寒假啊；替哥哥哥；哥哥哥特");
        msg4.setPackageName("com.zalmevik.hiphone.gamecenter");
        msg4.setStartupType(3);
        msg4.setStartupCommand("android.intent.action.VIEW");
        msg4.setStartupUrl("himarket://details?id=com.kuniu.ghz.lovegame");
        msg4.setLogoUrl("");
        list.add(msg4);

        Log.i(TAG, "addMsgList " + list);
    }

    /**
     * Creates a thread that prepares its own Looper, builds mHandler on it, queues the first
     * MSG_CONFIG and loops until MSG_QUIT.
     */
    private void startMsgPullThread() {
        Runnable msgRunnable = new Runnable() {
            private MessageServiceHandler serviceHandler;
            // Passed to getConfig as the retry count.
            private final int RETRY_TIMES = 1;

            @Override
            public void run() {
                if (serviceHandler == null) {
                    serviceHandler = MessageServiceHandler.getInstance(HiAppPhoneBaseStore.getApplication());
                }
                // Must come before new Handler() so the Handler binds to this thread's Looper
                // rather than failing for lack of one.
                Looper.prepare();
                mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        // Offline, every message except MSG_QUIT is dropped, and isNetOk has
                        // already cleared the queue. The flags then let onNetConnect restart with
                        // MSG_CONFIG.
                        if (msg.what != MSG_QUIT && !isNetOk()) {
                            mIsDisConnected = true;
                            mIsMsgCycleStarted = false;
                            return;
                        }

                        switch (msg.what) {
                            case MSG_CONFIG: {
                                ConfigInfo config = serviceHandler.getConfig(RETRY_TIMES);
                                // A null config or one carrying an ErrorInfo schedules nothing
                                // further, so this thread stays idle until another message
                                // arrives.
                                if (config != null && config.getErrorInfo() == null) {
                                    configCycle = config.getConfigPullCycle() * 1000;
                                    msgCycle = config.getMsgPullCycle() * 1000;
                                    HiLog.d(TAG, "configCycle==" + configCycle + " msgCycle==" + msgCycle);
                                    // Clearing first keeps a single pending MSG_PULL and
                                    // MSG_CONFIG. For example, a config of 3600 pulls now and
                                    // refetches the config after 3600000 ms.
                                    clearMsgQuene();
                                    mHandler.obtainMessage(MSG_PULL).sendToTarget();
                                    mHandler.sendEmptyMessageDelayed(MSG_CONFIG, configCycle);
                                    mIsMsgCycleStarted = true;
                                } else {
                                    mIsMsgCycleStarted = false;
                                }
                            }
                                break;
                            case MSG_PULL: {
                                // skip this pull while the database is in use
                                if (!HiAppPhoneBaseStore.getApplication().ismUsingDB()) {
                                    HiAppPhoneBaseStore.getApplication().setmUsingDB(true);
                                    List<PackageBean> packages = serviceHandler.getLicenseFromDB();
                                    // getMsg receives the stored licenses and the highest stored
                                    // id.
                                    long maxId = serviceHandler.getMaxId();
                                    List<MessageInfo> messages = serviceHandler
                                            .getMsg(packages, maxId);
                                    // Mapping null to an empty list lets the size check below
                                    // handle both cases through the error log.
                                    if (messages == null) {
                                        messages = new ArrayList<MessageInfo>();
                                    }
                                    if (messages != null && messages.size() > 0) {
                                        HiLog.i(TAG, "get MSG ... size = " + messages.size());
                                        // Only the list returned by updateMaxId is reported,
                                        // filtered and pushed.
                                        List<MessageInfo> saveMsgList = serviceHandler
                                                .updateMaxId(messages);
                                        if (saveMsgList != null && saveMsgList.size() > 0) {
                                            serviceHandler.reportMessageLog(saveMsgList);
                                            HiLog.d(TAG, "save MSG ... size = " + saveMsgList.size());
                                            List<MessageInfo> messageList = formatMsgList(saveMsgList);
                                            HiLog.d(TAG, "push MSG ... size = " + messageList.size());
                                            serviceHandler.requestDownloadUrlNotify(messageList);
                                        }
                                    } else {
                                        HiLog.e(TAG, "MSG_PULL ... getMsg null or error");
                                    }
                                    HiAppPhoneBaseStore.getApplication().setmUsingDB(false);
                                }
                                // Removing pending pulls before reposting keeps exactly one
                                // MSG_PULL in the queue.
                                mHandler.removeMessages(MSG_PULL);

                                mHandler.sendEmptyMessageDelayed(MSG_PULL, msgCycle);
                                break;
                            }
                            case MSG_QUIT: {
                                HiLog.d(TAG, "MSG_QUIT....");
                                // Ends Looper.loop, so run returns and the thread finishes.
                                Looper.myLooper().quit();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                };
                // The first MSG_CONFIG starts the cycle; Looper.loop blocks until MSG_QUIT.
                mHandler.obtainMessage(MSG_CONFIG, 0, 0).sendToTarget();
                Looper.loop();
            }
        };
        mainThread = new Thread(msgRunnable);
        mainThread.start();
    }

    /**
     * Filters messageList in place and returns the same list. It walks from last to first so that
     * remove(i) never shifts an element not yet visited. Null entries and entries with an empty
     * startupUrl are kept and not recorded in the set. For duplicate ids the later entry survives:
     * ids [5,7,5] give i=2 keep 5, i=1 keep 7, i=0 5 seen, which removes it and leaves [7,5].
     */
    private List<MessageInfo> formatMsgList(List<MessageInfo> messageList) {
        if (messageList != null && messageList.size() > 0) {
            Set<String> set = new HashSet<String>();
            for (int i = (messageList.size() - 1); i >= 0; i--) {
                boolean flag = false;
                if (messageList.get(i) == null) {
                    continue;
                }
                if (TextUtils.isEmpty(messageList.get(i).getStartupUrl())) {
                    continue;
                }
                HiLog.d(TAG, "Push MSG MessageInfo: " + messageList.get(i).getStartupUrl());
                MessageInfo messageInfo = messageList.get(i);
                Uri uri = Uri.parse(messageInfo.getStartupUrl());
                String host = uri.getHost();
                if ("details".equals(host)) {
                    String packageName = uri.getQueryParameter("id");
                    int localStatus = -1;
                    try {
                        localStatus = UtilTools.checkAppStatusMemory(packageName, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Any status other than 0 drops the message. That includes -1, which remains
                    // when checkAppStatusMemory throws.
                    if (localStatus != 0) {
                        flag = true;
                    }
                } else if ("website".equals(host)) {
                    String url = UtilTools.getUrlFromMessagePush(messageInfo.getStartupUrl());
                    HiLog.d(TAG, "Push MSG TO_WEBSITE: " + url);
                    // URLs that are empty or start with "http" (which covers "https") or "ftp" are
                    // kept without checks. Anything else is parsed as a JSON object.
                    if (TextUtils.isEmpty(url) || url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp") || TextUtils.isEmpty(url)) {
                        // Don`t check website
                    } else {
                        String packageName = "";
                        // Third jump
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(url);
                            packageName = jsonObject.optString("packageName");
                            int localStatus = UtilTools.checkAppStatusMemory(packageName, 0);
                            // A JSON target whose package status is 0 is dropped. Otherwise the
                            // message is marked as a third-party jump to that package.
                            if (localStatus == 0) {
                                HiLog.d(TAG, "Push MSG thirdJump remove: " + packageName);
                                flag = true;
                            }
                            messageInfo.setThirdJump(true);
                            messageInfo.setThirdPackageName(packageName);
                        } catch (JSONException e) {
                            // No AppStore package name
                            e.printStackTrace();
                            // A URL that is not a valid JSON object drops the message.
                            flag = true;
                        }
                    }

                }
                if (flag || set.contains(String.valueOf(messageInfo.getId()))) {
                    messageList.remove(i);
                }
                // The id is added even for removed entries, so an earlier entry with the same id
                // is also removed.
                set.add(String.valueOf(messageInfo.getId()));
            }
        }
        return messageList;
    }

    /**
     * Removes only CONFIG and PULL, so a queued MSG_QUIT still gets delivered.
     */
    private void clearMsgQuene() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_CONFIG);
            mHandler.removeMessages(MSG_PULL);
        }
    }

    /**
     * Besides reporting availability, clears the pending CONFIG and PULL messages when offline,
     * which stops the periodic cycle.
     */
    private boolean isNetOk() {
        if (HiAppPhoneBaseStore.getApplication().isNetworkAvailable()) {
            HiLog.d(TAG, "net work is ok");
        } else {
            HiLog.e(TAG, "net work is error , clear msg quene");
            clearMsgQuene();
            return false;
        }
        return true;
    }
}
