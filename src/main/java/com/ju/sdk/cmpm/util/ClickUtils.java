/*
 * Turns an ad click into an action: opening a deep link, opening a web page, or downloading an APK
 * after the user confirms in a dialog, then installing it and reporting events. startClick resets
 * the per-click state, fetches the final download link on a pool thread when skip is 1, and then
 * dispatches on the link type. For downloads, the dialog's confirm button and the background fetch
 * race each other through the shared fields mUrl, mGetUrlStatus and isConfirmDownload. Whichever
 * side finishes second starts the download. startDownload saves into saveFile through the system
 * DownloadManager and registers the broadcast receivers once. installApk and
 * reportInstallSuccessLog are public entry points that act on the saveFile and mEntity left by the
 * latest click.
 */
package com.ju.sdk.cmpm.util;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ju.sdk.cmpm.JuSDKManager;
import com.ju.sdk.cmpm.R;
import com.ju.sdk.cmpm.activity.WebActivity;
import com.ju.sdk.cmpm.bean.ClickContentEntity;
import com.ju.sdk.cmpm.bean.DownloadResponse;
import com.ju.sdk.cmpm.data.ADManager;
import com.ju.sdk.cmpm.receiver.DownloadReceiver;
import com.ju.sdk.cmpm.receiver.InstallReceiver;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 点击响应的工具类
 */
public class ClickUtils {

    private static final String TAG = "ClickUtils";

    private static final String JHX_PACKAGE_NAME = "com.zalmevik.hicloud.edca.mobile";
    private static final String H5_GAME_PACKAGE_NAME = "com.zalmevik.h5game";

    /**
     * volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile ClickUtils sInstance;

    /** 需要响应点击的内容数据 */
    private ClickContentEntity mEntity;
    /**
     * Parameters handed to CommonUtils.assembleSendData with every URL. reportLogDownload creates
     * the map when it is null and adds CLICK_ID to it, so the map is changed over the course of a
     * click.
     */
    private HashMap<String, String> mClickParams;

    /** 运行时的上下文环境 */
    private Context mContext;

    //状态变量，用于控制“跳过”时在用户点击下载后，下载实际要使用的url和下载操作的开启顺序
    private volatile String mUrl;
    /**
     * Holds one of the STATUS_GET_URL_* values. The pool thread writes it and the dialog's confirm
     * button reads it on another thread, which is why it is volatile.
     */
    private volatile int mGetUrlStatus;
    private static final int STATUS_GET_URL_DEFAULT = 0;
    private static final int STATUS_GET_URL_REQUEST = 1;
    private static final int STATUS_GET_URL_SUCCESS = 2;
    private static final int STATUS_GET_URL_FAIL = 3;

    /**
     * Event type codes that reportLogDownload matches against EventUrl.getType() to pick which
     * URLs to report.
     */
    private static final int STATUS_START_DOWNLOAD = 8;
    private static final int STATUS_END_DOWNLOAD = 9;
    private static final int STATUS_START_INSTALL = 10;
    private static final int STATUS_END_INSTALL = 11;
    private static final int STATUS_OPEN_APP = 12;

    /** 用户是否确认下载 */
    private volatile boolean isConfirmDownload;
    /**
     * A value of 0 means no task is tracked. startDownload removes a non-zero previous task before
     * enqueuing a new one, and installApk resets the value to 0 once the file is ready.
     */
    private long downloadId = 0;
    /**
     * The download destination, rebuilt by initFile only when the URL's file name changes.
     * installApk reads it, so it must point at the file of the latest download.
     */
    private File saveFile;
    /**
     * Guards setReceiver so the two receivers are registered only once per instance.
     */
    private boolean isRegisterReceiver = false;

    private ClickUtils() {
    }

    public static ClickUtils getInstance() {
        if (sInstance == null) {
            synchronized (ClickUtils.class) {
                if (sInstance == null) {
                    sInstance = new ClickUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * 开始响应点击
     */
    public void startClick(final Context context, final ClickContentEntity entity,
                           final HashMap<String, String> clickParams) {
        // The state is reset before the entity check, so even an ignored click clears the previous
        // URL and confirmation. mEntity and mClickParams keep their old values in that case.
        mContext = context;
        mGetUrlStatus = STATUS_GET_URL_DEFAULT;
        isConfirmDownload = false;
        mUrl = "";
        if (entity == null || entity.getAdLinkType() == 0) {
            return;
        }
        mEntity = entity;
        mClickParams = clickParams;

        //0:不需要请求最终下载地址；1：需要跳到最终下载地址；
        final int skip = mEntity.getSkip();
        ADLog.d(TAG, "startClick() skip = " + skip);
        // The fetch runs at the same time as the dispatch below, so the download dialog can appear
        // while mUrl is still empty.
        if (skip == 1) {
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ADLog.d(TAG, "startClick() begin request actual url");
                    // Marking the request as running lets the confirm button tell "still waiting"
                    // apart from "failed".
                    mGetUrlStatus = STATUS_GET_URL_REQUEST;
                    String url = mEntity.getDownloadUrl();

                    //组装参数
                    String sendData = CommonUtils.assembleSendData(context, url, clickParams);

                    DownloadResponse response = ADManager.getInstance().getDownloadUrl(sendData);
                    if (response == null || response.getRet() != 0) {
                        ADLog.w(TAG, "startClick() response is NULL or ret is NOT 0");
                    } else {
                        if (response.getData() != null) {
                            ADLog.i(TAG, "startClick() request actual url SUCCESS");
                            // The click id is stored on the entity so that later event reports
                            // send it as CLICK_ID.
                            mEntity.setClickId(response.getData().getClickid());
                            String dstlink = response.getData().getDstlink();
                            if (!TextUtils.isEmpty(dstlink)) {
                                mGetUrlStatus = STATUS_GET_URL_SUCCESS;
                                mUrl = dstlink;

                                ADLog.i(TAG, "startClick() isConfirmDownload = " + isConfirmDownload);
                                // If the user already pressed confirm while the request was
                                // running, the download starts here on the pool thread. Otherwise
                                // the confirm button later finds mUrl set and starts it itself.
                                if (isConfirmDownload) {
                                    startDownload(mContext, mUrl);
                                }
                                return;
                            }
                            ADLog.w(TAG, "startClick() dstLink is NULL");
                        } else {
                            ADLog.w(TAG, "startClick() response.getData() is NULL");
                        }
                    }
                    // Reached for a null response, a non-zero ret, null data or an empty dstlink.
                    // The confirm button then shows a failure toast.
                    ADLog.i(TAG, "startClick() request actual url FAIL");
                    mGetUrlStatus = STATUS_GET_URL_FAIL;
                }
            });
        }

        int adLinkType = mEntity.getAdLinkType();
        ADLog.d(TAG, "startClick() adLinkType = " + adLinkType);
        switch (adLinkType) {
            case 1:
                // When the assembled deep link is empty, nothing happens. When starting it throws
                // (for example, no app handles the URI), the click falls back to the click-through
                // page.
                String deepLinkUrl = mEntity.getDeepLinkUrl();
                String deepLink = CommonUtils.assembleSendData(context, deepLinkUrl, mClickParams);

                if (!TextUtils.isEmpty(deepLink)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(deepLink));
                        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an
                        // Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        String clickThroughUrl = mEntity.getClickThroughUrl();
                        String url = CommonUtils.assembleSendData(context, clickThroughUrl, mClickParams);
                        startWebActivity(context, url);
                    }
                }
                break;
            case 2:
                String clickThroughUrl = mEntity.getClickThroughUrl();
                String url = CommonUtils.assembleSendData(context, clickThroughUrl, mClickParams);
                startWebActivity(context, url);
                break;
            case 3:
                String downloadUrl = mEntity.getDownloadUrl();
                // With skip 1, mUrl is left to the pool thread, so it is either empty or the
                // fetched link. Otherwise it is built directly from the download URL.
                if (skip != 1) {
                    mUrl = CommonUtils.assembleSendData(context, downloadUrl, mClickParams);
                }
                ADLog.i(TAG, "downloadUrl is " + downloadUrl + ", mUrl = " + mUrl + ", mGetUrlStatus = " + mGetUrlStatus);
                showDownloadDialog();
                break;
            default:
                ADLog.w(TAG, "WARNING: UNKNOWN iClickType = " + adLinkType);
                break;
        }
    }

    /**
     * 使用WebView开启一个新的网页进行展示
     */
    private void startWebActivity(Context context, String url) {
        ADLog.i(TAG, "startWebActivity() url = " + url);
        if (!TextUtils.isEmpty(url)) {
            // Two specific host packages get an action-based intent aimed at their own package
            // with a KEY_SCAN_URL extra. Every other app gets WebActivity with a "url" extra.
            if (TextUtils.equals(H5_GAME_PACKAGE_NAME, mContext.getPackageName())
                    || TextUtils.equals(JHX_PACKAGE_NAME, mContext.getPackageName()))
            {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("com.zalmevik.hiphone.webappbase.H5Page");
                intent.putExtra("KEY_SCAN_URL", url);
                intent.setPackage(mContext.getPackageName());
                context.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", url);
                intent.setClass(context, WebActivity.class);
                context.startActivity(intent);
            }
        }
    }

    /**
     * 展示下载对话框，让用户确认或者取消下载
     */
    private void showDownloadDialog() {
        // The dialog uses mContext from the latest startClick and is stretched to fill the window.
        final Dialog dialog = new Dialog(mContext, R.style.mydialog);
        dialog.setContentView(R.layout.ad_download_view);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        Button btn_sure = (Button) dialog.findViewById(R.id.button_sure);
        Button btn_cancel = (Button) dialog.findViewById(R.id.button_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isConfirmDownload = false;
                dialog.dismiss();
            }
        });

        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before mUrl is read. If the fetch is still running, it will see
                // the flag when it succeeds and start the download itself. In that case this
                // button only logs and dismisses.
                isConfirmDownload = true;
                ADLog.i(TAG, "showDownloadDialog() btn_sure onClick mUrl = " + mUrl
                        + ", mGetUrlStatus = " + mGetUrlStatus);
                if (!TextUtils.isEmpty(mUrl)) {
                    startDownload(mContext, mUrl);
                } else {
                    //如果请求最终下载地址失败，提示用户下载失败
                    if (mGetUrlStatus == STATUS_GET_URL_FAIL) {
                        Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                    } else {
                        //请求最终下载地址还没结束
                        ADLog.w(TAG, "showDownloadDialog() is requesting download url");
                    }
                }
                dialog.dismiss();
            }
        });

        // show() can throw, for example when the context cannot host a window. The failure is only
        // printed, and no dialog appears.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters: initFile picks the target file, any previous task is removed, and the new
     * request is enqueued. START_DOWNLOAD (8) is reported only when enqueue returns a non-zero id.
     */
    private void startDownload(Context context, String url) {
        ADLog.i(TAG, "startDownload() url = " + url);

        initFile(url);

        if (downloadId != 0) {
            clearCurrentTask(context, downloadId);
        }
        downloadId = downLoadApk(context, url);
        if(downloadId != 0){
            ADLog.d(TAG,"start report download------8");
            if (mEntity != null && mEntity.getEventUrlList() != null) {
                reportLogDownload(context, STATUS_START_DOWNLOAD, mEntity.getEventUrlList());
            }
        }
    }

    /**
     * Uses only the first EventUrl whose type equals actionType and reports each of its URLs on a
     * pool thread. For example, with actionType 9 and events [type 8, type 9 with two URLs], two
     * uploads are made and the type 8 URLs are ignored.
     */
    private void reportLogDownload(final Context context, final int actionType, List<ClickContentEntity.EventUrl>
            eventList) {
        ADLog.d(TAG,"start report download------" + actionType);
        List<String> urlList = null;
        if (eventList != null && eventList.size() > 0) {
            for (int i = 0; i < eventList.size(); i++) {
                ClickContentEntity.EventUrl event = eventList.get(i);
                if (event.getType() == actionType) {
                    urlList = event.getUrl();
                    break;
                }
            }
        }
        if (urlList != null && urlList.size() > 0) {
            for (int i = 0; i < urlList.size(); i++) {
                final String url = urlList.get(i);
                if (mClickParams == null) {
                    mClickParams = new HashMap<>();
                }
                // CLICK_ID is added only after the skip request has returned a click id. Reports
                // sent before that go out without it.
                if (mEntity != null && !TextUtils.isEmpty(mEntity.getClickId())) {
                    mClickParams.put("CLICK_ID", mEntity.getClickId());
                }
                // Each URL is assembled here on the calling thread, so only the network upload
                // runs in the background.
                final String URL  =  CommonUtils.assembleSendData(context, url, mClickParams);
                ThreadPoolUtil.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ReportUtils.uploadAdLog(URL);
                    }
                });
            }
        }
    }

    private void initFile(String url) {
        if (!TextUtils.isEmpty(url)) {
            String resPath;
            int index1 = url.lastIndexOf("/");
            int index2 = url.indexOf("?");
            // With no '?', index2 is -1, which is never greater than index1 (at least -1), so the
            // whole tail after the last '/' is used.
            if (index1 < index2) {
                resPath = url.substring(index1 + 1, index2);
            } else {
                resPath = url.substring(index1 + 1);
            }
            // The File object is reused when the name matches. Otherwise a new one is placed in
            // the public Download folder of external storage.
            if (saveFile == null || !TextUtils.equals(saveFile.getName(), resPath)) {
                saveFile = new File(Environment
                        .getExternalStorageDirectory().getAbsolutePath()
                        + "/Download/" , resPath);
            }
            ADLog.i(TAG, "initFile() index1 = " + index1 + ", index2 = "
                    + index2 + ", url = " + url + ", resPath = " + resPath
                    + ", saveFile is " + saveFile.getAbsolutePath());
        }
    }

    /**
     * 下载文件,使用系统DownloadManager实现
     */
    private long downLoadApk(Context context, String url) {
        ADLog.i(TAG, "downLoadApk() url = " + url);
        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        // On Android N and later, replaces the process-wide StrictMode VM policy with one built
        // from an empty builder, which has no detections enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // 设置允许使用的网络类型，这里只允许wifi
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        // 下载过程中通知栏显示该下载，下载完成后仍然显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // An earlier file with the same name is deleted before the new request targets that path.
        if (saveFile.exists()) {
            saveFile.delete();
        }
        request.setDestinationUri(Uri.fromFile(saveFile));
        request.allowScanningByMediaScanner();
        // The notification title is the text after the last '/', including any query string.
        request.setTitle(url.substring(url.lastIndexOf("/") + 1));
        request.setMimeType("application/vnd.android.package-archive");
        // The download is not held back waiting for the device to be idle or charging.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            request.setRequiresDeviceIdle(false);
            request.setRequiresCharging(false);
        }

        long id = downloadManager.enqueue(request);
        // Receivers are registered after the first enqueue so that the completion broadcast for
        // this download can be received.
        setReceiver(context);
        return id;

    }

    /**
     * 清除当前的下载任务
     */
    private void clearCurrentTask(Context context, long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            // remove throws IllegalArgumentException in some cases. That exception is caught and
            // printed, and the new download still proceeds.
            downloadManager.remove(downloadId);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless saveFile exists. Otherwise it reports END_DOWNLOAD (9) and clears
     * downloadId, so the next startDownload does not remove the finished task. It then opens the
     * system installer.
     */
    public void installApk(Context context) {
        ADLog.d(TAG, "installApk()");
        if (saveFile == null || !saveFile.exists()) {
            ADLog.e(TAG, "saveFile is NULL or NOT exists");
            return;
        }

        //上报 END_DOWNLOAD 事件
        if (mEntity != null && mEntity.getEventUrlList() != null) {
            reportLogDownload(context, STATUS_END_DOWNLOAD, mEntity.getEventUrlList());
        }

        //清空下载的id
        downloadId = 0;
        String packageName = "";
        if (mEntity != null) {
            packageName = mEntity.getAppPackage();
        }
        installApkBySysUI(saveFile, packageName);
    }

    private void setReceiver(Context context) {
        ADLog.i(TAG, "setReceiver() isRegisterReceiver-------->>>>" + isRegisterReceiver);
        if (!isRegisterReceiver) {
            IntentFilter downloadCompleteIntentFilter = new IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            DownloadReceiver downloadCompleteReceiver = new DownloadReceiver();
            // Both receivers are registered on the context from JuSDKManager, not on the context
            // passed in.
            JuSDKManager.getInstance().getContext().registerReceiver(downloadCompleteReceiver, downloadCompleteIntentFilter);

            IntentFilter intentFilter = new IntentFilter();
            // PACKAGE_ADDED broadcasts carry a package: URI as their data, so the filter needs
            // this scheme to match them.
            intentFilter.addDataScheme("package");
            intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
            InstallReceiver installCompleteReceiver = new InstallReceiver();
            JuSDKManager.getInstance().getContext().registerReceiver(installCompleteReceiver, intentFilter);
            isRegisterReceiver = true;
        }
    }

    /**
     * Reports END_INSTALL (11) for the current entity whatever packageName is. The argument is
     * only logged.
     */
    public void reportInstallSuccessLog(Context context, String packageName) {
        ADLog.d(TAG, "reportInstallSuccessLog() packageName = " + packageName
                + ", entity.getPkgName = " + (mEntity != null ? mEntity.getAppPackage() : ""));

        //上报 END_INSTALL 事件
        if (mEntity != null && mEntity.getEventUrlList() != null) {
            reportLogDownload(context, STATUS_END_INSTALL, mEntity.getEventUrlList());
        }
    }

    /**
     * 通过系统UI安装APK
     */
    private void installApkBySysUI(File file, String packageName) {
        // On Android N and later, a content URI from the "<package>.fileProvider" authority is
        // used, and read/write access is granted to this app and to every activity that resolves
        // the intent. Older versions pass a plain file URI.
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra("appPackageName", packageName);
                // setFlags replaces the flag added earlier, which is why FLAG_ACTIVITY_NEW_TASK
                // appears again here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileProvider",
                        file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                mContext.grantUriPermission(mContext.getPackageName(), contentUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                //授予所有可处理该Intent的应用访问文件的权限
                List<ResolveInfo> resInfoList = mContext.getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resInfoList != null && resInfoList.size() > 0) {
                    for (ResolveInfo resolveInfo : resInfoList) {
                        if (resolveInfo != null && resolveInfo.activityInfo != null) {
                            String packageItem = resolveInfo.activityInfo.packageName;
                            mContext.grantUriPermission(packageItem, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                    }
                }
            } else {
                intent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // Any failure to start the installer is only printed, and the downloaded file stays in
            // place.
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
    }
}
