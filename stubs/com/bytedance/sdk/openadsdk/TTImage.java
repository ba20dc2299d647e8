// Stand-in for the ByteDance (Pangle) ad SDK class of this name: only the members the app calls; it serves no ads.
package com.bytedance.sdk.openadsdk;

public class TTImage {
    private final int mWidth;
    private final int mHeight;
    private final String mImageUrl;

    public TTImage(int width, int height, String imageUrl) {
        mWidth = width;
        mHeight = height;
        mImageUrl = imageUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public boolean isValid() {
        return mWidth > 0 && mHeight > 0 && mImageUrl != null && mImageUrl.length() > 0;
    }
}
