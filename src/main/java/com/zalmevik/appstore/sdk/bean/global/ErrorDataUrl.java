/*
 * Error details that add a single errorurl string to the inherited code and name.
 */
package com.zalmevik.appstore.sdk.bean.global;

/**
 * 带跳转地址的错误信息
 */
public class ErrorDataUrl extends ErrorData {
	private static final long serialVersionUID = 4412907532269061837L;

	private String errorurl;

	public String getErrorurl() {
		return errorurl;
	}

	public void setErrorurl(String errorurl) {
		this.errorurl = errorurl;
	}
}
