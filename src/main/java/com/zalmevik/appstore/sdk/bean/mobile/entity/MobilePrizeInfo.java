/*
 * Serializable holder for one prize draw: an id, a name, a description and start and end times
 * kept as long values, each read and written through a plain getter and setter with no checks.
 */
package com.zalmevik.appstore.sdk.bean.mobile.entity;

import java.io.Serializable;

/**
 * 活动(抽奖)信息
 */
public class MobilePrizeInfo implements Serializable {
	/**
	 * Fixed serial version, so serialized copies keep loading while the fields keep their names
	 * and types.
	 */
	private static final long serialVersionUID = -3073767799836905300L;

	private long prizeId;
	private String prizeName;
	private String prizeDesc;
	/**
	 * Start and end are independent values; both read 0 until set.
	 */
	private long prizeStartTime;
	private long prizeEndTime;

	public long getPrizeId() {
		return prizeId;
	}

	public void setPrizeId(long prizeId) {
		this.prizeId = prizeId;
	}

	public String getPrizeName() {
		return prizeName;
	}

	public void setPrizeName(String prizeName) {
		this.prizeName = prizeName;
	}

	public String getPrizeDesc() {
		return prizeDesc;
	}

	public void setPrizeDesc(String prizeDesc) {
		this.prizeDesc = prizeDesc;
	}

	public long getPrizeStartTime() {
		return prizeStartTime;
	}

	public void setPrizeStartTime(long prizeStartTime) {
		this.prizeStartTime = prizeStartTime;
	}

	public long getPrizeEndTime() {
		return prizeEndTime;
	}

	public void setPrizeEndTime(long prizeEndTime) {
		this.prizeEndTime = prizeEndTime;
	}
}
