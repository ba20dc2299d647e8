/*
 * Carries a result code and a list of coupon entries. The list is created empty at construction,
 * and getData also recreates an empty list if setData(null) stored null, so callers always get a
 * list they can add to.
 */
package com.zalmevik.appstore.sdk.bean.mobile;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCouponListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券列表
 *
 */
public class MobileCouponListReply extends AppStoreDataReply {
	/**
	 * 数据序列化
	 */
	private static final long serialVersionUID = -4179040895708266478L;
	
	/**
	 * REST 状态码
	 */
	private int resultcode;
	
	/**
	 * 优惠券列表
	 */
	private List<MobileCouponListInfo> data = new ArrayList<MobileCouponListInfo>();

	public int getResultcode() {
		return resultcode;
	}

	public void setResultcode(int resultcode) {
		this.resultcode = resultcode;
	}

	public List<MobileCouponListInfo> getData() {
		if(data == null)
			data = new ArrayList<MobileCouponListInfo>();
		return data;
	}

	public void setData(List<MobileCouponListInfo> data) {
		this.data = data;
	}
	
}
