/*
 * Category node that can nest: each MobileCategoryInfo may list child categories of the same type.
 * Per the field notes, this forms a tree of first-level entries with second-level children. The
 * child list is created lazily, so recursive walks always receive a list.
 */
package com.zalmevik.appstore.sdk.bean.mobile.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分类信息
 */
public class MobileCategoryInfo implements Serializable {
	private static final long serialVersionUID = 236266961989320980L;

	private long categoryId;
	private String categoryName;
	private String categoryPic;
	/**
	 * 一级分类为 true
	 */
	private boolean hasChild;
	/**
	 * 二级分类
	 */
	private List<MobileCategoryInfo> childCategoryInfo;

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryPic() {
		return categoryPic;
	}

	public void setCategoryPic(String categoryPic) {
		this.categoryPic = categoryPic;
	}

	/**
	 * hasChild is stored independently of childCategoryInfo, so a node can report true while its
	 * child list is empty. Read both.
	 */
	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	/**
	 * On the first call with none set, creates and keeps an empty ArrayList, so walking the tree
	 * never meets a null child list.
	 */
	public List<MobileCategoryInfo> getChildCategoryInfo() {
		if (childCategoryInfo == null) {
			childCategoryInfo = new ArrayList<MobileCategoryInfo>();
		}
		return childCategoryInfo;
	}

	public void setChildCategoryInfo(List<MobileCategoryInfo> childCategoryInfo) {
		this.childCategoryInfo = childCategoryInfo;
	}
}
