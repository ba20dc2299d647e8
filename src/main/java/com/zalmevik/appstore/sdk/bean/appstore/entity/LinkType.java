/*
 * Enumerates two link kinds, CATEGORY and ALBUM.
 */
package com.zalmevik.appstore.sdk.bean.appstore.entity;

public enum LinkType {
	
	/**
	 * 应用分类链接。
	 */
	CATEGORY,
	
	/**
	 * 专辑链接。
	 */
	ALBUM,
}
