/*
 * Common status block for service replies: a status string, optional error details and a signature
 * check result.
 */
package com.zalmevik.appstore.sdk.bean.global;

import java.io.Serializable;

/**
 * 服务返回实体的基类: 状态、错误信息与签名校验结果
 */
public class BaseInfo implements Serializable {
	private static final long serialVersionUID = 2310688291532207418L;

	/**
	 * "0" 成功, 其它为失败
	 */
	private String status;
	/**
	 * May hold an ErrorDataUrl, since that class extends ErrorData. Use instanceof to reach its
	 * errorurl.
	 */
	private ErrorData errorData;
	/**
	 * signatureVerified is a String, not a boolean, and its accepted values are not defined in
	 * this class.
	 */
	private String signatureVerified;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public ErrorData getErrorData() {
		return errorData;
	}

	public void setErrorData(ErrorData errorData) {
		this.errorData = errorData;
	}

	public String getSignatureVerified() {
		return signatureVerified;
	}

	public void setSignatureVerified(String signatureVerified) {
		this.signatureVerified = signatureVerified;
	}
}
