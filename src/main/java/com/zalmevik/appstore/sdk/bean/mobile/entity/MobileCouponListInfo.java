/*
 * Coupon record whose field names mirror the service JSON keys. It holds int flags for expired,
 * used and expiring soon, a face value string, an optional spend threshold, a validity window in
 * seconds, and the apps it applies to as nested CouponAppInfo entries.
 */
package com.zalmevik.appstore.sdk.bean.mobile.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 优惠券信息, 字段名即服务端 json 键
 */
public class MobileCouponListInfo implements Serializable {
	private static final long serialVersionUID = -2201905360870834170L;

	/**
	 * 1 已过期
	 */
	private int expired;
	/**
	 * 1 已使用
	 */
	private int status;
	/**
	 * 1 即将过期
	 */
	private int expireSoonFlag;
	/**
	 * 面额
	 */
	private String couponFee;
	/**
	 * 1 满额可用, 门槛见 ruleCondition
	 */
	private int rule;
	/**
	 * ruleCondition is a String that is meaningful only when rule is 1, per the note on rule.
	 */
	private String ruleCondition;
	/**
	 * 有效期, 单位秒
	 */
	private long startDate;
	/**
	 * endDate shares startDate's seconds unit. Multiply by 1000 before passing to java.util.Date,
	 * e.g. 1000 seconds becomes 1000000 milliseconds.
	 */
	private long endDate;
	/**
	 * 可用的应用
	 */
	private List<CouponAppInfo> appList;

	public int getExpired() {
		return expired;
	}

	public void setExpired(int expired) {
		this.expired = expired;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getExpireSoonFlag() {
		return expireSoonFlag;
	}

	public void setExpireSoonFlag(int expireSoonFlag) {
		this.expireSoonFlag = expireSoonFlag;
	}

	public String getCouponFee() {
		return couponFee;
	}

	public void setCouponFee(String couponFee) {
		this.couponFee = couponFee;
	}

	public int getRule() {
		return rule;
	}

	public void setRule(int rule) {
		this.rule = rule;
	}

	public String getRuleCondition() {
		return ruleCondition;
	}

	public void setRuleCondition(String ruleCondition) {
		this.ruleCondition = ruleCondition;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	/**
	 * Returns null when no list was set, unlike the lazily created lists in other beans here.
	 */
	public List<CouponAppInfo> getAppList() {
		return appList;
	}

	public void setAppList(List<CouponAppInfo> appList) {
		this.appList = appList;
	}

	/**
	 * 优惠券可用的应用
	 */
	public static class CouponAppInfo implements Serializable {
		private static final long serialVersionUID = 6920175387021455419L;

		/**
		 * Only the app name is carried for each applicable app.
		 */
		private String appName;

		public String getAppName() {
			return appName;
		}

		public void setAppName(String appName) {
			this.appName = appName;
		}
	}
}
