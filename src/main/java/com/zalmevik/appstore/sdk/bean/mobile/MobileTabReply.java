/*
 * Carries a list of tab entries and a result code that starts at -1. The list getter creates and
 * stores an empty list when none is set, so callers always get a list.
 */
package com.zalmevik.appstore.sdk.bean.mobile;

import com.zalmevik.appstore.sdk.bean.mobile.entity.TabInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *tab列表返回
 *
 */
public class MobileTabReply extends AppStoreDataReply {
	private static final long serialVersionUID = 393562959364093377L;
	/**
	 * REST状态码
	 */
	private int resultcode = -1;
	
	private List<TabInfo> tabinfolist;

	public List<TabInfo> getTabinfolist() {
		if(tabinfolist == null)
			tabinfolist = new ArrayList<TabInfo>();
		return tabinfolist;
	}

	public void setTabinfolist(List<TabInfo> tabinfolist) {
		this.tabinfolist = tabinfolist;
	}
	
}
