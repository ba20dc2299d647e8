// Stand-in for the cloud SDK's customer bean (com.zalmevik.hitv.hicloud.bean.account.CustomerInfo): the signed-in
// customer's names, contacts and picture. registerType: 1 phone, 2 email, other login name.
package com.zalmevik.hitv.hicloud.bean.account;

import java.io.Serializable;

/**
 * A plain serializable bean where only the names and picture URL have setters, so phone, mobile,
 * email and registerType keep null or 0.
 */
public class CustomerInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String nickName;
	private String loginName;
	private String picUrl;
	private String phoneNumber;
	private String mobilePhone;
	private String email;
	private int registerType;

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public String getEmail() {
		return email;
	}

	public int getRegisterType() {
		return registerType;
	}
}
