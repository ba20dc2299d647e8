/*
 * Serializable device settings holding a name and a list of SettingList entries.
 */
package com.zalmevik.appstore.sdk.bean.appstore;

import java.io.Serializable;
import java.util.List;

/**
 * 设备的基本设置信息 </br>
 * <p>
 * 
 */
public class DeviceSetting implements Serializable {
	private static final long serialVersionUID = -2947282762884490667L;

	private String deviceSettingName;// 名称
	private List<SettingList> settingList;// 配置信息

	public String getDeviceSettingName() {
		return deviceSettingName;
	}

	public void setDeviceSettingName(String deviceSettingName) {
		this.deviceSettingName = deviceSettingName;
	}

	/**
	 * Returns the stored list itself, or null when none was set, with no empty default.
	 */
	public List<SettingList> getSettingList() {
		return settingList;
	}

	public void setSettingList(List<SettingList> settingList) {
		this.settingList = settingList;
	}

}
