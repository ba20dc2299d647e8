/*
 * Error code and name kept as strings. ErrorDataUrl extends this class with a URL, and BaseInfo
 * holds one as its error details.
 */
package com.zalmevik.appstore.sdk.bean.global;

import java.io.Serializable;

/**
 * 错误信息
 */
public class ErrorData implements Serializable {
	private static final long serialVersionUID = -6125429350123958772L;

	private String errorCode;
	private String errorName;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorName() {
		return errorName;
	}

	public void setErrorName(String errorName) {
		this.errorName = errorName;
	}
}
