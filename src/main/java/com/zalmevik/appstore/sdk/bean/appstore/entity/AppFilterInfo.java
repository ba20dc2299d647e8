/*
 * One filter dimension: an int filter type, its display name and the selectable values as
 * AppFilterTypeInfo entries.
 */
package com.zalmevik.appstore.sdk.bean.appstore.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 筛选条件
 */
public class AppFilterInfo implements Serializable {
	private static final long serialVersionUID = -679029407046088425L;

	private int filterType;
	private String filterName;
	private List<AppFilterTypeInfo> typeInfoList;

	public int getFilterType() {
		return filterType;
	}

	public void setFilterType(int filterType) {
		this.filterType = filterType;
	}

	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	/**
	 * When no list was set, creates and keeps an empty ArrayList. A filter with no values
	 * therefore yields an empty list rather than null, and callers may add to it.
	 */
	public List<AppFilterTypeInfo> getTypeInfoList() {
		if (typeInfoList == null) {
			typeInfoList = new ArrayList<AppFilterTypeInfo>();
		}
		return typeInfoList;
	}

	public void setTypeInfoList(List<AppFilterTypeInfo> typeInfoList) {
		this.typeInfoList = typeInfoList;
	}
}
