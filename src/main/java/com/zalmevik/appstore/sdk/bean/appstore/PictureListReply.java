/*
 * Reply carrying a list of PictureInfo entries plus a totalCount that is stored separately and not
 * derived from the list size.
 */
package com.zalmevik.appstore.sdk.bean.appstore;

import com.zalmevik.appstore.sdk.bean.appstore.entity.PictureInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表
 */
public class PictureListReply extends AppStoreDataReply {
	private static final long serialVersionUID = 2240289722095088423L;

	private int totalCount;
	private List<PictureInfo> list;

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * On the first call with no list set, creates and stores an empty ArrayList, so callers can
	 * append directly. After setList(null), the next call takes this path again.
	 */
	public List<PictureInfo> getList() {
		if (list == null) {
			list = new ArrayList<PictureInfo>();
		}
		return list;
	}

	public void setList(List<PictureInfo> list) {
		this.list = list;
	}
}
