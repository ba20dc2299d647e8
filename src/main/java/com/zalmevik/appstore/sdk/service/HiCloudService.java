/*
 * Base for cloud services that keeps the current AppSDKInfo, a fixed UTF-8 encoding and the
 * default parameter string, while subclasses supply init and both assembleUrl forms. The
 * constructor and refresh each store the info first and then call init, so init can read it.
 */
package com.zalmevik.appstore.sdk.service;

import com.zalmevik.appstore.sdk.bean.global.AppSDKInfo;

import java.util.Map;

/**
 * 云服务基类: 持有全局信息、编码和每个请求都带的默认参数
 */
public abstract class HiCloudService {
	private AppSDKInfo hiSDKInfo;
	private final String encode = "UTF-8";
	private String defaultParameter = "";

	protected HiCloudService(AppSDKInfo sdkInfo) {
		this.hiSDKInfo = sdkInfo;
		// init runs before the subclass's own field initialisers, so a subclass's init must not
		// rely on values they assign.
		init();
	}

	/**
	 * 补齐全局信息的缺省值并生成默认参数
	 */
	protected abstract void init();

	protected abstract String assembleUrl(String path);

	protected abstract String assembleUrl(String path, Map<String, String> parameters);

	/**
	 * 换用新的全局信息, 默认参数随之重新生成
	 */
	public void refresh(AppSDKInfo sdkInfo) {
		this.hiSDKInfo = sdkInfo;
		init();
	}

	public AppSDKInfo getHiSDKInfo() {
		return hiSDKInfo;
	}

	public String getEncode() {
		return encode;
	}

	public String getDefaultParameter() {
		return defaultParameter;
	}

	public void setDefaultParameter(String defaultParameter) {
		// Null is stored as "", so callers can append the default parameter without a null check.
		this.defaultParameter = defaultParameter == null ? "" : defaultParameter;
	}
}
