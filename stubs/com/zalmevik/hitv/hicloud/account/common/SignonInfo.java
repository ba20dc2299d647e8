// Stand-in for the cloud SDK's sign-on result (com.zalmevik.hitv.hicloud.account.common.SignonInfo), as
// AccountApplication.getSignonInfo() hands it out after a sign-on.
package com.zalmevik.hitv.hicloud.account.common;

import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;

/**
 * An immutable sign-on result whose token, expiry and id getters read through to the reply, giving
 * null or 0 when no reply was passed.
 */
public class SignonInfo {

	private final int signonFlag;
	private final String name;
	private final SignonReplyInfo proxy;
	private final ErrorInfo error;

	public SignonInfo(int signonFlag, String name, SignonReplyInfo proxy, ErrorInfo error) {
		this.signonFlag = signonFlag;
		this.name = name;
		this.proxy = proxy;
		this.error = error;
	}

	/**
	 * 0 signed in as a customer, 1 failed (see getError), 2 device token only.
	 */
	public int getSignonFlag() {
		return signonFlag;
	}

	public String getName() {
		return name;
	}

	public SignonReplyInfo getProxy() {
		return proxy;
	}

	public ErrorInfo getError() {
		return error;
	}

	public String getToken() {
		return proxy == null ? null : proxy.getToken();
	}

	public int getTokenExpireTime() {
		return proxy == null ? 0 : proxy.getTokenExpireTime();
	}

	public long getSubscriberId() {
		return proxy == null ? 0 : proxy.getSubscriberId();
	}

	public long getCustomerId() {
		return proxy == null ? 0 : proxy.getCustomerId();
	}

	public String getRefreshToken() {
		return proxy == null ? null : proxy.getRefreshToken();
	}

	public int getRefreshTokenExpiredTime() {
		return proxy == null ? 0 : proxy.getRefreshTokenExpiredTime();
	}
}
