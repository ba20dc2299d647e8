/*
 * One selectable value of a filter, given by an int id and its display name. Instances sit in
 * AppFilterInfo's type list.
 */
package com.zalmevik.appstore.sdk.bean.appstore.entity;

import java.io.Serializable;

/**
 * 筛选条件的取值
 */
public class AppFilterTypeInfo implements Serializable {
	private static final long serialVersionUID = 2726073700777129762L;

	private int typeId;
	private String typeName;

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
