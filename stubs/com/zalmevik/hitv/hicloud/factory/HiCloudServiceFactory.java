// Stand-in for the cloud SDK's service factory (com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory).
package com.zalmevik.hitv.hicloud.factory;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.service.BaspService;
import com.zalmevik.hitv.hicloud.service.HiCloudAccountService;
import com.zalmevik.hitv.hicloud.service.MessageService;

public class HiCloudServiceFactory {

	private HiCloudServiceFactory() {
	}

	public static HiCloudAccountService getHiCloudAccountService() {
		return new HiCloudAccountService(null);
	}

	public static HiCloudAccountService getHiCloudAccountService(HiSDKInfo info) {
		return new HiCloudAccountService(info);
	}

	public static BaspService getBaspService(HiSDKInfo info) {
		return new BaspService(info);
	}

	public static MessageService getMessageService(HiSDKInfo info) {
		return new MessageService(info);
	}
}
