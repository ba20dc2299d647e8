// Stand-in for the operator account library's entry point (com.cn21.hisenseaidl.auth.EaAuth). The operator's account
// app can't be had, so a secure-login request fails at once on the listener (result 80402, the library's "can't bind
// the account service" code), and the caller goes on with its other sign-on route.
package com.cn21.hisenseaidl.auth;

import android.content.Context;

public class EaAuth {

	private static EaAuth sInstance;

	private EaAuth() {
	}

	public static synchronized EaAuth getInstance() {
		if (sInstance == null) {
			sInstance = new EaAuth();
		}
		return sInstance;
	}

	public void requestSecureLogin(Context context, String appId, String appSecret, EAuthResultListener listener) {
		if (listener == null) {
			return;
		}
		RequestLoginResponseInfo result = new RequestLoginResponseInfo();
		result.result = 80402;
		result.msg = "Unsuccessful binding service";
		listener.onFail(result);
	}
}
