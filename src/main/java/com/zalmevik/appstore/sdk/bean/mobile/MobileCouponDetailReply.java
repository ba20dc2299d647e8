/*
 * Carries a result code and one coupon detail object. Unlike the list-holding replies, getData has
 * no null guard, so it returns null until setData is called.
 */
package com.zalmevik.appstore.sdk.bean.mobile;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCouponDetailInfo;

/**
 * 优惠券 详情
 *
 */
public class MobileCouponDetailReply extends AppStoreDataReply {
	/**
	 * 数据序列化
	 */
	private static final long serialVersionUID = 4357598927398503438L;
	
	/**
	 * REST 状态码
	 */
	private int resultcode;
	
	/**
	 * 优惠券 详情
	 */
	private MobileCouponDetailInfo data;

	public int getResultcode() {
		return resultcode;
	}

	public void setResultcode(int resultcode) {
		this.resultcode = resultcode;
	}

	public MobileCouponDetailInfo getData() {
		return data;
	}

	public void setData(MobileCouponDetailInfo data) {
		this.data = data;
	}

}
