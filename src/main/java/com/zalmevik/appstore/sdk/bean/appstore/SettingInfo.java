/*
 * Serializable setting made of an int id, a name and a list of StepInfo steps.
 */
package com.zalmevik.appstore.sdk.bean.appstore;

import java.io.Serializable;
import java.util.List;

/**
 * 设置项及其步骤
 */
public class SettingInfo implements Serializable {
	private static final long serialVersionUID = 977496260694892385L;

	private int settingId;
	private String settingName;
	private List<StepInfo> settingSteps;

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

	/**
	 * Unlike the lazy list getters in the other beans here, this returns null when no steps were
	 * set, so callers must null-check before iterating.
	 */
	public List<StepInfo> getSettingSteps() {
		return settingSteps;
	}

	public void setSettingSteps(List<StepInfo> settingSteps) {
		this.settingSteps = settingSteps;
	}
}
