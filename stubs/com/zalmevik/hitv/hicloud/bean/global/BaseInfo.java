// Stand-in for the cloud SDK's reply base bean (com.zalmevik.hitv.hicloud.bean.global.BaseInfo): reply status and error.
package com.zalmevik.hitv.hicloud.bean.global;

import java.io.Serializable;

public class BaseInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String status;
	private ErrorInfo errorInfo;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public ErrorInfo getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(ErrorInfo errorInfo) {
		this.errorInfo = errorInfo;
	}
}
