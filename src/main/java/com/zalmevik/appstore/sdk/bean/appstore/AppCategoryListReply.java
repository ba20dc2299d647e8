/*
 * Category list reply holding a total count, a game flag and the list of categories, each readable
 * and replaceable through plain accessors.
 */
package com.zalmevik.appstore.sdk.bean.appstore;

import com.zalmevik.appstore.sdk.bean.appstore.entity.AppCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类列表的回包</br>
 * 
 * 
 */
public class AppCategoryListReply extends AppStoreDataReply {
	private static final long serialVersionUID = -3204190644298553503L;

	int totalCount = 0;// 分类的总个数
	private int gameFlag;
	// 分类的列表
	List<AppCategory> tabLi = new ArrayList<AppCategory>();

	public int getGameFlag() {
		return gameFlag;
	}

	public void setGameFlag(int gameFlag) {
		this.gameFlag = gameFlag;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * Returns the stored list itself, which starts empty; after setCategoryList(null) this returns
	 * null.
	 */
	public List<AppCategory> getCategoryList() {
		return tabLi;
	}

	public void setCategoryList(List<AppCategory> list) {
		this.tabLi = list;
	}

}
