/*
 * Carries a result code that starts at -1, a download link and an attach data string, all set and
 * read without checks. Because the code defaults to -1 rather than 0, a reply whose code was never
 * set can be told apart from one set to 0.
 */
package com.zalmevik.appstore.sdk.bean.mobile;

public class MobileWashReply extends AppStoreDataReply {

	private static final long serialVersionUID = 8307118689248240875L;
	
	private int resultcode = -1;

	/**
	 * 下载地址
	 */
	private String downloadUrl;
	
	private String attachdata;

	public MobileWashReply() {
	}

	/**
	 * 结果码
	 */
	public int getResultcode() {
		return resultcode;
	}

	public void setResultcode(int resultcode) {
		this.resultcode = resultcode;
	}

	/**
	 * 下载地址
	 */
	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	
	public String getAttachdata() {
		return attachdata;
	}

	public void setAttachdata(String attachdata) {
		this.attachdata = attachdata;
	}
	
	
	


}
