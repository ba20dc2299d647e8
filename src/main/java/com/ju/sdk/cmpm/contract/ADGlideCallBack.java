/*
 * Receives the outcome of an image load: the drawable with its adapted width and height, or a
 * failure.
 */
package com.ju.sdk.cmpm.contract;

import android.graphics.drawable.Drawable;

/**
 * desc  : Glide回调
 */
public interface ADGlideCallBack {

    void onResourceReady(Drawable resource, int adaptWidth, int adaptHeight);

    void onLoadFailed();

}
