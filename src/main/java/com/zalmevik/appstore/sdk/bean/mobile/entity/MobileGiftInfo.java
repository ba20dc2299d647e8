/*
 * Serializable gift pack. It holds an id, a name, short and long descriptions, usage instructions,
 * an int status, a validity window and a claim code. It also holds the owning app's name with
 * separate app and gift icon URLs.
 */
package com.zalmevik.appstore.sdk.bean.mobile.entity;

import java.io.Serializable;

/**
 * 礼包信息
 */
public class MobileGiftInfo implements Serializable {
	private static final long serialVersionUID = -3339773207976455458L;

	private long giftId;
	private String giftName;
	private String giftBrief;
	private String giftDesc;
	private String giftInstruction;
	/**
	 * giftStatus is an int code whose values are not defined in this class, and it reads 0 until
	 * set.
	 */
	private int giftStatus;
	/**
	 * startTime and endTime are longs with no unit fixed here. Compare them with a current time
	 * expressed in that same unit.
	 */
	private long startTime;
	private long endTime;
	/**
	 * giftCode reads null until set, so an absent code and an unset field look the same.
	 */
	private String giftCode;
	private String appName;
	/**
	 * 应用图标
	 */
	private String iconUrl;
	/**
	 * 礼包图标
	 */
	private String giftIconUrl;

	public long getGiftId() {
		return giftId;
	}

	public void setGiftId(long giftId) {
		this.giftId = giftId;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public String getGiftBrief() {
		return giftBrief;
	}

	public void setGiftBrief(String giftBrief) {
		this.giftBrief = giftBrief;
	}

	public String getGiftDesc() {
		return giftDesc;
	}

	public void setGiftDesc(String giftDesc) {
		this.giftDesc = giftDesc;
	}

	public String getGiftInstruction() {
		return giftInstruction;
	}

	public void setGiftInstruction(String giftInstruction) {
		this.giftInstruction = giftInstruction;
	}

	public int getGiftStatus() {
		return giftStatus;
	}

	public void setGiftStatus(int giftStatus) {
		this.giftStatus = giftStatus;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getGiftCode() {
		return giftCode;
	}

	public void setGiftCode(String giftCode) {
		this.giftCode = giftCode;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getGiftIconUrl() {
		return giftIconUrl;
	}

	public void setGiftIconUrl(String giftIconUrl) {
		this.giftIconUrl = giftIconUrl;
	}
}
