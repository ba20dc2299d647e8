// Stand-in for the ByteDance (Pangle) ad SDK class of this name: only the members the app calls; it serves no ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager sManager = new TTAdManager();

    public static TTAdManager getAdManager() {
        return sManager;
    }

    public static TTAdManager init(Context context, TTAdConfig config) {
        return sManager;
    }
}
