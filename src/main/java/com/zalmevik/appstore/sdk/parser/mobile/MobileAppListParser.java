/*
 * Parses an app list response by handing the whole non-empty string to
 * MobileParseUtil.getMobileAppListReply and taking its reply as the result. Empty data instead
 * returns the empty MobileAppListReply made in the constructor, with a blank ErrorData so that
 * getResult reports status "1".
 */
package com.zalmevik.appstore.sdk.parser.mobile;

import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.util.SDKUtil;

/**
 * @ClassName : MobileAppListParser
 * @Description : 获取应用列表信息解析类
 */
public class MobileAppListParser extends AppStoreDataParser {
	private static final String serviceprovider = "serviceprovider";
	
	private final String mTagErrorCode = "errorcode";
	private final String mTagErrorDesc = "errordesc";
	private final String totalnum = "totalnum";
	private final String poster = "poster";
	private final String objectlists = "objectlists";
	private final String packagedesc = "packagedesc";
	private final String packagename = "packagename";
	private final String mTagResultcode = "resultcode";
	private final String lastupdatetime = "lastupdatetime";
	private final String contextdata = "contextdata";

	private final MobileAppListReply reply;
	
	public MobileAppListParser(){
		reply = new MobileAppListReply();
	}

	@Override
	public void parse() {
		if(SDKUtil.isEmpty(data)) {
			result = reply;
			errorInfo = new ErrorData();
			return;
		}
		// errorInfo is not set on this path, so for non-empty data getResult reports status "0"
		// unless an earlier parse left it set.
		result = MobileParseUtil.getMobileAppListReply(data);
	}
}
