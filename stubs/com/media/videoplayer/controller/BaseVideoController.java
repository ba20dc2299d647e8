// Stand-in for the video player library's controller: it sits over a VideoView, holds the
// control parts and passes them the player's state.
package com.media.videoplayer.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.media.videoplayer.player.VideoView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseVideoController extends FrameLayout {
    protected VideoView mVideoView;
    /** Each part and whether it is private (its view lives outside the controller). */
    private final LinkedHashMap<IControlComponent, Boolean> mComponents = new LinkedHashMap<>();
    private boolean mGestureEnabled = true;
    private boolean mEnableOrientation;

    public BaseVideoController(Context context) {
        super(context);
    }

    public BaseVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaPlayer(VideoView videoView) {
        mVideoView = videoView;
    }

    public void addControlComponent(IControlComponent... components) {
        for (IControlComponent component : components) {
            addControlComponent(component, false);
        }
    }

    /**
     * A private part lives in the row that plays; it replaces the private part of the same kind
     * left by the row that played before.
     */
    public void addControlComponent(IControlComponent component, boolean isPrivate) {
        if (isPrivate) {
            Iterator<Map.Entry<IControlComponent, Boolean>> it = mComponents.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<IControlComponent, Boolean> entry = it.next();
                if (entry.getValue() && entry.getKey() != component
                        && entry.getKey().getClass() == component.getClass()) {
                    it.remove();
                }
            }
        }
        mComponents.put(component, isPrivate);
        component.attach(this);
        if (!isPrivate && component.getView() != null && component.getView().getParent() == null) {
            addView(component.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setPlayState(int playState) {
        for (Map.Entry<IControlComponent, Boolean> entry : mComponents.entrySet()) {
            entry.getKey().onPlayStateChanged(playState);
        }
    }

    public void setPlayerState(int playerState) {
        for (Map.Entry<IControlComponent, Boolean> entry : mComponents.entrySet()) {
            entry.getKey().onPlayerStateChanged(playerState);
        }
    }

    public void setGestureEnabled(boolean gestureEnabled) {
        mGestureEnabled = gestureEnabled;
    }

    public void setEnableOrientation(boolean enableOrientation) {
        mEnableOrientation = enableOrientation;
    }

    public boolean isEnableOrientation() {
        return mEnableOrientation;
    }

    public void start() {
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    public void togglePlay() {
        if (mVideoView == null) {
            return;
        }
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        } else {
            mVideoView.resume();
        }
    }

    public void setMute(boolean isMute) {
        if (mVideoView != null) {
            mVideoView.setMute(isMute);
        }
    }

    public boolean isMute() {
        return mVideoView != null && mVideoView.isMute();
    }

    public void toggleFullScreen() {
        if (mVideoView == null) {
            return;
        }
        if (mVideoView.isFullScreen()) {
            mVideoView.stopFullScreen();
        } else {
            mVideoView.startFullScreen();
        }
    }
}
