/*
 * Holds the list of game category entries. If the list is null on first access it is created empty
 * and stored, so callers always receive the same live list.
 */
package com.zalmevik.appstore.sdk.bean.mobile;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileGameCategoryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏分类列表数据实体
 */
public class MobileGameCategoryListReply extends AppStoreDataReply {
	private static final long serialVersionUID = -1429913149566617595L;
	
	/**
	 * 分类列表
	 */
	private List<MobileGameCategoryInfo> mobileGameCategoryInfos;

	public List<MobileGameCategoryInfo> getMobileGameCategoryInfos() {
		if(mobileGameCategoryInfos == null)
			mobileGameCategoryInfos = new ArrayList<MobileGameCategoryInfo>();
		return mobileGameCategoryInfos;
	}

	public void setMobileGameCategoryInfos(
			List<MobileGameCategoryInfo> mobileGameCategoryInfos) {
		this.mobileGameCategoryInfos = mobileGameCategoryInfos;
	}

	
}
