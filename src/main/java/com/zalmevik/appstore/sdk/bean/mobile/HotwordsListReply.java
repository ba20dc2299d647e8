/*
 * Reply holding hot search words as plain strings. getList lazily creates an empty list, so it
 * never returns null.
 */
package com.zalmevik.appstore.sdk.bean.mobile;

import java.util.ArrayList;
import java.util.List;

/**
 * 热词列表
 */
public class HotwordsListReply extends AppStoreDataReply {
	private static final long serialVersionUID = -3464195424530775161L;

	private List<String> list;

	public List<String> getList() {
		if (list == null) {
			list = new ArrayList<String>();
		}
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}
}
