/*
 * A black overlay with an error message that appears when the player reports an error. A tap
 * anywhere hides it and asks the attached controller to start again.
 */
package com.zalmevik.hiphone.base.view.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.media.videoplayer.controller.BaseVideoController;
import com.media.videoplayer.controller.IControlComponent;
import com.media.videoplayer.player.VideoView;
import com.zalmevik.hiphone.base.R;

/**
 * Shown when a video fails to play; a tap tries again.
 */
public class ErrorView extends FrameLayout implements IControlComponent {
    private BaseVideoController mController;

    public ErrorView(Context context) {
        super(context);
        init();
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setVisibility(GONE);
        // The opaque background covers whatever is behind it in the player, with the white text
        // centred on top.
        setBackgroundColor(Color.BLACK);
        TextView message = new TextView(getContext());
        message.setText(R.string.networkorsystemerror);
        message.setTextColor(Color.WHITE);
        message.setGravity(Gravity.CENTER);
        addView(message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // It hides itself before calling start, so the retry does not wait for a state change.
        // With no controller attached, the tap only hides it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                if (mController != null) {
                    mController.start();
                }
            }
        });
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
        // Only the error and idle states act: error raises and shows it, idle hides it, and every
        // other state leaves its visibility as it was.
        if (playState == VideoView.STATE_ERROR) {
            bringToFront();
            setVisibility(VISIBLE);
        } else if (playState == VideoView.STATE_IDLE) {
            setVisibility(GONE);
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }
}
