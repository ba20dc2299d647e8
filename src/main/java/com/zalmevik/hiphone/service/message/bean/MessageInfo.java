/*
 * Serializable holder for one pushed message. It carries the text, the package it belongs to, the
 * startup command, type and URL, the logo URL, the third-party jump flag and package, and an
 * attached MobileAppInfo. Setters store values as given, with no checks or defaults beyond Java's
 * zero, false and null.
 */
package com.zalmevik.hiphone.service.message.bean;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;

import java.io.Serializable;

/**
 * One pushed message from the "msgs" array of the message server's reply.
 */
public class MessageInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps saved instances readable as long as field changes stay
	 * compatible.
	 */
	private static final long serialVersionUID = 6215340798126513902L;
	private long id;
	private String title;
	private String content;
	private String packageName;
	private String startupCommand;
	private int startupType;
	private String startupUrl;
	private String logoUrl;
	private boolean thirdJump;
	private String thirdPackageName;
	/**
	 * Attached app record; it is the one field toString leaves out.
	 */
	private MobileAppInfo appInfo;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getStartupCommand() {
		return startupCommand;
	}

	public void setStartupCommand(String startupCommand) {
		this.startupCommand = startupCommand;
	}

	public int getStartupType() {
		return startupType;
	}

	public void setStartupType(int startupType) {
		this.startupType = startupType;
	}

	public String getStartupUrl() {
		return startupUrl;
	}

	public void setStartupUrl(String startupUrl) {
		this.startupUrl = startupUrl;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public boolean isThirdJump() {
		return thirdJump;
	}

	public void setThirdJump(boolean thirdJump) {
		this.thirdJump = thirdJump;
	}

	public String getThirdPackageName() {
		return thirdPackageName;
	}

	public void setThirdPackageName(String thirdPackageName) {
		this.thirdPackageName = thirdPackageName;
	}

	public MobileAppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(MobileAppInfo appInfo) {
		this.appInfo = appInfo;
	}

	/**
	 * Strings that were never set print as "null", and startupType prints 0 when it was never set.
	 */
	@Override
	public String toString() {
		return "MessageInfo [id=" + id + ", title=" + title + ", content=" + content + ", packageName="
				+ packageName + ", startupCommand=" + startupCommand + ", startupType=" + startupType
				+ ", startupUrl=" + startupUrl + ", logoUrl=" + logoUrl + ", thirdJump=" + thirdJump
				+ ", thirdPackageName=" + thirdPackageName + "]";
	}
}
