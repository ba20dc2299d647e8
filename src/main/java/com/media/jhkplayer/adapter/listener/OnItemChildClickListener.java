package com.media.jhkplayer.adapter.listener;

/**
 * Fired for taps on a child view of a playlist item.
 */
public interface OnItemChildClickListener {
    
    /**
     * 播放列表 条目中的子控件 点击回调
     * @param position 位置
     */
    void onItemChildClick(int position);
}
