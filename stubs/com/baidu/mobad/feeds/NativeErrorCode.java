// Stand-in for the Baidu Mobads SDK class of this name: only the members the app calls; it serves no ads.
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    LOAD_AD_FAILED
}
