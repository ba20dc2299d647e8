/*
 * Serializable pair of an int setting id and its display name. They read 0 and null until set.
 */
package com.zalmevik.appstore.sdk.bean.appstore;

import java.io.Serializable;

/**
 * 默认设置项
 */
public class DefaultSetting implements Serializable {
	private static final long serialVersionUID = 3849721925439173103L;

	private int settingId;
	private String settingName;

	public int getSettingId() {
		return settingId;
	}

	public void setSettingId(int settingId) {
		this.settingId = settingId;
	}

	public String getSettingName() {
		return settingName;
	}

	public void setSettingName(String settingName) {
		this.settingName = settingName;
	}
}
