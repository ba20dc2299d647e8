/*
 * Holds the list of first-level category entries. Its getter replaces a missing list with an empty
 * one and stores it, so a reply whose list was set to null still reads as empty.
 */
package com.zalmevik.appstore.sdk.bean.mobile;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileFirstCategoryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类列表数据实体
 */
public class MobileCategoryListReply extends AppStoreDataReply {
	private static final long serialVersionUID = 5094357689952424357L;
	/**
	 * 分类列表
	 */
	private List<MobileFirstCategoryInfo> mobileFirstCategoryInfos;

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<MobileFirstCategoryInfo> getMobileFirstCategoryInfos() {
		if(mobileFirstCategoryInfos == null)
			mobileFirstCategoryInfos = new ArrayList<MobileFirstCategoryInfo>();
		return mobileFirstCategoryInfos;
	}

	public void setMobileFirstCategoryInfos(
			List<MobileFirstCategoryInfo> mobileFirstCategoryInfos) {
		this.mobileFirstCategoryInfos = mobileFirstCategoryInfos;
	}

}
