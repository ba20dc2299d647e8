/*
 * A bottom control bar over a playing video, built in code. It holds a horizontal row with
 * play/pause on the left and mute and full-screen on the right, plus a horizontal progress bar
 * anchored to the same bottom edge. Button taps go to the controller given through attach. The two
 * state callbacks keep the view's visibility and the buttons' selected states in step with the
 * player.
 */
package com.zalmevik.hiphone.base.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.media.videoplayer.controller.BaseVideoController;
import com.media.videoplayer.controller.IControlComponent;
import com.media.videoplayer.player.VideoView;
import com.zalmevik.hiphone.base.common.ResourceManager;

/**
 * Bottom bar over a playing video: play/pause, mute and full screen, with an optional thin
 * progress line under it.
 */
public class VodControlView extends FrameLayout implements IControlComponent {
    private BaseVideoController mController;
    private LinearLayout mBottomContainer;
    private ImageView mPlayButton;
    private ImageView mMuteButton;
    private ImageView mFullScreen;
    private ProgressBar mBottomProgress;
    /**
     * Kept so that a later playing state reapplies the caller's choice for the progress line.
     */
    private boolean mIsShowBottomProgress = true;

    public VodControlView(Context context) {
        super(context);
        init();
    }

    public VodControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setVisibility(GONE);
        mBottomContainer = new LinearLayout(getContext());
        mBottomContainer.setOrientation(LinearLayout.HORIZONTAL);
        mBottomContainer.setGravity(Gravity.CENTER_VERTICAL);

        mPlayButton = new ImageView(getContext());
        ResourceManager.getInstance().setPalyButton(mPlayButton);
        mPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mController != null) {
                    mController.togglePlay();
                }
            }
        });
        mBottomContainer.addView(mPlayButton);

        // A zero-width view with weight 1 takes up all the spare width, pushing mute and
        // full-screen to the right end of the row.
        View space = new View(getContext());
        mBottomContainer.addView(space, new LinearLayout.LayoutParams(0, 1, 1.0f));

        mMuteButton = new ImageView(getContext());
        ResourceManager.getInstance().setMuteButton(mMuteButton);
        mMuteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mute state is flipped and then read back from the controller, so the
                // button's selected look follows what the controller reports rather than the value
                // asked for.
                if (mController != null) {
                    mController.setMute(!mController.isMute());
                    mMuteButton.setSelected(mController.isMute());
                }
            }
        });
        mBottomContainer.addView(mMuteButton);

        mFullScreen = new ImageView(getContext());
        ResourceManager.getInstance().setFullScreenButton(mFullScreen);
        mFullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mController != null) {
                    mController.toggleFullScreen();
                }
            }
        });
        mBottomContainer.addView(mFullScreen);
        addView(mBottomContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // Added after the row with the same bottom gravity, so it is drawn over the lower edge of
        // the button row; its range is 0 to 100.
        mBottomProgress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        mBottomProgress.setMax(100);
        addView(mBottomProgress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Whether the thin progress line shows under the video.
     */
    public void showBottomProgress(boolean isShow) {
        mIsShowBottomProgress = isShow;
        mBottomProgress.setVisibility(isShow ? VISIBLE : GONE);
    }

    @Override
    public void attach(BaseVideoController controller) {
        mController = controller;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            // Playing shows the bar, marks play as selected and syncs mute from the controller;
            // with no controller attached, mute reads as off.
            case VideoView.STATE_PLAYING:
                setVisibility(VISIBLE);
                mPlayButton.setSelected(true);
                mMuteButton.setSelected(mController != null && mController.isMute());
                mBottomProgress.setVisibility(mIsShowBottomProgress ? VISIBLE : GONE);
                break;
            // Paused keeps the bar on screen but leaves the mute button and the progress line as
            // they were.
            case VideoView.STATE_PAUSED:
                setVisibility(VISIBLE);
                mPlayButton.setSelected(false);
                break;
            // Every other state, such as idle, preparing or error, hides the bar and sets the
            // progress back to 0.
            default:
                setVisibility(GONE);
                mPlayButton.setSelected(false);
                mBottomProgress.setProgress(0);
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        // Selected only in full-screen mode; any other player state clears it.
        mFullScreen.setSelected(playerState == VideoView.PLAYER_FULL_SCREEN);
    }
}
