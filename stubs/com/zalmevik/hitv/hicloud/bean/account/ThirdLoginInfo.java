// Stand-in for the cloud SDK's third-party login bean (com.zalmevik.hitv.hicloud.bean.account.ThirdLoginInfo): the
// third-party account's token, name and picture, as read from a third-party login reply.
package com.zalmevik.hitv.hicloud.bean.account;

import java.io.Serializable;

public class ThirdLoginInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String thirdAccessToken;
	private String thirdUserName;
	private String thirdProfileUrl;

	public String getThirdAccessToken() {
		return thirdAccessToken;
	}

	public String getThirdUserName() {
		return thirdUserName;
	}

	public String getThirdProfileUrl() {
		return thirdProfileUrl;
	}
}
