/*
 * Initializes TTAdSdk once per process and hands back its TTAdManager.
 */
package com.ju.sdk.cmpm.util;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * @Desc 穿山甲SDK 初始化
 */

public class TTAdManagerHolder {

    private static final String TAG = "TTAdManagerHolder";
    private static boolean sInit;

    /**
     * Fetches the manager before the first initialization. doInit runs at most once, under the
     * class lock, so the context and appId of later calls are ignored.
     */
    public static TTAdManager getInstance(Context context, String appId) {
        TTAdManager mTTAdManager = TTAdSdk.getAdManager();
        if (!sInit) {
            synchronized (TTAdManagerHolder.class) {
                if (!sInit) {
                    doInit(context, appId);
                    sInit = true;
                }
            }
        }
        return mTTAdManager;
    }

    /**
     * 初始化sdk
     */
    private static void doInit(Context context, String appId) {
        // Builds the config from the given app id, with the app name taken from ParamUtils. Video
        // plays in a TextureView, the SDK runs in debug mode, and title bar theme -1 and download
        // network type 3 are passed to the SDK as they are.
        final TTAdConfig ttAdConfig = new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName(ParamUtils.getMsAppName())
                .titleBarTheme(-1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(false) //是否在锁屏场景支持展示广告落地页
                .debug(true)
                .directDownloadNetworkType(3) //允许直接下载的网络状态集合
                .build();
        TTAdSdk.init(context, ttAdConfig);
    }

}
