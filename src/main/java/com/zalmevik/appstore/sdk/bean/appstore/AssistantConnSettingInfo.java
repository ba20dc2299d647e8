/*
 * Assistant connection settings reply: default settings, one device setting, a settings list and
 * contact info. Every getter returns the field as stored, so any of them can be null when the
 * reply omits it.
 */
package com.zalmevik.appstore.sdk.bean.appstore;

import java.util.List;

/**
 * 助手连接设置信息的实体对象</br>
 * 
 * 
 */
public class AssistantConnSettingInfo extends AppStoreDataReply {
	private static final long serialVersionUID = 9061390777096225855L;
	private List<DefaultSetting> defaultList;
	private DeviceSetting deviceSetting;
	private List<SettingInfo> settingList;
	/**
	 * 联系方式
	 */
	private String contactInfo;

	/**
	 * No empty list is made for a null field here, so check for null before iterating.
	 */
	public List<DefaultSetting> getDefaultList() {
		return defaultList;
	}

	public void setDefaultList(List<DefaultSetting> defaultList) {
		this.defaultList = defaultList;
	}

	public DeviceSetting getDeviceSetting() {
		return deviceSetting;
	}

	public void setDeviceSetting(DeviceSetting deviceSetting) {
		this.deviceSetting = deviceSetting;
	}

	public List<SettingInfo> getSettingList() {
		return settingList;
	}

	public void setSettingList(List<SettingInfo> settingList) {
		this.settingList = settingList;
	}

	public String getContactInfo() {
		return contactInfo;
	}

	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}
}
