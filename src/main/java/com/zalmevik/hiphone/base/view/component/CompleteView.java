/*
 * A video-player overlay that stays hidden until the player reports that playback has completed.
 * It then shows a full-size cover image with a centred play button, above the other controls. The
 * controller passed in through attach is what a tap restarts, and setImageView fills the cover by
 * loading the URL with Glide.
 */
package com.zalmevik.hiphone.base.view.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.media.videoplayer.controller.BaseVideoController;
import com.media.videoplayer.controller.IControlComponent;
import com.media.videoplayer.player.VideoView;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;

/**
 * Shown when a video has played to its end: the cover (R.id.thumb_full) with a replay button.
 */
public class CompleteView extends FrameLayout implements IControlComponent {
    private BaseVideoController mController;
    private ImageView mThumbFull;

    public CompleteView(Context context) {
        super(context);
        init();
    }

    public CompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Starts hidden; only onPlayStateChanged makes it visible.
        setVisibility(GONE);
        mThumbFull = new ImageView(getContext());
        mThumbFull.setId(R.id.thumb_full);
        mThumbFull.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mThumbFull, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ImageView replay = new ImageView(getContext());
        ResourceManager.getInstance().setPalyButton(replay);
        addView(replay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The whole overlay takes the tap, not just the button, and before attach has been called
        // the tap does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mController != null) {
                    mController.start();
                }
            }
        });
    }

    /**
     * Loads the cover shown after the video ends.
     */
    public void setImageView(String url) {
        // A null or empty URL clears the cover rather than leaving the previous picture in place.
        if (TextUtils.isEmpty(url)) {
            mThumbFull.setImageDrawable(null);
            return;
        }
        Glide.with(getContext()).load(url).into(mThumbFull);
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
        // Every other state hides it, so it disappears as soon as replay moves the player on.
        // bringToFront puts it above its sibling components.
        if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
            setVisibility(VISIBLE);
            bringToFront();
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }
}
