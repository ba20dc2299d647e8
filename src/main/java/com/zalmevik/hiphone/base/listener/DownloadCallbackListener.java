/*
 * Forwards every download lifecycle callback to the view holder kept in userTag. Only progress
 * asks the holder to update with true; all other events pass false. A null userTag makes every
 * callback a no-op. A non-null tag must be either an AppItemHolder or a
 * MyCommentsListAdapter.MyCommentsViewHolder, because anything that is not the first is cast to
 * the second.
 */
package com.zalmevik.hiphone.base.listener;

import com.zalmevik.hiphone.base.adapter.AppItemHolder;
import com.zalmevik.hiphone.base.adapter.MyCommentsListAdapter;
import com.zalmevik.hitv.download.bean.DownloadListener;
import com.zalmevik.hitv.download.bean.DownloadTask;

import java.io.Serializable;

public class DownloadCallbackListener implements DownloadListener,Serializable{
	private static final long serialVersionUID = -8717260366970240576L;
	private static final String TAG = "DownloadCallbackListener";
	
	
	/**
	 * The holder that receives status refreshes. It can be swapped or cleared with setUserTag.
	 */
	private Object userTag;
	
	public DownloadCallbackListener(Object userTag){
		this.userTag = userTag;
	}
	/**
	 * The action string is accepted but not used in the body.
	 */
	private void refreshListItem(String action, boolean updateHolder){
		if(userTag == null){
			return;
		}
		if(userTag != null){
			if(userTag instanceof AppItemHolder){
				((AppItemHolder) userTag).setUpdateStatus(updateHolder);
			}else{
				((MyCommentsListAdapter.MyCommentsViewHolder) userTag).setUpdateStatus(updateHolder);
			}
		}
	}
	
	public Object getUserTag() {
		return userTag;
	}

	/**
	 * Replacing the tag redirects all later callbacks to the new holder; null silences them.
	 */
	public void setUserTag(Object userTag) {
		this.userTag = userTag;
	}
	
	@Override
	public void reportDownloadCancel(DownloadTask downloadTask) {
		refreshListItem("reportDownloadCancel", false);
	}

	@Override
	public void reportDownloadFailed(DownloadTask downloadTask) {
		refreshListItem("reportDownloadFailed", false);
	}

	@Override
	public void reportDownloadFinish(DownloadTask downloadTask) {
		refreshListItem("reportDownloadFinish", false);
	}

	@Override
	public void reportDownloadPause(DownloadTask downloadTask) {
		refreshListItem("reportDownloadPause", false);
	}

	@Override
	public void reportDownloadProgress(DownloadTask downloadTask) {
		// The only callback that passes true to the holder.
		refreshListItem("reportDownloadProgress", true);
	}

	@Override
	public void reportDownloadResume(DownloadTask downloadTask) {
		refreshListItem("reportDownloadResume", false);
	}

	@Override
	public void reportDownloadStart(DownloadTask downloadTask) {
		refreshListItem("reportDownloadStart", false);
	}

	@Override
	public void reportDownloadInstallFinish(DownloadTask downloadTask) {
		refreshListItem("reportDownloadInstallFinish", false);
	}

	@Override
	public void reportDownloadPatching(DownloadTask downloadTask) {
		refreshListItem("reportDownloadPatching", false);
	}

	@Override
	public void reportDownloadWaiting(DownloadTask downloadTask) {
		refreshListItem("reportDownloadWaiting", false);
		
	}

	
}
