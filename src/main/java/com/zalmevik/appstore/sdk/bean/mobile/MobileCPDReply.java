/*
 * Reply carrying an int result code plus a download URL and its source string.
 */
package com.zalmevik.appstore.sdk.bean.mobile;

/**
 * CPD 应用下载地址与来源
 */
public class MobileCPDReply extends AppStoreDataReply {
	private static final long serialVersionUID = 1074891225887958036L;

	/**
	 * REST 状态码
	 */
	private int resultcode;
	/**
	 * downloadUrl and source read null until set, and this class does not tie them to resultcode.
	 */
	private String downloadUrl;
	private String source;

	public int getResultcode() {
		return resultcode;
	}

	public void setResultcode(int resultcode) {
		this.resultcode = resultcode;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
