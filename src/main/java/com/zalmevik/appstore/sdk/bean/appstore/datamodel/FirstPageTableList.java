/*
 * Carries a cache timestamp, a total count and the list of tabs for a first-level page, as an
 * AppStoreDataReply subclass.
 */
package com.zalmevik.appstore.sdk.bean.appstore.datamodel;

import com.zalmevik.appstore.sdk.bean.appstore.AppStoreDataReply;

import java.util.ArrayList;
import java.util.List;

/**
 * 一级页面详情（table列表）。
 * 
 * @ClassName: FirstPageTableList
 * @Description: FirstPageTableList
 */
public class FirstPageTableList extends AppStoreDataReply {

	private static final long serialVersionUID = 4454547084729085775L;
	
	/**
	 * 一级界面缓存时间。
	 */
	private long cacheTimeStamp;
	
	/**
	 * 总数。
	 */
	private int totalCount;
	
	/**
	 * table列表。
	 */
	private List<TabInfo> tabLi;

	public long getCacheTimeStamp() {
		return cacheTimeStamp;
	}

	public void setCacheTimeStamp(long cacheTimeStamp) {
		this.cacheTimeStamp = cacheTimeStamp;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * When the field is null this returns a fresh empty ArrayList without storing it. Each such
	 * call gives a new list, and items added to it are lost.
	 */
	public List<TabInfo> getTabLi() {
		return tabLi != null ? tabLi : new ArrayList<TabInfo>();
	}

	public void setTabLi(List<TabInfo> tabLi) {
		this.tabLi = tabLi;
	}
}
