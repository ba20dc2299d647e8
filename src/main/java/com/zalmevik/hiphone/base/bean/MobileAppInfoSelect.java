package com.zalmevik.hiphone.base.bean;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;

/**
 * An app of the start page's pick list and whether the user keeps it ticked.
 */
public class MobileAppInfoSelect {
	private MobileAppInfo mobileAppInfo;
	private boolean select;

	public MobileAppInfoSelect(MobileAppInfo mobileAppInfo, boolean select) {
		this.mobileAppInfo = mobileAppInfo;
		this.select = select;
	}

	public MobileAppInfo getMobileAppInfo() {
		return mobileAppInfo;
	}

	public void setMobileAppInfo(MobileAppInfo mobileAppInfo) {
		this.mobileAppInfo = mobileAppInfo;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
