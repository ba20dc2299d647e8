// Stand-in for the operator account library's result listener (com.cn21.hisenseaidl.auth.EAuthResultListener).
package com.cn21.hisenseaidl.auth;

public interface EAuthResultListener {

	void onSuccess(RequestLoginResponseInfo info);

	void onFail(RequestLoginResponseInfo info);
}
