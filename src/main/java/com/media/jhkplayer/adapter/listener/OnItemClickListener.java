package com.media.jhkplayer.adapter.listener;

/**
 * Reports praise and share taps on list items, keyed by position.
 */
public interface OnItemClickListener {
    /**
     * 点赞回调
     * @param position
     * @param isPraise
     */
    void onPraiseItemClick(int position,boolean isPraise);

    /**
     * 分享回调
     * @param position
     */
    void onShareItemClick(int position);
}
