/*
 * Click callbacks for a short-video list item: long press, like, dislike, comment (with the view),
 * share.
 */
package com.media.jhkplayer.adapter.listener;

import android.view.View;

public interface OnSimpleVideoClickListener {

    void onItemLongClick(int position);

    void onItemLikeClick(int position);

    void onItemNoLikeClick(int position);

    void onItemCommentClick(int position,View view);
    void onItemShareClick(int position);
}
