/*
 * Pairs a device name and picture with the ids of the settings that apply to it.
 */
package com.zalmevik.appstore.sdk.bean.appstore;

import java.io.Serializable;
import java.util.List;

/**
 * 设备及其适用的设置项
 */
public class SettingList implements Serializable {
	private static final long serialVersionUID = -582086065152553727L;

	private String deviceName;
	private String devicePic;
	private List<String> settingIds;

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDevicePic() {
		return devicePic;
	}

	public void setDevicePic(String devicePic) {
		this.devicePic = devicePic;
	}

	/**
	 * Ids here are strings, while SettingInfo and DefaultSetting use int ids, so matching them
	 * needs a conversion such as Integer.parseInt. Returns null if never set.
	 */
	public List<String> getSettingIds() {
		return settingIds;
	}

	public void setSettingIds(List<String> settingIds) {
		this.settingIds = settingIds;
	}
}
