// Stand-in for the video player library's VideoView. It renders nothing: it keeps the URL, the
// play state, the window state and the mute flag, and tells its controller when they change.
package com.media.videoplayer.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.media.videoplayer.controller.BaseVideoController;

public class VideoView extends FrameLayout {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    /** Start refused because the network is mobile and mobile playback is off. */
    public static final int STATE_START_ABORT = 8;

    public static final int PLAYER_NORMAL = 10;
    public static final int PLAYER_FULL_SCREEN = 11;

    public static final int SCREEN_SCALE_DEFAULT = 0;

    private String mUrl;
    private int mPlayState = STATE_IDLE;
    private int mPlayerState = PLAYER_NORMAL;
    private boolean mMute;
    private int mScreenScaleType = SCREEN_SCALE_DEFAULT;
    private long mCurrentPosition;
    private BaseVideoController mController;
    private ProgressManager mProgressManager;
    private OnStateChangeListener mOnStateChangeListener;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrl(String url) {
        mUrl = url;
        mCurrentPosition = 0;
    }

    public String getUrl() {
        return mUrl;
    }

    public void start() {
        if (mPlayState == STATE_PLAYING) {
            return;
        }
        if (TextUtils.isEmpty(mUrl)) {
            setPlayState(STATE_ERROR);
            return;
        }
        if (!VideoViewManager.instance().playOnMobileNetwork() && isMobileNetwork()) {
            setPlayState(STATE_START_ABORT);
            return;
        }
        if (mProgressManager != null) {
            mCurrentPosition = mProgressManager.getSavedProgress(mUrl);
        }
        // Unlike a real player, which prepares the source in the background and reports PREPARED
        // and PLAYING later, this stub passes PREPARING, PREPARED and PLAYING in one synchronous
        // call, so the controller and listener see all three before start returns.
        setPlayState(STATE_PREPARING);
        setPlayState(STATE_PREPARED);
        setPlayState(STATE_PLAYING);
    }

    public void pause() {
        if (mPlayState == STATE_PLAYING) {
            setPlayState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (mPlayState == STATE_PAUSED) {
            setPlayState(STATE_PLAYING);
        }
    }

    public void release() {
        if (mPlayState == STATE_IDLE) {
            return;
        }
        if (mProgressManager != null && !TextUtils.isEmpty(mUrl)) {
            // mCurrentPosition never advances while playing in this stub, so the saved progress is
            // the value read at start (or 0 after setUrl), not the point where a real player
            // stopped.
            mProgressManager.saveProgress(mUrl, mPlayState == STATE_PLAYBACK_COMPLETED ? 0 : mCurrentPosition);
        }
        if (isFullScreen()) {
            stopFullScreen();
        }
        setPlayState(STATE_IDLE);
    }

    public boolean isPlaying() {
        return mPlayState == STATE_PLAYING;
    }

    public void setMute(boolean isMute) {
        mMute = isMute;
    }

    public boolean isMute() {
        return mMute;
    }

    public void setScreenScaleType(int screenScaleType) {
        // The scale type is only stored here; nothing is rendered, so it changes no view.
        mScreenScaleType = screenScaleType;
    }

    public boolean isFullScreen() {
        return mPlayerState == PLAYER_FULL_SCREEN;
    }

    public void startFullScreen() {
        if (!isFullScreen()) {
            setPlayerState(PLAYER_FULL_SCREEN);
        }
    }

    public void stopFullScreen() {
        if (isFullScreen()) {
            setPlayerState(PLAYER_NORMAL);
        }
    }

    public void setVideoController(BaseVideoController controller) {
        if (mController != null) {
            removeView(mController);
        }
        mController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            if (controller.getParent() == null) {
                addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
    }

    public void setProgressManager(ProgressManager progressManager) {
        mProgressManager = progressManager;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mOnStateChangeListener = listener;
    }

    private void setPlayState(int playState) {
        mPlayState = playState;
        if (mController != null) {
            mController.setPlayState(playState);
        }
        if (mOnStateChangeListener != null) {
            mOnStateChangeListener.onPlayStateChanged(playState);
        }
    }

    private void setPlayerState(int playerState) {
        mPlayerState = playerState;
        if (mController != null) {
            mController.setPlayerState(playerState);
        }
        if (mOnStateChangeListener != null) {
            mOnStateChangeListener.onPlayerStateChanged(playerState);
        }
    }

    private boolean isMobileNetwork() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
        } catch (SecurityException e) {
            return false;
        }
    }

    public interface OnStateChangeListener {
        void onPlayerStateChanged(int playerState);

        void onPlayStateChanged(int playState);
    }

    public static class SimpleOnStateChangeListener implements OnStateChangeListener {
        @Override
        public void onPlayerStateChanged(int playerState) {
        }

        @Override
        public void onPlayStateChanged(int playState) {
        }
    }
}
