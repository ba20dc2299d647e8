/*
 * Holds one signed-on account's session data: login name, access and refresh tokens with their
 * timing values, customer and subscriber ids, and a login status. The setters for login status,
 * customer id, subscriber id and login name also push the new value into the application object
 * HiAppStore.mApp, so those four stay mirrored there. The other setters change only this object.
 * The customer and subscriber id getters return "-1" instead of a null or empty id.
 */
package com.zalmevik.cde.store.bean;

import android.text.TextUtils;

import com.zalmevik.appstore.sdk.bean.global.BaseInfo;
import com.zalmevik.cde.store.HiAppStore;

import java.io.Serializable;

public class SignOnInfo extends BaseInfo implements Serializable {

	/**
	 * Kept fixed at 1L; changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String loginName = "";
	private String token = "";
	/**
	 * Starts at 1. This default reaches HiAppStore.mApp only once setLoginStatus is called, since
	 * the field initializer does not mirror it.
	 */
	private int loginStatus=1;
	private int tokenValidateTime = 0;
	/**
	 * Has no initializer, so it starts null and getCustomerId reports "-1" until an id is set.
	 */
	private String customerId;
	private String refreshToken = "";
	private int refreshTokenExpiredTime = 0;
	private long tokenCreateTime = 0;
	private int tokenExpiredTime = 0;
	private long tokenInvalidateTime = 0;
	private long refreshTokenInvalidateTime = 0;
	private String subscriberId;
	
	
	public int getLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(int loginStatus) {
		this.loginStatus = loginStatus;
		// Mirrors the status into the application object so code that asks HiAppStore for the
		// login status sees the same value as this bean.
		HiAppStore.mApp.setLoginStatus(loginStatus);
	}

	public String getCustomerId(){
		// TextUtils.isEmpty covers both null and "". For example, setCustomerId("") stores "" here
		// and in mApp, yet this getter returns "-1".
		if(TextUtils.isEmpty(customerId)){
			return "-1";
		}
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
		HiAppStore.mApp.setCustomerId(customerId);
	}
	
	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public int getRefreshTokenExpiredTime() {
		return refreshTokenExpiredTime;
	}

	public void setRefreshTokenExpiredTime(int refreshTokenExpiredTime) {
		this.refreshTokenExpiredTime = refreshTokenExpiredTime;
	}

	public long getTokenCreateTime() {
		return tokenCreateTime;
	}

	public void setTokenCreateTime(long tokenCreateTime) {
		this.tokenCreateTime = tokenCreateTime;
	}

	public int getTokenExpiredTime() {
		return tokenExpiredTime;
	}

	public void setTokenExpiredTime(int tokenExpiredTime) {
		this.tokenExpiredTime = tokenExpiredTime;
	}

	public long getTokenInvalidateTime() {
		return tokenInvalidateTime;
	}

	public void setTokenInvalidateTime(long tokenInvalidateTime) {
		this.tokenInvalidateTime = tokenInvalidateTime;
	}

	public long getRefreshTokenInvalidateTime() {
		return refreshTokenInvalidateTime;
	}

	public void setRefreshTokenInvalidateTime(long refreshTokenInvalidateTime) {
		this.refreshTokenInvalidateTime = refreshTokenInvalidateTime;
	}
	
	
	public String getSubscriberId() {
		// Same rule as getCustomerId: a subscriber id that is null or "" is reported as "-1",
		// while the raw value is what went to mApp.
		if(TextUtils.isEmpty(subscriberId)){
			return "-1";
		}
		return subscriberId;
	}

	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
		HiAppStore.mApp.setSubscriberId(subscriberId);
	}
	

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
		HiAppStore.mApp.setLoginName(loginName);
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getTokenValidateTime() {
		return tokenValidateTime;
	}

	public void setTokenValidateTime(int tokenValidateTime) {
		this.tokenValidateTime = tokenValidateTime;
	}

}
