// Stand-in for the cloud SDK's account entry point (com.zalmevik.hitv.hicloud.account.AccountApplication). No account
// server is reached: sign-on answers from this stand-in's own state. A login (LoginRegisterDialog) sets the customer and
// issues a token, exit() clears them; without a customer, sign-on hands out a device token (flag 2).
package com.zalmevik.hitv.hicloud.account;

import android.content.Context;

import com.zalmevik.hitv.hicloud.account.common.HiAccountCallBack;
import com.zalmevik.hitv.hicloud.account.common.SignonInfo;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AccountApplication {

	private static final int TOKEN_EXPIRE_SECONDS = 7200;
	private static final int REFRESH_TOKEN_EXPIRE_SECONDS = 2592000;

	private static AccountApplication sInstance;

	private static CustomerInfo sCustomer;
	private static SignonReplyInfo sCustomerReply;
	private static SignonReplyInfo sDeviceReply;

	private SignonInfo mSignonInfo;

	public static synchronized AccountApplication getInstance(Context context, String deviceId, String domainName,
			String appKey, String appSecret) {
		if (sInstance == null) {
			sInstance = new AccountApplication();
		}
		return sInstance;
	}

	/**
	 * Signs on with the current state and answers on the caller's thread before returning.
	 */
	public void signon(HiAccountCallBack callBack) {
		SignonInfo info;
		synchronized (AccountApplication.class) {
			if (sCustomer != null) {
				info = new SignonInfo(0, sCustomer.getLoginName(), sCustomerReply, null);
			} else {
				if (sDeviceReply == null) {
					sDeviceReply = newReply("", 0);
				}
				info = new SignonInfo(2, "", sDeviceReply, null);
			}
			mSignonInfo = info;
		}
		if (callBack != null) {
			callBack.onSuccess(info.getSignonFlag());
		}
	}

	public SignonInfo getSignonInfo() {
		return mSignonInfo;
	}

	/**
	 * Logs the customer out: the customer and its token are cleared.
	 */
	public void exit() {
		synchronized (AccountApplication.class) {
			sCustomer = null;
			sCustomerReply = null;
			mSignonInfo = null;
		}
	}

	/**
	 * Called by the login screen: makes loginName the signed-in customer with a new token.
	 */
	public static synchronized void login(String loginName) {
		long customerId = (loginName.hashCode() & 0x7fffffffL) + 1;
		CustomerInfo customer = new CustomerInfo();
		customer.setLoginName(loginName);
		customer.setName(loginName);
		customer.setNickName(loginName);
		sCustomer = customer;
		sCustomerReply = newReply(loginName, customerId);
	}

	/**
	 * The signed-in customer, or null when nobody is logged in.
	 */
	public static synchronized CustomerInfo getCustomer() {
		return sCustomer;
	}

	private static SignonReplyInfo newReply(String loginName, long customerId) {
		SignonReplyInfo reply = new SignonReplyInfo();
		reply.setLoginName(loginName);
		// A customer's token starts with the hex of the login name and a dot: the store stand-in
		// reads the account from it, so the same name is the same account at every sign-in.
		StringBuilder name = new StringBuilder();
		for (byte b : loginName.getBytes(StandardCharsets.UTF_8)) {
			name.append(String.format("%02x", b & 0xff));
		}
		reply.setToken((name.length() > 0 ? name + "." : "") + UUID.randomUUID().toString().replace("-", ""));
		reply.setTokenCreateTime(System.currentTimeMillis() / 1000);
		reply.setTokenExpireTime(TOKEN_EXPIRE_SECONDS);
		reply.setRefreshToken(UUID.randomUUID().toString().replace("-", ""));
		reply.setRefreshTokenExpiredTime(REFRESH_TOKEN_EXPIRE_SECONDS);
		reply.setCustomerId(customerId);
		reply.setSubscriberId(customerId);
		return reply;
	}
}
