// Stand-in for the video player library's controller part: a view a controller tells about
// play and window state changes.
package com.media.videoplayer.controller;

import android.view.View;

public interface IControlComponent {

    void attach(BaseVideoController controller);

    View getView();

    void onPlayStateChanged(int playState);

    void onPlayerStateChanged(int playerState);
}
