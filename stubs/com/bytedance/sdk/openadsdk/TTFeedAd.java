// Stand-in for the ByteDance (Pangle) ad SDK class of this name: only the members the app calls; it serves no ads.
package com.bytedance.sdk.openadsdk;

public interface TTFeedAd extends TTNativeAd {
}
