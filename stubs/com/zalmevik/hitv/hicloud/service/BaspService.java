// Stand-in for the cloud SDK's basic-platform service client (com.zalmevik.hitv.hicloud.service.BaspService). The app
// only hands it new settings; it makes no calls.
package com.zalmevik.hitv.hicloud.service;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;

public class BaspService {

	private HiSDKInfo mInfo;

	public BaspService(HiSDKInfo info) {
		mInfo = info;
	}

	public void refresh(HiSDKInfo info) {
		mInfo = info;
	}
}
