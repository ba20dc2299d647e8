/*
 * Callback that passes a new title for the item at a position.
 */
package com.media.jhkplayer.adapter.listener;

public interface OnUpdateAbleListener {

    /** 更新标题和内容 */
    void update(int position,String title);
}
