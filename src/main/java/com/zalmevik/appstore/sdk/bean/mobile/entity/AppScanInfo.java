/*
 * Holds two strings, scanerLogo and scanResult, for one scan entry, set and read through plain
 * accessors with no checks; MobileAppInfo.getAppScanInfos returns a list of these.
 */
package com.zalmevik.appstore.sdk.bean.mobile.entity;

import java.io.Serializable;

/**
 * 木马检测结果
 * 
 */
public class AppScanInfo implements Serializable {
	private static final long serialVersionUID = 5289791931991984544L;
	private String scanerLogo;
	private String scanResult;

	public String getScanerLogo() {
		return scanerLogo;
	}

	public void setScanerLogo(String scanerLogo) {
		this.scanerLogo = scanerLogo;
	}

	public String getScanResult() {
		return scanResult;
	}

	public void setScanResult(String scanResult) {
		this.scanResult = scanResult;
	}

}
