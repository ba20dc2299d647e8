// Stand-in for the video player library's ijkplayer factory; it only names the player kind.
package com.media.videoplayer.ijk;

import com.media.videoplayer.player.PlayerFactory;

public class IjkPlayerFactory extends PlayerFactory {

    public static IjkPlayerFactory create() {
        return new IjkPlayerFactory();
    }
}
