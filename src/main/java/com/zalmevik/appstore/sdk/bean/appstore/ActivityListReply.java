package com.zalmevik.appstore.sdk.bean.appstore;

import com.zalmevik.appstore.sdk.bean.appstore.entity.AppStoreActivityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表
 */
public class ActivityListReply extends AppStoreDataReply {
	private static final long serialVersionUID = -888631679955011801L;

	private String result;
	/**
	 * 活动中心地址
	 */
	private String centerUrl;
	/**
	 * 往期活动地址
	 */
	private String historyUrl;
	private List<AppStoreActivityInfo> list;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getCenterUrl() {
		return centerUrl;
	}

	public void setCenterUrl(String centerUrl) {
		this.centerUrl = centerUrl;
	}

	public String getHistoryUrl() {
		return historyUrl;
	}

	public void setHistoryUrl(String historyUrl) {
		this.historyUrl = historyUrl;
	}

	public List<AppStoreActivityInfo> getList() {
		if (list == null) {
			list = new ArrayList<AppStoreActivityInfo>();
		}
		return list;
	}

	public void setList(List<AppStoreActivityInfo> list) {
		this.list = list;
	}
}
