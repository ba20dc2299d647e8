/*
 * Holds a list of ColumnInfo entries as an AppStoreDataReply subclass.
 */
package com.zalmevik.appstore.sdk.bean.appstore.datamodel;

import com.zalmevik.appstore.sdk.bean.appstore.AppStoreDataReply;
import com.zalmevik.appstore.sdk.bean.appstore.entity.ColumnInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取推荐栏目信息返回数据。
 * 
 * @ClassName: RecommendColumnInfo
 * @Description: RecommendColumnInfo
 */
public class RecommendColumnInfo extends AppStoreDataReply {

	private static final long serialVersionUID = -7118343248374398833L;
	
	/**
	 * 栏目列表。
	 */
	private List<ColumnInfo> columnInfo;

	/**
	 * Replaces a null list with an empty ArrayList and stores it. The getter never returns null,
	 * and items added to the result stay in this object.
	 */
	public List<ColumnInfo> getColumnInfo() {
		if (columnInfo == null) {
			columnInfo = new ArrayList<ColumnInfo>();
		}
		return columnInfo;
	}

	public void setColumnInfo(List<ColumnInfo> columnInfo) {
		this.columnInfo = columnInfo;
	}
}
