/*
 * Turns an about-activity response into a reply. Empty data gives the empty
 * MobileAboutActivityReply made in the constructor, with a blank ErrorData. Any other data is
 * handed whole to MobileParseUtil.getMobileActivityAboutCouponReply, whose return value becomes
 * the result.
 */
package com.zalmevik.appstore.sdk.parser.mobile;

import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.bean.mobile.MobileAboutActivityReply;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.util.SDKUtil;

/**
 * @ClassName : MobileAboutActivityParser
 */
public class MobileAboutActivityParser extends AppStoreDataParser {
	private final String mTagErrorCode = "errorcode";
	private final String mTagErrorDesc = "errordesc";
	private final String mTagResultcode = "resultcode";
	
	private final MobileAboutActivityReply reply;
	
	public MobileAboutActivityParser(){
		reply = new MobileAboutActivityReply();
	}
	
	@Override
	public void parse () {
		if(SDKUtil.isEmpty(data)) {
			result = reply;
			errorInfo = new ErrorData();
			return;
		}
		result = MobileParseUtil.getMobileActivityAboutCouponReply(data);
	}
}
