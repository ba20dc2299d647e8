package com.zalmevik.appstore.sdk.parser.mobile;

import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.bean.mobile.MobileAppInfoReply;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONObject;

/**
 * @ClassName : MobileAppDetailParser
 * @Description : 获取手机应用信息解析类
 */
public class MobileAppDetailParser extends AppStoreDataParser {
	private final String mTagErrorCode = "errorcode";
	private final String mTagErrorDesc = "errordesc";
	private final String mTagResultcode = "resultcode";

	private final MobileAppInfoReply reply;
	
	public MobileAppDetailParser(){
		reply = new MobileAppInfoReply();
	}

	@Override
	public void parse() {
		if(SDKUtil.isEmpty(data)) {
			result = reply;
			errorInfo = new ErrorData();
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			// optInt returns 0 when resultcode is missing or not numeric, so a body without it
			// counts as success.
			int resultCode = json.optInt(mTagResultcode);
			if(resultCode != 0) {
				errorInfo = new ErrorData();
			}
			reply.setStatus(String.valueOf(resultCode));
			// This checks for the key among the top-level fields, so "errorcode" appearing
			// inside a value does not take the error branch.
			if (json.has(mTagErrorCode)) {
				int errorCode = json.optInt(mTagErrorCode);
				String errorName = json.optString(mTagErrorDesc);
				if (errorInfo == null)
					errorInfo = new ErrorData();
				errorInfo.setErrorCode(String.valueOf(errorCode));
				errorInfo.setErrorName(errorName);
			} else {
				reply.setMobileAppInfo(MobileParseUtil.getMobileAppInfo(json));
			}
		} catch(Exception e) {
			// A malformed body is printed. The reply is still returned, with errorInfo set
			// so the failure is reported.
			e.printStackTrace();
			if (errorInfo == null)
				errorInfo = new ErrorData();
		}
		result = reply;
	}
}
