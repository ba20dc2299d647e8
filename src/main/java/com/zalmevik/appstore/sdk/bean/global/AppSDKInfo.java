/*
 * Holds the global parameters for the store service: domain and path prefix, reply format,
 * language, user token and login name, OS and TV details, time zone and version. It is a plain
 * setter/getter holder with no validation, so whatever a caller sets is returned unchanged.
 */
package com.zalmevik.appstore.sdk.bean.global;

import java.io.Serializable;

/**
 * 应用市场服务的全局信息: 域名、路径前缀、返回格式、语言、用户与设备参数
 */
public class AppSDKInfo implements Serializable {
	private static final long serialVersionUID = -3372470561920455930L;

	/**
	 * domainName and prefix have no initialiser and read null until set.
	 */
	private String domainName;
	private String prefix;
	/**
	 * 返回数据格式: "0" xml, "1" json
	 */
	private String format = "0";
	/**
	 * languageId, token, loginName, timeZone and version start as empty strings, so reading them
	 * before a setter runs gives "" rather than null. osVersion, osType and tvMode have no
	 * initialiser and stay null until set.
	 */
	private String languageId = "";
	private String token = "";
	private String loginName = "";
	private String osVersion;
	private String osType;
	private String tvMode;
	private String timeZone = "";
	private String version = "";

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getFormat() {
		return format;
	}

	/**
	 * Accepts any string. Only "0" and "1" carry the meanings noted on the field, and nothing here
	 * rejects other values.
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	public String getLanguageId() {
		return languageId;
	}

	public void setLanguageId(String languageId) {
		this.languageId = languageId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public String getTvMode() {
		return tvMode;
	}

	public void setTvMode(String tvMode) {
		this.tvMode = tvMode;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
