// Stand-in for the video player library's global player settings.
package com.media.videoplayer.player;

public class VideoViewConfig {
    public final PlayerFactory mPlayerFactory;
    public final boolean mPlayOnMobileNetwork;

    private VideoViewConfig(Builder builder) {
        mPlayerFactory = builder.mPlayerFactory;
        mPlayOnMobileNetwork = builder.mPlayOnMobileNetwork;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private PlayerFactory mPlayerFactory;
        private boolean mPlayOnMobileNetwork;

        public Builder setPlayerFactory(PlayerFactory playerFactory) {
            mPlayerFactory = playerFactory;
            return this;
        }

        public Builder setPlayOnMobileNetwork(boolean playOnMobileNetwork) {
            mPlayOnMobileNetwork = playOnMobileNetwork;
            return this;
        }

        public VideoViewConfig build() {
            return new VideoViewConfig(this);
        }
    }
}
