// Stand-in for the cloud SDK's sign-on callback (com.zalmevik.hitv.hicloud.account.common.HiAccountCallBack).
package com.zalmevik.hitv.hicloud.account.common;

public interface HiAccountCallBack {

	/**
	 * @param status sign-on flag: 0 signed in as a customer, 2 device token only
	 */
	void onSuccess(int status);

	void onFailure(String des);
}
