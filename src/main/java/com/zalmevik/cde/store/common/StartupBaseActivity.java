/*
 * Start-up activity that decides, each time it gets an intent, whether to exit, log in or open a
 * target screen. processBundleAndInit reads the extras: exitflag "1" closes the app, and "from"
 * picks the redirect host. Without a network, or after a login attempt in logon, worker threads
 * post MSG_ERROR or MSG_FINISH to mHandler. mHandler then calls handleError or gotoTarget on its
 * own thread. Subclasses supply the portal, how the target activity is started, error display and
 * exit.
 */
package com.zalmevik.cde.store.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.bean.ThirdPartnerStruct;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.util.AndroidUtil;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.BaseActivity;
import com.zalmevik.hitv.environment.EnvironmentService;
import com.zalmevik.hitv.hicloud.util.SDKUtil;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.HiCommonService;

public abstract class StartupBaseActivity extends BaseActivity {
    private static final String TAG = "StartupBaseActivity";

    /**
     * Set in onCreate before processBundleAndInit runs, because the no-network branch reads it for
     * the error string.
     */
    private Context ctx;
    private boolean networkAvailable;

    private final int MSG_FINISH = 1;

    private final int MSG_ERROR = 2;
    private String redirectTag = "";
    /**
     * Wall-clock milliseconds at which onCreate ran, read through getTime.
     */
    private long time = 0;

    public long getTime() {
        return time;
    }

    private void setTime(long time) {

        this.time = time;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTime(System.currentTimeMillis());

        ctx = this;

        HiAppStore.mApp.setIsEnter(true);
        processBundleAndInit(getIntent());
        HiLog.d(TAG, "startup onCreate redirectTag:" + redirectTag);
    }

    private void logon() {
        // Clears the refresh tag and the failure reason first, so the polling thread waits for a
        // fresh result and not one left from an earlier attempt. One thread refreshes the service
        // and a second one polls for the outcome.
        HiAppStore.mApp.setRefreshApplicationTag(false);
        HiAppStore.mApp.setFailedReason("");

        HiLog.d("进入登录");

        new Thread() {
            @Override
            public void run() {
                final AppStoreServiceHandler androidPicServiceHandler = AppStoreServiceHandler
                        .getInstance(HiAppStore.mApp);
                androidPicServiceHandler.refreshService(HiAppStore.mApp);

            }
        }.start();

        new Thread() {

            @Override
            public void run() {
                int i = 0;
                try {
                    HiAppStore app = (HiAppStore) ctx.getApplicationContext();
                    // 等待登录结果，最多约3秒
                    while (!app.getRefreshApplicationTag()
                            && SDKUtil.isEmpty(app.getFailedReason()) && HiAppStore.isSafe) {
                        // Polls every 100 ms while there is no result, no failure reason and
                        // HiAppStore.isSafe holds. After the 31st sleep (about 3.1 s) i exceeds
                        // 30, login status becomes 1 and the wait ends as a failure.
                        i++;
                        Thread.sleep(100);
                        if (i > 30) {
                            app.setLoginStatus(1);
                            break;
                        }
                    }
                    HiLog.i("test1", "sleep " + i);
                    // 再次确认是否有网络
                    networkAvailable = EnvironmentService.isNetworkConnected(ctx);
                    HiAppStore.mApp.setNetworkFlag(networkAvailable);
                    // No network posts MSG_ERROR with tag -999. Login status 1 posts MSG_ERROR
                    // with tag 1 and the stored failure reason, or a generic message with code -4
                    // when no reason is stored. Any other status posts MSG_FINISH.
                    if (networkAvailable) {
                        if (app.getLoginStatus() == 1) {

                            Log.d(TAG,
                                    "logon failed:" + app.getLoginStatus() + ","
                                            + app.getFailedReason());
                            if (!SDKUtil.isEmpty(app.getFailedReason())) {
                                final Message msg = new Message();
                                msg.what = MSG_ERROR;
                                Bundle bundle = new Bundle();
                                bundle.putInt("tag", 1);
                                bundle.putString("errorname", app.getFailedReason());
                                bundle.putString("errorcode", app.getErrorCode());
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            } else {
                                final Message msg = new Message();
                                msg.what = MSG_ERROR;
                                Bundle bundle = new Bundle();
                                bundle.putInt("tag", 1);
                                bundle.putString("errorname",
                                        ctx.getString(R.string.networkorsystemerror));
                                bundle.putString("errorcode",
                                        String.valueOf(-4));
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            }
                        } else {

                            HiLog.d("登录成功");
                            final Message msg = new Message();
                            msg.what = MSG_FINISH;
                            Bundle bundle = new Bundle();
                            // The handler's MSG_FINISH case does not read this bundle.
                            bundle.putInt("progress", 576);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        final Message msg = new Message();
                        msg.what = MSG_ERROR;
                        Bundle bundle = new Bundle();
                        bundle.putInt("tag", -999);
                        bundle.putString("errorname", ctx.getString(R.string.networkorsystemerror));
                        bundle.putString("errorcode",
                                String.valueOf(-4));
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                } catch (InterruptedException e) {
                    // An interrupted wait reports the generic error with tag 0.
                    e.printStackTrace();
                    final Message msg = new Message();
                    msg.what = MSG_ERROR;
                    Bundle bundle = new Bundle();
                    bundle.putInt("tag", 0);
                    bundle.putString("errorname", ctx.getString(R.string.networkorsystemerror));
                    bundle.putString("errorcode",
                            String.valueOf(-4));
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        }.start();

    }

    private void processBundleAndInit(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Exitflag "1" finishes the activity and exits, skipping init, the network check and
        // login.
        if (bundle != null) {
            String tag = bundle.getString("exitflag");
            HiLog.d("退出标志  flag=" + tag);
            if (tag != null && "1".equals(tag)) {
                HiAppStore.mApp.setIsEnter(false);
                finish();
                exitApplication();
                return;
            }
            // redirectTag is replaced only when extras are present, so an intent without extras
            // keeps the value from the previous one.
            redirectTag = bundle.getString("from");
        }

        init();

        networkAvailable = EnvironmentService.isNetworkConnected(this);
        HiAppStore.mApp.setNetworkFlag(networkAvailable);
        Log.d(TAG, "network status:" + networkAvailable);
        // The error is posted through mHandler, so handleError runs after this method returns and
        // not during it.
        if (!networkAvailable) {
            final Message msg = new Message();
            msg.what = MSG_ERROR;
            Bundle data = new Bundle();
            data.putInt("tag", -999);
            data.putString("errorname", ctx.getString(R.string.networkorsystemerror));
            data.putString("errorcode", String.valueOf(-4));
            msg.setData(data);
            mHandler.sendMessage(msg);

        } else {
            // Login runs again when the last attempt failed (status 1) or no token is stored;
            // otherwise the target opens at once.
            if (HiAppStore.mApp.getLoginStatus() == 1
                    || SDKUtil.isEmpty(HiAppStore.mApp.getToken())) {

                HiLog.d("进行登录");
                logon();
            } else {
                gotoTarget();
            }

        }
    }

    private void init() {

        new Thread() {
            @Override
            public void run() {

                AndroidUtil.clearCachePic(StartupBaseActivity.this);
                if (HiCommonService.getInstance().getEnvironmentService().isDownloadToDataFiles()) {
                    AndroidUtil.checkDataFilesPermission();
                }

            }

        }.start();

    }

    protected abstract void gotoPortal();

    /**
     * Finds the activity class for host: first by exact key in parterNeedsClass, then by a
     * case-insensitive host match in the thirdPartnerStruct list, stopping at the first match.
     */
    private void gotoTargetActivity(String host, Intent intent) {

        ThirdPartnerStruct thirdPartnerStruct = null;
        if (AndroidUtil.isNotEmpty(HiAppStore.parterNeedsClass.get(host))) {
            thirdPartnerStruct = new ThirdPartnerStruct();
            thirdPartnerStruct.setClassName(HiAppStore.parterNeedsClass.get(host));

        }

        for (int i = 0; thirdPartnerStruct == null && i < HiAppStore.thirdPartnerStruct.size(); i++) {
            ThirdPartnerStruct temp = HiAppStore.thirdPartnerStruct.get(i);
            if (host.equalsIgnoreCase(temp.getHost())) {
                thirdPartnerStruct = temp;
            }

        }
        HiLog.d(TAG, "gotoTarget:" + host + "," + thirdPartnerStruct);
        // With no match the intent gets an empty class name and is still passed to
        // gotoCustomActivity.
        intent.setClassName(ctx, thirdPartnerStruct == null ? "" : thirdPartnerStruct.getClassName());
        // setFlags replaces every flag on the intent; REORDER_TO_FRONT brings an existing instance
        // of the activity forward instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        gotoCustomActivity(intent);

    }

    protected abstract void gotoCustomActivity(Intent intent);

    @Override
    protected void onNewIntent(Intent intent) {

        HiAppStore.mApp.setIsEnter(true);
        HiLog.d("on new intent");
        super.onNewIntent(intent);
        // Makes later getIntent calls, including the one in gotoTarget, return this intent.
        setIntent(intent);
        processBundleAndInit(intent);

    }

    /**
     * Bound to the Looper of the thread that builds the activity, so gotoTarget and handleError
     * run there even though the messages come from worker threads. Other message codes are
     * ignored.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FINISH:
                    gotoTarget();
                    break;
                case MSG_ERROR:
                    Bundle bundle = msg.getData();
                    handleError(bundle.getString("errorcode"), bundle.getString("errorname"),
                            bundle.getInt("tag"));
                    break;
            }
        }
    };

    /**
     * tag is -999 for no network, 1 for a failed login and 0 for an interrupted wait.
     */
    protected abstract void handleError(String errorCode, String errorMsg, int tag);

    /**
     * Opens the activity mapped to the host given in the "from" extra; when no host was given, it
     * opens the portal chosen by the subclass.
     */
    private void gotoTarget() {
        if (!TextUtils.isEmpty(redirectTag)) {
            HiLog.d(TAG, "redirectTag不为空，将进入跳转");
            gotoTargetActivity(redirectTag, getIntent());
        } else {
            HiLog.d(TAG, "标记，从这里进入跳转");
            gotoPortal();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        HiLog.d(TAG, "onSaveInstanceState is called");
    }

    /**
     * Called right after finish when the intent carries exitflag "1".
     */
    protected abstract void exitApplication();
}
