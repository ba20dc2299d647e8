/*
 * Video controller that forces portrait while the player is full screen and stores the mute choice
 * in shared preferences. On the switch to full screen, setPlayerState saves the orientation the
 * activity had requested, and on the return to normal it requests that saved value again. It then
 * always passes the state to the base controller. setMute writes the value that fetchIsMute reads
 * back, and the stored default is muted.
 */
package com.zalmevik.hiphone.base.widget.controller;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;

import com.media.videoplayer.controller.BaseVideoController;
import com.media.videoplayer.player.VideoView;

/**
 * Controller of the list and detail videos. Full screen keeps the screen in portrait, and the mute
 * choice is stored so every video starts as the last one was left.
 */
public class PortraitWhenFullScreenController extends BaseVideoController {
    private static final String PREFS_NAME = "video_player";
    private static final String KEY_MUTE = "isMute";

    /**
     * Orientation the activity requested when it last entered full screen. It stays UNSPECIFIED
     * until the first switch, so a return to normal before any full-screen switch requests
     * UNSPECIFIED.
     */
    private int mOrientationBeforeFullScreen = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public PortraitWhenFullScreenController(Context context) {
        super(context);
    }

    public PortraitWhenFullScreenController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The stored mute choice; videos start muted until the user turns the sound on.
     */
    public boolean fetchIsMute() {
        return getPrefs().getBoolean(KEY_MUTE, true);
    }

    @Override
    public void setMute(boolean isMute) {
        super.setMute(isMute);
        // apply() changes the in-memory preferences at once and writes to disk in the background,
        // so a following fetchIsMute already sees the new value.
        getPrefs().edit().putBoolean(KEY_MUTE, isMute).apply();
    }

    @Override
    public void setPlayerState(int playerState) {
        Activity activity = scanForActivity(getContext());
        // Orientation is changed only when an Activity can be found behind the view's context and
        // isEnableOrientation() allows it; otherwise the state change still reaches
        // super.setPlayerState.
        if (activity != null && isEnableOrientation()) {
            if (playerState == VideoView.PLAYER_FULL_SCREEN) {
                mOrientationBeforeFullScreen = activity.getRequestedOrientation();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (playerState == VideoView.PLAYER_NORMAL) {
                activity.setRequestedOrientation(mOrientationBeforeFullScreen);
            }
        }
        super.setPlayerState(playerState);
    }

    private SharedPreferences getPrefs() {
        // Going through the application context means every controller reads and writes the same
        // "video_player" preferences, whatever context it was built with.
        return getContext().getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity. It returns null when the chain
     * ends in a context that is not a wrapper, such as one that never had an activity.
     */
    private static Activity scanForActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
