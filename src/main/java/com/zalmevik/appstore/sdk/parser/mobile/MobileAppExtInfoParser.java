/*
 * Parses the JSON reply for an app's extended info. A top-level errorcode key sends the body into
 * ErrorData; otherwise JsonParseUtil maps the whole body onto a MobileAppExtInfoReply. A non-zero
 * resultcode or a parse exception also sets errorInfo, which getResult turns into status "1".
 */
package com.zalmevik.appstore.sdk.parser.mobile;

import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.bean.mobile.MobileAppExtInfoReply;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.parser.JsonParseUtil;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONObject;

/**
 * @ClassName : MobileAppExtInfoParser
 * @Description : 获取应用扩展属性信息（大小/需求/更新记录）解析类
 */
public class MobileAppExtInfoParser extends AppStoreDataParser {
	private final String mTagErrorCode = "errorcode";
	private final String mTagErrorDesc = "errordesc";
	private final String mTagResultcode = "resultcode";

	private MobileAppExtInfoReply reply;
	
	public MobileAppExtInfoParser(){
		reply = new MobileAppExtInfoReply();
	}

	@Override
	public void parse () {
		if(SDKUtil.isEmpty(data)) {
			result = reply;
			errorInfo = new ErrorData();
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			// optInt gives 0 when resultcode is absent or not numeric, so such a body counts as
			// success.
			int resultCode = json.optInt(mTagResultcode);
			if(resultCode != 0) {
				errorInfo = new ErrorData();
			}
			reply.setStatus(String.valueOf(resultCode));
			if(json.has(mTagErrorCode)) {
				int errorCode = json.optInt(mTagErrorCode);
				String errorName = json.optString(mTagErrorDesc);
				if(errorInfo == null)
					errorInfo = new ErrorData();
				errorInfo.setErrorCode(String.valueOf(errorCode));
				errorInfo.setErrorName(errorName);
			} else {
				// This swaps reply for the object JsonParseUtil returns, so the status set above
				// stays on the previous instance.
				reply = JsonParseUtil.getObjectFromJson(data, MobileAppExtInfoReply.class);
			}
		} catch(Exception e) {
			// Parse failures are printed and reported as an error, and whichever reply instance is
			// current is still returned.
			e.printStackTrace();
			if(errorInfo == null)
				errorInfo = new ErrorData();
		}
		result = reply;
	}
}
