/*
 * Abstracts loading an image URL into an ImageView, either with placeholder and fallback drawables
 * or with a callback that reports the loaded drawable's size.
 */
package com.ju.sdk.cmpm.contract;

import android.content.Context;
import android.widget.ImageView;

/**
 * desc  : 图片加载
 */
public interface ADGlideListener{

    void loadImageView(Context context, ImageView imageView, String imagUrl, int placeholder, int defaultImage);

    void loadImageView(Context context, ImageView imageView, String imagUrl, ADGlideCallBack iAdGlideSizeReadyCallback);
}
