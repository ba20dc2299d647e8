/*
 * Serializable app category type that declares no fields besides its serialVersionUID.
 */
package com.zalmevik.appstore.sdk.bean.appstore.entity;

import java.io.Serializable;

/**
 * 应用分类
 */
public class AppCategory implements Serializable {
	private static final long serialVersionUID = 1190273342371571034L;

}
