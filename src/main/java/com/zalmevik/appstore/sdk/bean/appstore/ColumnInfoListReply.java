/*
 * Column info reply holding a list of ColumnInfo entries plus a cache time stamp.
 */
package com.zalmevik.appstore.sdk.bean.appstore;

import com.zalmevik.appstore.sdk.bean.appstore.entity.ColumnInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目信息回包</br>
 * <p>
 * 包含了 columnInfo 的列表
 * 
 * 
 */
public class ColumnInfoListReply extends AppStoreDataReply {
	private static final long serialVersionUID = -4316093044218099944L;

	private List<ColumnInfo> columnInfo;
	/**
	 * 缓存时间戳
	 */
	private long cacheTimeStamp;

	/**
	 * Leaves the list null; getColumnInfoList replaces null with an empty list that it keeps.
	 */
	public ColumnInfoListReply() {
		super();
		columnInfo = null;
	}

	/**
	 * Reads never return null, even after setColumnInfoList(null), because the empty list is built
	 * on demand.
	 */
	public List<ColumnInfo> getColumnInfoList() {
		if (columnInfo == null) {
			columnInfo = new ArrayList<ColumnInfo>();
		}
		return columnInfo;
	}

	public void setColumnInfoList(List<ColumnInfo> columnInfoList) {
		this.columnInfo = columnInfoList;
	}

	public long getCacheTimeStamp() {
		return cacheTimeStamp;
	}

	public void setCacheTimeStamp(long cacheTimeStamp) {
		this.cacheTimeStamp = cacheTimeStamp;
	}

}
