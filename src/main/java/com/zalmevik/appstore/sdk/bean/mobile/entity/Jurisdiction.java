/*
 * One app permission entry pairing a label with its description text. Both are plain strings that
 * read null until set.
 */
package com.zalmevik.appstore.sdk.bean.mobile.entity;

import java.io.Serializable;

/**
 * 应用权限: 名称与说明
 */
public class Jurisdiction implements Serializable {
	private static final long serialVersionUID = -4516216434803726665L;

	private String label;
	private String description;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
