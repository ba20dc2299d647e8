// Stand-in for the cloud SDK's request settings (com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo): server domain, token,
// login name and language that the SDK's service clients send with their calls.
package com.zalmevik.hitv.hicloud.bean.global;

import java.io.Serializable;

public class HiSDKInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String domainName;
	private String token = "";
	private String loginName = "";
	private String languageId = "";

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLanguageId() {
		return languageId;
	}

	public void setLanguageId(String languageId) {
		this.languageId = languageId;
	}
}
