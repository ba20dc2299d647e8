/*
 * Wraps a single MobileAppInfo. The getter creates and stores an empty MobileAppInfo when none was
 * set, so it never returns null.
 */
package com.zalmevik.appstore.sdk.bean.mobile;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;

/**
 * 应用信息数据实体
 */
public class MobileAppInfoReply extends AppStoreDataReply {

	private static final long serialVersionUID = 8307118689248240875L;
	
	private MobileAppInfo mobileAppInfo;

	public MobileAppInfoReply() {
	}

	public MobileAppInfo getMobileAppInfo() {
		if(mobileAppInfo ==null)
			mobileAppInfo = new MobileAppInfo();
		return mobileAppInfo;
	}

	public void setMobileAppInfo(MobileAppInfo mobileAppInfo) {
		this.mobileAppInfo = mobileAppInfo;
	}
	
}
