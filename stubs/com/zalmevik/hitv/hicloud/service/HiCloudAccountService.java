// Stand-in for the cloud SDK's account service client (com.zalmevik.hitv.hicloud.service.HiCloudAccountService).
// Customer details come from the stand-in AccountApplication's state; the third-party token exchange has no server
// behind it and answers null (no third-party login).
package com.zalmevik.hitv.hicloud.service;

import com.zalmevik.hitv.hicloud.account.AccountApplication;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;

import java.util.Map;

public class HiCloudAccountService {

	private HiSDKInfo mInfo;

	public HiCloudAccountService(HiSDKInfo info) {
		mInfo = info;
	}

	public void refresh(HiSDKInfo info) {
		mInfo = info;
	}

	/**
	 * The signed-in customer, or null when nobody is logged in.
	 */
	public CustomerInfo getCustomerInfo() {
		return AccountApplication.getCustomer();
	}

	public String thirdTokenLoginV2(String domainName, boolean isHttps, Map<String, Object> params) {
		return null;
	}
}
