/*
 * Groups first-level MobileCategoryInfo entries under one int category type.
 */
package com.zalmevik.appstore.sdk.bean.mobile.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一级分类组
 */
public class MobileFirstCategoryInfo implements Serializable {
	private static final long serialVersionUID = 1068825233825916971L;

	private int categoryType;
	private List<MobileCategoryInfo> mobileCategoryInfos;

	public int getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(int categoryType) {
		this.categoryType = categoryType;
	}

	/**
	 * When unset, lazily creates and stores an empty list, so callers can add entries without a
	 * null check.
	 */
	public List<MobileCategoryInfo> getMobileCategoryInfos() {
		if (mobileCategoryInfos == null) {
			mobileCategoryInfos = new ArrayList<MobileCategoryInfo>();
		}
		return mobileCategoryInfos;
	}

	public void setMobileCategoryInfos(List<MobileCategoryInfo> mobileCategoryInfos) {
		this.mobileCategoryInfos = mobileCategoryInfos;
	}
}
