// Stand-in for the video player library's player factory (the decoder behind VideoView). No
// decoder is built here: the stand-in VideoView renders nothing.
package com.media.videoplayer.player;

public abstract class PlayerFactory {
}
