/*
 * Serializable key/value pair for one system parameter, a codename and its value, both null until
 * set and exposed through plain getters and setters.
 */
package com.zalmevik.appstore.sdk.bean.mobile.entity;

import java.io.Serializable;

/**
 * 系统参数
 */
public class SystemInfo implements Serializable {
	private static final long serialVersionUID = -2789325949323397291L;

	private String codename;
	private String value;

	public String getCodename() {
		return codename;
	}

	public void setCodename(String codename) {
		this.codename = codename;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
