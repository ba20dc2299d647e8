package com.zalmevik.appstore.sdk.bean.appstore;

import com.zalmevik.appstore.sdk.bean.appstore.entity.AppFilterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用筛选条件列表
 */
public class AppFilterListReply extends AppStoreDataReply {
	private static final long serialVersionUID = -647368874307768588L;

	private List<AppFilterInfo> filterList;

	public List<AppFilterInfo> getFilterList() {
		if (filterList == null) {
			filterList = new ArrayList<AppFilterInfo>();
		}
		return filterList;
	}

	public void setFilterList(List<AppFilterInfo> filterList) {
		this.filterList = filterList;
	}
}
