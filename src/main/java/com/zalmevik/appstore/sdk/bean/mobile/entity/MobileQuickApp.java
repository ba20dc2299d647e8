/*
 * Serializable holder for a quick app's name, package name and start URL, read and written through
 * plain getters and setters.
 */
package com.zalmevik.appstore.sdk.bean.mobile.entity;

import java.io.Serializable;

/**
 * 快应用, 字段名即服务端 json 键
 */
public class MobileQuickApp implements Serializable {
	private static final long serialVersionUID = -1538596425599616963L;

	/**
	 * These lowercase names are the json keys Gson matches, so renaming a field leaves it null
	 * after parsing.
	 */
	private String appname;
	private String packagename;
	private String starturl;

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getStarturl() {
		return starturl;
	}

	public void setStarturl(String starturl) {
		this.starturl = starturl;
	}
}
