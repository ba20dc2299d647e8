/*
 * Links one MobileCommentInfo to the MobileAppInfo it was written for. Either reference reads null
 * until set.
 */
package com.zalmevik.appstore.sdk.bean.mobile.entity;

import java.io.Serializable;

/**
 * 我的评论: 评论及其应用
 */
public class MobileCommentAppInfo implements Serializable {
	private static final long serialVersionUID = -1879578956972340744L;

	private MobileCommentInfo mobileCommentInfo;
	private MobileAppInfo mobileAppInfo;

	public MobileCommentInfo getMobileCommentInfo() {
		return mobileCommentInfo;
	}

	public void setMobileCommentInfo(MobileCommentInfo mobileCommentInfo) {
		this.mobileCommentInfo = mobileCommentInfo;
	}

	/**
	 * The holder only stores the reference passed to the setter and does not copy it.
	 */
	public MobileAppInfo getMobileAppInfo() {
		return mobileAppInfo;
	}

	public void setMobileAppInfo(MobileAppInfo mobileAppInfo) {
		this.mobileAppInfo = mobileAppInfo;
	}
}
