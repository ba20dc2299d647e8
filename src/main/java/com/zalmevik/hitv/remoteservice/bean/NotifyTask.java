/*
 * Serializable record of one pending download or install notice that RemoteService queues and
 * later removes. Its fields are plain getter and setter pairs with no checks, and it keeps
 * Object's equals, so RemoteService finds a queued notice only by the very same instance.
 */
package com.zalmevik.hitv.remoteservice.bean;

import java.io.Serializable;

/** 一次待发给远端服务的下载/安装通知 */
public class NotifyTask implements Serializable {

	/**
	 * A fixed serialVersionUID keeps notices serialized earlier readable after compatible changes
	 * to this class.
	 */
	private static final long serialVersionUID = 1L;

	private long appId;
	private String appName;
	private long appSize;
	private String appPackName;
	private String appVersion;
	private String apkVersion;
	private String appIconUrl;
	private String developer;
	/**
	 * actionType is stored and printed as given; this class defines no named values for it.
	 */
	private int actionType;
	private long subscriberId;
	private long createDate;

	public long getAppId() {
		return appId;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public long getAppSize() {
		return appSize;
	}

	public void setAppSize(long appSize) {
		this.appSize = appSize;
	}

	public String getAppPackName() {
		return appPackName;
	}

	public void setAppPackName(String appPackName) {
		this.appPackName = appPackName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getApkVersion() {
		return apkVersion;
	}

	public void setApkVersion(String apkVersion) {
		this.apkVersion = apkVersion;
	}

	public String getAppIconUrl() {
		return appIconUrl;
	}

	public void setAppIconUrl(String appIconUrl) {
		this.appIconUrl = appIconUrl;
	}

	public String getDeveloper() {
		return developer;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public long getSubscriberId() {
		return subscriberId;
	}

	public void setSubscriberId(long subscriberId) {
		this.subscriberId = subscriberId;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	@Override
	public String toString() {
		// Only action type, package and version appear, e.g. "NotifyTask[2 com.a 1.0]"; the other
		// fields never show in logs.
		return "NotifyTask[" + actionType + " " + appPackName + " " + appVersion + "]";
	}
}
