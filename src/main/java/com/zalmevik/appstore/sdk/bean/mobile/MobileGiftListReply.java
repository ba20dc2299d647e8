/*
 * Carries a result code, a total gift count and a list of gift entries. The count is set
 * independently of the list and is not checked against its size. The list getter turns a null list
 * into a stored empty one.
 */
package com.zalmevik.appstore.sdk.bean.mobile;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileGiftInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *礼包列表
 *
 */
public class MobileGiftListReply extends AppStoreDataReply {
	/**
	 * 数据序列化
	 */
	private static final long serialVersionUID = 7808129760464255528L;
	
	/**
	 * REST 状态码
	 */
	private int resultcode;
	
	/**
	 * 礼包总数
	 */
	private int totalNum;
	
	/**
	 * 礼包列表
	 */
	private List<MobileGiftInfo> mobileGiftInfos;
	
	public int getResultcode() {
		return resultcode;
	}

	public void setResultcode(int resultcode) {
		this.resultcode = resultcode;
	}

	public int getTotalNum() {
		return totalNum;
	}
	
	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
	
	public List<MobileGiftInfo> getMobileGiftInfos() {
		if(mobileGiftInfos == null)
			mobileGiftInfos = new ArrayList<MobileGiftInfo>();
		return mobileGiftInfos;
	}
	
	public void setMobileGiftInfos(List<MobileGiftInfo> mobileGiftInfos) {
		this.mobileGiftInfos = mobileGiftInfos;
	}

}
