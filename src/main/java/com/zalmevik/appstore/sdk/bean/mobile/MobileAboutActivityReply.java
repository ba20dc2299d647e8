/*
 * Carries the result of an activity request: a REST status code and a list of app entries. The
 * list starts empty, and its getter recreates an empty list if a setter stored null, so callers
 * can iterate or add without a null check.
 */
package com.zalmevik.appstore.sdk.bean.mobile;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于 活动返回
 *
 */
public class MobileAboutActivityReply extends AppStoreDataReply {
	/**
	 * 数据序列化值
	 */
	private static final long serialVersionUID = 4699336772052486331L;
	
	/**
	 * REST状态码
	 */
	private int resultcode;
	
	/**
	 * 活动广告
	 */
	private List<MobileAppInfo> objectlists = new ArrayList<MobileAppInfo>();

	public int getResultcode() {
		return resultcode;
	}

	public void setResultcode(int resultcode) {
		this.resultcode = resultcode;
	}

	/**
	 * Returns the stored list itself, so additions made through it change this reply. After
	 * setObjectlists(null), the next call stores and returns a fresh empty list.
	 */
	public List<MobileAppInfo> getObjectlists() {
		if(objectlists == null)
			objectlists = new ArrayList<MobileAppInfo>();
		return objectlists;
	}

	public void setObjectlists(List<MobileAppInfo> objectlists) {
		this.objectlists = objectlists;
	}
	
}
