// Stand-in for the cloud SDK's sign-on reply (com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo): the token and
// the account it belongs to. Times are in seconds.
package com.zalmevik.hitv.hicloud.bean.account;

/**
 * A serializable bean with a getter and setter per field; its error comes from ReplyInfo, which
 * has no setter, so a reply built here always has a null error.
 */
public class SignonReplyInfo extends ReplyInfo {
	private static final long serialVersionUID = 1L;

	private String loginName;
	private String token;
	private int tokenExpireTime;
	private long tokenCreateTime;
	private long subscriberId;
	private long customerId;
	private String refreshToken;
	private int refreshTokenExpiredTime;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getTokenExpireTime() {
		return tokenExpireTime;
	}

	public void setTokenExpireTime(int tokenExpireTime) {
		this.tokenExpireTime = tokenExpireTime;
	}

	public long getTokenCreateTime() {
		return tokenCreateTime;
	}

	public void setTokenCreateTime(long tokenCreateTime) {
		this.tokenCreateTime = tokenCreateTime;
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
}
