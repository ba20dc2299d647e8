package com.zalmevik.appstore.sdk.bean.appstore.entity;

import java.io.Serializable;

/**
 * 应用列表中的链接(分类或专辑)
 */
public class Link implements Serializable {
	private static final long serialVersionUID = 4165385688845607913L;

	private int index;
	private String name;
	private LinkType type;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public LinkType getType() {
		return type;
	}

	public void setType(LinkType type) {
		this.type = type;
	}
}
