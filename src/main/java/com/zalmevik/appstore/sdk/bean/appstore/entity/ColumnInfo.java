/*
 * Describes one column of recommended content as an AppStoreDataReply subclass that also declares
 * Serializable. It holds the column's id, template and type, title display flags, height, code,
 * name, display order, total count and a list of RecommendedInfo entries. That list lives in a
 * field named objectInfo but is read and written through getRecommendedInfos and
 * setRecommendedInfos.
 */
package com.zalmevik.appstore.sdk.bean.appstore.entity;

import com.zalmevik.appstore.sdk.bean.appstore.AppStoreDataReply;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 栏目信息
 * 
 * @ClassName: ColumnInfo
 * @Description: ColumnInfo
 */
public class ColumnInfo extends AppStoreDataReply implements Serializable  {

	private static final long serialVersionUID = -2266569140495255361L;
	
	/**
	 * 栏目Id。
	 */
	private long columnId;
	
	/**
	 * 栏目模板Id。
	 */
	private int templateId;
	
	/**
	 * 栏目类型。
	 */
	private int columnType;
	
	/**
	 * 是否显示栏目标题。
	 */
	private boolean columnNameFlag;
	
	/**
	 * 栏目标题高度。
	 */
	private int columnHeight;
	
	/**
	 * 栏目标题编码。
	 */
	private String columnCode = null;
	
	/**
	 * 栏目标题名。
	 */
	private String columnName = null;
	
	/**
	 * 在父视图中的顺序。
	 */
	private int displayOrder;
	
	/**
	 * 是否显示栏目推荐内容标题。
	 */
	private boolean recommendNameFlag;
	
	/**
	 * 栏目推荐内容信息。
	 */
	private List<RecommendedInfo> objectInfo;
	
	/**
	 * 总推荐内容个数，默认为0。
	 */
	private int totalNum;

	
	/**
	 * 设置是否显示栏目推荐内容标题。
	 * @param recommendNameFlag
	 */
	public void setRecommendNameFlag(boolean recommendNameFlag) {
		this.recommendNameFlag = recommendNameFlag;
	}
	
	/**
	 * 获取是否显示栏目推荐内容标题。
	 * @return
	 */
	public boolean isRecommendNameFlag() {
		return this.recommendNameFlag;
	}
	public long getColumnId() {
		return columnId;
	}
	
	public void setColumnId(long columnId) {
		this.columnId = columnId;
	}
	
	public int getTemplateId() {
		return templateId;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	public int getColumnType() {
		return columnType;
	}

	public void setColumnType(int columnType) {
		this.columnType = columnType;
	}

	public boolean getColumnNameFlag() {
		return columnNameFlag;
	}

	public void setColumnNameFlag(boolean columnNameFlag) {
		this.columnNameFlag = columnNameFlag;
	}

	public int getColumnHeight() {
		return columnHeight;
	}

	public void setColumnHeight(int columnHeight) {
		this.columnHeight = columnHeight;
	}

	/**
	 * Both columnCode and columnName start as null and stay null until set.
	 */
	public String getColumnCode() {
		return columnCode;
	}

	public void setColumnCode(String columnCode) {
		this.columnCode = columnCode;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	/**
	 * Raw order value; sorting by it is left to callers.
	 */
	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	/**
	 * Returns the stored list, creating it when null. The result is never null, and changes to it
	 * persist in this object.
	 */
	public List<RecommendedInfo> getRecommendedInfos() {
		if (objectInfo == null) {
			objectInfo = new ArrayList<RecommendedInfo>();
		}
		return objectInfo;
	}

	public void setRecommendedInfos(List<RecommendedInfo> recommendedInfos) {
		this.objectInfo = recommendedInfos;
	}

	/**
	 * totalNum is kept separately and is not derived from the size of the recommended list; an
	 * unset value is 0.
	 */
	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
}
