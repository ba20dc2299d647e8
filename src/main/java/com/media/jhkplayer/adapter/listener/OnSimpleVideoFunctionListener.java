/*
 * Callbacks for the collect and dislike actions on a short video.
 */
package com.media.jhkplayer.adapter.listener;

public interface OnSimpleVideoFunctionListener {

    void onCollectionClick();

    void onNoLikeClick();
}
