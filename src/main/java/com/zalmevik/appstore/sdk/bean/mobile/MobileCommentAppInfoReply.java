/*
 * Holds a page of apps a user has commented on, plus a separate total count. The count is not
 * derived from the list: totalnum stays whatever was set, so it can differ from the list size, for
 * example 0 with a nonempty list when it was never set.
 */
package com.zalmevik.appstore.sdk.bean.mobile;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCommentAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户评论应用列表
 */
public class MobileCommentAppInfoReply extends AppStoreDataReply {
	private static final long serialVersionUID = 3997114649747065343L;
	
	/**
	 * 应用列表
	 */
	private List<MobileCommentAppInfo> mobileCommentAppInfos;
	
	/**
	 * 应用个数
	 */
	private int totalnum;

	/**
	 * Creates and stores an empty list when the field is null, so repeated calls share one
	 * instance.
	 */
	public List<MobileCommentAppInfo> getMobileCommentAppInfos() {
		if(mobileCommentAppInfos == null)
			mobileCommentAppInfos = new ArrayList<MobileCommentAppInfo>();
		return mobileCommentAppInfos;
	}

	public void setMobileCommentAppInfos(
			List<MobileCommentAppInfo> mobileCommentAppInfos) {
		this.mobileCommentAppInfos = mobileCommentAppInfos;
	}

	public int getTotalnum() {
		return totalnum;
	}

	public void setTotalnum(int totalnum) {
		this.totalnum = totalnum;
	}

}
