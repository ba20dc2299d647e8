/*
 * Holds one lazily created shared instance. Its init method builds a VideoViewConfig that uses an
 * IjkPlayer factory with mobile-network playback turned off, then hands it to VideoViewManager.
 * Callers get the instance first, then call init.
 */
package com.media.jhkplayer.util;

import android.content.Context;

import com.media.videoplayer.ijk.IjkPlayerFactory;
import com.media.videoplayer.player.VideoViewConfig;
import com.media.videoplayer.player.VideoViewManager;

public class VideoPlayerImpl {
    public static final String TAG = "VideoPlayerImpl";

    private static volatile VideoPlayerImpl sInstance;


    private VideoPlayerImpl(Context context) {
    }

    public void init() {
        VideoViewConfig config = VideoViewConfig.newBuilder()
                .setPlayerFactory(IjkPlayerFactory.create()) // 使用IjkPlayer
                .setPlayOnMobileNetwork(false)
                .build();
        // setConfig is a static call on VideoViewManager, so the config is not tied to this
        // instance.
        VideoViewManager.setConfig(config);
    }

    //获得一个单例的方法
    public static synchronized VideoPlayerImpl getInstance(Context context) {
        // Only the first call creates the instance. Later calls return that same instance,
        // whatever context they pass.
        if (sInstance == null) {
            synchronized (VideoPlayerImpl.class) {
                if (sInstance == null) {
                    sInstance = new VideoPlayerImpl(context);
                }
            }
        }
        return sInstance;
    }

}
