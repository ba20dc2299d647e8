/*
 * Holds the two fields that the reply beans extending this class inherit, on top of whatever
 * BaseInfo carries: the raw response text and an int return-type code. Subclasses add only their
 * own payload fields and accessors.
 */
package com.zalmevik.appstore.sdk.bean.mobile;

import com.zalmevik.appstore.sdk.bean.global.BaseInfo;

/**
 * 应用市场服务数据返回实体
 */
public class AppStoreDataReply extends BaseInfo {
	private static final long serialVersionUID = -4174838627067512174L;
	private String originalData;
	/**
	 * Starts at -1, so a reply whose setter was never called reports -1 rather than 0.
	 */
	private int dataReturnType = -1;

	public AppStoreDataReply() {}

	public String getOriginalData() {
		return originalData;
	}

	public void setOriginalData(String originalData) {
		this.originalData = originalData;
	}

	public int getDataReturnType() {
		return dataReturnType;
	}

	public void setDataReturnType(int dataReturnType) {
		this.dataReturnType = dataReturnType;
	}

}
