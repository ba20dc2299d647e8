package com.media.jhkplayer.util;

import android.text.TextUtils;
import android.util.LruCache;

import com.media.videoplayer.player.ProgressManager;

/**
 * Keeps the play position of the last videos in memory, keyed by URL, so a video played again
 * resumes where it stopped.
 */
public class ProgressManagerImpl extends ProgressManager {

    private static final LruCache<Integer, Long> mCache = new LruCache<>(100);

    @Override
    public void saveProgress(String url, long progress) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (progress == 0) {
            mCache.remove(url.hashCode());
            return;
        }
        mCache.put(url.hashCode(), progress);
    }

    @Override
    public long getSavedProgress(String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        Long pro = mCache.get(url.hashCode());
        if (pro == null) {
            return 0;
        }
        return pro;
    }
}
