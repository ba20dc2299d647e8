/*
 * When the input is empty, returns an empty MobileCouponDetailReply and sets a new ErrorData.
 * Otherwise it hands the whole JSON text to MobileParseUtil.getMobileCouponDetailReply and stores
 * what that returns.
 */
package com.zalmevik.appstore.sdk.parser.mobile;

import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCouponDetailReply;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.util.SDKUtil;

public class MobileCouponDetailParser extends AppStoreDataParser {
	private final String mTagErrorCode = "errorcode";
	
	private final String mTagErrorDesc = "errordesc";
	
	private final String mTagResultcode = "resultcode";
	
	private final MobileCouponDetailReply reply  = new MobileCouponDetailReply();

	@Override
	public void parse() {

		/**
		 * 检测返回数据有效性
		 */
		if(SDKUtil.isEmpty(data))
		{
			result = reply;
			errorInfo = new ErrorData();		
			return;
		}
		
		// This parser sets no errorInfo on this path, so failures in nonempty input are left to
		// the util call.
		result = MobileParseUtil.getMobileCouponDetailReply(data);

	}

}
