/*
 * Pairs one game category with the apps listed under it.
 */
package com.zalmevik.appstore.sdk.bean.mobile.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 游戏分类及其应用
 */
public class MobileGameCategoryInfo implements Serializable {
	private static final long serialVersionUID = 3454334760161263492L;

	private MobileCategoryInfo mobileCategoryInfo;
	private List<MobileAppInfo> mobileAppInfos;

	public MobileCategoryInfo getMobileCategoryInfo() {
		return mobileCategoryInfo;
	}

	public void setMobileCategoryInfo(MobileCategoryInfo mobileCategoryInfo) {
		this.mobileCategoryInfo = mobileCategoryInfo;
	}

	/**
	 * Returns the stored list, creating an empty ArrayList on first access if none was set. The
	 * category field has no such default and may be null.
	 */
	public List<MobileAppInfo> getMobileAppInfos() {
		if (mobileAppInfos == null) {
			mobileAppInfos = new ArrayList<MobileAppInfo>();
		}
		return mobileAppInfos;
	}

	public void setMobileAppInfos(List<MobileAppInfo> mobileAppInfos) {
		this.mobileAppInfos = mobileAppInfos;
	}
}
