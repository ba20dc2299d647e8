/*
 * Pairs a list of ColumnInfo entries with an optional cache timestamp, as an AppStoreDataReply
 * subclass.
 */
package com.zalmevik.appstore.sdk.bean.appstore.datamodel;

import com.zalmevik.appstore.sdk.bean.appstore.AppStoreDataReply;
import com.zalmevik.appstore.sdk.bean.appstore.entity.ColumnInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级页面列表信息。
 * 
 * @ClassName: TabDetailInfo
 * @Description: TabDetailInfo
 */
public class TabDetailInfo extends AppStoreDataReply {

	private static final long serialVersionUID = -8098693747095382473L;
	
	/**
	 * 列表信息。
	 */
	private List<ColumnInfo> columnInfo;
    
    /**
     * 缓存时间戳。
     */
    private Long cacheTimeStamp;

	/**
	 * The timestamp is a boxed Long, so it is null when never set, and unboxing it without a check
	 * throws NullPointerException.
	 */
	public Long getCacheTimeStamp() {
		return cacheTimeStamp;
	}

	public void setCacheTimeStamp(Long cacheTimeStamp) {
		this.cacheTimeStamp = cacheTimeStamp;
	}

	/**
	 * Stores an empty list on first access when none was set, so the result is never null.
	 */
	public List<ColumnInfo> getColumnInfo() {
		if(columnInfo == null){
			columnInfo = new ArrayList<ColumnInfo>();
		}
		return columnInfo;
	}

	public void setColumnInfo(List<ColumnInfo> columnInfo) {
		this.columnInfo = columnInfo;
	}
}
