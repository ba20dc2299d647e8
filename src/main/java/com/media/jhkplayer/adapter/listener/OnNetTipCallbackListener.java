/*
 * Callback fired when the user chooses to continue playback on mobile data.
 */
package com.media.jhkplayer.adapter.listener;

public interface OnNetTipCallbackListener {
    
    /**
     * 移动网络环境提示框  继续播放点击回调
     */
    void onNetTipCallBack();
}
