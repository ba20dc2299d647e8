/*
 * A pre-playback cover made of three stacked children: a full-size thumbnail, a centred play
 * button and a centred loading circle that starts hidden. onPlayStateChanged switches between them
 * as the player moves from idle through preparing. It hides the whole view once playing, pause,
 * error or completion is reported. In the abort state it shows the play button again and calls the
 * net-tip listener if one is set.
 */
package com.zalmevik.hiphone.base.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.media.jhkplayer.adapter.listener.OnNetTipCallbackListener;
import com.media.videoplayer.controller.BaseVideoController;
import com.media.videoplayer.controller.IControlComponent;
import com.media.videoplayer.player.VideoView;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;

/**
 * Cover of a video row before it plays: the thumbnail (R.id.thumb) with a play button, a loading
 * circle while the video prepares. A start refused on mobile data asks the net-tip listener.
 */
public class PrepareView extends FrameLayout implements IControlComponent {
    private BaseVideoController mController;
    private ImageView mThumb;
    private ImageView mStartPlay;
    private ProgressBar mLoading;
    private OnNetTipCallbackListener mOnNetTipCallbackListener;

    public PrepareView(Context context) {
        super(context);
        init();
    }

    public PrepareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PrepareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Children are added in this order, so the loading circle is drawn over the play button where
     * both are visible. The states below keep only one of the two shown.
     */
    private void init() {
        mThumb = new ImageView(getContext());
        mThumb.setId(R.id.thumb);
        mThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mThumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mStartPlay = new ImageView(getContext());
        ResourceManager.getInstance().setPalyButton(mStartPlay);
        addView(mStartPlay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mLoading = new ProgressBar(getContext());
        mLoading.setVisibility(GONE);
        addView(mLoading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setOnNetTipCallbackListener(OnNetTipCallbackListener listener) {
        mOnNetTipCallbackListener = listener;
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
            // Preparing swaps the play button for the loading circle and raises the cover above
            // its sibling components.
            case VideoView.STATE_PREPARING:
                bringToFront();
                setVisibility(VISIBLE);
                mStartPlay.setVisibility(GONE);
                mLoading.setVisibility(VISIBLE);
                break;
            case VideoView.STATE_PLAYING:
            case VideoView.STATE_PAUSED:
            case VideoView.STATE_ERROR:
            case VideoView.STATE_PLAYBACK_COMPLETED:
                setVisibility(GONE);
                break;
            // Idle restores the start look: thumbnail and play button shown, loading circle
            // hidden. It is the only state that makes the thumbnail visible.
            case VideoView.STATE_IDLE:
                setVisibility(VISIBLE);
                bringToFront();
                mLoading.setVisibility(GONE);
                mStartPlay.setVisibility(VISIBLE);
                mThumb.setVisibility(VISIBLE);
                break;
            // Unlike idle, abort does not call bringToFront and leaves the thumbnail's visibility
            // as it is. The listener is optional and is skipped when null.
            case VideoView.STATE_START_ABORT:
                setVisibility(VISIBLE);
                mLoading.setVisibility(GONE);
                mStartPlay.setVisibility(VISIBLE);
                if (mOnNetTipCallbackListener != null) {
                    mOnNetTipCallbackListener.onNetTipCallBack();
                }
                break;
            // Any other state value changes nothing.
            default:
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }
}
