// Stand-in for the video player library's play-progress store, which VideoView asks for the
// position to resume a URL from and tells the position it stopped at.
package com.media.videoplayer.player;

public abstract class ProgressManager {

    public abstract void saveProgress(String url, long progress);

    public abstract long getSavedProgress(String url);
}
