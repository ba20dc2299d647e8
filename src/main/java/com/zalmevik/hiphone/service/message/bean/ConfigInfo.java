/*
 * Holds the phone message configuration that MessageServiceDao.getConfig gets by casting the
 * parser's result: a list of license package names and two pull-cycle values, stored exactly as
 * set with no checks.
 */
package com.zalmevik.hiphone.service.message.bean;

import com.zalmevik.hitv.hicloud.bean.global.BaseInfo;

import java.util.List;

public class ConfigInfo extends BaseInfo{
	private static final long serialVersionUID = 1492793611861475425L;
	private List<String> licenses;
	private long msgPullCycle;
	private long configPullCycle;

	public List<String> getLicenses() {
		return licenses;
	}

	public void setLicenses(List<String> licenses) {
		this.licenses = licenses;
	}

	public long getMsgPullCycle() {
		return msgPullCycle;
	}

	public void setMsgPullCycle(long msgPullCycle) {
		this.msgPullCycle = msgPullCycle;
	}

	public long getConfigPullCycle() {
		return configPullCycle;
	}

	public void setConfigPullCycle(long configPullCycle) {
		this.configPullCycle = configPullCycle;
	}



}
