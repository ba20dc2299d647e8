// Stand-in for the Baidu Mobads SDK class of this name: only the members the app calls; it serves no ads.
package com.baidu.mobads;

import android.content.Context;

public class AdView {
    private static String sAppSid;

    public static void setAppSid(Context context, String appSid) {
        sAppSid = appSid;
    }
}
