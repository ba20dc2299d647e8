/*
 * Serializable holder for a sign-on reply. It carries the token, the token's expiry value and two
 * account ids, all filled through setters and read back through getters.
 */
package com.zalmevik.hiphone.base.bean;

import java.io.Serializable;

/**
 * Sign-on part of a third-party login reply: the store token and its account.
 */
public class AppSignonReplyInfo implements Serializable {

	/**
	 * The serial version is fixed so that a stored instance of this field layout still
	 * deserializes.
	 */
	private static final long serialVersionUID = 1L;
	private String token;
	private int tokenExpiredTime;
	private long subscriberId;
	private long customerId;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getTokenExpiredTime() {
		return tokenExpiredTime;
	}

	public void setTokenExpiredTime(int tokenExpiredTime) {
		this.tokenExpiredTime = tokenExpiredTime;
	}

	public long getSubscriberId() {
		return subscriberId;
	}

	public void setSubscriberId(long subscriberId) {
		this.subscriberId = subscriberId;
	}

	public long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	@Override
	public String toString() {
		// The token is left out of this string, so logging the object never prints it.
		return "AppSignonReplyInfo{subscriberId=" + subscriberId + ", customerId=" + customerId
				+ ", tokenExpiredTime=" + tokenExpiredTime + "}";
	}
}
